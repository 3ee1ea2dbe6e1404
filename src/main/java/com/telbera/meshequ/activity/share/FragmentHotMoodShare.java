/*
 * Shows a "hot" feed of shares and live groups in a list. It fetches the feed page by page from
 * shareController.do?totalListForApp, with minetype hot and ten items per page. A host calls
 * loadData to refresh from page 1 or loadMoreData to fetch the next page; both go through the
 * private loadData, where liveIsLoading lets only one request run at a time. Each response merges
 * plain shares with live groups turned into MoodShare items and adds them to mMoodShareList, which
 * one MoodShareAdapter displays. Tapping a row opens a live room, a replay or the share detail
 * screen, depending on the item.
 */
package com.telbera.meshequ.activity.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.LiveAndShareList;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;

public class FragmentHotMoodShare extends BaseFragment {

	private View main;
	private MyListView listview_data_layout;
	private LinearLayout null_data_layout;
	private MoodShareAdapter mMoodShareAdapter;
	/**
	 * Backing list for the adapter. The adapter receives this same instance, so the list is
	 * changed in place and never reassigned.
	 */
	private ArrayList<MoodShare> mMoodShareList = new ArrayList<>();
	/**
	 * Next page to request. It starts at 1 and goes up only after a response that yields at least
	 * one item.
	 */
	private int page = 1;
	private Context ctx;
	private PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Set when a request is built and cleared in both onSuccess and onFailure; while it is true,
	 * further load calls only show a busy toast.
	 */
	private boolean liveIsLoading = false;

	public FragmentHotMoodShare() {
	}

	/**
	 * Host-supplied context. With the no-argument constructor it stays null until
	 * onActivityCreated falls back to getActivity().
	 */
	public FragmentHotMoodShare(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		main = inflater.inflate(R.layout.fragment_hot_moodshare, container, false);
		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (ctx == null) {
			ctx = getActivity();
		}
		// onSuccess writes to these two views directly, so a load must not start before
		// onActivityCreated has looked them up.
		listview_data_layout = (MyListView) main.findViewById(R.id.listview_data_layout);

		null_data_layout = (LinearLayout) main.findViewById(R.id.null_data_layout);

		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes mMoodShareList directly. Items of type "live" are the
				// ones built from groupList below: status 0 opens a replay by history id and
				// recorded url, and any other status opens the live room with its RTMP urls.
				if (mMoodShareList.get(position).type.equals("live")) {

					if (mMoodShareList.get(position).Live_status == 0) {
						JudgeGoToLiveUtil.GoToReplay((Activity) ctx, mMoodShareList.get(position).Live_historyId,
								mMoodShareList.get(position).Live_zhiBoId, mMoodShareList.get(position).Live_groupId,
								mMoodShareList.get(position).Live_ownerId, mMoodShareList.get(position).Live_groupName,
								mMoodShareList.get(position).Live_url);
					} else {
						JudgeGoToLiveUtil.GoToLive((Activity) ctx, mMoodShareList.get(position).Live_id,
								mMoodShareList.get(position).Live_zhiBoId, mMoodShareList.get(position).Live_groupId,
								mMoodShareList.get(position).Live_ownerId,
								mMoodShareList.get(position).Live_rtmpPublishUrl,
								mMoodShareList.get(position).Live_rtmpLiveUrls);
					}

				} else {
					// Rows that are not live open the share detail screen for that MoodShare; the
					// three false flags are passed through unchanged.
					ShareDetailActivity.launche(ctx, mMoodShareList.get(position), false, false, false);
				}
			}
		});
	}

	/**
	 * Refresh entry point. It resets page to 1 only when no request is pending, so a refresh
	 * during a load keeps the current page, and the private loadData just shows the busy toast.
	 */
	public void loadData(PullToRefreshScrollView pull_refresh_scrollview) {
		this.pull_refresh_scrollview = pull_refresh_scrollview;
		if (!liveIsLoading) {
			page = 1;
		}
		loadData();
	}

	/**
	 * Keeps the current page, so after a first non-empty batch (page is now 2) this requests
	 * pageNo 2.
	 */
	public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview) {
		this.pull_refresh_scrollview = pull_refresh_scrollview;
		loadData();
	}

	private void loadData() {
		if (liveIsLoading) {
			showToast("正在加载数据");
		} else {

			liveIsLoading = true;
			new MyHttpRequest(MyUrl.IP + "shareController.do?totalListForApp") {

				@Override
				public void onSuccess(String resultStr) {
					// Clears the flag and stops the refresh spinner before parsing, so the UI
					// settles whether or not the body holds data.
					liveIsLoading = false;
					if (pull_refresh_scrollview != null) {
						pull_refresh_scrollview.onRefreshComplete();
					}

					JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
					if (jsonObjNotNull(result)) {
						LiveAndShareList mLiveAndShareList = MyFunc.jsonParce(result.obj, LiveAndShareList.class);
						ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<>();

						// Shares come first in the batch, with live groups appended after them. If
						// ctx is null nothing is added, and the batch counts as empty.
						if (ctx != null && mLiveAndShareList != null && mLiveAndShareList.shareList != null
								&& mLiveAndShareList.shareList.size() > 0) {
							mMoodShareListTemp.addAll(mLiveAndShareList.shareList);
						}

						// Live groups are wrapped as share items of type "live"
						if (ctx != null && mLiveAndShareList != null && mLiveAndShareList.groupList != null
								&& mLiveAndShareList.groupList.size() > 0) {

							for (int i = 0; i < mLiveAndShareList.groupList.size(); i++) {
								LiveBean liveBean = mLiveAndShareList.groupList.get(i);

								// Each LiveBean field is copied into a Live_-prefixed field. The
								// click handler later reads the status, ids, group name and urls
								// from these.
								MoodShare moodShare = new MoodShare();
								moodShare.type = "live";
								moodShare.Live_id = liveBean.id;
								moodShare.Live_addTime = liveBean.addTime;
								moodShare.Live_createUserId = liveBean.createUserId;
								moodShare.Live_createUserName = liveBean.createUserName;
								moodShare.Live_updateTime = liveBean.updateTime;
								moodShare.Live_updateUserId = liveBean.updateUserId;
								moodShare.Live_updateUserName = liveBean.updateUserName;
								moodShare.Live_approval = liveBean.approval;
								moodShare.Live_biaoqian = liveBean.biaoqian;
								moodShare.Live_campaignCount = liveBean.campaignCount;
								moodShare.Live_description = liveBean.description;
								moodShare.Live_groupId = liveBean.groupId;
								moodShare.Live_groupName = liveBean.groupName;
								moodShare.Live_isCommand = liveBean.isCommand;
								moodShare.Live_isPublic = liveBean.isPublic;
								moodShare.Live_latitude = liveBean.latitude;
								moodShare.Live_logo = liveBean.logo;
								moodShare.Live_longitude = liveBean.longitude;
								moodShare.Live_lonlaAddr = liveBean.lonlaAddr;
								moodShare.Live_maxUsers = liveBean.maxUsers;
								moodShare.Live_ownerId = liveBean.ownerId;
								moodShare.Live_userCount = liveBean.userCount;
								moodShare.Live_status = liveBean.status;
								moodShare.Live_rtmpPublishUrl = liveBean.rtmpPublishUrl;
								moodShare.Live_zhiBoId = liveBean.zhiBoId;
								moodShare.Live_rtmpLiveUrls = liveBean.rtmpLiveUrls;
								moodShare.Live_chatRoomStatus = liveBean.chatRoomStatus;
								moodShare.Live_isCharge = liveBean.isCharge;
								moodShare.Live_personCount = liveBean.personCount;
								moodShare.Live_price = liveBean.price;
								moodShare.Live_collectNum = liveBean.collectNum;
								moodShare.Live_url = liveBean.url;
								moodShare.Live_historyId = liveBean.historyId;
								moodShare.Live_historyTime = liveBean.historyTime;
								moodShare.Live_userName = liveBean.userName;
								moodShare.Live_avatarUrl = liveBean.avatarUrl;
								moodShare.Live_userType = liveBean.userType;

								mMoodShareListTemp.add(moodShare);
							}

						}

						if (ctx != null && mMoodShareListTemp != null && mMoodShareListTemp.size() > 0) {

							listview_data_layout.setVisibility(View.VISIBLE);
							null_data_layout.setVisibility(View.GONE);

							// Page 1 means a refresh, so earlier rows are dropped before the batch
							// is added. For example, a refresh returning 10 rows leaves the list
							// holding 10 and sets page to 2; the next loadMoreData sends pageNo 2
							// and appends.
							if (page == 1) {
								mMoodShareList.clear();
							}

							page++;
							mMoodShareList.addAll(mMoodShareListTemp);
							// The adapter is created once over mMoodShareList. Later batches only
							// notify it, because it already holds the same list.
							if (mMoodShareAdapter == null) {
								mMoodShareAdapter = new MoodShareAdapter(ctx, mMoodShareList, false, true);
								listview_data_layout.setAdapter(mMoodShareAdapter);
							} else {
								mMoodShareAdapter.notifyDataSetChanged();
							}
						} else {
							// An empty batch on a later page keeps the rows already shown and only
							// toasts that there is no more data. On page 1 the empty-state layout
							// replaces the list.
							if (page >= 2) {
								showToast("没有更多数据了");
							} else {
								listview_data_layout.setVisibility(View.GONE);
								null_data_layout.setVisibility(View.VISIBLE);
							}
						}

					} else {

						// A response that fails the jsonObjNotNull check gets the same handling as
						// an empty batch.
						if (page >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}

					}
				}

				@Override
				public void onFailure(String msg) {
					liveIsLoading = false;
					if (pull_refresh_scrollview != null) {
						pull_refresh_scrollview.onRefreshComplete();
					}

					// Failure leaves page unchanged, so calling loadMoreData again requests the
					// same page.
					showToast(R.string.toast_connect_fail);
				}

				@Override
				public void buildParams() {
					// Sends the fixed "hot" type, the current page and a fixed page size of 10.
					addParam("minetype", "hot");
					addParam("pageNo", page + "");
					addParam("pageSize", "10");
				}
			};
		}
	}

	/**
	 * Passes the item id and option, together with the list, adapter and both layouts, to
	 * UpdateItemDataUtil. mMoodShareAdapter is still null if no batch has loaded yet.
	 */
	public void updateItemData(String id, String option) {
		UpdateItemDataUtil.updateItemShareData(id, option, mMoodShareList, mMoodShareAdapter, listview_data_layout,
				null_data_layout);
	}
}
