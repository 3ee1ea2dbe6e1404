/*
 * Builds a discovery screen that shows a banner, a strip of function shortcuts and several content
 * sections: videos, AR, live streams, shop, articles and VR. initView takes the cached location
 * from MyApplication, binds the views and adapters, and then starts three independent requests:
 * banners, function shortcuts and recommendations. The function response can replace the default
 * section titles held in fields. The recommendation callback and the click handlers read those
 * fields, so a header shows whatever title was stored when its section was filled. Each
 * recommendation category fills its own list, which backs an adapter. A category's block is hidden
 * when its array is null or empty.
 */
package com.telbera.meshequ.activity.jshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.contacts.JNearbyFriendsActivity;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.activity.live.LiveMainListActivity;
import com.telbera.meshequ.activity.person.JSearchAllActivity;
import com.telbera.meshequ.activity.share.MoodShareMainListActivity;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.FindListAdapter;
import com.telbera.meshequ.adapter.JFindFuncAdapter;
import com.telbera.meshequ.adapter.JShareMainAdapter;
import com.telbera.meshequ.adapter.JShareMainListAdater;
import com.telbera.meshequ.adapter.LiveAdapter;
import com.telbera.meshequ.bean.BannerInfo;
import com.telbera.meshequ.bean.JFindBean;
import com.telbera.meshequ.bean.JFindFuncBean;
import com.telbera.meshequ.bean.JShareBean;
import com.telbera.meshequ.bean.JShareRecomentBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.util.BannerJumpUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.view.ListGridExtend.HorizontalListView;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;
import com.telbera.meshequ.view.ListGridExtend.MyListView;
import com.telbera.meshequ.view.banner.ImageCycleView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves as the click listener for the top bar buttons and, until recommendations arrive, for the
 * section headers. The function strip, the liked list and the live items use their own anonymous
 * listeners.
 */
public class JFindMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = JFindMainActivity.class.getClass().getSimpleName();
    /**
     * banner
     */
    private ImageView iv_jshare_main_banner;
    /**
     * Shown only when the banner response has two or more entries. With one entry, or none, it is
     * hidden and iv_jshare_main_banner is shown instead.
     */
    private ImageCycleView scview_jshare_main_banner;
    private TextView tv_jshare_topbar_back,     //返回
            tv_jshare_topbar_position,  //定位
            tv_jshare_topbar_search;    //查询
    private LinearLayout ll_jshare_main_banner;        //banner父布局
    private MyListView listview_data_layout;        //1级列表——分享
    private HorizontalListView hlv_jshare_main_func;     //功能
    //新垂直列表
    private MyGridView listview_article_video,       //视频
            listview_article_ar,        //ar
            listview_article_shop,        //shop
            listview_article_article,        //article
            listview_article_vr;        //VR
    private MyListView listview_article_live;        //live
    private LinearLayout ll_item_jshare_title_video,//视频父布局
            ll_item_jshare_title_ar,        //ar父布局
            ll_item_jshare_title_live,        //live父布局
            ll_item_jshare_title_shop,        //shop父布局
            ll_item_jshare_title_article,        //article父布局
            ll_item_jshare_title_vr;        //vr父布局
    private RelativeLayout rl_item_jshare_title_video,//视频father布局
            rl_item_jshare_title_ar,        //ar father 布局
            rl_item_jshare_title_live,        //live father 布局
            rl_item_jshare_title_shop,        //shop father 布局
            rl_item_jshare_title_article,        //article father 布局
            rl_item_jshare_title_vr;        //vr father 布局
    private TextView tv_item_jshare_title_video,    //视频
            tv_item_jshare_title_ar,        //ar
            tv_item_jshare_title_live,        //live
            tv_item_jshare_title_shop,        //shop
            tv_item_jshare_title_article,        //article
            tv_item_jshare_title_vr,       //vr
            tv_item_jshare_title_sub_video,    //视频
            tv_item_jshare_title_sub_ar,    //ar
            tv_item_jshare_title_sub_shop,    //shop
            tv_item_jshare_title_sub_article,    //article
            tv_item_jshare_title_sub_vr,        //vr
    tv_item_jshare_title_sub_live;      //live
    //新垂直列表
    private int shareType = -1;             //打开的分享种类
    /**
     * Container for the liked list. Nothing in this class fills mDataLike4Show, so the list it
     * holds starts empty.
     */
    private LinearLayout ll_like_layout;    //喜欢列表父控件
    private MyListView listview_like;   //喜欢
    /**
     * Bound to mDataLike4Show. The item click below reads that same list by position, so the
     * adapter and the click handler must keep sharing one list instance.
     */
    private JShareMainListAdater mLikeAdapter;
    /**
     * 列表控件布局
     */
    private JShareMainAdapter mMainAdapter;
    /**
     * Bound to mDataFunc4Show in setViews. loadFuncDatas refills that same list and then notifies
     * this adapter.
     */
    private JFindFuncAdapter mFuncAdapter;
    private Context ctx;
    /**
     * Start at zero and are overwritten in initView from MyApplication. onActivityResult may
     * replace them with values returned by the position picker.
     */
    private Double latPostion = 0.00, lonPostion = 0.00; //当前获取到的坐标
    private String addrPostion; //定位地址
    private List<JShareBean> mDataLike4Show = new ArrayList<JShareBean>();
    /**
     * Holds the same article array as mFindListArticle, parsed as MoodShare. The article grid's
     * item click reads it by position, so the two lists must line up index for index.
     */
    ArrayList<MoodShare> mMoodShareListArticle = new ArrayList<>();//文章
    /**
     * Backs the LiveAdapter created when recommendations load. The live item click reads the
     * tapped stream from here by position.
     */
    ArrayList<LiveBean> mMoodShareListLive = new ArrayList<>();//直播
    //新垂直列表
    ArrayList<JFindBean> mFindListVideo = new ArrayList<JFindBean>();     //视频
    ArrayList<JFindBean> mFindListAR = new ArrayList<JFindBean>();        //AR
    ArrayList<JFindBean> mFindListVR = new ArrayList<JFindBean>();        //VR
    ArrayList<JFindBean> mFindListArticle = new ArrayList<JFindBean>();   //article
    ArrayList<JFindBean> mFindListShop = new ArrayList<JFindBean>();      //商城
    //新垂直列表
    private List<JShareRecomentBean> mData4Show = new ArrayList<JShareRecomentBean>();
    private List<JFindFuncBean> mDataFunc4Show = new ArrayList<JFindFuncBean>();
    private ArrayList<BannerInfo> listBanner = new ArrayList<BannerInfo>();
    /**
     * Request code that onActivityResult checks before it takes an address and coordinates from
     * the returned intent.
     */
    private static final int REQUEST_JSHARE_POSITION = 10003;
    /**
     * Default section titles. loadFuncDatas replaces them with non-empty titles from the server.
     * titleVideo has no matching function type, so it always keeps this default.
     */
    private String titleArticle = "话题show";
    private String titleVideo = "辣播视频";
    private String titleVR = "活化AR";
    private String titleAR = "活化AR";
    private String titleShop = "me商城";
    private String titleLive = "逗趣直播";

    /**
     * Four fixed shop tiles. They are filled from the first four entries of the recommendation's
     * shopList, in the order left, right-top, left-bottom, right-bottom.
     */
    private ImageView find_list_shop_l;
    private ImageView find_list_shop_rt;
    private ImageView find_list_shop_lb;
    private ImageView find_list_shop_rb;

    /**
     * Order matters here. setContentView must run before findViews. ctx and addrPostion must be
     * set before setViews, because setViews ends by calling refreshPositionUI, which reads
     * addrPostion. The requests are started last so every view and adapter exists before a
     * callback writes to them.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_jfind_main);
        ctx = this;
        // Copies the location cached by the application, so the screen shows the last known area
        // without waiting for a new fix.
        addrPostion = MyApplication.currentArea;
        latPostion = MyApplication.curLatitude;
        lonPostion = MyApplication.curLongitude;
        findViews();
        setViews();
        getShareBannerDatas(); //banner
        loadFuncDatas();
        loadRecommendDatas();


    }

    private void findViews() {
        tv_jshare_topbar_back = (TextView) findViewById(R.id.tv_jshare_topbar_back);
        tv_jshare_topbar_position = (TextView) findViewById(R.id.tv_jshare_topbar_position);
        tv_jshare_topbar_search = (TextView) findViewById(R.id.tv_jshare_topbar_search);
        ll_jshare_main_banner = (LinearLayout) findViewById(R.id.ll_jshare_main_banner);
        scview_jshare_main_banner = (ImageCycleView) findViewById(R.id.scview_jshare_main_banner);
        iv_jshare_main_banner = (ImageView) findViewById(R.id.iv_jshare_main_banner);
        // Forces the banner container to full width and to the fixed height
        // MyConstant.bannerHeight, whatever the layout file declares.
        ll_jshare_main_banner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyConstant.bannerHeight));
        listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
        listview_like = (MyListView) findViewById(R.id.listview_like);
        ll_like_layout = (LinearLayout) findViewById(R.id.ll_like_layout);
        hlv_jshare_main_func = (HorizontalListView) findViewById(R.id.hlv_jshare_main_func);

        ll_item_jshare_title_video = (LinearLayout) findViewById(R.id.ll_item_jshare_title_video);
        rl_item_jshare_title_video = (RelativeLayout) findViewById(R.id.rl_item_jshare_title_video);
        tv_item_jshare_title_video = (TextView) findViewById(R.id.tv_item_jshare_title_video);
        tv_item_jshare_title_sub_video = (TextView) findViewById(R.id.tv_item_jshare_title_sub_video);
        listview_article_video = (MyGridView) findViewById(R.id.listview_article_video);

        ll_item_jshare_title_ar = (LinearLayout) findViewById(R.id.ll_item_jshare_title_ar);
        rl_item_jshare_title_ar = (RelativeLayout) findViewById(R.id.rl_item_jshare_title_ar);
        tv_item_jshare_title_ar = (TextView) findViewById(R.id.tv_item_jshare_title_ar);
        tv_item_jshare_title_sub_ar = (TextView) findViewById(R.id.tv_item_jshare_title_sub_ar);
        listview_article_ar = (MyGridView) findViewById(R.id.listview_article_ar);

        ll_item_jshare_title_live = (LinearLayout) findViewById(R.id.ll_item_jshare_title_live);
        rl_item_jshare_title_live = (RelativeLayout) findViewById(R.id.rl_item_jshare_title_live);
        tv_item_jshare_title_live = (TextView) findViewById(R.id.tv_item_jshare_title_live);
        tv_item_jshare_title_sub_live = (TextView) findViewById(R.id.tv_item_jshare_title_sub_live);
        listview_article_live = (MyListView) findViewById(R.id.listview_article_live);

        ll_item_jshare_title_shop = (LinearLayout) findViewById(R.id.ll_item_jshare_title_shop);
        rl_item_jshare_title_shop = (RelativeLayout) findViewById(R.id.rl_item_jshare_title_shop);
        tv_item_jshare_title_shop = (TextView) findViewById(R.id.tv_item_jshare_title_shop);
        tv_item_jshare_title_sub_shop = (TextView) findViewById(R.id.tv_item_jshare_title_sub_shop);
        listview_article_shop = (MyGridView) findViewById(R.id.listview_article_shop);
        find_list_shop_l = (ImageView) findViewById(R.id.find_list_shop_l);
        find_list_shop_rt = (ImageView) findViewById(R.id.find_list_shop_rt);
        find_list_shop_lb = (ImageView) findViewById(R.id.find_list_shop_lb);
        find_list_shop_rb = (ImageView) findViewById(R.id.find_list_shop_rb);

        ll_item_jshare_title_article = (LinearLayout) findViewById(R.id.ll_item_jshare_title_article);
        rl_item_jshare_title_article = (RelativeLayout) findViewById(R.id.rl_item_jshare_title_article);
        tv_item_jshare_title_article = (TextView) findViewById(R.id.tv_item_jshare_title_article);
        tv_item_jshare_title_sub_article = (TextView) findViewById(R.id.tv_item_jshare_title_sub_article);
        listview_article_article = (MyGridView) findViewById(R.id.listview_article_article);

        ll_item_jshare_title_vr = (LinearLayout) findViewById(R.id.ll_item_jshare_title_vr);
        rl_item_jshare_title_vr = (RelativeLayout) findViewById(R.id.rl_item_jshare_title_vr);
        tv_item_jshare_title_vr = (TextView) findViewById(R.id.tv_item_jshare_title_vr);
        tv_item_jshare_title_sub_vr = (TextView) findViewById(R.id.tv_item_jshare_title_sub_vr);
        listview_article_vr = (MyGridView) findViewById(R.id.listview_article_vr);
    }

    /**
     * Attaches adapters to the field lists. The load methods later change those same list
     * instances in place, so replacing a list field would leave its adapter showing stale data.
     */
    private void setViews() {
        tv_jshare_topbar_back.setOnClickListener(this);
        tv_jshare_topbar_position.setOnClickListener(this);
        tv_jshare_topbar_search.setOnClickListener(this);
        mMainAdapter = new JShareMainAdapter(JFindMainActivity.this, mData4Show);
        listview_data_layout.setAdapter(mMainAdapter);
        listview_data_layout.setVisibility(View.VISIBLE);

        mFuncAdapter = new JFindFuncAdapter(JFindMainActivity.this, mDataFunc4Show);
        hlv_jshare_main_func.setAdapter(mFuncAdapter);
        // Sends a tap on a function shortcut to a screen chosen by that shortcut's type string. A
        // type that matches no branch does nothing.
        hlv_jshare_main_func.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Examples of the dispatch: "media" and "article" both open
                // MoodShareMainListActivity, with the category string "media" or "article".
                // "publiship" opens JShareMainListActivity with shareType 1. "VR" passes the
                // lowercase category "vr". The titles come from the fields as they are at tap
                // time.
                String shareStr = mDataFunc4Show.get(position).type;
                if (shareStr.equals("media")){
                    MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "media", titleArticle);
                }else if (shareStr.equals("publiship")){
                    Intent intentAct = new Intent(ctx, JShareMainListActivity.class);
                    intentAct.putExtra("shareType", 1);
                    intentAct.putExtra("shareTitle", titleAR);
                    ctx.startActivity(intentAct);
                }else if (shareStr.equals("live")){
                    LiveMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude,titleLive);
                }else if (shareStr.equals("shop")){
                    Intent intentAct = new Intent(JFindMainActivity.this, JShareMainActivity.class);
                    intentAct.putExtra("shareTitle", titleShop);
                    startActivity(intentAct);

                }else if (shareStr.equals("article")){
                    MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "article", titleArticle);
                }else if (shareStr.equals("VR")){
                    MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "vr", titleVR);
                }
            }
        });
        mLikeAdapter = new JShareMainListAdater(this, mDataLike4Show, false);
        listview_like.setAdapter(mLikeAdapter);
        listview_like.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // An id is turned into a String by concatenating it with an empty string. The
                // detail screen receives both that id and the item's share type.
                JShareBean shareData = mDataLike4Show.get(position);
                if (shareData != null) {
                    Intent intentAct = new Intent(JFindMainActivity.this, JShareMainDetailActivity.class);
                    intentAct.putExtra("shareId", "" + shareData.id);
                    intentAct.putExtra("shareType", shareData.getShareType());
                    startActivity(intentAct);
                }
            }
        });

        // These header listeners are replaced by section-specific anonymous listeners when the
        // recommendation response fills each section.
        rl_item_jshare_title_video.setOnClickListener(this);
        rl_item_jshare_title_shop.setOnClickListener(this);
        rl_item_jshare_title_ar.setOnClickListener(this);
        rl_item_jshare_title_article.setOnClickListener(this);
        rl_item_jshare_title_vr.setOnClickListener(this);
        rl_item_jshare_title_live.setOnClickListener(this);

        // The position label starts with the address that initView copied from MyApplication.
        refreshPositionUI();
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one action: the back button finishes, the position button opens the
        // nearby-friends screen, and search opens the global search with an empty keyword.
        switch (v.getId()) {
            case R.id.tv_jshare_topbar_back:
                finish();
                break;
            case R.id.tv_jshare_topbar_position:
                //跳转附近的人界面
                Intent intent = new Intent();
                intent.setClass(this, JNearbyFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_jshare_topbar_search:
                JSearchAllActivity.launche(this, "");
                break;
            // shareType chooses the destination. A value of 5 opens articles, 7 opens media with
            // the video title, and 6 opens the live list. Any other value, including the initial
            // -1, does nothing.
            case R.id.rl_item_jshare_title_other: //查看全部
                if (shareType == 5) {
                    MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "article", titleArticle);
                } else if (shareType == 7) {
                    MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "media", titleVideo);
                } else if (shareType == 6) {
                    LiveMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude,titleLive);
                }
                break;
        }
    }

    /**
     * 加载数据——功能
     */
    private void loadFuncDatas() {
        // An anonymous MyHttpRequest subclass for the function list. Its buildParams adds nothing.
        // The success callback fills the shortcut strip and may rename sections.
        new MyHttpRequest(MyUrl.IP + "robotFuncsController.do?getRobotFuncList") {


            @Override
            public void buildParams() {
            }

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                ArrayList<JFindFuncBean> listTemp = new ArrayList<JFindFuncBean>();
                // The JsonResult wrapper's obj field holds the JSON array of function entries,
                // which is parsed a second time into beans.
                JFindFuncBean[] datas = MyFunc.jsonParce(result.obj, JFindFuncBean[].class);

                // A null or empty function list is handled as a failure. The user sees a toast and
                // the whole activity finishes, not just the strip.
                if (datas != null && datas.length > 0) {
                    listTemp.addAll(Arrays.asList(datas));

                    if (ctx != null && listTemp != null && listTemp.size() > 0) {
                        // Clears and refills the list in place, because mFuncAdapter holds this
                        // exact instance.
                        mDataFunc4Show.clear();
                        mDataFunc4Show.addAll(listTemp);
                        mFuncAdapter.notifyDataSetChanged();
                        // Scans the entries in order, so a later entry overrides an earlier one of
                        // the same type. "media" and "article" both write titleArticle: for
                        // entries [media "A", article "B"] it ends as "B". An entry whose title is
                        // empty leaves the current title as it is.
                        for (int i = 0; i < mDataFunc4Show.size(); i++) {
                            String funcType = mDataFunc4Show.get(i).type;
                            String funcTitle = mDataFunc4Show.get(i).title;
                            if (funcType.equals("media")){
                                if (!StringUtil.isEmpty(funcTitle)){
                                    titleArticle = funcTitle;
                                }
                            }else if (funcType.equals("publiship")){
                                if (!StringUtil.isEmpty(funcTitle)){
                                    titleAR = funcTitle;
                                }
                            }else if (funcType.equals("shop")){
                                if (!StringUtil.isEmpty(funcTitle)){
                                    titleShop = funcTitle;
                                }
                            }else if (funcType.equals("article")){
                                if (!StringUtil.isEmpty(funcTitle)){
                                    titleArticle = funcTitle;
                                }
                            }else if (funcType.equals("VR")){
                                if (!StringUtil.isEmpty(funcTitle)){
                                    titleVR = funcTitle;
                                }
                            }else if (funcType.equals("live")){
                                if (!StringUtil.isEmpty(funcTitle)){
                                    titleLive = funcTitle;
                                }
                            }
                        }
                    }

                } else {
                    showToast("获取数据失败");
                    finish();
                }

            }

            @Override
            public void onFailure(String msg) {
                // On a network failure only a toast is shown. The default titles and the empty
                // strip remain.
                showToast(R.string.toast_connect_fail);
            }
        };

    }

    /**
     * 加载数据——推荐
     */
    private void loadRecommendDatas() {
        // Fetches every recommended section in one response. The obj field is a JSON object with
        // one array per category, read by key below. Each category either fills and shows its
        // block or hides it.
        new MyHttpRequest(MyUrl.IP + "serviceController.do?getFindList") {

            @Override
            public void buildParams() {
            }

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Parses obj into a fastjson JSONObject so that each category array can be pulled
                // out as a string under its key.
                JSONObject findListBean = (JSONObject) (JSONObject.parse(result.obj));
                JFindBean[] videoList = MyFunc.jsonParce(findListBean.getString("videoList"), JFindBean[].class);        //视频
                JFindBean[] publishIpList = MyFunc.jsonParce(findListBean.getString("publishIpList"), JFindBean[].class);  //AR
                // Declared final so the shop tile click listeners below can capture it and read
                // entries by index when tapped.
                final JFindBean[] shopList = MyFunc.jsonParce(findListBean.getString("shopList"), JFindBean[].class);      //商城
                JFindBean[] articleList = MyFunc.jsonParce(findListBean.getString("articleList"), JFindBean[].class);    //文章
                // The same "articleList" JSON is parsed a second time as MoodShare, because the
                // article detail screen needs that type. Both arrays come from one source, so
                // their indexes match.
                MoodShare[] marticleList = MyFunc.jsonParce(findListBean.getString("articleList"), MoodShare[].class);    //文章
                JFindBean[] vrList = MyFunc.jsonParce(findListBean.getString("vrList"), JFindBean[].class);           //VR
                LiveBean[] liveStreamList = MyFunc.jsonParce(findListBean.getString("liveStreamList"), LiveBean[].class);           //LIVE
                //加载视频
                mFindListVideo.clear();
                // The list is cleared before this check so that a repeated response does not
                // append duplicates. A null or empty array hides the whole video block.
                if (videoList != null && videoList.length > 0) {
                    mFindListVideo.addAll(Arrays.asList(videoList));
                    ll_item_jshare_title_video.setVisibility(View.VISIBLE);                 //显示视频(控件)
                    tv_item_jshare_title_video.setText("" + titleVideo);                  //设置视频名称
                    // Each section builds a new FindListAdapter over its cleared and refilled
                    // list. The third argument differs by section: 3 here, 6 for AR, 5 for
                    // articles and 4 for VR.
                    listview_article_video.setAdapter(new FindListAdapter(ctx, mFindListVideo, 3));   //设置适配器
                    // Replaces the header listener set in setViews. A tap now opens the media list
                    // under titleVideo.
                    rl_item_jshare_title_video.setOnClickListener(new View.OnClickListener() {    //设置点击事件
                        @Override
                        public void onClick(View v) {
                            MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "media", titleVideo);
                        }
                    });
                } else {
                    ll_item_jshare_title_video.setVisibility(View.GONE);
                }

                //加载AR
                mFindListAR.clear();
                if (publishIpList != null && publishIpList.length > 0) {
                    mFindListAR.addAll(Arrays.asList(publishIpList));
                    ll_item_jshare_title_ar.setVisibility(View.VISIBLE);                 //显示AR(控件)
                    // Uses titleAR as it is when this response is handled. A function response
                    // handled later does not update this header.
                    tv_item_jshare_title_ar.setText("" + titleAR);                  //设置AR名称
                    listview_article_ar.setAdapter(new FindListAdapter(ctx, mFindListAR, 6));   //设置适配器
                    rl_item_jshare_title_ar.setOnClickListener(new View.OnClickListener() {    //设置点击事件
                        @Override
                        public void onClick(View v) {
                            Intent intentAct = new Intent(ctx, JShareMainListActivity.class);
                            intentAct.putExtra("shareType", 1);
                            intentAct.putExtra("shareTitle", titleAR);
                            ctx.startActivity(intentAct);
                        }
                    });

                } else {
                    ll_item_jshare_title_ar.setVisibility(View.GONE);
                }


                //加载LIVE
                mMoodShareListLive.clear();
                if (liveStreamList != null && liveStreamList.length > 0) {
                    mMoodShareListLive.addAll(Arrays.asList(liveStreamList));
                    ll_item_jshare_title_live.setVisibility(View.VISIBLE);                 //显示直播(控件)
                    tv_item_jshare_title_live.setText(titleLive);                  //设置直播名称
                    listview_article_live.setAdapter(new LiveAdapter(ctx, mMoodShareListLive));   //设置适配器
                    listview_article_live.setOnItemClickListener(new AdapterView.OnItemClickListener() {//item点击事件

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // A stream with status 0 opens as a replay, using its history id and
                            // recorded url. Any other status opens the live view with its publish
                            // and play RTMP addresses. The cast to Activity works because ctx is
                            // this activity.
                            if (mMoodShareListLive.get(position).status == 0) {//重播中
                                JudgeGoToLiveUtil.GoToReplay((Activity) ctx, mMoodShareListLive.get(position).historyId,
                                        mMoodShareListLive.get(position).zhiBoId, mMoodShareListLive.get(position).groupId, mMoodShareListLive.get(position).ownerId, mMoodShareListLive.get(position).groupName, mMoodShareListLive.get(position).url);
                            } else {
                                JudgeGoToLiveUtil.GoToLive((Activity) ctx, mMoodShareListLive.get(position).id,
                                        mMoodShareListLive.get(position).zhiBoId, mMoodShareListLive.get(position).groupId, mMoodShareListLive.get(position).ownerId, mMoodShareListLive.get(position).rtmpPublishUrl, mMoodShareListLive.get(position).rtmpLiveUrls);
                            }
                        }
                    });

                    rl_item_jshare_title_live.setOnClickListener(new View.OnClickListener() {    //设置点击事件
                        @Override
                        public void onClick(View v) {
                            LiveMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, titleLive);
                        }
                    });
                } else {
                    ll_item_jshare_title_live.setVisibility(View.GONE);
                }

                //加载商城
                if (shopList != null && shopList.length > 0) {
                    MyFunc.displayImage("http://203.0.113.10:8081/"+shopList[0].attachUrls, find_list_shop_l);
                    find_list_shop_l.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentAct = new Intent(ctx, JShareMainDetailActivity.class);
                            intentAct.putExtra("shareId", shopList[0].id);
                            // Shop tiles open the detail screen with shareType 4 and the entry's
                            // id as the share id.
                            intentAct.putExtra("shareType", 4);
                            ctx.startActivity(intentAct);
                        }
                    });
                    if (shopList.length > 1) {
                        MyFunc.displayImage("http://203.0.113.10:8081/"+shopList[1].attachUrls, find_list_shop_rt);
                        find_list_shop_rt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentAct = new Intent(ctx, JShareMainDetailActivity.class);
                                intentAct.putExtra("shareId", shopList[1].id);
                                intentAct.putExtra("shareType", 4);
                                ctx.startActivity(intentAct);
                            }
                        });
                    }
                    if (shopList.length > 2) {
                        MyFunc.displayImage("http://203.0.113.10:8081/"+shopList[2].attachUrls, find_list_shop_lb);
                        find_list_shop_lb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentAct = new Intent(ctx, JShareMainDetailActivity.class);
                                intentAct.putExtra("shareId", shopList[2].id);
                                intentAct.putExtra("shareType", 4);
                                ctx.startActivity(intentAct);
                            }
                        });
                    }
                    if (shopList.length > 3) {
                        MyFunc.displayImage("http://203.0.113.10:8081/"+shopList[3].attachUrls, find_list_shop_rb);
                        find_list_shop_rb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentAct = new Intent(ctx, JShareMainDetailActivity.class);
                                intentAct.putExtra("shareId", shopList[3].id);
                                intentAct.putExtra("shareType", 4);
                                ctx.startActivity(intentAct);
                            }
                        });
                    }
                }
                // Unlike the other sections, the shop header gets its title and listener even when
                // shopList is null or empty, and its block is never hidden.
                tv_item_jshare_title_shop.setText(titleShop);
                rl_item_jshare_title_shop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(JFindMainActivity.this,
                                JShareMainActivity.class);
                        intent.putExtra("title",titleShop);
                        startActivity(intent);
                    }
                });


                //加载文章
                mFindListArticle.clear();
                // Only the JFindBean array decides whether the article block is shown. The
                // MoodShare copy is added alongside it so the item click can find the matching
                // entry.
                if (articleList != null && articleList.length > 0) {
                    mFindListArticle.addAll(Arrays.asList(articleList));

                    mMoodShareListArticle.addAll(Arrays.asList(marticleList));
                    ll_item_jshare_title_article.setVisibility(View.VISIBLE);                 //显示文章(控件)
                    tv_item_jshare_title_article.setText("" + titleArticle);                  //设置文章名称
                    listview_article_article.setAdapter(new FindListAdapter(ctx, mFindListArticle, 5));   //设置适配器
                    listview_article_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Opens the article detail with the MoodShare at the tapped position.
                            // This relies on mMoodShareListArticle lining up with the grid's list.
                            ShareDetailActivity.launche(ctx, mMoodShareListArticle.get(position), false,
                                    false, false);
                        }
                    });
                    rl_item_jshare_title_article.setOnClickListener(new View.OnClickListener() {    //设置点击事件
                        @Override
                        public void onClick(View v) {
                            MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "article", titleArticle);
                        }
                    });
                } else {
                    ll_item_jshare_title_article.setVisibility(View.GONE);
                }


                //加载VR
                mFindListVR.clear();
                // Same pattern as video and AR: clear the list, fill it, show the block, set the
                // title and adapter, and replace the header listener. An empty or null array hides
                // the VR block.
                if (vrList != null && vrList.length > 0) {
                    mFindListVR.addAll(Arrays.asList(vrList));
                    ll_item_jshare_title_vr.setVisibility(View.VISIBLE);                 //显示VR(控件)
                    tv_item_jshare_title_vr.setText(titleVR);                  //设置VR名称
                    listview_article_vr.setAdapter(new FindListAdapter(ctx, mFindListVR, 4));   //设置适配器
                    rl_item_jshare_title_vr.setOnClickListener(new View.OnClickListener() {    //设置点击事件
                        @Override
                        public void onClick(View v) {
                            MoodShareMainListActivity.launche(ctx, MyApplication.curLongitude, MyApplication.curLatitude, "vr", titleVR);
                        }
                    });
                } else {
                    ll_item_jshare_title_vr.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }
        };
    }

    /**
     * 获取分享页面的广告条
     */
    private void getShareBannerDatas() {
        // Loads the banner list. The result decides which view is shown: the default drawable for
        // zero entries, a static clickable image for one, and the cycling view for two or more.
        new MyHttpRequest(MyUrl.IP + "activitiController.do?getActivitiList") {

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                ArrayList<BannerInfo> listBannerTemp = new ArrayList<BannerInfo>();
                BannerInfo[] datas = MyFunc.jsonParce(result.obj, BannerInfo[].class);

                // A null array leaves the temporary list empty. That takes the else branch below,
                // which shows the default banner drawable.
                if (datas != null) {
                    listBannerTemp.addAll(Arrays.asList(datas));
                }

                if (ctx != null && listBannerTemp != null
                        && listBannerTemp.size() > 0) {
                    listBanner.clear();
                    listBanner.addAll(listBannerTemp);

                    // A single banner is drawn in the plain ImageView with the default banner as
                    // placeholder. The cycling view is used only when there are two or more
                    // entries.
                    if (listBanner.size() == 1) {
                        scview_jshare_main_banner.setVisibility(View.GONE);
                        iv_jshare_main_banner.setVisibility(View.VISIBLE);
                        MyFunc.displayImage("http://203.0.113.10:8081/" + listBanner.get(0).logo, iv_jshare_main_banner, R.drawable.jshare_bg_banner);
                        iv_jshare_main_banner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap on the single banner does nothing unless the banner has
                                // non-empty content to jump to.
                                if (!TextUtils.isEmpty(listBanner.get(0).content)) {
                                    if (ctx != null) {
                                        BannerJumpUtil.launche(ctx, listBanner.get(0).type, listBanner.get(0).title,
                                                listBanner.get(0).content, "");
                                    }
                                }
                            }
                        });
                    } else {
                        scview_jshare_main_banner.setVisibility(View.VISIBLE);
                        iv_jshare_main_banner.setVisibility(View.GONE);
                        // The cycling view takes the whole list. Taps and image loading come back
                        // through mAdCycleViewListener.
                        scview_jshare_main_banner.setImageResources(listBanner, mAdCycleViewListener);
                    }
                } else {
                    scview_jshare_main_banner.setVisibility(View.GONE);
                    iv_jshare_main_banner.setVisibility(View.VISIBLE);
                    iv_jshare_main_banner.setImageResource(R.drawable.jshare_bg_banner);

                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
            }
        };
    }

    /**
     * Callbacks for the cycling banner: they count a tap for analytics and forward it to
     * BannerJumpUtil, and they load each image with a fallback drawable.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(BannerInfo info, int position, View imageView) {
            if (ctx != null) {
                MobclickAgent.onEvent(MyApplication.applicationContext,"app_banner");
                // The jump type is read from listBanner at the tapped position, while the title
                // and content come from the BannerInfo the view passed in.
                BannerJumpUtil.launche(ctx, listBanner.get(position).type, info.title,
                        info.content, "");
            }
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            // Loads each cycling image, with default_banner as the placeholder or fallback,
            // depending on how MyFunc.displayImage treats it.
            MyFunc.displayImage(imageURL, imageView,
                    R.drawable.default_banner);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_JSHARE_POSITION that came back with RESULT_OK are handled. A
        // missing latitude or longitude extra reads as 0.
        if (requestCode == REQUEST_JSHARE_POSITION && resultCode == RESULT_OK) {
            String addrPostionRet = data.getStringExtra("address");
            double latPostionRet = data.getDoubleExtra("latitude",
                    0);
            double lonPostionRet = data.getDoubleExtra("longitude",
                    0);
            if (!StringUtil.isEmpty(addrPostion)) {
                addrPostion = addrPostionRet;
                latPostion = latPostionRet;
                lonPostion = lonPostionRet;
                refreshPositionUI();
            }
        }
    }

    /**
     * Concatenating with an empty string turns a null address into the text "null" instead of
     * throwing.
     */
    private void refreshPositionUI() {
        tv_jshare_topbar_position.setText("" + addrPostion);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
