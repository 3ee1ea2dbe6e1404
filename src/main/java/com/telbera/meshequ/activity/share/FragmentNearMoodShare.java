/*
 * Shows shares and live groups near a given position. It fetches them from
 * shareController.do?totalListForApp with minetype near, the stored latitude and longitude, and
 * ten items per page. loadData refreshes from page 1 and loadMoreData asks for the next page; both
 * go through a private loadData guarded by isLoading, so a call made during a request only shows a
 * busy toast. Each reply combines shares and converted live groups into mMoodShareList, which a
 * single MoodShareAdapter displays. Tapping a row opens a live room, a replay or the share detail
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

public class FragmentNearMoodShare extends BaseFragment {

	private View main;
	private MyListView listview_data_layout;
	private LinearLayout null_data_layout;
	private MoodShareAdapter mMoodShareAdapter;
	/**
	 * Coordinates sent with every request. Only the three-argument constructor sets them, so an
	 * instance made with the no-argument constructor, as Android uses when it recreates a
	 * fragment, sends 0 for both.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private ArrayList<MoodShare> mMoodShareList = new ArrayList<>();
	/**
	 * When page is 1, the next non-empty response replaces the list; each non-empty response then
	 * adds 1.
	 */
	private int page = 1;
	/**
	 * Null after the no-argument constructor until onActivityCreated assigns getActivity().
	 * Response handling skips its data while ctx is null.
	 */
	private Context ctx;

	/**
	 * True from the moment a request is built until onSuccess or onFailure runs. It is the only
	 * thing preventing overlapping requests.
	 */
	private boolean isLoading = false;
	private PullToRefreshScrollView pull_refresh_scrollview;

	public FragmentNearMoodShare() {
	}

	public FragmentNearMoodShare(Context ctx, double latitude, double longitude) {
		this.ctx = ctx;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_near_moodshare, container, false);
		return main;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (ctx == null) {
			ctx = getActivity();
		}
		// These views are assigned only here, and onSuccess uses them unguarded, so loading has to
		// wait until this method has run.
		listview_data_layout = (MyListView) main.findViewById(R.id.listview_data_layout);
		null_data_layout = (LinearLayout) main.findViewById(R.id.null_data_layout);

		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Branches on the item kind. "live" items come from groupList and carry
				// Live_status: 0 leads to a replay built from historyId and url, and any other
				// value leads to the live room with the publish and live RTMP urls.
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
					// Plain shares open their detail screen, with the three flags all false.
					ShareDetailActivity.launche(ctx, mMoodShareList.get(position), false, false, false);
				}

			}
		});
	}

	/**
	 * Resets to page 1 only if idle. If a request is pending, page is left alone and the private
	 * loadData only shows the busy toast.
	 */
	public void loadData(PullToRefreshScrollView pull_refresh_scrollview) {
		this.pull_refresh_scrollview = pull_refresh_scrollview;
		if (!isLoading) {
			page = 1;
		}
		loadData();
	}

	/**
	 * Keeps page as is. After a refresh of 10 rows page is 2, so this fetches pageNo 2.
	 */
	public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview) {
		this.pull_refresh_scrollview = pull_refresh_scrollview;
		loadData();
	}

	private void loadData() {
		if (isLoading) {
			showToast("正在加载数据");
		} else {
			isLoading = true;
			new MyHttpRequest(MyUrl.IP + "shareController.do?totalListForApp") {

				@Override
				public void onSuccess(String resultStr) {
					// Releases the guard and ends the pull-to-refresh animation first, so both
					// happen even when parsing yields nothing.
					isLoading = false;
					if (pull_refresh_scrollview != null) {
						pull_refresh_scrollview.onRefreshComplete();
					}

					JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
					if (jsonObjNotNull(result)) {
						LiveAndShareList mLiveAndShareList = MyFunc.jsonParce(result.obj, LiveAndShareList.class);
						ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<>();

						// The batch lists shares first and live groups after them. A null ctx
						// skips both, and the batch is treated as empty.
						if (ctx != null && mLiveAndShareList != null && mLiveAndShareList.shareList != null
								&& mLiveAndShareList.shareList.size() > 0) {
							mMoodShareListTemp.addAll(mLiveAndShareList.shareList);
						}

						// Live groups are wrapped as share items of type "live"
						if (ctx != null && mLiveAndShareList != null && mLiveAndShareList.groupList != null
								&& mLiveAndShareList.groupList.size() > 0) {

							for (int i = 0; i < mLiveAndShareList.groupList.size(); i++) {
								LiveBean liveBean = mLiveAndShareList.groupList.get(i);

								// Wraps the live group as a MoodShare by copying each LiveBean
								// field into its Live_ counterpart. The click handler depends on
								// these copies.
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

							// A first-page response clears the old rows before adding; later pages
							// append to them.
							if (page == 1) {
								mMoodShareList.clear();
							}

							page++;
							mMoodShareList.addAll(mMoodShareListTemp);

							// Builds the adapter only once, over the shared mMoodShareList
							// instance. Afterwards notifyDataSetChanged is enough to show new
							// rows.
							if (mMoodShareAdapter == null) {
								mMoodShareAdapter = new MoodShareAdapter(ctx, mMoodShareList, false, true);
								listview_data_layout.setAdapter(mMoodShareAdapter);
							} else {
								mMoodShareAdapter.notifyDataSetChanged();
							}
						} else {
							// With page 2 or more, an empty batch leaves the current rows and
							// toasts that there is no more data. With page 1 the list is hidden
							// and the empty layout shown.
							if (page >= 2) {
								showToast("没有更多数据了");
							} else {
								listview_data_layout.setVisibility(View.GONE);
								null_data_layout.setVisibility(View.VISIBLE);
							}

						}

					} else {

						// The same outcome applies when jsonObjNotNull rejects the parsed result.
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
					isLoading = false;
					if (pull_refresh_scrollview != null) {
						pull_refresh_scrollview.onRefreshComplete();
					}

					// page is not advanced on failure, so a retry asks for the same page.
					showToast(R.string.toast_connect_fail);
				}

				@Override
				public void buildParams() {
					// Sends the position, the "near" type, the current page and a fixed size of
					// 10; longitude and latitude are sent as their decimal string forms.
					addParam("longitude", longitude + "");
					addParam("latitude", latitude + "");
					addParam("minetype", "near");
					addParam("pageNo", page + "");
					addParam("pageSize", "10");
				}
			};
		}
	}

	/**
	 * Forwards the id and option, with the list, adapter and both layouts, to UpdateItemDataUtil.
	 * The adapter is null until the first non-empty batch arrives.
	 */
	public void updateItemData(String id, String option) {
		UpdateItemDataUtil.updateItemShareData(id, option, mMoodShareList, mMoodShareAdapter, listview_data_layout,
				null_data_layout);
	}
}
