/*
 * Shows a discovery screen: a search bar, a banner carousel and a pull-to-refresh list of
 * recommendation sections. Each refresh runs updateData, which clears the shared list and starts
 * one banner request and five recommendation requests. Each recommendation callback adds or
 * refreshes one MainRecommendBean tagged with a module flag, then bumps dataCount. Only when all
 * five have reported does updateAdapter sort the sections into a fixed order and bind or notify
 * the adapter. A broadcast receiver registered on the view context patches single items in place,
 * and the header tiles and a bubble popup open the matching list screens.
 */
package com.telbera.meshequ.activity.homenew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bubble.popupwindow.BubblePopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.activity.campaign.CampaignMainListActivity;
import com.telbera.meshequ.activity.friend.TalentMainListActivity;
import com.telbera.meshequ.activity.group.GroupMainListActivity;
import com.telbera.meshequ.activity.homepage.HomeFragment02;
import com.telbera.meshequ.activity.live.LiveMainListActivity;
import com.telbera.meshequ.activity.other.SearchAllActivity;
import com.telbera.meshequ.activity.share.MoodShareMainListActivity;
import com.telbera.meshequ.activity.share.VRListActivity;
import com.telbera.meshequ.adapter.MainRecommendLayoutAdapter;
import com.telbera.meshequ.adapter.PopWindowFunctionSelectAdapter;
import com.telbera.meshequ.bean.BannerInfo;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.bean.MainRecommendBean;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.dialog.IdentifyVoiceDiaog;
import com.telbera.meshequ.popupwindow.ShareThingsPopupWindow;
import com.telbera.meshequ.util.BannerJumpUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PopWindowFunctionUtils;
import com.telbera.meshequ.util.ScreenUtil;
import com.telbera.meshequ.util.UpdateItemMainDataUtil;
import com.telbera.meshequ.view.banner.ImageCycleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment behind the discovery tab; it also acts as the click listener for the search field, the
 * microphone icon and the six header tiles.
 */
public class FindFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = HomeFragment02.class.getSimpleName();

    /**
     * Values stored in MainRecommendBean.ModuleCode; updateAdapter uses them to order the
     * sections, so each loader must set its own flag.
     */
    public static final int liveFlag = 0;// 直播
    public static final int campaignFlag = 1;// 活动
    public static final int talentFlag = 2;// 达人
    public static final int groupFlag = 3;// 群组
    public static final int moodShareFlag = 4;// 动态分享

    private View main;
    private EditText et_input;
    private ImageView iv_micro;

    private LinearLayout layout_01, layout_02, layout_03, layout_04, layout_05, layout_06;
    private PullToRefreshListView listview_data_layout;// 下拉刷新
    private PopWindowFunctionSelectAdapter dropDownAdapter;
    private BubblePopupWindow popView;
    private Receiver mReceiver;

    // 数据
    private ArrayList<BannerInfo> listBanner = new ArrayList<BannerInfo>();
    private ArrayList<MainRecommendBean> mMainRecommendBeanList = new ArrayList<MainRecommendBean>();
    private MainRecommendLayoutAdapter mMainRecommendLayoutAdapter;
    private ShareThingsPopupWindow mShareThingsPopupWindow;

    // 轮播图
    private ImageCycleView mImageCycleView;
    private ImageView mOneImageView;

    /**
     * Number of recommendation requests that have finished, whether they succeeded or failed,
     * since the last updateData; updateAdapter acts only when it reaches 5.
     */
    private int dataCount = 0;

    /**
     * With this constructor ctx stays null until onCreateView falls back to the attached activity.
     */
    public FindFragment() {

    }

    /**
     * Context for inflating, broadcast registration, dialogs and launching screens; the receiver
     * is registered and unregistered on this same object.
     */
    private Context ctx;

    /**
     * This fragment uses this context, or the activity it is attached to when none was given, for
     * inflating, broadcasts, dialogs and launching screens.
     */
    public FindFragment(Context context) {
        ctx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ctx is still null here when the no-argument constructor was used, so the hosting
        // activity is used instead.
        if (ctx == null) {
            ctx = getActivity();
        }
        main = View.inflate(ctx, R.layout.fragment_find, null);
        initView();
        return main;
    }

    private void initView() {
        // 广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // These two actions are the only broadcasts Receiver handles: one for share items and one
        // for campaign items.
        intentFilter.addAction("com.telbera.meshequ.update.main.moodshare");
        intentFilter.addAction("com.telbera.meshequ.update.main.campaign");
        mReceiver = new Receiver();
        // This registration is paired with unregisterReceiver in onDestroy on the same ctx.
        ctx.registerReceiver(mReceiver, intentFilter);

        et_input = (EditText) main.findViewById(R.id.et_input);
        iv_micro = (ImageView) main.findViewById(R.id.iv_micro);
        // Made non-focusable so a tap does not open the keyboard; onClick sends the tap to the
        // search screen instead.
        et_input.setFocusable(false);
        et_input.setOnClickListener(this);
        iv_micro.setOnClickListener(this);

        // 轮播图、栏目区域
        View headView = View.inflate(ctx, R.layout.fragment_02_head, null);
        mImageCycleView = (ImageCycleView) headView.findViewById(R.id.mImageCycleView);
        mOneImageView = (ImageView) headView.findViewById(R.id.mOneImageView);
        // The carousel and the single-image view get the same fixed height, so swapping between
        // them in the banner callback does not change the header size.
        mImageCycleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyConstant.bannerHeight));
        mOneImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyConstant.bannerHeight));
        layout_01 = (LinearLayout) headView.findViewById(R.id.layout_01);
        layout_02 = (LinearLayout) headView.findViewById(R.id.layout_02);
        layout_03 = (LinearLayout) headView.findViewById(R.id.layout_03);
        layout_04 = (LinearLayout) headView.findViewById(R.id.layout_04);
        layout_05 = (LinearLayout) headView.findViewById(R.id.layout_05);
        layout_06 = (LinearLayout) headView.findViewById(R.id.layout_06);
        layout_01.setOnClickListener(this);
        layout_02.setOnClickListener(this);
        layout_03.setOnClickListener(this);
        layout_04.setOnClickListener(this);
        layout_05.setOnClickListener(this);
        layout_06.setOnClickListener(this);

        // 列表控件
        listview_data_layout = (PullToRefreshListView) main.findViewById(R.id.listview_data_layout);
        // The banner and tiles become a list header, so they scroll together with the
        // recommendation sections.
        listview_data_layout.getRefreshableView().addHeaderView(headView);

        // 下拉刷新
        listview_data_layout.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        listview_data_layout.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        listview_data_layout.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        listview_data_layout.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
        listview_data_layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Starts the first load automatically 800 ms after the views are built; in this
        // pull-to-refresh library setRefreshing drives the same onPullDownToRefresh path as a
        // manual pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listview_data_layout.setRefreshing();
            }
        }, 800);
        listview_data_layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Without a connection the spinner is stopped right away; otherwise it stays until
                // updateAdapter sees all five responses.
                if (NetUtil.isConnect()) {
                    updateData();
                } else {
                    listview_data_layout.onRefreshComplete();
                    showToast(R.string.toast_connect_fail);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
    }

    /**
     * Resets the counter and the section list, then starts six requests; only the five
     * recommendation requests count toward dataCount.
     */
    private void updateData() {
        dataCount = 0;
        mMainRecommendBeanList.clear();
        // Notifies right after clearing so the list does not keep showing old rows while the new
        // requests are in flight.
        if (mMainRecommendLayoutAdapter != null) {
            mMainRecommendLayoutAdapter.notifyDataSetChanged();
        }
        // The banner request updates the header on its own and never touches dataCount, so it
        // neither delays nor triggers the end of the refresh.
        getCampgignBanner();
        loadRecommendLiveData();
        loadRecommendCampgignData();
        loadRecommendTalentData();
        loadRecommendGroupData();
        loadRecommendShareData();
    }

    /**
     * 轮播图
     */
    private void getCampgignBanner() {
        new MyHttpRequest(MyUrl.IP + "activitiController.do?getActivitiList") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                ArrayList<BannerInfo> listBannerTemp = new ArrayList<BannerInfo>();
                // datas is null when the response fails jsonObjNotNull, which leaves the temporary
                // list empty and leads to the hide-both branch below.
                BannerInfo datas[] = jsonObjNotNull(result) ? MyFunc.jsonParce(result.obj, BannerInfo[].class) : null;
                if (datas != null) {
                    listBannerTemp.addAll(Arrays.asList(datas));
                }

                // listBanner is replaced only when at least one banner arrived; an empty result
                // hides the header images but keeps the old list.
                if (ctx != null && listBannerTemp != null && listBannerTemp.size() > 0) {
                    listBanner.clear();
                    listBanner.addAll(listBannerTemp);
                    // A single banner is shown as one static image instead of a carousel; for
                    // example one entry hides mImageCycleView, while two or more show the cycle
                    // view.
                    if (listBanner.size() == 1) {
                        mImageCycleView.setVisibility(View.GONE);
                        mOneImageView.setVisibility(View.VISIBLE);
                        // The image path is the banner's logo field appended to a fixed host
                        // prefix, unlike the carousel, which receives the BannerInfo objects
                        // directly.
                        MyFunc.displayImage("http://203.0.113.10:8081/" + listBanner.get(0).logo, mOneImageView,
                                R.drawable.default_banner);
                        mOneImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The click reads listBanner.get(0) at click time, so it follows
                                // the most recent banner data; banners with empty content do
                                // nothing.
                                if (!TextUtils.isEmpty(listBanner.get(0).content) && ctx != null) {
                                    BannerJumpUtil.launche(ctx, listBanner.get(0).type, listBanner.get(0).title, listBanner.get(0).content, "");
                                }
                            }
                        });
                    } else {
                        mImageCycleView.setVisibility(View.VISIBLE);
                        mOneImageView.setVisibility(View.GONE);
                        mImageCycleView.setImageResources(listBanner, mAdCycleViewListener);
                    }
                } else {
                    mImageCycleView.setVisibility(View.GONE);
                    mOneImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A banner failure only shows a toast; the recommendation sections and the refresh
                // spinner are not affected.
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
            }
        };
    }

    /**
     * 直播推荐
     */
    private void loadRecommendLiveData() {
        new MyHttpRequest(MyUrl.IP + "chatRoomController.do?recommandChatRoomList") {
            @Override
            public void onSuccess(String resultStr) {
                // Counted before parsing, so an empty or invalid response still moves the refresh
                // toward completion.
                dataCount++;
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    LiveBean datas[] = MyFunc.jsonParce(result.obj, LiveBean[].class);
                    ArrayList<LiveBean> mLiveBeanListTemp = new ArrayList<LiveBean>();
                    mLiveBeanListTemp.addAll(Arrays.asList(datas));

                    if (ctx != null && mLiveBeanListTemp != null && mLiveBeanListTemp.size() > 0) {
                        // Finds the last section that already holds a live list; because
                        // updateData clears the shared list first, this is normally -1 and a new
                        // section gets appended.
                        int flag = -1;
                        for (int i = 0; i < mMainRecommendBeanList.size(); i++) {
                            if (mMainRecommendBeanList.get(i).mLiveBeanList != null) {// 已存在，需要更新数据
                                flag = i;
                            }
                        }
                        if (flag != -1) {// 已存在，需要更新数据
                            mMainRecommendBeanList.get(flag).mLiveBeanList.clear();
                            mMainRecommendBeanList.get(flag).mLiveBeanList.addAll(mLiveBeanListTemp);
                            // ModuleCode is set again on reuse, so the section stays tagged as
                            // live for the sorting in updateAdapter.
                            mMainRecommendBeanList.get(flag).ModuleCode = liveFlag;
                        } else {// 新存在
                            MainRecommendBean mMainRecommendBean = new MainRecommendBean();
                            mMainRecommendBean.mLiveBeanList = mLiveBeanListTemp;
                            mMainRecommendBean.ModuleCode = liveFlag;
                            mMainRecommendBeanList.add(mMainRecommendBean);
                        }
                    }
                }
                // Called on every response, but it only acts when this was the fifth response of
                // the round.
                updateAdapter();
            }

            @Override
            public void onFailure(String msg) {
                // Failures increment the counter too; otherwise dataCount would stay below 5 and
                // the spinner would never stop.
                dataCount++;
                updateAdapter();
            }

            @Override
            public void buildParams() {
                // Sends the current location from MyApplication and asks for page 1 with up to 6
                // items.
                addParam("longitude", MyApplication.curLongitude + "");
                addParam("latitude", MyApplication.curLatitude + "");
                addParam("pageNo", "1");
                addParam("pageSize", "6");
            }
        };
    }

    /**
     * 活动推荐
     */
    private void loadRecommendCampgignData() {
        new MyHttpRequest(MyUrl.IP + "campaignController.do?recommandCampaignList") {
            @Override
            public void onSuccess(String resultStr) {
                // Same add-or-update pattern as the live loader, keyed on mCampaignList and tagged
                // campaignFlag.
                dataCount++;
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    Campaign datas[] = MyFunc.jsonParce(result.obj, Campaign[].class);
                    ArrayList<Campaign> mCampaignListTemp = new ArrayList<Campaign>();
                    mCampaignListTemp.addAll(Arrays.asList(datas));

                    if (ctx != null && mCampaignListTemp != null && mCampaignListTemp.size() > 0) {
                        int flag = -1;
                        for (int i = 0; i < mMainRecommendBeanList.size(); i++) {
                            if (mMainRecommendBeanList.get(i).mCampaignList != null) {// 已存在，需要更新数据
                                flag = i;
                            }
                        }
                        if (flag != -1) {// 已存在，需要更新数据
                            mMainRecommendBeanList.get(flag).mCampaignList.clear();
                            mMainRecommendBeanList.get(flag).mCampaignList.addAll(mCampaignListTemp);
                            mMainRecommendBeanList.get(flag).ModuleCode = campaignFlag;
                        } else {// 新存在
                            MainRecommendBean mMainRecommendBean = new MainRecommendBean();
                            mMainRecommendBean.mCampaignList = mCampaignListTemp;
                            mMainRecommendBean.ModuleCode = campaignFlag;
                            mMainRecommendBeanList.add(mMainRecommendBean);
                        }
                    }
                }
                updateAdapter();
            }

            @Override
            public void onFailure(String msg) {
                // Counted on failure so the five-response barrier can still be reached.
                dataCount++;
                updateAdapter();
            }

            @Override
            public void buildParams() {
                addParam("longitude", MyApplication.curLongitude + "");
                addParam("latitude", MyApplication.curLatitude + "");
                addParam("pageNo", "1");
                addParam("pageSize", "6");
            }
        };
    }

    /**
     * 达人推荐
     */
    private void loadRecommendTalentData() {
        new MyHttpRequest(MyUrl.IP + "userCertificateController.do?getRecomandUserList") {
            @Override
            public void onSuccess(String resultStr) {
                // Same pattern again, keyed on mFriendBeanList and tagged talentFlag.
                dataCount++;
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    FriendBean datas[] = MyFunc.jsonParce(result.obj, FriendBean[].class);
                    ArrayList<FriendBean> mFriendBeanListTemp = new ArrayList<FriendBean>();
                    mFriendBeanListTemp.addAll(Arrays.asList(datas));

                    if (ctx != null && mFriendBeanListTemp != null && mFriendBeanListTemp.size() > 0) {
                        int flag = -1;
                        for (int i = 0; i < mMainRecommendBeanList.size(); i++) {
                            if (mMainRecommendBeanList.get(i).mFriendBeanList != null) {// 已存在，需要更新数据
                                flag = i;
                            }
                        }
                        if (flag != -1) {// 已存在，需要更新数据
                            mMainRecommendBeanList.get(flag).mFriendBeanList.clear();
                            mMainRecommendBeanList.get(flag).mFriendBeanList.addAll(mFriendBeanListTemp);
                            mMainRecommendBeanList.get(flag).ModuleCode = talentFlag;
                        } else {// 新存在
                            MainRecommendBean mMainRecommendBean = new MainRecommendBean();
                            mMainRecommendBean.mFriendBeanList = mFriendBeanListTemp;
                            mMainRecommendBean.ModuleCode = talentFlag;
                            mMainRecommendBeanList.add(mMainRecommendBean);
                        }
                    }
                }
                updateAdapter();
            }

            @Override
            public void onFailure(String msg) {
                // Counted on failure so the five-response barrier can still be reached.
                dataCount++;
                updateAdapter();
            }

            @Override
            public void buildParams() {
                addParam("longitude", MyApplication.curLongitude + "");
                addParam("latitude", MyApplication.curLatitude + "");
                addParam("pageNo", "1");
                addParam("pageSize", "6");
            }
        };
    }

    /**
     * 群组推荐
     */
    private void loadRecommendGroupData() {
        new MyHttpRequest(MyUrl.IP + "groupController.do?recommandGroups") {
            @Override
            public void onSuccess(String resultStr) {
                // Same pattern again, keyed on mGroupBeanList and tagged groupFlag.
                dataCount++;
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    GroupBean datas[] = MyFunc.jsonParce(result.obj, GroupBean[].class);
                    ArrayList<GroupBean> mGroupBeanListTemp = new ArrayList<GroupBean>();
                    mGroupBeanListTemp.addAll(Arrays.asList(datas));

                    if (ctx != null && mGroupBeanListTemp != null && mGroupBeanListTemp.size() > 0) {
                        int flag = -1;
                        for (int i = 0; i < mMainRecommendBeanList.size(); i++) {
                            if (mMainRecommendBeanList.get(i).mGroupBeanList != null) {// 已存在，需要更新数据
                                flag = i;
                            }
                        }
                        if (flag != -1) {// 已存在，需要更新数据
                            mMainRecommendBeanList.get(flag).mGroupBeanList.clear();
                            mMainRecommendBeanList.get(flag).mGroupBeanList.addAll(mGroupBeanListTemp);
                            mMainRecommendBeanList.get(flag).ModuleCode = groupFlag;
                        } else {// 新存在
                            MainRecommendBean mMainRecommendBean = new MainRecommendBean();
                            mMainRecommendBean.mGroupBeanList = mGroupBeanListTemp;
                            mMainRecommendBean.ModuleCode = groupFlag;
                            mMainRecommendBeanList.add(mMainRecommendBean);
                        }
                    }
                }
                updateAdapter();
            }

            @Override
            public void onFailure(String msg) {
                // Counted on failure so the five-response barrier can still be reached.
                dataCount++;
                updateAdapter();
            }

            @Override
            public void buildParams() {
                addParam("longitude", MyApplication.curLongitude + "");
                addParam("latitude", MyApplication.curLatitude + "");
                addParam("pageNo", "1");
                addParam("pageSize", "6");
            }
        };
    }

    /**
     * 动态分享推荐
     */
    private void loadRecommendShareData() {
        new MyHttpRequest(MyUrl.IP + "shareController.do?remendShareDatagrid") {
            @Override
            public void onSuccess(String resultStr) {
                // Same pattern again, keyed on mMoodShareList and tagged moodShareFlag.
                dataCount++;
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonObjNotNull(result)) {
                    MoodShare datas[] = MyFunc.jsonParce(result.obj, MoodShare[].class);
                    ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<MoodShare>();
                    mMoodShareListTemp.addAll(Arrays.asList(datas));
                    if (ctx != null && mMoodShareListTemp != null && mMoodShareListTemp.size() > 0) {
                        int flag = -1;
                        for (int i = 0; i < mMainRecommendBeanList.size(); i++) {
                            if (mMainRecommendBeanList.get(i).mMoodShareList != null) {// 已存在，需要更新数据
                                flag = i;
                            }
                        }
                        if (flag != -1) {// 已存在，需要更新数据
                            mMainRecommendBeanList.get(flag).mMoodShareList.clear();
                            mMainRecommendBeanList.get(flag).mMoodShareList.addAll(mMoodShareListTemp);
                            mMainRecommendBeanList.get(flag).ModuleCode = moodShareFlag;
                        } else {// 新存在
                            MainRecommendBean mMainRecommendBean = new MainRecommendBean();
                            mMainRecommendBean.mMoodShareList = mMoodShareListTemp;
                            mMainRecommendBean.ModuleCode = moodShareFlag;
                            mMainRecommendBeanList.add(mMainRecommendBean);
                        }
                    }
                }
                updateAdapter();
            }

            @Override
            public void onFailure(String msg) {
                // Counted on failure so the five-response barrier can still be reached.
                dataCount++;
                updateAdapter();
            }

            @Override
            public void buildParams() {
                addParam("longitude", MyApplication.curLongitude + "");
                addParam("latitude", MyApplication.curLatitude + "");
                addParam("pageNo", "1");
                // The share section asks for up to 10 items, while the other four sections ask for
                // 6.
                addParam("pageSize", "10");
            }
        };
    }

    /**
     * Runs after each recommendation response; sections are shown only once all five have
     * reported, which keeps their order stable no matter which response arrives first.
     */
    public void updateAdapter() {
        if (dataCount == 5) {
            listview_data_layout.onRefreshComplete();

            // 数据排序
            ArrayList<MainRecommendBean> mMainRecommendBeanListTemp = new ArrayList<MainRecommendBean>();
            // Copies the sections and then rebuilds the shared list in place, because the adapter
            // holds this same list object.
            mMainRecommendBeanListTemp.addAll(mMainRecommendBeanList);
            mMainRecommendBeanList.clear();
            // Each loop takes the first section with its flag and breaks, so each module appears
            // at most once and missing modules are skipped. For example, if only live and group
            // returned data, the result is [live, group].
            for (int i = 0; i < mMainRecommendBeanListTemp.size(); i++) {// 1、动态分享
                if (mMainRecommendBeanListTemp.get(i).ModuleCode == moodShareFlag) {
                    mMainRecommendBeanList.add(mMainRecommendBeanListTemp.get(i));
                    break;
                }
            }
            for (int i = 0; i < mMainRecommendBeanListTemp.size(); i++) {// 2、直播
                if (mMainRecommendBeanListTemp.get(i).ModuleCode == liveFlag) {
                    mMainRecommendBeanList.add(mMainRecommendBeanListTemp.get(i));
                    break;
                }
            }
            for (int i = 0; i < mMainRecommendBeanListTemp.size(); i++) {// 3、达人
                if (mMainRecommendBeanListTemp.get(i).ModuleCode == talentFlag) {
                    mMainRecommendBeanList.add(mMainRecommendBeanListTemp.get(i));
                    break;
                }
            }
            for (int i = 0; i < mMainRecommendBeanListTemp.size(); i++) {// 4、活动
                if (mMainRecommendBeanListTemp.get(i).ModuleCode == campaignFlag) {
                    mMainRecommendBeanList.add(mMainRecommendBeanListTemp.get(i));
                    break;
                }
            }
            for (int i = 0; i < mMainRecommendBeanListTemp.size(); i++) {// 5、群组
                if (mMainRecommendBeanListTemp.get(i).ModuleCode == groupFlag) {
                    mMainRecommendBeanList.add(mMainRecommendBeanListTemp.get(i));
                    break;
                }
            }

            // The adapter is created on the first completed round with the shared list; later
            // rounds only notify it, because the list is changed in place.
            if (mMainRecommendLayoutAdapter == null) {
                mMainRecommendLayoutAdapter = new MainRecommendLayoutAdapter(ctx, mMainRecommendBeanList, false);
                listview_data_layout.setAdapter(mMainRecommendLayoutAdapter);
            } else {
                mMainRecommendLayoutAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 轮播图点击回调接口
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        // Banners with empty content ignore the click; otherwise the click is counted as an
        // analytics event and then handed to BannerJumpUtil.
        @Override
        public void onImageClick(BannerInfo info, int position, View imageView) {
            if (!TextUtils.isEmpty(info.content) && ctx != null) {
                MobclickAgent.onEvent(MyApplication.applicationContext, "app_banner");// 友盟统计后台
                // type comes from listBanner at the clicked position, while title and content come
                // from the info object passed in.
                BannerJumpUtil.launche(ctx, listBanner.get(position).type, info.title, info.content, "");
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Loads each carousel image with the default banner drawable as placeholder.
            MyFunc.displayImage(imageURL, imageView, R.drawable.default_banner);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where the view was never created, since initView is what
        // assigns mImageCycleView.
        if (mImageCycleView != null) {
            mImageCycleView.startImageCycle();// 开始轮播
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mImageCycleView != null) {
            // Stops the carousel while the fragment is not in the foreground; onResume starts it
            // again.
            mImageCycleView.pushImageCycle();// 暂停轮播
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same ctx used in initView; the carousel is also paused here.
        ctx.unregisterReceiver(mReceiver);
        if (mImageCycleView != null) {
            mImageCycleView.pushImageCycle();// 暂停轮播
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the search field, the microphone and the six header tiles that were
        // wired in initView.
        switch (v.getId()) {
            case R.id.et_input:
                SearchAllActivity.launche(ctx, "");
                break;
            case R.id.iv_micro:
                // Speech recognized by the dialog opens the search screen with that text as the
                // query; recognition errors are shown as a toast.
                new IdentifyVoiceDiaog(ctx, new IdentifyVoiceDiaog.VoiceInterface() {
                    @Override
                    public void voiceText(String text) {
                        SearchAllActivity.launche(ctx, text);
                    }

                    @Override
                    public void errorTips(String text) {
                        showToast(text);
                    }
                });
                break;
            // layout_02 and layout_06 open the same share list screen, filtered by "article" or by
            // "media".
            case R.id.layout_02:
                MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "article", "");
                break;
            case R.id.layout_06:
                MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "media", "");
                break;
            case R.id.layout_01:
                LiveMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "");
                break;
            case R.id.layout_05:
                TalentMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "");
                break;
            case R.id.layout_03:
                CampaignMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "");
                break;
            case R.id.layout_04:
                // layout_04 does not open a screen; it shows a bubble menu anchored to the tile
                // with the items from PopWindowFunctionUtils.getFoundMore.
                initPopView(layout_04, PopWindowFunctionUtils.getFoundMore(ctx));
                break;
        }
    }

    /**
     * 弹出气泡
     *
     * @Title: initPopView
     */
    private void initPopView(View v, final List<HashMap<String, Object>> list) {
        // init pop layout
        dropDownAdapter = new PopWindowFunctionSelectAdapter(ctx, list);
        // The popup list is 100 dp wide; the same pixel width is reused for the popup width and
        // its horizontal offset.
        int listViewWidthPx = ScreenUtil.dipToPx(ctx, 100);
        ListView listView = new ListView(ctx);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        // A transparent cache color hint keeps the list from drawing a solid background while it
        // scrolls.
        listView.setCacheColorHint(Color.parseColor("#00000000"));// 去掉滚动时的底色
        listView.setSelector(getResources().getDrawable(R.drawable.listview_item_selecter));// 列表项选择器
        listView.setDividerHeight(1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listViewWidthPx, LinearLayout.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(params);
        listView.setAdapter(dropDownAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                // The bubble is dismissed first, then the item is matched by the text in its
                // "name" entry; names other than the two shown do nothing.
                popView.dismiss();
                if (list.get(position).get("name").equals("VR")) {
                    VRListActivity.launche(ctx);
                } else if (list.get(position).get("name").equals("群组")) {
                    GroupMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude);
                }
            }
        }); // 设置listview item 点击事件
        // pop
        if (popView != null && popView.isShowing()) {
            popView.dismiss();
        }
        popView = new BubblePopupWindow(ctx);
        popView.setBubbleView(listView);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        // Shows the bubble below the tile, shifted left by its width and back right by one twelfth
        // of the screen; for example, with a 1080 px screen and a 300 px list width, the x offset
        // is -300 + 90 = -210.
        popView.showDown(v, listViewWidthPx, -listViewWidthPx + ScreenUtil.getScreenWidth(ctx) / 12, 0);
    }

    // 动态广播接收器
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are read for every broadcast; an empty id means the broadcast is
            // ignored.
            String id = intent.getStringExtra("id");
            String option = intent.getStringExtra("option");
            // The action picks which list is patched; the helper receives the adapter and the
            // shared list so it can change one item in place without reloading.
            if (intent.getAction().equals("com.telbera.meshequ.update.main.moodshare") && !TextUtils.isEmpty(id)) {
                UpdateItemMainDataUtil.updateItemShareData(id, option, mMainRecommendLayoutAdapter, mMainRecommendBeanList);
            }
            if (intent.getAction().equals("com.telbera.meshequ.update.main.campaign") && !TextUtils.isEmpty(id)) {
                UpdateItemMainDataUtil.updateItemCampaignData(id, option, mMainRecommendLayoutAdapter, mMainRecommendBeanList);
            }
        }
    }
}
