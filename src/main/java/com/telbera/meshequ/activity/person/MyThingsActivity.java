/*
 * Shows a user's published shares and live-stream replays as two pages of a ViewPager, with two
 * tab labels and an underline that slides under the selected one. initView registers a broadcast
 * receiver, measures the underline and builds both pages. Each page has its own pull-to-refresh
 * scroll view, list or grid, next-page counter, backing list and empty-state layout, and starts
 * its first load 300 ms after being built. Pulling the header reloads from page 1, pulling the
 * footer asks for the next page, and each non-empty response appends to the backing list and
 * advances the counter. Broadcasts either reload a page from page 1 or hand one item to
 * UpdateItemDataUtil, and the receiver is unregistered in onDestroy.
 */
package com.telbera.meshequ.activity.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.live.JudgeOpenOnlineVideoUtil;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.adapter.MyViewAdapter;
import com.telbera.meshequ.adapter.ReplayListHistoryAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.bean.ReplayListHistoryBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

public class MyThingsActivity extends SwipeBackActivity{
    private ImageView iv_bottom_line;
    /**
     * Read from the underline's layout params in initWidth and used only to centre the line inside
     * one tab slot.
     */
    private int bottomLineWidth;//下划线宽度

    private ViewPager view_pager;
    private TextView tv_fresh,tv_replay;

    private ArrayList<View> viewList;

    /**
     * Selected page, 0 for shares and 1 for replays; onPageSelected also uses it as the start slot
     * of the underline animation.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Width in pixels of one tab slot, half the screen width; the underline moves by this much per
     * page.
     */
    private int eachWidth;

    /**
     * Left margin that centres the underline in the first slot; the animations translate relative
     * to this position.
     */
    private int offset=0;//偏移量

    /**
     * Taken from the launching intent; sent as a request parameter and compared with the stored
     * user id to pick the empty-state wording.
     */
    private String userId;

    //代表我的分享部分
    private ArrayList<MoodShare> mMoodShareList = new ArrayList<MoodShare>();
    private MoodShareAdapter mMoodShareAdapter;
    private PullToRefreshScrollView pull_refresh_scrollview_share;
    private MyListView listview_data_layout_share;
    private LinearLayout null_data_layout_share;
    /**
     * Next share page to request; 1 means the next non-empty response replaces the list instead of
     * appending to it.
     */
    private int page_share=1;

    //代表重播部分
    private ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanList = new ArrayList<ReplayListHistoryBean>();
    private ReplayListHistoryAdapter mReplayListHistoryAdapter;
    private PullToRefreshScrollView pull_refresh_scrollview_replay;
    private MyGridView gridview_data_layout_replay;
    private LinearLayout null_data_layout_replay;
    /**
     * Next replay page to request, with the same meaning as page_share.
     */
    private int page_replay=1;

    /**
     * Starts this screen for the given user id, which initView reads back from the "userId" extra.
     */
    public static void launche(Context ctx,String userId){
        Intent intent=new Intent();
        intent.setClass(ctx, MyThingsActivity.class);
        intent.putExtra("userId",userId);
        ctx.startActivity(intent);
    }

    private CommitProgress cp;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initWidth();
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        view_pager.setCurrentItem(0);
    }

    /**
     * Sends the pager to a fixed page when a tab label is tapped; the pager's page-change listener
     * then recolours the labels and moves the underline.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
           view_pager.setCurrentItem(index);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_things);
        initSwipeBackView();
        titleText("我的发布");
        userId=getIntent().getStringExtra("userId");

        // Registered before the pages start loading; both actions are handled in Receiver below.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Main_Update_MoodShare);
        intentFilter.addAction(BroadcastConstant.Update_Replay_Live);
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);

        iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
        
        tv_fresh = (TextView) findViewById(R.id.tv_fresh);
        tv_replay = (TextView) findViewById(R.id.tv_replay);

        view_pager = (ViewPager) findViewById(R.id.view_pager);

        initWidth();
        initViewPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Example: on a 1080 px wide screen with a 100 px line, eachWidth is 540 and offset is 220, so
     * the line sits at x=220 and moves to x=760 for page 1.
     */
    private void initWidth() {
        iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
        bottomLineWidth = iv_bottom_line.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // The cast truncates, so an odd width such as 1081 gives 540.
        eachWidth = (int) (screenW / 2.0);// 每个页卡占屏幕宽度的一半

        offset = (eachWidth - bottomLineWidth) / 2; // 计算偏移量

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_bottom_line.getLayoutParams();
        params.leftMargin = offset;
        // The margin is reset on every call, so recomputing after rotation does not add to the old
        // value.
        params.rightMargin = 0;
        iv_bottom_line.setLayoutParams(params);
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager(){
        // The indexes match the order in which the pages are added to viewList below.
        tv_fresh.setOnClickListener(new MyOnClickListener(0));
        tv_replay.setOnClickListener(new MyOnClickListener(1));

        viewList = new ArrayList<View>();
        View view1 = View.inflate(this,R.layout.my_share_layout,null);
        View view2 = View.inflate(this,R.layout.my_replay_layout,null);

        // Both pages are wired, and their first loads scheduled, before the adapter is set.
        mapView1(view1);
        mapView2(view2);

        viewList.add(view1);
        viewList.add(view2);

        view_pager.setAdapter(new MyViewAdapter(viewList));
        view_pager.setCurrentItem(currIndex);
        // With two pages the limit is 1, so both pages stay alive and neither loses its loaded
        // list when the user swipes away.
        view_pager.setOffscreenPageLimit(viewList.size() - 1);
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void mapView1(View view1){
        pull_refresh_scrollview_share=(PullToRefreshScrollView)view1.findViewById(R.id.pull_refresh_scrollview);
        listview_data_layout_share=(MyListView)view1.findViewById(R.id.listview_data_layout);
        null_data_layout_share=(LinearLayout)view1.findViewById(R.id.null_data_layout);
        TextView tv_null_data_share=(TextView)view1.findViewById(R.id.tv_null_data);
        // Own profile when the id matches the stored one; an empty userId always gets the
        // third-person text.
        if(!TextUtils.isEmpty(userId)&&userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
            tv_null_data_share.setText("你还没有发表过分享哦");
        }else{
            tv_null_data_share.setText("Ta还没有发表过分享哦");
        }


        listview_data_layout_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into mMoodShareList, the same list instance the
                // adapter shows.
                ShareDetailActivity.launche(MyThingsActivity.this, mMoodShareList.get(position),false,false,false);
            }
        });

        pull_refresh_scrollview_share.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A header pull reloads from page 1; a footer pull requests page_share as left by
                // the last non-empty response.
                if(refreshView.isHeaderShown()){
                    if(NetUtil.isConnect()){
                        page_share=1;
                        loadShareData();
                    }else{
                        // Without onRefreshComplete the indicator would keep spinning, since no
                        // request is made.
                        pull_refresh_scrollview_share.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }else{
                    if(NetUtil.isConnect()){
                        loadShareData();
                    }else{
                        pull_refresh_scrollview_share.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });

        // setRefreshing puts the view into the refreshing state, which runs the listener above and
        // so makes the first share request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_share.setRefreshing();
            }
        }, 300);
    }

    private void mapView2(View view2){
        // Same layout ids as the share page, looked up inside the replay page's own view, so the
        // two pages do not clash.
        pull_refresh_scrollview_replay=(PullToRefreshScrollView)view2.findViewById(R.id.pull_refresh_scrollview);
        gridview_data_layout_replay=(MyGridView)view2.findViewById(R.id.gridview_data_layout);
        null_data_layout_replay=(LinearLayout)view2.findViewById(R.id.null_data_layout);
        TextView tv_null_data_replay=(TextView)view2.findViewById(R.id.tv_null_data);
        if(!TextUtils.isEmpty(userId)&&userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
            tv_null_data_replay.setText("你还没有直播回放哦");
        }else{
            tv_null_data_replay.setText("Ta还没有直播回放哦");
        }


        gridview_data_layout_replay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped replay with its id, chat room id, owner id, group name and url
                // from mReplayListHistoryBeanList.
                JudgeOpenOnlineVideoUtil.openReplay(MyThingsActivity.this,mReplayListHistoryBeanList.get(position).id,mReplayListHistoryBeanList.get(position).chatRoomId,mReplayListHistoryBeanList.get(position).userId,mReplayListHistoryBeanList.get(position).groupName,mReplayListHistoryBeanList.get(position).url);
            }
        });

        pull_refresh_scrollview_replay.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Same header and footer handling as the share page, but using page_replay.
                if(refreshView.isHeaderShown()){
                    if(NetUtil.isConnect()){
                        page_replay=1;
                        loadReplayData();
                    }else{
                        pull_refresh_scrollview_replay.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }else{
                    if(NetUtil.isConnect()){
                        loadReplayData();
                    }else{
                        pull_refresh_scrollview_replay.onRefreshComplete();
                        showToast(R.string.toast_connect_fail);
                    }
                }
            }
        });

        // Triggers the first replay load the same way as the share page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_replay.setRefreshing();
            }
        }, 300);
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Built before currIndex is updated, so it starts from the old slot; for example,
            // going from page 0 to 1 with eachWidth 540 moves the line from 0 to 540 relative to
            // its margin.
            Animation animation = new TranslateAnimation(currIndex * eachWidth,eachWidth * position, 0, 0);
            switch (position) {
                case 0:
                    tv_fresh.setTextColor(getResources().getColor(R.color.theme));
                    tv_replay.setTextColor(getResources().getColor(R.color.black));
                    break;
                case 1:
                    tv_fresh.setTextColor(getResources().getColor(R.color.black));
                    tv_replay.setTextColor(getResources().getColor(R.color.theme));
                    break;
            }
            // Remembered so the next animation starts where this one ends.
            currIndex = position;
            // A TranslateAnimation does not move the view's layout, so fillAfter is what keeps the
            // line under the new tab.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(100);
            iv_bottom_line.startAnimation(animation);
        }
    }

    private void loadShareData() {
        // Requests one page of the user's shares; buildParams reads page_share when the request is
        // built, and the callbacks below handle the response.
        new MyHttpRequest(MyUrl.IP + "shareController.do?getMyShares") {
            @Override
            public void onSuccess(String resultStr) {
                // Called first so the spinner stops on every success path, including empty or
                // unparseable responses.
                pull_refresh_scrollview_share.onRefreshComplete();
                JsonResult result= MyFunc.jsonParce(resultStr, JsonResult.class);
                // Results are dropped if the activity is finishing or the response has no obj.
                if(!isFinishing()&&jsonObjNotNull(result)){
                    MoodShare[]moodShares=MyFunc.jsonParce(result.obj,MoodShare[].class);
                    ArrayList<MoodShare> mMoodShareListTemp=new ArrayList<MoodShare>();
                    if(moodShares!=null&&moodShares.length>0){
                        mMoodShareListTemp.addAll(Arrays.asList(moodShares));
                    }
                    // Example: a header pull sets page 1 and 10 items arrive, so the list is
                    // replaced and page_share becomes 2; a footer pull then asks for page 2, 4
                    // items are appended and it becomes 3; an empty page 3 only shows a toast and
                    // leaves it at 3.
                    if(mMoodShareListTemp!=null&&mMoodShareListTemp.size()>0){
                        listview_data_layout_share.setVisibility(View.VISIBLE);
                        null_data_layout_share.setVisibility(View.GONE);
                        if(page_share==1){
                            mMoodShareList.clear();
                        }
                        page_share++;
                        mMoodShareList.addAll(mMoodShareListTemp);
                        // The adapter is created on the first non-empty page and wraps
                        // mMoodShareList itself, so later pages only need notifyDataSetChanged.
                        if(mMoodShareAdapter==null){
                            mMoodShareAdapter=new MoodShareAdapter(MyThingsActivity.this,mMoodShareList,false,false);
                            listview_data_layout_share.setAdapter(mMoodShareAdapter);
                        }else{
                            mMoodShareAdapter.notifyDataSetChanged();
                        }
                    }else if(page_share>=2){
                        showToast("没有更多数据了");
                    }else{
                        listview_data_layout_share.setVisibility(View.GONE);
                        null_data_layout_share.setVisibility(View.VISIBLE);
                    }
                }else if(page_share>=2){
                    showToast("没有更多数据了");
                }else{
                    listview_data_layout_share.setVisibility(View.GONE);
                    null_data_layout_share.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg){
                pull_refresh_scrollview_share.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("userId",userId);
                addParam("pageNo",page_share+"");
                // Ten items per page for both endpoints.
                addParam("pageSize","10");
            }
        };
    }

    private void loadReplayData() {
        // Mirrors loadShareData for the replay history, using page_replay, the grid view and
        // mReplayListHistoryAdapter.
        new MyHttpRequest(MyUrl.IP + "qiniuController.do?getAllStreamHistory") {
            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_replay.onRefreshComplete();
                JsonResult result= MyFunc.jsonParce(resultStr, JsonResult.class);
                if(!isFinishing()&&jsonObjNotNull(result)){
                    ReplayListHistoryBean[]replayListHistoryBeans=MyFunc.jsonParce(result.obj,ReplayListHistoryBean[].class);
                    ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanListTemp=new ArrayList<ReplayListHistoryBean>();
                    if(replayListHistoryBeans!=null&&replayListHistoryBeans.length>0){
                        mReplayListHistoryBeanListTemp.addAll(Arrays.asList(replayListHistoryBeans));
                    }

                    // Same paging rule as shares: clear on page 1, append, then advance
                    // page_replay only when the page has items.
                    if(mReplayListHistoryBeanListTemp!=null&&mReplayListHistoryBeanListTemp.size()>0){
                        gridview_data_layout_replay.setVisibility(View.VISIBLE);
                        null_data_layout_replay.setVisibility(View.GONE);
                        if(page_replay==1){
                            mReplayListHistoryBeanList.clear();
                        }
                        page_replay++;
                        mReplayListHistoryBeanList.addAll(mReplayListHistoryBeanListTemp);
                        // Created once over mReplayListHistoryBeanList, then only notified.
                        if(mReplayListHistoryAdapter==null){
                            mReplayListHistoryAdapter=new ReplayListHistoryAdapter(MyThingsActivity.this,mReplayListHistoryBeanList);
                            gridview_data_layout_replay.setAdapter(mReplayListHistoryAdapter);
                        }else{
                            mReplayListHistoryAdapter.notifyDataSetChanged();
                        }

                    }else if(page_replay>=2){
                        showToast("没有更多数据了");
                    }else{
                        gridview_data_layout_replay.setVisibility(View.GONE);
                        null_data_layout_replay.setVisibility(View.VISIBLE);
                    }
                }else if(page_replay>=2){
                    showToast("没有更多数据了");
                }else{
                    gridview_data_layout_replay.setVisibility(View.GONE);
                    null_data_layout_replay.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String msg){
                pull_refresh_scrollview_replay.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // page_replay is read here, at the time the request is built.
                addParam("userId",userId);
                addParam("pageNo",page_replay+"");
                addParam("pageSize","10");
            }
        };
    }

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private Receiver mReceiver;

    /**
     * The two actions are checked independently, and each one only affects its own page.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no id the whole share page is reloaded from page 1; with an id, the id, option,
            // backing list, adapter, list view and empty layout are passed to UpdateItemDataUtil.
            if (intent.getAction().equals(BroadcastConstant.Main_Update_MoodShare)) {
                String id=intent.getStringExtra("id");
                String option=intent.getStringExtra("option");
                if(TextUtils.isEmpty(id)) {
                    page_share=1;
                    loadShareData();
                }else{
                    UpdateItemDataUtil.updateItemShareData(id,option,mMoodShareList,mMoodShareAdapter,listview_data_layout_share,null_data_layout_share);
                }
            }

            // The same handling for replays, using page_replay and the grid page's list, adapter
            // and views.
            if (intent.getAction().equals(BroadcastConstant.Update_Replay_Live)) {
                String id=intent.getStringExtra("id");
                String option=intent.getStringExtra("option");
                if(TextUtils.isEmpty(id)) {
                    page_replay=1;
                    loadReplayData();
                }else{
                    UpdateItemDataUtil.updateItemReplayData(id,option,mReplayListHistoryBeanList,mReplayListHistoryAdapter,gridview_data_layout_replay,null_data_layout_replay);
                }
            }
        }
    }
}
