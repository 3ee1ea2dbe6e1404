/*
 * Shows the user's coupons in three tabs backed by a ViewPager, and each tab queries the same
 * coupon-list endpoint with a different status value (1, 2 or 3). initView finds the tabs, and
 * initWidth sizes the sliding underline. initViewPager then inflates three pages from one layout
 * but wires only the starting tab's page; the other pages are wired lazily in onPageSelected the
 * first time they are shown, which the firstLoad flags track. Each wired page starts a
 * pull-to-refresh that calls its own getHttpData method, and each tab keeps its own pageIndex, row
 * list, adapter and expanded-row position. Tab clicks and swipes both end in onPageSelected, which
 * recolours the tabs and slides the underline.
 */
package com.telbera.meshequ.activity.person;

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
import com.telbera.meshequ.adapter.CouponManageAdapter;
import com.telbera.meshequ.adapter.MyViewAdapter;
import com.telbera.meshequ.bean.CouponManageBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的卡劵
 */
public class MyCouponActivity extends SwipeBackActivity {
    private ViewPager view_pager;
    /**
     * Holds the three pages in tab order, so onPageSelected can wire page N from viewList.get(N).
     */
    private ArrayList<View> viewList;
    private TextView tab01;
    private TextView tab02;
    private TextView tab03;
    private ImageView ivBottomLine;
    /**
     * Index of the selected tab, 0 to 2. It starts from the "currIndex" intent extra and is
     * updated at the end of onPageSelected, after it has served as the start x of the underline
     * animation.
     */
    private int currIndex = 0;
    /**
     * Underline width in pixels, read from its layout params. This is a real width only when the
     * layout gives the image a fixed size, because match or wrap params hold negative constants.
     */
    private int bottomLineWidth;
    /**
     * Left margin that centres the underline inside the first tab cell. Later tabs are reached by
     * translating the underline, not by changing this margin.
     */
    private int offset = 0;

    /**
     * Views of the first page (status 1). They stay null until mapView1 runs, so the request and
     * click code for that tab depend on the page having been wired first.
     */
    private MyListView listview_data_layout_1;
    private PullToRefreshScrollView pull_refresh_scrollview_1;
    private View null_data_layout_1;
    private MyListView listview_data_layout_2;
    private PullToRefreshScrollView pull_refresh_scrollview_2;
    private View null_data_layout_2;
    private MyListView listview_data_layout_3;
    private PullToRefreshScrollView pull_refresh_scrollview_3;
    private View null_data_layout_3;


    /**
     * True means that tab's page has not been wired yet. initViewPager leaves only the starting
     * tab false, and onPageSelected clears each flag as it wires its page.
     */
    private boolean firstLoad1 = true;
    private boolean firstLoad2 = true;
    private boolean firstLoad3 = true;
    /**
     * Next page number to request for each tab. It is reset to 1 on pull-down and increased only
     * after a response that carries items, so an empty or failed response keeps it. Each pageSize
     * is sent unchanged.
     */
    private int pageIndex1 = 1;
    private int pageSize1 = 10;
    private int pageIndex2 = 1;
    private int pageSize2 = 10;
    private int pageIndex3 = 1;
    private int pageSize3 = 10;
    /**
     * Backing lists handed once to each adapter. Later pages are appended in place and the adapter
     * is notified, so these list objects must never be replaced.
     */
    private List<CouponManageBean> mCouponManageBeanList1 = new ArrayList<>();
    private List<CouponManageBean> mCouponManageBeanList2 = new ArrayList<>();
    private List<CouponManageBean> mCouponManageBeanList3 = new ArrayList<>();
    /**
     * Each adapter is created on the first non-empty response for its tab and reused after that.
     */
    private CouponManageAdapter mCouponManageAdapter1;
    private CouponManageAdapter mCouponManageAdapter2;
    private CouponManageAdapter mCouponManageAdapter3;
    /**
     * Position of the row whose detail text is expanded in each tab, or -1 when no row is
     * expanded.
     */
    private int currentPosition1 = -1;
    private int currentPosition2 = -1;
    private int currentPosition3 = -1;
    /**
     * Width of one tab cell: a third of the screen width, truncated to int. The underline moves by
     * this amount per tab.
     */
    private int eachWidth;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes eachWidth and the underline margin for the new screen width before any later
        // animation uses them.
        initWidth();
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Sends the pager back to the first tab, with the page-change listener attached again just
        // before.
        view_pager.setCurrentItem(0);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_coupon);
        initSwipeBackView();
        titleText("\u6211\u7684\u5238");
        // A caller can open a specific tab through this extra; without it the first tab is shown.
        currIndex = getIntent().getIntExtra("currIndex", 0);
        tab01 = (TextView) findViewById(R.id.tab01);
        tab02 = (TextView) findViewById(R.id.tab02);
        tab03 = (TextView) findViewById(R.id.tab03);
        view_pager = (ViewPager) findViewById(R.id.view_pager);
        // initWidth must run before initViewPager, because the first underline animation there
        // multiplies by eachWidth.
        initWidth();
        initViewPager();
    }

    /**
     * Example: a 1080 px screen and a 120 px underline give eachWidth 360 and offset (360 - 120) /
     * 2 = 120, which centres the underline in the first cell.
     */
    private void initWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
        int screenW = dmDisplayMetrics.widthPixels;
        eachWidth = (int) (screenW / 3.0);
        offset = (eachWidth - bottomLineWidth) / 2;
        // The cast requires the underline's parent to be a LinearLayout, since that parent
        // determines the params type.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivBottomLine.getLayoutParams();
        params.leftMargin = offset;
        params.rightMargin = 0;
        ivBottomLine.setLayoutParams(params);
    }

    private void initViewPager() {
        // Tab clicks only change the pager item; the colour and underline updates happen in
        // onPageSelected.
        tab01.setOnClickListener(new MyOnClickListener(0));
        tab02.setOnClickListener(new MyOnClickListener(1));
        tab03.setOnClickListener(new MyOnClickListener(2));
        // The from and to x values are equal, so this places the underline straight on the
        // starting cell with no visible slide. For example, currIndex 2 with eachWidth 360 puts it
        // at 720 px.
        Animation animation = new TranslateAnimation(currIndex * eachWidth, currIndex * eachWidth, 0, 0);
        // Colours the starting tab with the theme colour and the others grey. The flags set here
        // are overwritten by the chain below, and for an index outside 0 to 2 no case matches, so
        // all flags keep their initial true.
        switch (currIndex) {
            case 0:
                firstLoad1 = true;
                firstLoad2 = false;
                firstLoad3 = false;
                tab01.setTextColor(getResources().getColor(R.color.theme));
                tab02.setTextColor(Color.GRAY);
                tab03.setTextColor(Color.GRAY);
                break;
            case 1:
                firstLoad2 = true;
                firstLoad1 = false;
                firstLoad3 = false;
                tab02.setTextColor(getResources().getColor(R.color.theme));
                tab01.setTextColor(Color.GRAY);
                tab03.setTextColor(Color.GRAY);
                break;
            case 2:
                firstLoad3 = true;
                firstLoad1 = false;
                firstLoad2 = false;
                tab03.setTextColor(getResources().getColor(R.color.theme));
                tab01.setTextColor(Color.GRAY);
                tab02.setTextColor(Color.GRAY);
                break;
        }
        animation.setFillAfter(true);// 图片停在动画结束位置
        animation.setDuration(100);
        ivBottomLine.startAnimation(animation);
        viewList = new ArrayList<>();
        // All three pages use the same layout, so each mapView method looks up the same ids inside
        // its own page view.
        View view1 = View.inflate(this, R.layout.coupon_my_layout, null);
        View view2 = View.inflate(this, R.layout.coupon_my_layout, null);
        View view3 = View.inflate(this, R.layout.coupon_my_layout, null);

        // Wires only the starting page and marks it done, and sets the other two flags to true so
        // onPageSelected wires those pages on their first visit. With an out-of-range currIndex
        // the first branch runs and page 0 is wired.
        if (firstLoad1) {
            firstLoad1 = false;
            firstLoad2 = true;
            firstLoad3 = true;
            mapView1(view1);
        } else if (firstLoad2) {
            firstLoad2 = false;
            firstLoad1 = true;
            firstLoad3 = true;
            mapView2(view2);
        } else if (firstLoad3) {
            firstLoad3 = false;
            firstLoad1 = true;
            firstLoad2 = true;
            mapView3(view3);
        }
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        view_pager.setAdapter(new MyViewAdapter(viewList));
        // The starting page is selected before the listener is attached at the end of this method,
        // so this call does not go through onPageSelected. The colours and underline set above
        // take its place.
        view_pager.setCurrentItem(currIndex);
        // With three pages, a limit of two keeps every page alive on both sides of the current
        // one, so a page wired once keeps its views and loaded rows.
        view_pager.setOffscreenPageLimit(viewList.size() - 1);
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Wires page 0. It finds the page's list and empty view, installs a one-row-expanded click
     * handler and a pull-to-refresh listener, and then starts the first refresh.
     */
    private void mapView1(View view1) {
        listview_data_layout_1 = (MyListView) view1.findViewById(R.id.listview_data_layout);
        null_data_layout_1 = view1.findViewById(R.id.null_data_layout);

        listview_data_layout_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Collapses the first expanded row it finds. Only on-screen children whose class
                // is exactly LinearLayout are checked, and the loop stops after one, because at
                // most one row is expanded at a time.
                for (int i = 0; i < listview_data_layout_1.getChildCount(); i++) {
                    View layoutView = listview_data_layout_1.getChildAt(i);
                    if (layoutView.getClass().getName().equals("android.widget.LinearLayout")) {
                        TextView tmpView = (TextView) layoutView.findViewById(R.id.tv_detail_des);
                        if (tmpView.getVisibility() == View.VISIBLE) {
                            ((ImageView) layoutView.findViewById(R.id.iv_drop)).setImageResource(R.drawable.arrow_down);
                            tmpView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                TextView content = (TextView) view.findViewById(R.id.tv_detail_des);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_drop);
                // Clicking the expanded row again leaves it collapsed (the loop above already hid
                // it) and records -1. Any other row is expanded and recorded. Example: clicks on
                // rows 2, 5, 5 record 2, 5, -1.
                if (position == currentPosition1) {// 当前被选中,再次点击
                    currentPosition1 = -1;
                } else {
                    currentPosition1 = position;
                    content.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.arrow_up);
                }
                // Hands the recorded position, or -1, to the adapter. Rows exist only after
                // getHttpData1 has created the adapter, so the adapter is set by the time a click
                // arrives.
                mCouponManageAdapter1.setCurrPosition(currentPosition1);

            }
        });
        pull_refresh_scrollview_1 = (PullToRefreshScrollView) view1.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview_1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down (header shown) restarts from page 1, so the response replaces the
                // list. Pull-up keeps pageIndex1 and asks for the next page.
                if (refreshView.isHeaderShown()) {
                    pageIndex1 = 1;
                    getHttpData1();
                } else {
                    getHttpData1();
                }
            }
        });
        // After 300 ms the view is put into the refreshing state. In this pull-to-refresh library
        // that calls the listener above and so sends the tab's first request. The Handler is
        // created on the UI thread, so the Runnable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_1.setRefreshing();
            }
        }, 300L);
    }

    /**
     * Same wiring as mapView1, for page 1, using the second set of fields, so its refreshes go
     * through getHttpData2.
     */
    private void mapView2(View view2) {
        listview_data_layout_2 = (MyListView) view2.findViewById(R.id.listview_data_layout);
        null_data_layout_2 = view2.findViewById(R.id.null_data_layout);
        listview_data_layout_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < listview_data_layout_2.getChildCount(); i++) {
                    View layoutView = listview_data_layout_2.getChildAt(i);
                    if (layoutView.getClass().getName().equals("android.widget.LinearLayout")) {
                        TextView tmpView = (TextView) layoutView.findViewById(R.id.tv_detail_des);
                        if (tmpView.getVisibility() == View.VISIBLE) {
                            ((ImageView) layoutView.findViewById(R.id.iv_drop)).setImageResource(R.drawable.arrow_down);
                            tmpView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                TextView content = (TextView) view.findViewById(R.id.tv_detail_des);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_drop);
                // A second click on the expanded row records -1; the loop above has already hidden
                // its detail.
                if (position == currentPosition2) {// 当前被选中,再次点击
                    currentPosition2 = -1;
                } else {
                    currentPosition2 = position;
                    content.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.arrow_up);
                }
                mCouponManageAdapter2.setCurrPosition(currentPosition2);
            }
        });
        pull_refresh_scrollview_2 = (PullToRefreshScrollView) view2.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview_2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down resets pageIndex2 to 1; pull-up requests the current pageIndex2.
                if (refreshView.isHeaderShown()) {
                    pageIndex2 = 1;
                    getHttpData2();
                } else {
                    getHttpData2();
                }
            }
        });
        // The delayed setRefreshing triggers this tab's first request through the listener above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_scrollview_2.setRefreshing();
            }
        }, 300L);
    }

    /**
     * Same wiring as mapView1, for page 2, with the third set of fields and getHttpData3.
     */
    private void mapView3(View view3) {
        listview_data_layout_3 = (MyListView) view3.findViewById(R.id.listview_data_layout);
        null_data_layout_3 = view3.findViewById(R.id.null_data_layout);
        listview_data_layout_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < listview_data_layout_3.getChildCount(); i++) {
                    View layoutView = listview_data_layout_3.getChildAt(i);
                    if (layoutView.getClass().getName().equals("android.widget.LinearLayout")) {
                        TextView tmpView = (TextView) layoutView.findViewById(R.id.tv_detail_des);
                        if (tmpView.getVisibility() == View.VISIBLE) {
                            ((ImageView) layoutView.findViewById(R.id.iv_drop)).setImageResource(R.drawable.arrow_down);
                            tmpView.setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                TextView content = (TextView) view.findViewById(R.id.tv_detail_des);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_drop);
                if (position == currentPosition3) {// 当前被选中,再次点击
                    currentPosition3 = -1;
                } else {
                    currentPosition3 = position;
                    content.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.arrow_up);
                }
                mCouponManageAdapter3.setCurrPosition(currentPosition3);
            }
        });
        pull_refresh_scrollview_3 = (PullToRefreshScrollView) view3.findViewById(R.id.pull_refresh_scrollview);
        pull_refresh_scrollview_3.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down resets pageIndex3 to 1; pull-up requests the current pageIndex3.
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
        }, 300L);

    }

    /**
     * Fetches one page of status-1 coupons for the first tab. buildParams supplies the query
     * values, and onSuccess or onFailure ends the refresh spinner.
     */
    private void getHttpData1() {
        new MyHttpRequest(MyUrl.IP + "userCouponController.do?myCouponList") {

            @Override
            public void onSuccess(String resultStr) {
                // Ends the spinner first, so it stops on every outcome, including an empty or
                // unparsable reply.
                pull_refresh_scrollview_1.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Results are applied only while the activity is still running and the inherited
                // jsonObjNotNull check passes. Otherwise the outer else branches choose between
                // the toast and the empty view.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    CouponManageBean[] datas = MyFunc.jsonParce(result.obj, CouponManageBean[].class);
                    ArrayList<CouponManageBean> mCouponManageBeanListTemp = new ArrayList<>();
                    // A null or empty array leaves the temp list empty, which sends the flow to
                    // the no-data branches.
                    if (datas != null && datas.length > 0) {
                        mCouponManageBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mCouponManageBeanListTemp != null && mCouponManageBeanListTemp.size() > 0) {
                        listview_data_layout_1.setVisibility(View.VISIBLE);
                        null_data_layout_1.setVisibility(View.GONE);
                        // Page 1 replaces the old rows and later pages append; pageIndex1 advances
                        // only here. Trace: 10 items on page 1 give 10 rows and pageIndex1 2; 4
                        // more give 14 rows and 3; an empty reply then keeps 14 rows and
                        // pageIndex1 3, and shows the toast.
                        if (pageIndex1 == 1) mCouponManageBeanList1.clear();
                        ++pageIndex1;
                        mCouponManageBeanList1.addAll(mCouponManageBeanListTemp);
                        // The first non-empty reply creates the adapter over the shared list;
                        // later replies only notify it.
                        if (mCouponManageAdapter1 == null) {
                            mCouponManageAdapter1 = new CouponManageAdapter(MyCouponActivity.this, mCouponManageBeanList1, false, false);
                            listview_data_layout_1.setAdapter(mCouponManageAdapter1);
                        } else {
                            mCouponManageAdapter1.notifyDataSetChanged();
                        }
                    } else if (pageIndex1 >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout_1.setVisibility(View.GONE);
                        null_data_layout_1.setVisibility(View.VISIBLE);
                    }
                } else if (pageIndex1 >= 2) {
                    showToast("没有更多数据了");
                } else {
                    listview_data_layout_1.setVisibility(View.GONE);
                    null_data_layout_1.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(String msg) {
                // A failed request stops the spinner and shows a toast. pageIndex1 is unchanged,
                // so the next pull-up asks for the same page again.
                pull_refresh_scrollview_1.onRefreshComplete();
                showToast(R.string.toast_connect_fail);

            }

            @Override
            public void buildParams() {
                // Status "1" selects this tab's coupons. pageNo is read when buildParams runs, so
                // it carries the pageIndex1 value at that moment.
                addParam("status", "1");
                addParam("pageNo", pageIndex1 + "");
                addParam("pageSize", pageSize1 + "");
            }
        };
    }

    /**
     * Same flow as getHttpData1, for the second tab, using status "2" and the second set of paging
     * fields, list and adapter.
     */
    private void getHttpData2() {
        new MyHttpRequest(MyUrl.IP + "userCouponController.do?myCouponList") {

            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_2.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    CouponManageBean[] datas = MyFunc.jsonParce(result.obj, CouponManageBean[].class);
                    ArrayList<CouponManageBean> mCouponManageBeanListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mCouponManageBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mCouponManageBeanListTemp != null && mCouponManageBeanListTemp.size() > 0) {
                        listview_data_layout_2.setVisibility(View.VISIBLE);
                        null_data_layout_2.setVisibility(View.GONE);
                        // A page-1 response replaces the rows; each non-empty response moves
                        // pageIndex2 on by one.
                        if (pageIndex2 == 1) mCouponManageBeanList2.clear();
                        ++pageIndex2;
                        mCouponManageBeanList2.addAll(mCouponManageBeanListTemp);
                        if (mCouponManageAdapter2 == null) {
                            mCouponManageAdapter2 = new CouponManageAdapter(MyCouponActivity.this, mCouponManageBeanList2, false, false);
                            listview_data_layout_2.setAdapter(mCouponManageAdapter2);
                        } else {
                            mCouponManageAdapter2.notifyDataSetChanged();
                        }
                    } else if (pageIndex2 >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout_2.setVisibility(View.GONE);
                        null_data_layout_2.setVisibility(View.VISIBLE);
                    }
                } else if (pageIndex2 >= 2) {
                    showToast("没有更多数据了");
                } else {
                    listview_data_layout_2.setVisibility(View.GONE);
                    null_data_layout_2.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(String msg) {
                // A failure keeps pageIndex2, so the same page is requested again.
                pull_refresh_scrollview_2.onRefreshComplete();
                showToast(R.string.toast_connect_fail);

            }

            @Override
            public void buildParams() {
                // Status "2" selects the second tab's coupons.
                addParam("status", "2");
                addParam("pageNo", pageIndex2 + "");
                addParam("pageSize", pageSize2 + "");
            }
        };
    }

    /**
     * Same flow as getHttpData1, for the third tab, using status "3" and the third set of paging
     * fields, list and adapter.
     */
    private void getHttpData3() {
        new MyHttpRequest(MyUrl.IP + "userCouponController.do?myCouponList") {

            @Override
            public void onSuccess(String resultStr) {
                pull_refresh_scrollview_3.onRefreshComplete();
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (!isFinishing() && jsonObjNotNull(result)) {
                    CouponManageBean[] datas = MyFunc.jsonParce(result.obj, CouponManageBean[].class);
                    ArrayList<CouponManageBean> mCouponManageBeanListTemp = new ArrayList<>();
                    if (datas != null && datas.length > 0) {
                        mCouponManageBeanListTemp.addAll(Arrays.asList(datas));
                    }
                    if (mCouponManageBeanListTemp != null && mCouponManageBeanListTemp.size() > 0) {
                        listview_data_layout_3.setVisibility(View.VISIBLE);
                        null_data_layout_3.setVisibility(View.GONE);
                        // A page-1 response replaces the rows; each non-empty response moves
                        // pageIndex3 on by one.
                        if (pageIndex3 == 1) mCouponManageBeanList3.clear();
                        ++pageIndex3;
                        mCouponManageBeanList3.addAll(mCouponManageBeanListTemp);
                        if (mCouponManageAdapter3 == null) {
                            mCouponManageAdapter3 = new CouponManageAdapter(MyCouponActivity.this, mCouponManageBeanList3, false, false);
                            listview_data_layout_3.setAdapter(mCouponManageAdapter3);
                        } else {
                            mCouponManageAdapter3.notifyDataSetChanged();
                        }
                    } else if (pageIndex3 >= 2) {
                        showToast("没有更多数据了");
                    } else {
                        listview_data_layout_3.setVisibility(View.GONE);
                        null_data_layout_3.setVisibility(View.VISIBLE);
                    }
                } else if (pageIndex3 >= 2) {
                    showToast("没有更多数据了");
                } else {
                    listview_data_layout_3.setVisibility(View.GONE);
                    null_data_layout_3.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(String msg) {
                // A failure keeps pageIndex3, so the same page is requested again.
                pull_refresh_scrollview_3.onRefreshComplete();
                showToast(R.string.toast_connect_fail);

            }

            @Override
            public void buildParams() {
                // Status "3" selects the third tab's coupons.
                addParam("status", "3");
                addParam("pageNo", pageIndex3 + "");
                addParam("pageSize", pageSize3 + "");
            }
        };
    }

    /**
     * Binds one tab to its pager index. setCurrentItem then fires onPageSelected whenever the
     * index differs from the current page.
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
     * Common handler for tab changes, whether they come from swipes or from tab clicks.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageSelected(int position) {
            // Built before currIndex is updated, so the underline slides from the old cell to the
            // new one. For example, 0 to 2 with eachWidth 360 moves it from 0 to 720 px.
            Animation animation = new TranslateAnimation(currIndex * eachWidth, eachWidth * position, 0, 0);
            switch (position) {
                case 0:
                    // The first visit wires the page from viewList and starts its first refresh;
                    // later visits keep the data already loaded.
                    if (firstLoad1) {
                        firstLoad1 = false;
                        mapView1(viewList.get(0));
                    }
                    tab01.setTextColor(getResources().getColor(R.color.theme));
                    tab02.setTextColor(Color.GRAY);
                    tab03.setTextColor(Color.GRAY);

                    break;
                case 1:
                    if (firstLoad2) {
                        firstLoad2 = false;
                        mapView2(viewList.get(1));
                    }
                    tab02.setTextColor(getResources().getColor(R.color.theme));
                    tab01.setTextColor(Color.GRAY);
                    tab03.setTextColor(Color.GRAY);
                    break;

                case 2:
                    if (firstLoad3) {
                        firstLoad3 = false;
                        mapView3(viewList.get(2));
                    }
                    tab03.setTextColor(getResources().getColor(R.color.theme));
                    tab01.setTextColor(Color.GRAY);
                    tab02.setTextColor(Color.GRAY);
                    break;
            }
            // Must come after the animation is built, since the animation reads the old value as
            // its start.
            currIndex = position;
            // The underline's layout position stays at the left margin, so fillAfter is what keeps
            // it drawn under the new cell after the 100 ms slide.
            animation.setFillAfter(true);// 图片停在动画结束位置
            animation.setDuration(100);
            ivBottomLine.startAnimation(animation);
        }


        /**
         * Drag progress is ignored; the underline moves only once a page is selected.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
