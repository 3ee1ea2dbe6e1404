/*
 * Shows past events grouped under keys of the server response, reloading on pull-to-refresh, on an
 * Update_Event_List broadcast or after a successful clear. loadData turns each key of the response
 * object into an EventListBean with its parsed events and a completed-count summary, and fills
 * mEventListBeanList. It then toggles between the list and the empty layout and shows or hides the
 * clear button. toClear joins every matterid in that same list, so it deletes exactly what was
 * last loaded.
 */
package com.seldania.xiaome.ui.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seldania.xiaome.adapter.EventListAdapter;
import com.seldania.xiaome.bean.EventBean;
import com.seldania.xiaome.bean.EventListBean;
import com.seldania.xiaome.bean.JsonResponse;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListActivity extends SwipeBackActivity {

	private PullToRefreshScrollView pull_refresh_scrollview;
	private MyListView listview_data_layout;
	private LinearLayout null_data_layout;

	private EventListAdapter mEventListAdapter;
	private ArrayList<EventListBean> mEventListBeanList = new ArrayList<EventListBean>();

	private CommitProgress cp;

	@Override
	protected void initView() {
		setContentView(R.layout.cm_activity_event_list);

		initSwipeBackView();

		titleText("过往清单");

		// The clear button asks for confirmation first; the dialog can only be dismissed through
		// its buttons.
		setRightText("清空").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				TipDialog mTipDialog = new TipDialog(EventListActivity.this, new TipDialog.TipInterface() {
					@Override
					public void okClick() {
						toClear();
					}

					@Override
					public void cancelClick() {
					}
				});
				mTipDialog.setTip("确定清空所有事务吗？").setBtnOkTxt("确定").setBtnCancelTxt("取消");
				mTipDialog.setCancelable(false);
				mTipDialog.setCanceledOnTouchOutside(false);
				if (!EventListActivity.this.isFinishing()) {
					mTipDialog.show();
				}
			}
		});

		// setRightText returns the right-hand view, which stays hidden until loadData finds at
		// least one group.
		setRightText("清空").setVisibility(View.GONE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Update_Event_List);
		mReceiver = new Receiver();
		registerReceiver(mReceiver, intentFilter);

		findView();

	}


	private void findView() {
		listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		pull_refresh_scrollview = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		// Only pulling from the top is allowed. onRefresh loads only when the header is shown and
		// the network is connected; otherwise it ends the refresh at once with a toast.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (refreshView.isHeaderShown()) {
					if (NetUtil.isConnect()) {
						loadData();
					} else {
						pull_refresh_scrollview.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				}
			}
		});
		// The first load starts 300 ms after setup by triggering the refresh, so it goes through
		// the same listener as a manual pull.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview.setRefreshing();
			}
		}, 300);
	}


	private void loadData() {
		new MyHttpRequest("http://203.0.113.10:8091/robotapp/app/matter/queryPastList.do") {
			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview.onRefreshComplete();
				JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
				if (result != null && result.resultCode == 0) {
					try {
						JSONObject jsonObject = new JSONObject(result.obj);
						// The list is cleared and the adapter notified before parsing, so a
						// JSONException partway through leaves only the groups parsed so far.
						mEventListBeanList.clear();
						if(mEventListAdapter != null) {
							mEventListAdapter.notifyDataSetChanged();
						}

						// Each key becomes a group's time label, and its value is parsed as a JSON
						// array of events; a group whose array is empty or fails to parse is
						// skipped.
						Iterator<String> keyIterator = jsonObject.keys();
						while (keyIterator.hasNext()) {
							String key = keyIterator.next();
							String value = jsonObject.getString(key);

							EventListBean mEventListBean = new EventListBean();
							mEventListBean.time = key;
							EventBean[] datas = MyFunc.jsonParce(value, EventBean[].class);
							if (datas != null && datas.length > 0) {
								mEventListBean.eventList = Arrays.asList(datas);
								int completeNum = 0;
								int totalNum = mEventListBean.eventList.size();
								// Counts events whose flag is "1": flags "1", "0", "1" give
								// completeNum 2 and totalNum 3 in desc.
								for (int i = 0; i < mEventListBean.eventList.size(); i++) {
									if (mEventListBean.eventList.get(i).flag.equals("1")) {
										completeNum += 1;
									}
								}
								mEventListBean.desc = "已完成"+ completeNum + "个待办事项 (共" + totalNum + "个)";
								mEventListBeanList.add(mEventListBean);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached even after a JSONException, so partly parsed data is still shown;
					// the adapter is created on the first non-empty load and reused after that.
					if (mEventListBeanList != null && mEventListBeanList.size() > 0) {
						setRightText("清空").setVisibility(View.VISIBLE);
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);
						if (mEventListAdapter == null) {
							mEventListAdapter = new EventListAdapter(EventListActivity.this, mEventListBeanList);
							listview_data_layout.setAdapter(mEventListAdapter);
						} else {
							mEventListAdapter.notifyDataSetChanged();
						}
					} else {
						setRightText("清空").setVisibility(View.GONE);
						listview_data_layout.setVisibility(View.GONE);
						null_data_layout.setVisibility(View.VISIBLE);
					}
				} else {
					// A null result or a nonzero resultCode shows the empty state without a toast.
					setRightText("清空").setVisibility(View.GONE);
					listview_data_layout.setVisibility(View.GONE);
					null_data_layout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userid", PrefereUtil.getString(PrefereUtil.USERID));
				addParam("registrationID", MyApplication.applicationContext.registrationID);
			}
		};
	}



	private void toClear() {
		if (cp != null) {
			cp.hide();
		}
		cp = new CommitProgress(this, "正在连接");

		new MyHttpRequest("http://203.0.113.10:8091/robotapp/app/matter/batchDelete.do") {
			@Override
			public void onSuccess(String resultStr) {
				if (cp != null) {
					cp.hide();
				}
				JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
				if (result != null && result.resultCode == 0) {
					// A successful clear reloads from the server instead of emptying the local
					// list.
					showToast("清空成功");
					loadData();
				} else {
					showToast(R.string.toast_connect_fail);
				}
			}

			@Override

			public void onFailure(String msg) {
				if (cp != null) {
					cp.hide();
				}
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userid", PrefereUtil.getString(PrefereUtil.USERID));
				String matterids = "";
				// Every id is prefixed with a comma and the first comma is then dropped: ids 4, 7
				// and 9 become ",4,7,9" and then "4,7,9". An empty list sends an empty string.
				for (int i = 0; i < mEventListBeanList.size(); i++) {
					for (int j = 0; j < mEventListBeanList.get(i).eventList.size(); j++) {
						matterids += ","+mEventListBeanList.get(i).eventList.get(j).matterid;
					}
				}
				if (matterids.length() > 0) {
					matterids = matterids.substring(1);
				}
				addParam("matterids", matterids);
				addParam("registrationID", MyApplication.applicationContext.registrationID);
			}
		};
	}



	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only Update_Event_List, so every intent received here triggers
			// loadData.
			if (intent.getAction().equals(BroadcastConstant.Update_Event_List)) {
				loadData();
			}
		}
	}

	private Receiver mReceiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in initView.
		unregisterReceiver(mReceiver);
	}
}
