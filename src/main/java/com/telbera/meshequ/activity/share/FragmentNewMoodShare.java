/*
 * Shows a feed that mixes share posts and live-group entries, fetched page by page from the share
 * controller's combined list endpoint, and opens a detail, live or replay screen when an item is
 * tapped. The host calls loadData to refresh from page 1 or loadMoreData to fetch the next page,
 * passing the pull-to-refresh view whose spinner the response callbacks stop. Both paths go
 * through one private loader that allows one request at a time through isLoading, merges results
 * into mMoodShareList and advances page only when items come back. onActivityCreated must run
 * before any response arrives, since the callbacks and the tap handler use the views and context
 * it sets up.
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

/**
 * 最新动态
 */
public class FragmentNewMoodShare extends BaseFragment {

    private View main;

    private PullToRefreshScrollView pull_refresh_scrollview;
    private MyListView listview_data_layout;
    private LinearLayout null_data_layout;
    private MoodShareAdapter mMoodShareAdapter;
    /**
     * Backing list for the adapter, holding share posts and live entries converted to MoodShare;
     * the tap handler and updateItemData index into it by position.
     */
    private ArrayList<MoodShare> mMoodShareList = new ArrayList<>();
    /**
     * Page number sent as pageNo on the next request: while it is 1 the next non-empty result
     * replaces the list, and each non-empty result adds one, so after a first page it is 2 and
     * loadMoreData asks for page 2.
     */
    private int page = 1;

    /**
     * True from the start of a request until onSuccess or onFailure runs; while set, further loads
     * only show a toast.
     */
    private boolean isLoading = false;

    /**
     * Context for the adapter and for launching screens; set by the second constructor, or taken
     * from the host activity in onActivityCreated if still null.
     */
    private Context ctx;

    public FragmentNewMoodShare() {
    }

    public FragmentNewMoodShare(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main = inflater.inflate(R.layout.fragment_new_moodshare, container, false);

        return main;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The no-argument constructor leaves ctx null, so fall back to the attached activity; the
        // tap handler later casts ctx to Activity.
        if (ctx == null) {
            ctx = getActivity();
        }

        listview_data_layout = (MyListView) main.findViewById(R.id.listview_data_layout);
        null_data_layout = (LinearLayout) main.findViewById(R.id.null_data_layout);

        listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Entries built from groupList carry type "live"; any other type is handled as a
                // share post and opens its detail screen.
                if (mMoodShareList.get(position).type.equals("live")) {

                    // A Live_status of 0 opens the recorded replay using the history id and stored
                    // url; any other status opens the live screen with the RTMP publish and play
                    // urls.
                    if (mMoodShareList.get(position).Live_status == 0) {

                        // 录播视频
                        JudgeGoToLiveUtil.GoToReplay((Activity) ctx,
                                mMoodShareList.get(position).Live_historyId,
                                mMoodShareList.get(position).Live_zhiBoId,
                                mMoodShareList.get(position).Live_groupId,
                                mMoodShareList.get(position).Live_ownerId,
                                mMoodShareList.get(position).Live_groupName,
                                mMoodShareList.get(position).Live_url);
                    } else {

                        // 直播或视屏
                        JudgeGoToLiveUtil.GoToLive((Activity) ctx,
                                mMoodShareList.get(position).Live_id,
                                mMoodShareList.get(position).Live_zhiBoId,
                                mMoodShareList.get(position).Live_groupId,
                                mMoodShareList.get(position).Live_ownerId,
                                mMoodShareList.get(position).Live_rtmpPublishUrl,
                                mMoodShareList.get(position).Live_rtmpLiveUrls);
                    }

                } else {
                    ShareDetailActivity.launche(ctx, mMoodShareList.get(position), false, false, false);
                }
            }
        });

    }

    /**
     * Refresh entry point: resets page to 1 so the next non-empty response clears the list instead
     * of appending to it.
     */
    public void loadData(PullToRefreshScrollView pull_refresh_scrollview) {
        this.pull_refresh_scrollview = pull_refresh_scrollview;
        page = 1;
        loadData();
    }

    /**
     * Keeps the current page, so the request asks for the page after the last one that returned
     * items.
     */
    public void loadMoreData(PullToRefreshScrollView pull_refresh_scrollview) {
        this.pull_refresh_scrollview = pull_refresh_scrollview;
        loadData();
    }

    private void loadData() {

        // A call made while a request is pending issues no new request and only shows a toast.
        if (isLoading) {
            showToast("正在加载数据");
        } else {
            isLoading = true;
            new MyHttpRequest(MyUrl.IP + "shareController.do?totalListForApp") {

                @Override
                public void onSuccess(String resultStr) {
                    // Clears the flag and stops the pull-to-refresh spinner before parsing, so
                    // both happen whatever the body contains.
                    isLoading = false;
                    if (pull_refresh_scrollview != null) {
                        pull_refresh_scrollview.onRefreshComplete();
                    }

                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    if (jsonObjNotNull(result)) {

                        // The obj payload carries two lists, shareList and groupList, merged into
                        // one temporary list with shares first and live entries after them.
                        LiveAndShareList mLiveAndShareList = MyFunc.jsonParce(result.obj, LiveAndShareList.class);
                        ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<>();

                        if (ctx != null && mLiveAndShareList != null && mLiveAndShareList.shareList != null && mLiveAndShareList.shareList.size() > 0) {
                            mMoodShareListTemp.addAll(mLiveAndShareList.shareList);
                        }

                        if (ctx != null && mLiveAndShareList != null && mLiveAndShareList.groupList != null && mLiveAndShareList.groupList.size() > 0) {

                            // Each LiveBean is copied field by field into the Live_ fields of a
                            // new MoodShare, so the adapter and tap handler can treat live groups
                            // and shares as one item type.
                            for (int i = 0; i < mLiveAndShareList.groupList.size(); i++) {
                                LiveBean liveBean = mLiveAndShareList.groupList.get(i);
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

                        // Non-empty result: show the list, hide the empty-state layout and merge
                        // the new items into mMoodShareList.
                        if (ctx != null && mMoodShareListTemp != null && mMoodShareListTemp.size() > 0) {
                            listview_data_layout.setVisibility(View.VISIBLE);
                            null_data_layout.setVisibility(View.GONE);

                            // page is still 1 only on a refresh or the first load, so old items
                            // are dropped; for later pages the new items are appended.
                            if (page == 1) {
                                mMoodShareList.clear();
                            }

                            // Advancing only here means an empty page leaves page unchanged, so
                            // the next loadMoreData asks for the same page number again.
                            page++;
                            mMoodShareList.addAll(mMoodShareListTemp);

                            // The adapter is created on the first non-empty result and attached to
                            // the list view; later loads only notify it that mMoodShareList
                            // changed.
                            if (mMoodShareAdapter == null) {
                                mMoodShareAdapter = new MoodShareAdapter(ctx, mMoodShareList, false, true);
                                listview_data_layout.setAdapter(mMoodShareAdapter);
                            } else {
                                mMoodShareAdapter.notifyDataSetChanged();
                            }

                        } else if (page >= 2) {
                            // An empty result after at least one page has loaded marks the end of
                            // the feed, so the shown items stay and only a toast appears; with
                            // nothing loaded yet, the empty-state layout replaces the list.
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout.setVisibility(View.GONE);
                            null_data_layout.setVisibility(View.VISIBLE);
                        }

                    } else if (page >= 2) {
                        // Same handling when the parsed response fails jsonObjNotNull: end-of-feed
                        // toast after a loaded page, otherwise the empty-state layout.
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout.setVisibility(View.GONE);
                        null_data_layout.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onFailure(String msg) {
                    // A network failure also clears the flag and stops the spinner, but leaves
                    // page and the shown items unchanged.
                    isLoading = false;
                    if (pull_refresh_scrollview != null) {
                        pull_refresh_scrollview.onRefreshComplete();
                    }
                    showToast(R.string.toast_connect_fail);
                }

                @Override
                public void buildParams() {
                    // page is read here, so it carries any reset made by loadData before the
                    // loader ran; minetype is always sent as date and each page asks for 10 items.
                    addParam("minetype", "date");
                    addParam("pageNo", "" + page);
                    addParam("pageSize", "10");
                }
            };
        }

    }

    /**
     * Hands the item id and option, with the backing list, adapter and both views, to
     * UpdateItemDataUtil; the adapter is still null until the first non-empty load.
     */
    public void updateItemData(String id, String option) {
        UpdateItemDataUtil.updateItemShareData(id, option, mMoodShareList, mMoodShareAdapter, listview_data_layout, null_data_layout);
    }
}
