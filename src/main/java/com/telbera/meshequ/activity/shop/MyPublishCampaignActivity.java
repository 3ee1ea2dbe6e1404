/*
 * Shows the campaigns the current user has published, loaded page by page from the server. Each
 * row can be opened, shared, listed or unlisted, or deleted from a long-press menu.
 * Pull-to-refresh calls loadData, which requests page page_campaign and either replaces or extends
 * mCampaignList. Deleting does not edit the list directly: it sends a Main_Update_Campaign
 * broadcast, and this activity's own Receiver handles it. Status toggles patch the matching item
 * in place and refresh the adapter.
 */
package com.telbera.meshequ.activity.shop;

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
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.campaign.PublishCampaignActivity;
import com.telbera.meshequ.adapter.CampaignAdapter;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

public class MyPublishCampaignActivity extends SwipeBackActivity {

	private MyListView listview_data_layout;
	private LinearLayout null_data_layout;

	/**
	 * The same list instance is handed to CampaignAdapter and UpdateItemDataUtil, so it is cleared
	 * and refilled rather than replaced.
	 */
	private ArrayList<Campaign> mCampaignList = new ArrayList<Campaign>();
	private CampaignAdapter mCampaignAdapter;

	/**
	 * Next page to request: reset to 1 for a full reload and incremented only after a non-empty
	 * page arrives, so after two pages have loaded it holds 3.
	 */
	private int page_campaign = 1;

	private PullToRefreshScrollView pull_refresh_scrollview;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mypublish_campaign);
		initSwipeBackView();

		titleText("我发布的活动");
		setRightBtnImg01(R.drawable.icon_top_right_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(PublishCampaignActivity.class);
			}
		});

		// 注册BroadcastReceiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Main_Update_Campaign);
		mReceiver = new Receiver();
		// Paired with unregisterReceiver in onDestroy; the filter accepts only the campaign-update
		// action.
		registerReceiver(mReceiver, intentFilter);

		listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CampaignDetailActivity.launche(MyPublishCampaignActivity.this, mCampaignList.get(position).id, false);
			}
		});
		listview_data_layout.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				ArrayList<MenuCenterDialog.DlgItem> dlgItems = new ArrayList<>();
				dlgItems.add(new MenuCenterDialog.DlgItem("1", "查看详情"));
				dlgItems.add(new MenuCenterDialog.DlgItem("2", "分享"));
				// Status 1 is treated as listed, so the third entry offers to take it down. Any
				// other status offers to put it back up, still under code "3".
				if (mCampaignList.get(position).status == 1) {
					dlgItems.add(new MenuCenterDialog.DlgItem("3", "下架"));
				} else {
					dlgItems.add(new MenuCenterDialog.DlgItem("3", "上架"));
				}
				dlgItems.add(new MenuCenterDialog.DlgItem("4", "删除"));
				new MenuCenterDialog(MyPublishCampaignActivity.this, new MenuCenterDialog.ItemClickInterface() {
					@Override
					public void onClick(String code) {
						// The codes match the DlgItem codes built above. position is captured from
						// the long-press, so the choice acts on whatever item sits at that index
						// when it is made.
						if (code.equals("1")) {
							CampaignDetailActivity.launche(MyPublishCampaignActivity.this, mCampaignList.get(position).id, false);
						} else if (code.equals("2")) {
							ShareBean share = new ShareBean(
									mCampaignList.get(position).name,
									PrefereUtil.getString(PrefereUtil.USERNAME) + "约你去这里玩，快点来看看吧！",
									MyUrl.IP + "wapCampaignController.do?showCampaign&id=" + mCampaignList.get(position).id,
									R.drawable.ic_logo);
							ShareUtil.share(MyPublishCampaignActivity.this, share);
						} else if (code.equals("3")) {
							// The current status is passed, and optionMarket sends the opposite
							// value.
							optionMarket(mCampaignList.get(position).status, mCampaignList.get(position).id);
						} else if (code.equals("4")) {
							new TipDialog(MyPublishCampaignActivity.this, new TipDialog.TipInterface() {
								@Override
								public void okClick() {
									// The row is not removed here; removal comes back through the
									// broadcast that deleteCampaign sends to Receiver.
									deleteCampaign(mCampaignList.get(position).id);
								}

								@Override
								public void cancelClick() {
								}
							}).setTip("是否删除这个活动？").show();
						}
					}
				}, dlgItems, "请选择").show();
				return true;
			}
		});

		pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Header shown means a pull-down, which restarts from page 1; a pull-up keeps
				// page_campaign and so fetches the next page. With no network, onRefreshComplete
				// is still needed to stop the refresh indicator.
				if (refreshView.isHeaderShown()) {
					if (NetUtil.isConnect()) {
						page_campaign = 1;
						loadData();
					} else {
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

		// The first load is started by putting the view into its refreshing state after 300 ms, so
		// it runs through the same refresh listener as a manual pull.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pull_refresh_scrollview.setRefreshing();
			}
		}, 300);
	}

	/**
	 * 自定义广播接收者
	 */
	private Receiver mReceiver;
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * A delete while the list holds at most 10 items (one page) triggers a refetch of page 1, and
	 * so does an update without an id. Otherwise UpdateItemDataUtil patches the single item. For
	 * example, deleting from a 25-item list patches in place, while deleting from a 7-item list
	 * reloads.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 活动更新的广播
			if (intent.getAction().equals(BroadcastConstant.Main_Update_Campaign)) {
				String id = intent.getStringExtra("id");
				String option = intent.getStringExtra("option");
				if (!TextUtils.isEmpty(option) && option.equals("delete")
						&& mCampaignList != null && mCampaignList.size() <= 10) {
					page_campaign = 1;
					loadData();
				} else {
					if (TextUtils.isEmpty(id)) {
						page_campaign = 1;
						loadData();
					} else {
						UpdateItemDataUtil.updateItemCampaignData(id, option, mCampaignList, mCampaignAdapter, listview_data_layout, null_data_layout);
					}
				}
			}
		}
	}

	/**
	 * Requests page page_campaign, 10 items per page, with status "all". The spinner is stopped on
	 * both success and failure.
	 */
	private void loadData() {
		new MyHttpRequest(MyUrl.IP + "campaignController.do?getPublishCampaignList") {
			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// The isFinishing check keeps the callback from touching views of an activity that
				// is closing.
				if (!isFinishing() && jsonObjNotNull(result)) {
					Campaign[] datas = MyFunc.jsonParce(result.obj, Campaign[].class);
					ArrayList<Campaign> mCampaignListTemp = new ArrayList<>();
					if (datas != null && datas.length > 0) {
						mCampaignListTemp.addAll(Arrays.asList(datas));
					}
					if (mCampaignListTemp != null && mCampaignListTemp.size() > 0) {
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);

						// Page 1 replaces the rows and later pages append. The counter advances
						// before adding, ready for the next pull-up.
						if (page_campaign == 1) {
							mCampaignList.clear();
						}

						page_campaign++;
						mCampaignList.addAll(mCampaignListTemp);

						if (mCampaignAdapter == null) {
							mCampaignAdapter = new CampaignAdapter(MyPublishCampaignActivity.this, mCampaignList, false);
							listview_data_layout.setAdapter(mCampaignAdapter);
						} else {
							mCampaignAdapter.notifyDataSetChanged();
						}

					} else {
						// An empty page after the first only shows a "no more data" toast and
						// keeps the current rows. An empty first page swaps in the empty-state
						// layout, but it leaves mCampaignList as it was.
						if (page_campaign >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// An unparsable or empty result is handled like an empty page.
					if (page_campaign >= 2) {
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
				addParam("status", "all");
				addParam("pageNo", page_campaign + "");
				addParam("pageSize", "10");
			}
		};
	}

	/**
	 * Sends 2 when the current status is 1, otherwise 1. On success it applies the same flip to
	 * the local item with that id.
	 */
	private void optionMarket(final int status, final String campaignId) {
		final CommitProgress cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "campaignController.do?setStatus") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					// A copy with the same order is scanned, so index i also addresses
					// mCampaignList. Items that are null or have no id are skipped.
					ArrayList<Campaign> mCampaign_List_Temp = new ArrayList<Campaign>();
					mCampaign_List_Temp.addAll(mCampaignList);
					for (int i = 0; i < mCampaign_List_Temp.size(); i++) {
						if (mCampaign_List_Temp.get(i) == null) {
							continue;
						}
						if (TextUtils.isEmpty(mCampaign_List_Temp.get(i).id)) {
							continue;
						}
						if (mCampaign_List_Temp.get(i).id.equals(campaignId)) {
							if (mCampaignList != null && mCampaignList.size() > 0) {
								if (status == 1) {
									mCampaignList.get(i).status = 2;
								} else {
									mCampaignList.get(i).status = 1;
								}
								if (mCampaignAdapter != null) {
									mCampaignAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("id", campaignId);
				if (status == 1) {// 下架
					addParam("status", "2");
				} else {
					addParam("status", "1");
				}
			}
		};
	}

	/**
	 * Only deleteCampaign uses this field; optionMarket keeps its own local progress dialog.
	 */
	CommitProgress cp;

	/**
	 * 删除活动
	 * 
	 * @param campaignId
	 */
	private void deleteCampaign(final String campaignId) {
		cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "campaignController.do?delete") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					// 通知【发布的】活动列表：刷新数据
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Main_Update_Campaign);
					// Receiver reads this id together with the "delete" option to decide between a
					// reload and an in-place removal.
					intent.putExtra("id", campaignId);// 发送删除的活动
					intent.putExtra("option", "delete");// 标记为删除
					sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				// A single id is sent, under the parameter name "ids".
				addParam("ids", campaignId);
			}
		};
	}
}
