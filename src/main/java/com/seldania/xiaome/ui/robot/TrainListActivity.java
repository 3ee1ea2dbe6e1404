/*
 * Shows the current robot's training pairs as a paged list inside a pull-to-refresh scroll view.
 * Pulling from the header resets page to 0 and reloads, while pulling from the footer fetches the
 * next page and appends it. A receiver for Update_Train_List, registered in initView and removed
 * in onDestroy, lets the editor screen trigger either a full reload or a single-item update. The
 * Add button opens TrainAddEditActivity in add mode.
 */
package com.seldania.xiaome.ui.robot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.seldania.xiaome.adapter.ManageTrainAdapter;
import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.bean.TrainBean;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 智能训练 列表界面
 */
public class TrainListActivity extends SwipeBackActivity {

	private PullToRefreshScrollView pull_refresh_scrollview;
	private MyListView listview_data_layout;
	private LinearLayout null_data_layout;

	private ArrayList<TrainBean> mTrainBeanList = new ArrayList<TrainBean>();
	private ManageTrainAdapter mManageTrainAdapter;
	/**
	 * This is the page index sent with the next request. It increases only after a non-empty page
	 * arrives, so empty or failed loads repeat the same index.
	 */
	private int page = 0; // 页码

	@Override
	protected void initView() {
		setContentView(R.layout.cm_activity_train_list);
		initSwipeBackView();
		titleText("智能训练");
		setRightText("添加").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrainAddEditActivity.launche(TrainListActivity.this, null);
			}
		});
		// The receiver lives for the whole activity, which is why onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Update_Train_List);
		mReceiver = new Receiver();
		registerReceiver(mReceiver, intentFilter);
		findView();
	}

	private void findView() {
		listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
		listview_data_layout
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The header shows on a pull-down, which means refresh from the start.
						// Otherwise the pull is a footer load-more.
						if (refreshView.isHeaderShown()) {
							if (NetUtil.isConnect()) {
								page = 0;
								loadData();
							} else {
								// Without a connection the refresh still has to be completed, or
								// the indicator keeps spinning.
								pull_refresh_scrollview.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						} else {
							if (NetUtil.isConnect()) {
								loadData();
							} else {
								pull_refresh_scrollview.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						}
					}
				});
		// The 300 ms delay triggers a refresh after the layout is up, and the refresh listener
		// performs the first load.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview.setRefreshing();
			}
		}, 300);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		new MyHttpRequest(
				"http://203.0.113.10:8092/webadmin/interf/qa/getList.do") {
			@Override
			public void onSuccess(String resultStr) {
				// Completed before parsing so the indicator stops whatever the outcome.
				pull_refresh_scrollview.onRefreshComplete();
				JsonResponse result = MyFunc.jsonParce(resultStr,
						JsonResponse.class);
				if (result != null && result.resultCode == 0) {
					TrainBean[] datas = MyFunc.jsonParce(result.obj,
							TrainBean[].class);
					if (datas != null && datas.length > 0) {
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);
						// Example: a refresh with page 0 clears the list, adds 10 items and sets
						// page to 1. The next footer pull then requests page 1 and appends to the
						// list.
						if (page == 0) {
							mTrainBeanList.clear();
						}
						page++;
						mTrainBeanList.addAll(Arrays.asList(datas));
						// The adapter is built once over the same list instance, so later pages
						// need only notifyDataSetChanged.
						if (mManageTrainAdapter == null) {
							mManageTrainAdapter = new ManageTrainAdapter(
									TrainListActivity.this, mTrainBeanList);
							listview_data_layout
									.setAdapter(mManageTrainAdapter);
						} else {
							mManageTrainAdapter.notifyDataSetChanged();
						}
					} else {
						// An empty page after at least one loaded page means the end of the data.
						// On the first page it swaps in the empty-state layout instead.
						if (page >= 1) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// An error resultCode is handled the same way as an empty page.
					if (page >= 1) {
						showToast("没有更多数据了");
					} else {
						listview_data_layout.setVisibility(View.GONE);
						null_data_layout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("robotid", PrefereUtil.getString(PrefereUtil.ROBOTID));
				addParam("page", page + "");
				// Pages hold 10 items, and repositoryid -1 is sent as is.
				addParam("limit", "10");
				addParam("repositoryid", "-1");
			}
		};
	}

	private Receiver mReceiver;

	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastConstant.Update_Train_List)) {
				String id = intent.getStringExtra("id");
				String option = intent.getStringExtra("option");
				// The editor screen's broadcasts carry no id, so they take the full-reload branch.
				// Broadcasts with an id are passed, together with option, to UpdateItemDataUtil,
				// which patches the list and its views in place.
				if (TextUtils.isEmpty(id)) {
					page = 0;
					loadData();
				} else {
					UpdateItemDataUtil.updateItemTrainData(id, option,
							mTrainBeanList, mManageTrainAdapter,
							listview_data_layout, null_data_layout);

				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
}
