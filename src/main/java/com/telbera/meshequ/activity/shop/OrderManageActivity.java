/*
 * Shows a seller's orders on four swipeable tabs. Each page is inflated from the same layout and
 * filled from the same list endpoint, with a different type value for each tab: all, pay, comfirm
 * and refund. initView builds the tabs, the sliding underline and the pager. A page's views are
 * wired by its mapViewN method only when the page is first shown: directly for the starting tab,
 * or from onPageSelected later. Wiring also schedules an automatic pull-to-refresh. Each refresh
 * runs getHttpDataN, which pages through results with its own pageIndexN, list and adapter, so the
 * four tabs share no data state. A receiver registered in initView and removed in onDestroy
 * reloads every already-wired tab from page one when an order-update broadcast arrives.
 */
package com.telbera.meshequ.activity.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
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
import com.telbera.meshequ.activity.order.OrderDetailActivity;
import com.telbera.meshequ.adapter.MyViewAdapter;
import com.telbera.meshequ.adapter.OrderListAdapter;
import com.telbera.meshequ.bean.CampaignOrder;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 订单管理
 *
 */
public class OrderManageActivity extends SwipeBackActivity {

    /**
     * Created and registered in initView and unregistered in onDestroy, so this pair must stay in
     * step. If the registration is moved or made conditional, the unregister call has to follow
     * it.
     */
    private Receiver mReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on initView having registered mReceiver; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(mReceiver);
    }

    private ViewPager view_pager;
    /**
     * The four pages in tab order, so a list index, a tab index, a pager position and currIndex
     * all mean the same tab.
     */
    private ArrayList<View> viewList;
    private ImageView ivBottomLine;
    private TextView tab01, tab02, tab03, tab04;
    /**
     * Read from the underline's layout params, so it is a pixel count only when the layout gives
     * the line a fixed width.
     */
    private int bottomLineWidth;
    /**
     * Left margin that centres the underline inside the first quarter of the screen; the animation
     * then shifts it by whole quarters.
     */
    private int offset = 0; // 动画图片偏移量
    /**
     * Tab the underline currently sits under. onPageSelected uses it as the start of the slide
     * before overwriting it.
     */
    private int currIndex = 0; // 当前页卡编号
    /**
     * Width of one tab, a quarter of the screen width, truncated to whole pixels.
     */
    private int eachWidth;

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_manage);
        initSwipeBackView();

        titleText("订单管理");

        // The caller picks the opening tab (0 to 3) through this extra. Without it the first tab
        // opens.
        currIndex = getIntent().getIntExtra("currIndex", 0);

        //动态注册广播
        IntentFilter intentFilter= new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Update_Order);
        mReceiver = new Receiver();
        // Registered before any page is wired. Until a page's firstLoad flag turns false, the
        // receiver skips that page, whose views and list fields are still null.
        registerReceiver(mReceiver,intentFilter);

        tab01 = (TextView) findViewById(R.id.tab01);
        tab02 = (TextView) findViewById(R.id.tab02);
        tab03 = (TextView) findViewById(R.id.tab03);
        tab04 = (TextView) findViewById(R.id.tab04);
        view_pager = (ViewPager) findViewById(R.id.view_pager);

        // initWidth must run before initViewPager, because the initial underline jump is computed
        // from eachWidth.
        initWidth();
        initViewPager();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-measures the screen when this callback is delivered, since the tab width and centring
        // offset depend on the current screen width.
        initWidth();
        // Replaces the listener set in initViewPager with a fresh instance. Both read the
        // activity's fields, so no per-listener state is lost.
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Fires onPageSelected only if another page was showing. That slide starts from the old
        // currIndex times the newly computed eachWidth.
        view_pager.setCurrentItem(0);
    }

    /**
     * Example: a 1080 px wide screen and a 90 px line give eachWidth 270 and offset (270 - 90) / 2
     * = 90, so the line spans 90 to 180 under the first tab.
     */
    private void initWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        eachWidth = (int) (screenW / 4.0);
        offset = (eachWidth - bottomLineWidth) / 2;
        // Cast to LinearLayout params, so this only works while the underline's parent in the
        // layout is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivBottomLine.getLayoutParams();
        layoutParams.leftMargin = offset;
        layoutParams.rightMargin = 0;
        ivBottomLine.setLayoutParams(layoutParams);
    }

    /**
     * The first switch marks only the starting tab as "load first". The if-chain then wires that
     * one page and sets the three other flags to true, so those pages load on their first
     * selection. A currIndex outside 0 to 3 matches no case; the flags then keep their initial
     * all-true values and the first page is wired.
     */
    private void initViewPager() {
        tab01.setOnClickListener(new MyOnClickListener(0));
        tab02.setOnClickListener(new MyOnClickListener(1));
        tab03.setOnClickListener(new MyOnClickListener(2));
        tab04.setOnClickListener(new MyOnClickListener(3));

        // From and to are equal, so the line jumps to the starting tab without sliding. Example:
        // with currIndex 2 and eachWidth 270 it moves 540 px, ending at 630 to 720 with the 90 px
        // margin.
        Animation animation = new TranslateAnimation(currIndex * eachWidth, currIndex * eachWidth, 0, 0);
        switch (currIndex) {
            case 0:
                firstLoad1 = true;
                firstLoad2 = false;
                firstLoad3 = false;
                firstLoad4 = false;
                tab01.setTextColor(getResources().getColor(R.color.theme));
                tab02.setTextColor(Color.GRAY);
                tab03.setTextColor(Color.GRAY);
                tab04.setTextColor(Color.GRAY);
                break;
            case 1:
                firstLoad2 = true;
                firstLoad1 = false;
                firstLoad3 = false;
                firstLoad4 = false;
                tab02.setTextColor(getResources().getColor(R.color.theme));
                tab01.setTextColor(Color.GRAY);
                tab03.setTextColor(Color.GRAY);
                tab04.setTextColor(Color.GRAY);
                break;
            case 2:
                firstLoad3 = true;
                firstLoad1 = false;
                firstLoad2 = false;
                firstLoad4 = false;
                tab03.setTextColor(getResources().getColor(R.color.theme));
                tab01.setTextColor(Color.GRAY);
                tab02.setTextColor(Color.GRAY);
                tab04.setTextColor(Color.GRAY);
                break;
            case 3:
                firstLoad4 = true;
                firstLoad1 = false;
                firstLoad2 = false;
                firstLoad3 = false;
                tab04.setTextColor(getResources().getColor(R.color.theme));
                tab01.setTextColor(Color.GRAY);
                tab02.setTextColor(Color.GRAY);
                tab03.setTextColor(Color.GRAY);
                break;
        }

        animation.setFillAfter(true);// True:图片停在动画结束位置
        // The translation is a view animation kept by setFillAfter. The line's layout position
        // stays at offset, which is why later slides always start from currIndex times eachWidth.
        animation.setDuration(100);// 动画持续时间:0.1秒
        ivBottomLine.startAnimation(animation);

        viewList = new ArrayList<View>();

        // All four pages use one layout, so the same view ids exist in every page. mapViewN must
        // look them up inside its own page view, never through the activity.
        View view1 = View.inflate(this, R.layout.order_manage_layout, null);
        View view2 = View.inflate(this, R.layout.order_manage_layout, null);
        View view3 = View.inflate(this, R.layout.order_manage_layout, null);
        View view4 = View.inflate(this, R.layout.order_manage_layout, null);

        // The starting page is wired here, not in onPageSelected, because setCurrentItem runs
        // before the page-change listener is attached and so raises no selection event for it.
        if (firstLoad1){
            firstLoad1 = false;
            firstLoad2 = true;
            firstLoad3 = true;
            firstLoad4 = true;
            mapView1(view1);
        }else if (firstLoad2){
            firstLoad2 = false;
            firstLoad1 = true;
            firstLoad3 = true;
            firstLoad4 = true;
            mapView2(view2);
        }else if (firstLoad3){
            firstLoad3 = false;
            firstLoad1 = true;
            firstLoad2 = true;
            firstLoad4 = true;
            mapView3(view3);
        }else if (firstLoad4){
            firstLoad4 = false;
            firstLoad1 = true;
            firstLoad2 = true;
            firstLoad3 = true;
            mapView4(view4);
        }

        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);
        // Pages are added in tab order before the adapter is built, matching the indexes used by
        // viewList.get in onPageSelected.
        view_pager.setAdapter(new MyViewAdapter(viewList));
        view_pager.setCurrentItem(currIndex);
        // A limit of size minus one (three) keeps every page within the offscreen range. The pager
        // never tears down a page whose views and refresh state were already wired.
        view_pager.setOffscreenPageLimit(viewList.size() - 1);
        // Attached last so the setCurrentItem call above does not trigger the lazy wiring a second
        // time.
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Holds the fixed page index of one tab header; the tab's colour and the underline are updated
     * by the resulting onPageSelected call, not here.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            // Selecting the page that is already showing raises no selection event, so tapping the
            // current tab changes nothing.
            view_pager.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Runs for both swipes and tab taps. It wires the page on its first visit, recolours the
         * tabs and slides the underline from the previous tab to the new one.
         */
        @Override
        public void onPageSelected(int position) {
            // Built before currIndex is overwritten below, so the slide starts at the old tab.
            // Example: moving from tab 1 to tab 3 with eachWidth 270 slides from 270 to 810 px.
            Animation animation = new TranslateAnimation(
                    currIndex * eachWidth, eachWidth * position, 0, 0);
            switch (position) {
                case 0:
                    // Cleared before mapView1 runs, so the flag reads false from the moment the
                    // page is wired. The update receiver then treats this tab as loaded.
                    if (firstLoad1) {
                        firstLoad1 = false;
                        mapView1(viewList.get(0));
                    }
                    tab01.setTextColor(getResources()
                            .getColor(R.color.theme));
                    tab02.setTextColor(Color.GRAY);
                    tab03.setTextColor(Color.GRAY);
                    tab04.setTextColor(Color.GRAY);
                    break;
                case 1:
                    if (firstLoad2) {
                        firstLoad2 = false;
                        mapView2(viewList.get(1));
                    }
                    tab02.setTextColor(getResources()
                            .getColor(R.color.theme));
                    tab01.setTextColor(Color.GRAY);
                    tab03.setTextColor(Color.GRAY);
                    tab04.setTextColor(Color.GRAY);
                    break;
                case 2:
                    if (firstLoad3) {
                        firstLoad3 = false;
                        mapView3(viewList.get(2));
                    }
                    tab03.setTextColor(getResources()
                            .getColor(R.color.theme));
                    tab01.setTextColor(Color.GRAY);
                    tab02.setTextColor(Color.GRAY);
                    tab04.setTextColor(Color.GRAY);
                    break;
                case 3:
                    if (firstLoad4) {
                        firstLoad4 = false;
                        mapView4(viewList.get(3));
                    }
                    tab04.setTextColor(getResources()
                            .getColor(R.color.theme));
                    tab01.setTextColor(Color.GRAY);
                    tab02.setTextColor(Color.GRAY);
                    tab03.setTextColor(Color.GRAY);
                    break;
            }
            // Must follow the animation setup above; updating it earlier would make the slide
            // start and end at the same place.
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(100);
            ivBottomLine.startAnimation(animation);
        }
    }

    /**
     * True means the page's views are not yet looked up or wired and no data has been requested;
     * false means mapViewN has run for it. Each flag turns false at most once, since nothing sets
     * one back to true after wiring.
     */
    private boolean firstLoad1 = true;
    private boolean firstLoad2 = true;
    private boolean firstLoad3 = true;
    private boolean firstLoad4 = true;
    /**
     * One set of views, adapters and refresh controls per tab, numbered 1 to 4 in tab order. Each
     * set stays null until that tab's mapView method runs.
     */
    private MyListView listview_data_layout_1, listview_data_layout_2, listview_data_layout_3, listview_data_layout_4;
    private View null_data_layout_1, null_data_layout_2, null_data_layout_3, null_data_layout_4;
    private OrderListAdapter mOrderListAdapter1, mOrderListAdapter2, mOrderListAdapter3, mOrderListAdapter4;
    private PullToRefreshScrollView pull_refresh_scrollview_1, pull_refresh_scrollview_2, pull_refresh_scrollview_3, pull_refresh_scrollview_4;

    /**
     * Wires the first page: the list, the empty-data view, item clicks, the pull-to-refresh
     * handler and an automatic first refresh. The click and refresh handlers read fields filled by
     * getHttpData1, so this must run before any request for this tab.
     */
    private void mapView1(View view1){
        listview_data_layout_1 = (MyListView)view1.findViewById(R.id.listview_data_layout);
        null_data_layout_1 = view1.findViewById(R.id.null_data_layout);
        listview_data_layout_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match mCampaignOrderList1 because the adapter is built on that same
                // list instance in getHttpData1.
                OrderDetailActivity.launche(OrderManageActivity.this, mCampaignOrderList1.get(position).id, true);
            }
        });

        pull_refresh_scrollview_1 = (PullToRefreshScrollView)view1.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview_1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull from the top starts over at page one, so the next successful response
                // replaces the list. Otherwise the current pageIndex1 is used, which after a load
                // already points at the next page, so the result is appended.
                if (refreshView.isHeaderShown()) {
                    pageIndex1 = 1;
                    getHttpData1();
                } else {
                    getHttpData1();
                }
            }
        });
        // Created on the UI thread that calls mapView1, so the delayed refresh is posted back to
        // that thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Goes through the same refresh listener as a manual pull, which is what issues
                // the first request for this tab.
                pull_refresh_scrollview_1.setRefreshing();
            }
        }, 300); // 延时自动触发首次刷新
    }

    /**
     * Same wiring as mapView1 for the second tab, bound to the _2 views, mCampaignOrderList2,
     * pageIndex2 and getHttpData2.
     */
    private void mapView2(View view2){
        listview_data_layout_2 = (MyListView)view2.findViewById(R.id.listview_data_layout);
        null_data_layout_2 = view2.findViewById(R.id.null_data_layout);
        listview_data_layout_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderDetailActivity.launche(OrderManageActivity.this, mCampaignOrderList2.get(position).id, true);
            }
        });

        pull_refresh_scrollview_2 = (PullToRefreshScrollView)view2.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview_2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    pageIndex2 = 1;
                    getHttpData2();
                } else {
                    getHttpData2();
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_2.setRefreshing();
            }
        }, 300); // 延时自动触发首次刷新
    }

    /**
     * Same wiring as mapView1 for the third tab, bound to the _3 fields and getHttpData3.
     */
    private void mapView3(View view3){
        listview_data_layout_3 = (MyListView)view3.findViewById(R.id.listview_data_layout);
        null_data_layout_3 = view3.findViewById(R.id.null_data_layout);
        listview_data_layout_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderDetailActivity.launche(OrderManageActivity.this, mCampaignOrderList3.get(position).id, true);
            }
        });

        pull_refresh_scrollview_3 = (PullToRefreshScrollView)view3.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview_3.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    pageIndex3 = 1;
                    getHttpData3();
                } else {
                    getHttpData3();
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_3.setRefreshing();
            }
        }, 300); // 延时自动触发首次刷新
    }

    /**
     * Same wiring as mapView1 for the fourth tab, bound to the _4 fields and getHttpData4.
     */
    private void mapView4(View view4){
        listview_data_layout_4 = (MyListView)view4.findViewById(R.id.listview_data_layout);
        null_data_layout_4 = view4.findViewById(R.id.null_data_layout);
        listview_data_layout_4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderDetailActivity.launche(OrderManageActivity.this, mCampaignOrderList4.get(position).id, true);
            }
        });

        pull_refresh_scrollview_4 = (PullToRefreshScrollView)view4.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview_4.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    pageIndex4 = 1;
                    getHttpData4();
                } else {
                    getHttpData4();
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_4.setRefreshing();
            }
        }, 300); // 延时自动触发首次刷新
    }

    /**
     * pageIndexN is the next page to request; it starts at 1 and grows by one after each non-empty
     * response. pageSizeN is sent unchanged with each request for that tab.
     */
    private int pageIndex1 = 1, pageSize1 = 10;
    private int pageIndex2 = 1, pageSize2 = 10;
    private int pageIndex3 = 1, pageSize3 = 10;
    private int pageIndex4 = 1, pageSize4 = 10;
    /**
     * Each list is shared with its adapter once created, so it must be changed in place (clear and
     * addAll) and never replaced, or the adapter would keep showing the old list.
     */
    private List<CampaignOrder> mCampaignOrderList1 = new ArrayList<CampaignOrder>();
    private List<CampaignOrder> mCampaignOrderList2 = new ArrayList<CampaignOrder>();
    private List<CampaignOrder> mCampaignOrderList3 = new ArrayList<CampaignOrder>();
    private List<CampaignOrder> mCampaignOrderList4 = new ArrayList<CampaignOrder>();
    /**
     * 获取卖家订单列表（all）
     */
    private void getHttpData1() {
        // No method is called on the new request object, so creating it is all this method does to
        // issue the call. buildParams reads pageIndex1 at that point, which is why callers set it
        // to 1 first.
        new MyHttpRequest(MyUrl.IP + "campaignOrderController.do?mySellerOrderList") {
            @Override
            public void onSuccess(String resultStr) {
                // Stops the spinner before any parsing, so it ends on every success path, even
                // when the body cannot be used.
                pull_refresh_scrollview_1.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // A response is used only while the activity is not finishing and the result
                // object passes jsonObjNotNull; every other case is handled like an empty page
                // below.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    CampaignOrder[] datas = MyFunc.jsonParce(result.obj, CampaignOrder[].class);
                    ArrayList<CampaignOrder> mCampaignOrderListTemp = new ArrayList<CampaignOrder>();

                    if (datas != null && datas.length > 0) {
                        // An absent or empty array leaves the temporary list empty, so the
                        // empty-page branch below handles it.
                        mCampaignOrderListTemp.addAll(Arrays.asList(datas));
                    }

                    if (mCampaignOrderListTemp != null && mCampaignOrderListTemp.size() > 0) {
                        listview_data_layout_1.setVisibility(View.VISIBLE);
                        null_data_layout_1.setVisibility(View.GONE);

                        // Page one replaces the current orders; any later page is appended.
                        // Example: a first load of 10 gives 10 orders and pageIndex1 2; a pull-up
                        // returning 3 gives 13 orders and pageIndex1 3.
                        if (pageIndex1 == 1) {
                            mCampaignOrderList1.clear();
                        }

                        // Incremented only when the page held orders, so an empty page leaves the
                        // index where it was and the next pull-up asks for the same page again.
                        pageIndex1++;

                        mCampaignOrderList1.addAll(mCampaignOrderListTemp);

                        // The adapter is created once, on the first non-empty response; after that
                        // only a change notification is needed, because it already holds this
                        // list.
                        if (mOrderListAdapter1 == null) {
                            mOrderListAdapter1 = new OrderListAdapter(OrderManageActivity.this, mCampaignOrderList1, true);
                            listview_data_layout_1.setAdapter(mOrderListAdapter1);
                        } else {
                            mOrderListAdapter1.notifyDataSetChanged();
                        }
                    } else {
                        // A value of 2 or more means some page has loaded before, so an empty
                        // reply means the end was reached and the current list stays visible. At 1
                        // it is the first page, so the empty-data view replaces the list.
                        if (pageIndex1 >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout_1.setVisibility(View.GONE);
                            null_data_layout_1.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Same choice as the branch above, for an unusable or discarded response.
                    if (pageIndex1 >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout_1.setVisibility(View.GONE);
                        null_data_layout_1.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // The spinner is stopped and the page index is left unchanged, so pulling again
                // retries the same page.
                pull_refresh_scrollview_1.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // The type value is what separates this tab's orders from the other three, since
                // all four tabs call the same URL.
                addParam("type", "all");
                addParam("pageNo", "" + pageIndex1);
                addParam("pageSize", "" + pageSize1);
            }
        };
    }

    /**
     * 获取卖家订单列表（pay）
     */
    private void getHttpData2() {
        // Mirrors getHttpData1 for the second tab, with type "pay" and the _2 fields, list, index
        // and adapter.
        new MyHttpRequest(MyUrl.IP + "campaignOrderController.do?mySellerOrderList") {
            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_2.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    CampaignOrder[] datas = MyFunc.jsonParce(result.obj, CampaignOrder[].class);
                    ArrayList<CampaignOrder> mCampaignOrderListTemp = new ArrayList<CampaignOrder>();

                    if (datas != null && datas.length > 0) {
                        mCampaignOrderListTemp.addAll(Arrays.asList(datas));
                    }

                    if (mCampaignOrderListTemp != null && mCampaignOrderListTemp.size() > 0) {
                        listview_data_layout_2.setVisibility(View.VISIBLE);
                        null_data_layout_2.setVisibility(View.GONE);

                        if (pageIndex2 == 1) {
                            mCampaignOrderList2.clear();
                        }

                        pageIndex2++;

                        mCampaignOrderList2.addAll(mCampaignOrderListTemp);

                        if (mOrderListAdapter2 == null) {
                            mOrderListAdapter2 = new OrderListAdapter(OrderManageActivity.this, mCampaignOrderList2, true);
                            listview_data_layout_2.setAdapter(mOrderListAdapter2);
                        } else {
                            mOrderListAdapter2.notifyDataSetChanged();
                        }
                    } else {
                        if (pageIndex2 >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout_2.setVisibility(View.GONE);
                            null_data_layout_2.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (pageIndex2 >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout_2.setVisibility(View.GONE);
                        null_data_layout_2.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview_2.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // Only this value and the field set used differ from the first tab's request.
                addParam("type", "pay");
                addParam("pageNo", "" + pageIndex2);
                addParam("pageSize", "" + pageSize2);
            }
        };
    }

    /**
     * 获取卖家订单列表（comfirm）
     */
    private void getHttpData3() {
        // Mirrors getHttpData1 for the third tab, with type "comfirm" and the _3 fields.
        new MyHttpRequest(MyUrl.IP + "campaignOrderController.do?mySellerOrderList") {
            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_3.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    CampaignOrder[] datas = MyFunc.jsonParce(result.obj, CampaignOrder[].class);
                    ArrayList<CampaignOrder> mCampaignOrderListTemp = new ArrayList<CampaignOrder>();

                    if (datas != null && datas.length > 0) {
                        mCampaignOrderListTemp.addAll(Arrays.asList(datas));
                    }

                    if (mCampaignOrderListTemp != null && mCampaignOrderListTemp.size() > 0) {
                        listview_data_layout_3.setVisibility(View.VISIBLE);
                        null_data_layout_3.setVisibility(View.GONE);

                        if (pageIndex3 == 1) {
                            mCampaignOrderList3.clear();
                        }

                        pageIndex3++;

                        mCampaignOrderList3.addAll(mCampaignOrderListTemp);

                        if (mOrderListAdapter3 == null) {
                            mOrderListAdapter3 = new OrderListAdapter(OrderManageActivity.this, mCampaignOrderList3, true);
                            listview_data_layout_3.setAdapter(mOrderListAdapter3);
                        } else {
                            mOrderListAdapter3.notifyDataSetChanged();
                        }
                    } else {
                        if (pageIndex3 >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout_3.setVisibility(View.GONE);
                            null_data_layout_3.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (pageIndex3 >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout_3.setVisibility(View.GONE);
                        null_data_layout_3.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview_3.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("type", "comfirm");
                addParam("pageNo", "" + pageIndex3);
                addParam("pageSize", "" + pageSize3);
            }
        };
    }

    /**
     * 获取卖家订单列表（refund）
     */
    private void getHttpData4() {
        // Mirrors getHttpData1 for the fourth tab, with type "refund" and the _4 fields.
        new MyHttpRequest(MyUrl.IP + "campaignOrderController.do?mySellerOrderList") {
            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_4.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    CampaignOrder[] datas = MyFunc.jsonParce(result.obj, CampaignOrder[].class);
                    ArrayList<CampaignOrder> mCampaignOrderListTemp = new ArrayList<CampaignOrder>();

                    if (datas != null && datas.length > 0) {
                        mCampaignOrderListTemp.addAll(Arrays.asList(datas));
                    }

                    if (mCampaignOrderListTemp != null && mCampaignOrderListTemp.size() > 0) {
                        listview_data_layout_4.setVisibility(View.VISIBLE);
                        null_data_layout_4.setVisibility(View.GONE);

                        if (pageIndex4 == 1) {
                            mCampaignOrderList4.clear();
                        }

                        pageIndex4++;

                        mCampaignOrderList4.addAll(mCampaignOrderListTemp);

                        if (mOrderListAdapter4 == null) {
                            mOrderListAdapter4 = new OrderListAdapter(OrderManageActivity.this, mCampaignOrderList4, true);
                            listview_data_layout_4.setAdapter(mOrderListAdapter4);
                        } else {
                            mOrderListAdapter4.notifyDataSetChanged();
                        }
                    } else {
                        if (pageIndex4 >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout_4.setVisibility(View.GONE);
                            null_data_layout_4.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (pageIndex4 >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout_4.setVisibility(View.GONE);
                        null_data_layout_4.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                pull_refresh_scrollview_4.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("type", "refund");
                addParam("pageNo", "" + pageIndex4);
                addParam("pageSize", "" + pageSize4);
            }
        };
    }

    /**
     * Reloads order data when another screen broadcasts an order update. Each reload uses the same
     * request path as a pull from the top.
     */
    class Receiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The registration filter admits only this action, so the check passes for every
            // broadcast delivered through this receiver.
            if(intent.getAction().equals(BroadcastConstant.Update_Order)){
                // Only tabs already wired (flag false) are reloaded. Their views exist, and
                // resetting the index to 1 makes the response replace the list. Unwired tabs are
                // skipped; they fetch fresh data when first selected.
                if (!firstLoad1) {
                    pageIndex1 = 1;
                    getHttpData1();
                }
                if (!firstLoad2) {
                    pageIndex2 = 1;
                    getHttpData2();
                }
                if (!firstLoad3) {
                    pageIndex3 = 1;
                    getHttpData3();
                }
                if (!firstLoad4) {
                    pageIndex4 = 1;
                    getHttpData4();
                }
            }
        }
    }
}
