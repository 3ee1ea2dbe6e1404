/*
 * Shows a seller's service orders in four swipeable tabs. Each tab is a pull-to-refresh list
 * filled page by page from one server endpoint, with a different type parameter per tab: all,
 * using, used or refund. initView reads the starting tab, registers a broadcast receiver, sizes
 * the tab underline and builds the pager. Each page's views are bound by mapView1..4 the first
 * time its tab is shown, and binding schedules that page's first request. The four firstLoad flags
 * are the shared state that tracks binding, and each getHttpData method keeps its own page counter
 * and backing list.
 */
package com.telbera.meshequ.activity.order;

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
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.adapter.JOrderListAdapter;
import com.telbera.meshequ.adapter.MyViewAdapter;
import com.telbera.meshequ.bean.JOrderBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Overrides initView from BaseActivity to build the screen; titleText and setRightBtn are
 * inherited rather than defined here.
 */
public class JOrderListShopActivity extends BaseActivity {


    /**
     * Tab labels in pager order; the selected one is drawn in the theme color and the other three
     * in gray.
     */
    private TextView tab01, tab02, tab03, tab04;
    /**
     * Underline under the selected tab; it is placed by a left margin and then shifted by
     * translation animations, not by changing its layout.
     */
    private ImageView ivBottomLine;

    /**
     * List and empty-state view of the first page, looked up in mapView1; they stay null until
     * that page is bound.
     */
    private MyListView listview_data_layout_1;
    private View null_data_layout_1;

    private MyListView listview_data_layout_2;
    private View null_data_layout_2;

    private MyListView listview_data_layout_3;
    private View null_data_layout_3;

    //退款
    private MyListView listview_data_layout_4;
    private View null_data_layout_4;

    /**
     * Pager holding the four order pages; page i corresponds to tab i everywhere, including
     * MyOnClickListener and onPageSelected.
     */
    private ViewPager view_pager;
    /**
     * The four inflated pages in tab order, so viewList.get(i) is the page bound by mapView(i+1).
     */
    private ArrayList<View> viewList;
    /**
     * Width of the underline in pixels, read from its layout params, so it must be a fixed size
     * for the centering math.
     */
    private int bottomLineWidth;
    /**
     * Selected tab, 0 to 3. It starts from the "currIndex" intent extra and is updated at the end
     * of onPageSelected, so it always holds the start x of the next slide.
     */
    private int currIndex = 0;

    /**
     * Left margin that centers the underline inside the first tab; the other tabs are reached by
     * adding multiples of eachWidth.
     */
    private int offset = 0;
    /**
     * One quarter of the screen width, which is both the tab width and the distance between tab
     * centers.
     */
    private int eachWidth;

    /**
     * true means the page's views are not bound yet. initViewPager leaves only the starting page
     * false, onPageSelected binds a page and clears its flag on first visit, and the receiver
     * reloads only pages whose flag is false.
     */
    private boolean firstLoad1 = true;
    private boolean firstLoad2 = true;
    private boolean firstLoad3 = true;
    private boolean firstLoad4 = true;
    /**
     * Pull-to-refresh wrappers around each page; a header pull reloads from page 1, and a footer
     * pull loads the next page.
     */
    private PullToRefreshScrollView pull_refresh_scrollview_1;
    private PullToRefreshScrollView pull_refresh_scrollview_2;
    private PullToRefreshScrollView pull_refresh_scrollview_3;
    private PullToRefreshScrollView pull_refresh_scrollview_4;
    /**
     * Created on the first non-empty response of each tab and reused afterwards; later pages only
     * call notifyDataSetChanged.
     */
    private JOrderListAdapter mOrderListAdapter1, mOrderListAdapter2, mOrderListAdapter3, mOrderListAdapter4;
    /**
     * Next page number to request for the first tab, starting at 1. It is reset to 1 by a header
     * pull or a broadcast and increased only after a non-empty page; the page size is a constant
     * 10 sent as pageSize.
     */
    private int pageIndex1 = 1;
    private int pageSize1 = 10;

    private int pageIndex2 = 1;
    private int pageSize2 = 10;

    private int pageIndex3 = 1;
    private int pageSize3 = 10;

    private int pageIndex4 = 1;
    private int pageSize4 = 10;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initWidth();
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        view_pager.setCurrentItem(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jorder_list_shop);

        // The starting tab comes from the caller; a missing extra opens the first tab.
        currIndex = getIntent().getIntExtra("currIndex", 0);
        // 标题
        titleText("订单管理");
        // The right title button opens the history list; JOrderListHistoryActivity.launche
        // receives true as its second argument.
        setRightBtn("历史订单").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JOrderListHistoryActivity.launche(JOrderListShopActivity.this, true);
            }
        });
        // The receiver listens for the order-update action so open lists reload when an order
        // changes elsewhere.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbera.meshequ.update.order");
        mReceiver = new Receiver();
        registerReceiver(mReceiver, intentFilter);

        tab01 = (TextView) findViewById(R.id.tab01);
        tab02 = (TextView) findViewById(R.id.tab02);
        tab03 = (TextView) findViewById(R.id.tab03);
        tab04 = (TextView) findViewById(R.id.tab04);
        view_pager = (ViewPager) findViewById(R.id.view_pager);


        // eachWidth must be known before initViewPager builds its starting animation, which
        // multiplies by it.
        initWidth();

        initViewPager();
    }


    /**
     * Splits the screen into four equal tab slots and centers the underline in the first one.
     * Example: a 1080 px screen and a 60 px line give eachWidth = 270 and offset = (270 - 60) / 2
     * = 105.
     */
    private void initWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // The division is done in floating point and truncated, so a 1081 px screen still gives
        // 270.
        eachWidth = (int) (screenW / 4.0);
        offset = (eachWidth - bottomLineWidth) / 2;
        // The cast assumes the underline sits directly inside a LinearLayout; another parent type
        // would throw ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivBottomLine.getLayoutParams();
        params.leftMargin = offset;
        // Clearing the right margin leaves the left margin as the only horizontal offset, so
        // translations line up with tab positions.
        params.rightMargin = 0;
        ivBottomLine.setLayoutParams(params);
    }

    /**
     * Wires tab clicks, places the underline under the starting tab, inflates the four pages,
     * binds only the starting page and attaches the pager listener.
     */
    private void initViewPager() {

        // 4个Tab页面被点击时定义
        tab01.setOnClickListener(new MyOnClickListener(0));
        tab02.setOnClickListener(new MyOnClickListener(1));
        tab03.setOnClickListener(new MyOnClickListener(2));
        tab04.setOnClickListener(new MyOnClickListener(3));

        // The start and end x are equal, so the underline jumps straight to the starting tab
        // without sliding. For currIndex = 2 and eachWidth = 270, it sits at 540 px past its 105
        // px margin.
        Animation animation = new TranslateAnimation(currIndex * eachWidth, currIndex
                * eachWidth, 0, 0);
        // Marks only the starting tab as true and colors its label. The if-chain below then turns
        // the flags around.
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
        // A TranslateAnimation moves only the drawing and not the layout, so fillAfter is what
        // keeps the underline under the tab once the 100 ms run ends.
        animation.setFillAfter(true);
        animation.setDuration(100);
        ivBottomLine.startAnimation(animation);

        // All four pages come from the same layout, so their child ids repeat and every lookup in
        // mapView1..4 must go through its own page view.
        viewList = new ArrayList<View>();

        View view1 = View.inflate(this, R.layout.order_manage_layout, null);
        View view2 = View.inflate(this, R.layout.order_manage_layout, null);
        View view3 = View.inflate(this, R.layout.order_manage_layout, null);
        View view4 = View.inflate(this, R.layout.order_manage_layout, null);

        // Binds the page whose flag the switch set, clears that flag and sets the other three to
        // true. Example: currIndex = 2 binds view3 and leaves firstLoad1, firstLoad2 and
        // firstLoad4 true, so those pages bind on first visit.
        if (firstLoad1) {
            firstLoad1 = false;
            firstLoad2 = true;
            firstLoad3 = true;
            firstLoad4 = true;
            mapView1(view1);
        } else if (firstLoad2) {
            firstLoad2 = false;
            firstLoad1 = true;
            firstLoad3 = true;
            firstLoad4 = true;
            mapView2(view2);
        } else if (firstLoad3) {
            firstLoad3 = false;
            firstLoad1 = true;
            firstLoad2 = true;
            firstLoad4 = true;
            mapView3(view3);
        } else if (firstLoad4) {
            firstLoad4 = false;
            firstLoad1 = true;
            firstLoad2 = true;
            firstLoad3 = true;
            mapView4(view4);
        }


        // Adding order must match tab order, because onPageSelected fetches pages from this list
        // by position.
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);


        // The current item is set before the change listener is attached, so onPageSelected does
        // not run for the starting page; that is why this method binds it and colors the tabs
        // itself.
        view_pager.setAdapter(new MyViewAdapter(viewList));
        view_pager.setCurrentItem(currIndex);
        // A limit of 3 keeps all four pages alive on either side of any page, so bound lists and
        // their data are not torn down when swiping away.
        view_pager.setOffscreenPageLimit(viewList.size() - 1);

        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Binds the first page: its list and empty view, item clicks that open an order's details,
     * header and footer labels, a delayed first refresh and the refresh listener.
     */
    private void mapView1(View view1) {
        listview_data_layout_1 = (MyListView) view1.findViewById(R.id.listview_data_layout);
        null_data_layout_1 = view1.findViewById(R.id.null_data_layout);

        listview_data_layout_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mCampaignOrderList1 directly, which is the list handed to this
                // page's adapter, so rows and orders line up.
                JOrderDetailActivity.launche(JOrderListShopActivity.this, mCampaignOrderList1.get(position).id, true);
            }
        });

        pull_refresh_scrollview_1 = (PullToRefreshScrollView) view1.findViewById(R.id.pull_refresh_scrollview);
        // The proxy for the header side (true, false) gets the pull-down texts; the footer side
        // (false, true) below gets the pull-up texts.
        pull_refresh_scrollview_1.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview_1.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview_1.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");//刷新时
        pull_refresh_scrollview_1.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");//下来达到一定距离时，显示的提示

        pull_refresh_scrollview_1.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview_1.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview_1.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview_1.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        // Lets the user keep scrolling the current rows while a request is in flight.
        pull_refresh_scrollview_1.setScrollingWhileRefreshingEnabled(true);
        // The first load is started 300 ms later through setRefreshing, which shows the header and
        // calls the listener set just below. This way the first request goes through the same
        // header path and asks for page 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_1.setRefreshing();
            }
        }, 300);

        pull_refresh_scrollview_1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A header pull resets to page 1 so the reply replaces the list. A footer pull
                // keeps pageIndex1, which already points at the next unread page.
                if (refreshView.isHeaderShown()) {
                    pageIndex1 = 1;
                    getHttpData1();
                } else {
                    getHttpData1();
                }
            }
        });
    }

    /**
     * Same binding as mapView1, but for the second page's views, list and data loader.
     */
    private void mapView2(View view2) {

        listview_data_layout_2 = (MyListView) view2.findViewById(R.id.listview_data_layout);
        null_data_layout_2 = view2.findViewById(R.id.null_data_layout);

        listview_data_layout_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JOrderDetailActivity.launche(JOrderListShopActivity.this, mCampaignOrderList2.get(position).id, true);
            }
        });

        pull_refresh_scrollview_2 = (PullToRefreshScrollView) view2.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview_2.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview_2.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview_2.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");//刷新时
        pull_refresh_scrollview_2.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");//下来达到一定距离时，显示提示

        pull_refresh_scrollview_2.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview_2.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview_2.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview_2.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");


        pull_refresh_scrollview_2.setScrollingWhileRefreshingEnabled(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_2.setRefreshing();
            }
        }, 300);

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

    }

    /**
     * Same binding as mapView1, but for the third page's views, list and data loader.
     */
    private void mapView3(View view3) {
        listview_data_layout_3 = (MyListView) view3.findViewById(R.id.listview_data_layout);
        null_data_layout_3 = view3.findViewById(R.id.null_data_layout);

        listview_data_layout_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JOrderDetailActivity.launche(JOrderListShopActivity.this, mCampaignOrderList3.get(position).id, true);
            }
        });

        pull_refresh_scrollview_3 = (PullToRefreshScrollView) view3.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview_3.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview_3.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview_3.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");//刷新时
        pull_refresh_scrollview_3.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");//下来达到一定距离时，显示提示

        pull_refresh_scrollview_3.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview_3.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview_3.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview_3.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        pull_refresh_scrollview_3.setScrollingWhileRefreshingEnabled(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_3.setRefreshing();
            }
        }, 300);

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

    }

    /**
     * Same binding as mapView1, but for the fourth page, which loads the refund orders.
     */
    private void mapView4(View view4) {

        listview_data_layout_4 = (MyListView) view4.findViewById(R.id.listview_data_layout);
        null_data_layout_4 = view4.findViewById(R.id.null_data_layout);

        listview_data_layout_4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JOrderDetailActivity.launche(JOrderListShopActivity.this, mCampaignOrderList4.get(position).id, true);
            }
        });

        pull_refresh_scrollview_4 = (PullToRefreshScrollView) view4.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview_4.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        pull_refresh_scrollview_4.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
        pull_refresh_scrollview_4.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");//刷新时
        pull_refresh_scrollview_4.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");//下来达到一定距离时，显示提示

        pull_refresh_scrollview_4.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
        pull_refresh_scrollview_4.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        pull_refresh_scrollview_4.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_refresh_scrollview_4.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");


        pull_refresh_scrollview_4.setScrollingWhileRefreshingEnabled(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_4.setRefreshing();
            }
        }, 300);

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

    }


    /**
     * Maps a tab click to a page change. Binding, coloring and the underline slide all happen in
     * onPageSelected, which the pager calls only when the page actually changes.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            view_pager.setCurrentItem(index);
        }
    }

    /**
     * Reacts only to a new page selection; the scroll callbacks are left empty.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Built from the old currIndex before it is overwritten below, so the underline slides
            // from the previous tab. Example: moving from tab 1 to tab 3 with eachWidth 270 goes
            // from x = 270 to x = 810.
            Animation animation = new TranslateAnimation(currIndex * eachWidth, position
                    * eachWidth, 0, 0);

            switch (position) {
                case 0:

                    // A page is bound on its first visit only; clearing the flag first keeps later
                    // visits from adding a second set of listeners and a second delayed refresh.
                    if (firstLoad1) {
                        firstLoad1 = false;
                        mapView1(viewList.get(0));
                    }
                    tab01.setTextColor(getResources().getColor(R.color.theme));
                    tab02.setTextColor(Color.GRAY);
                    tab03.setTextColor(Color.GRAY);
                    tab04.setTextColor(Color.GRAY);
                    break;
                case 1:

                    if (firstLoad2) {
                        firstLoad2 = false;
                        mapView2(viewList.get(1));
                    }
                    tab02.setTextColor(getResources().getColor(R.color.theme));
                    tab01.setTextColor(Color.GRAY);
                    tab03.setTextColor(Color.GRAY);
                    tab04.setTextColor(Color.GRAY);
                    break;
                case 2:
                    if (firstLoad3) {
                        firstLoad3 = false;
                        mapView3(viewList.get(2));
                    }

                    tab03.setTextColor(getResources().getColor(R.color.theme));
                    tab01.setTextColor(Color.GRAY);
                    tab02.setTextColor(Color.GRAY);
                    tab04.setTextColor(Color.GRAY);
                    break;
                case 3:
                    if (firstLoad4) {
                        firstLoad4 = false;
                        mapView4(viewList.get(3));
                    }
                    tab04.setTextColor(getResources().getColor(R.color.theme));
                    tab01.setTextColor(Color.GRAY);
                    tab02.setTextColor(Color.GRAY);
                    tab03.setTextColor(Color.GRAY);
                    break;
            }

            // Updated only after the animation has captured the old value; it is the start point
            // of the next slide.
            currIndex = position;

            animation.setFillAfter(true);
            animation.setDuration(100);
            ivBottomLine.startAnimation(animation);

        }

    }


    /**
     * Rows shown by the first page's adapter; it is cleared when page 1 arrives and appended to
     * for each later page.
     */
    private List<JOrderBean> mCampaignOrderList1 = new ArrayList<JOrderBean>();

    /**
     * Requests one page of all orders; the page number is whatever pageIndex1 holds when
     * buildParams runs.
     */
    private void getHttpData1() {
        // The request object is not kept; its three callbacks below carry the parameters and
        // handle the reply.
        new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?mySellerServiceOrderList") {

            @Override
            public void onSuccess(String resultStr) {
                // Stops the refresh indicator on every reply, including ones that are ignored
                // below, so the header or footer never stays stuck.
                pull_refresh_scrollview_1.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Replies that arrive after the activity starts finishing, or that fail
                // jsonObjNotNull, fall to the last else, which treats them like an empty page.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    // The order array is carried as JSON text inside result.obj and parsed a
                    // second time here.
                    JOrderBean[] datas = MyFunc.jsonParce(result.obj, JOrderBean[].class);
                    ArrayList<JOrderBean> mCampaignOrderListTemp = new ArrayList<JOrderBean>();
                    mCampaignOrderListTemp.addAll(Arrays.asList(datas));
                    if (mCampaignOrderListTemp != null && mCampaignOrderListTemp.size() > 0) {
                        listview_data_layout_1.setVisibility(View.VISIBLE);
                        null_data_layout_1.setVisibility(View.GONE);
                        // Page 1 means a fresh load, so old rows are dropped; later pages are
                        // appended.
                        if (pageIndex1 == 1) {
                            mCampaignOrderList1.clear();
                        }
                        // Advances only on a non-empty page. Example: page 1 returns 10 rows, so
                        // pageIndex1 becomes 2; page 2 returns 3, giving 13 rows and pageIndex1 =
                        // 3.
                        pageIndex1++;
                        mCampaignOrderList1.addAll(mCampaignOrderListTemp);
                        // The adapter is created once with this list; after that, a notify is
                        // enough because rows are added to the same list object.
                        if (mOrderListAdapter1 == null) {
                            mOrderListAdapter1 = new JOrderListAdapter(JOrderListShopActivity.this, mCampaignOrderList1,true);
                            listview_data_layout_1.setAdapter(mOrderListAdapter1);
                        } else {
                            mOrderListAdapter1.notifyDataSetChanged();
                        }
                    } else {
                        // pageIndex1 of 2 or more means at least one page is already shown, so an
                        // empty reply only shows a toast and keeps the rows. On page 1, it swaps
                        // the list for the empty-state view.
                        if (pageIndex1 >= 2) {
                            showToast("没有更多数据了");
                        } else {
                            listview_data_layout_1.setVisibility(View.GONE);
                            null_data_layout_1.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Same rule for an unusable reply: a toast if rows are already shown,
                    // otherwise the empty-state view.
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
                // On failure, pageIndex1 is left unchanged, so the next pull asks for the same
                // page again.
                pull_refresh_scrollview_1.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // The tab's order filter plus paging values, sent as strings.
                addParam("type", "all");
                addParam("pageNo", pageIndex1+ "");
                addParam("pageSize", pageSize1+ "");
            }
        };
    }

    /**
     * Rows for the second page, with the same clear-on-page-1, append-later rule as the first
     * list.
     */
    private List<JOrderBean> mCampaignOrderList2 = new ArrayList<JOrderBean>();

    /**
     * Same flow as getHttpData1 for the second page, with type "using" and its own counter, list,
     * adapter and views.
     */
    private void getHttpData2() {
        new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?mySellerServiceOrderList") {

            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_2.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    JOrderBean[] datas = MyFunc.jsonParce(result.obj, JOrderBean[].class);
                    ArrayList<JOrderBean> mCampaignOrderListTemp = new ArrayList<JOrderBean>();
                    mCampaignOrderListTemp.addAll(Arrays.asList(datas));
                    if (mCampaignOrderListTemp != null && mCampaignOrderListTemp.size() > 0) {
                        listview_data_layout_2.setVisibility(View.VISIBLE);
                        null_data_layout_2.setVisibility(View.GONE);
                        if (pageIndex2 == 1) {
                            mCampaignOrderList2.clear();
                        }
                        pageIndex2++;
                        mCampaignOrderList2.addAll(mCampaignOrderListTemp);
                        if (mOrderListAdapter2 == null) {
                            mOrderListAdapter2 = new JOrderListAdapter(JOrderListShopActivity.this, mCampaignOrderList2,true);
                            listview_data_layout_2.setAdapter(mOrderListAdapter2);
                        } else {
                            mOrderListAdapter2.notifyDataSetChanged();
                        }
                    } else {
                        // An empty reply after at least one loaded page only shows a toast; on
                        // page 1, it shows the empty-state view.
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
                // Leaves pageIndex2 unchanged so a retry requests the same page.
                pull_refresh_scrollview_2.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("type", "using");
                addParam("pageNo",pageIndex2+ "");
                addParam("pageSize", pageSize2+ "");
            }
        };
    }

    /**
     * Rows for the third page, with the same clear-on-page-1, append-later rule.
     */
    private List<JOrderBean> mCampaignOrderList3 = new ArrayList<JOrderBean>();

    /**
     * Same flow as getHttpData1 for the third page, with type "used".
     */
    private void getHttpData3() {
        new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?mySellerServiceOrderList") {

            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_3.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    JOrderBean[] datas = MyFunc.jsonParce(result.obj, JOrderBean[].class);
                    ArrayList<JOrderBean> mCampaignOrderListTemp = new ArrayList<JOrderBean>();
                    mCampaignOrderListTemp.addAll(Arrays.asList(datas));
                    if (mCampaignOrderListTemp != null && mCampaignOrderListTemp.size() > 0) {
                        listview_data_layout_3.setVisibility(View.VISIBLE);
                        null_data_layout_3.setVisibility(View.GONE);
                        if (pageIndex3 == 1) {
                            mCampaignOrderList3.clear();
                        }
                        pageIndex3++;
                        mCampaignOrderList3.addAll(mCampaignOrderListTemp);
                        if (mOrderListAdapter3 == null) {
                            mOrderListAdapter3 = new JOrderListAdapter(JOrderListShopActivity.this, mCampaignOrderList3,true);
                            listview_data_layout_3.setAdapter(mOrderListAdapter3);
                        } else {
                            mOrderListAdapter3.notifyDataSetChanged();
                        }
                    } else {
                        // An empty reply after at least one loaded page only shows a toast; on
                        // page 1, it shows the empty-state view.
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
                // Leaves pageIndex3 unchanged so a retry requests the same page.
                pull_refresh_scrollview_3.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("type","used");
                addParam("pageNo", pageIndex3+ "");
                addParam("pageSize",pageSize3+ "");
            }
        };
    }

    /**
     * Rows for the refund page, with the same clear-on-page-1, append-later rule.
     */
    private List<JOrderBean> mCampaignOrderList4 = new ArrayList<JOrderBean>();

    /**
     * Same flow as getHttpData1 for the fourth page, with type "refund".
     */
    private void getHttpData4() {
        new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?mySellerServiceOrderList") {

            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_4.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    JOrderBean[] datas = MyFunc.jsonParce(result.obj, JOrderBean[].class);
                    ArrayList<JOrderBean> mCampaignOrderListTemp = new ArrayList<JOrderBean>();
                    mCampaignOrderListTemp.addAll(Arrays.asList(datas));
                    if (mCampaignOrderListTemp != null && mCampaignOrderListTemp.size() > 0) {
                        listview_data_layout_4.setVisibility(View.VISIBLE);
                        null_data_layout_4.setVisibility(View.GONE);
                        if (pageIndex4 == 1) {
                            mCampaignOrderList4.clear();
                        }
                        pageIndex4++;
                        mCampaignOrderList4.addAll(mCampaignOrderListTemp);
                        if (mOrderListAdapter4 == null) {
                            mOrderListAdapter4 = new JOrderListAdapter(JOrderListShopActivity.this, mCampaignOrderList4,true);
                            listview_data_layout_4.setAdapter(mOrderListAdapter4);
                        } else {
                            mOrderListAdapter4.notifyDataSetChanged();
                        }
                    } else {
                        // An empty reply after at least one loaded page only shows a toast; on
                        // page 1, it shows the empty-state view.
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
                // Leaves pageIndex4 unchanged so a retry requests the same page.
                pull_refresh_scrollview_4.onRefreshComplete();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("type","refund");
                addParam("pageNo", pageIndex4+ "");
                addParam("pageSize", pageSize4+ "");
            }
        };
    }
    /**
     * Created and registered in initView and unregistered in onDestroy.
     */
    private Receiver mReceiver;

    /**
     * Reloads page 1 of every bound tab when the order-update broadcast arrives, so list contents
     * reflect the change without a manual pull.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unbound pages (flag still true) are skipped because their views and scroll wrappers
            // are still null. They will load fresh data anyway when first shown.
            if (intent.getAction().equals("com.telbera.meshequ.update.order")) {
                if (!firstLoad1) {
                    // Resetting to 1 makes the reply replace the list instead of appending, so a
                    // tab with three loaded pages drops back to its first ten rows.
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
                }if (!firstLoad4) {
                    pageIndex4 = 1;
                    getHttpData4();
                }
            }
        }
    }
}
