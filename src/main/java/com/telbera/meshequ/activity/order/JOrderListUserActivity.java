/*
 * Shows the user's orders in four swipeable tabs. Each tab is a pull-to-refresh list fed by the
 * same order-list request, with a different type value. initView builds the tab strip, measures
 * the sliding indicator and inflates four pages. Only the starting page is wired at once;
 * onPageSelected wires each other page the first time it is shown, and the firstLoad flags track
 * which pages are wired. Wiring a page schedules a refresh whose listener calls that tab's
 * getHttpData method, which pages through results by pageIndex and keeps them in the tab's list. A
 * broadcast receiver reloads every already-wired tab from page 1.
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
 * 我的订单列表
 * 
 */
public class JOrderListUserActivity extends BaseActivity {

	// **************View***************
	private TextView tab01, tab02, tab03, tab04;
	/**
	 * Tab indicator moved by TranslateAnimation. Its resting left margin is offset, so a shift of
	 * index * eachWidth places it under tab index.
	 */
	private ImageView ivBottomLine;
	private int bottomLineWidth;
	/**
	 * eachWidth is a quarter of the screen width, the horizontal step between tabs. currIndex is
	 * the tab the indicator sits under, first taken from the launching intent.
	 */
	private int eachWidth;
	private int currIndex = 0;
	private int offset = 0;
	/**
	 * A true flag means that tab's page is not yet wired and will be wired by mapViewN on its
	 * first selection. False means it is wired and loading, which is what Receiver checks before
	 * reloading it.
	 */
	private boolean firstLoad1 = true, firstLoad2 = true, firstLoad3 = true,
			firstLoad4 = true;

	/**
	 * One refresh view, list and empty placeholder per tab, each taken from that tab's own
	 * inflated page. They stay null until the tab is wired, so getHttpDataN is only reached
	 * through mapViewN's listener or a false firstLoad flag.
	 */
	private PullToRefreshScrollView pull_refresh_scrollview_1,
			pull_refresh_scrollview_2, pull_refresh_scrollview_3,
			pull_refresh_scrollview_4;
	private MyListView listview_data_layout_1, listview_data_layout_2,
			listview_data_layout_3, listview_data_layout_4;
	private View null_data_layout_1, null_data_layout_2, null_data_layout_3,
			null_data_layout_4;

	/**
	 * Each adapter is created on the first non-empty response for its tab, then reused with
	 * notifyDataSetChanged.
	 */
	private JOrderListAdapter mOrderListAdapter1, mOrderListAdapter2,
			mOrderListAdapter3, mOrderListAdapter4;

	private ViewPager view_pager;
	/**
	 * The four pages in tab order; onPageSelected and the pager adapter both index into it.
	 */
	private ArrayList<View> viewList;

	/**
	 * pageIndexN is the next page number to request. It is 1 before anything loads, rises by one
	 * after each non-empty response, and is reset to 1 on pull-down and on the update broadcast.
	 * pageSizeN is always sent as 10.
	 */
	private int pageIndex1 = 1, pageSize1 = 10, pageIndex2 = 1, pageSize2 = 10,
			pageIndex3 = 1, pageSize3 = 10, pageIndex4 = 1, pageSize4 = 10;

	/**
	 * Rows shown by each tab. The adapter is built on this same list object, so clearing and
	 * appending here, then calling notifyDataSetChanged, updates the screen. Item clicks look up
	 * the order id by position in it.
	 */
	private List<JOrderBean> mCampaignOrderList1 = new ArrayList<JOrderBean>(),
			mCampaignOrderList2 = new ArrayList<JOrderBean>(),
			mCampaignOrderList3 = new ArrayList<JOrderBean>(),
			mCampaignOrderList4 = new ArrayList<JOrderBean>();

	/**
	 * Registered in initView and unregistered in onDestroy.
	 */
	private Receiver mReceiver;

	/**
	 * Pairs with the registerReceiver call in initView.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Recomputes tab width and indicator margin for the new screen width, reattaches the page
	 * listener and returns to the first tab. Later slides in onPageSelected use the new eachWidth.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initWidth();
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		view_pager.setCurrentItem(0);
	}

	/**
	 * Order matters here. The tabs and pager must be found before initViewPager attaches listeners
	 * to them, and initWidth must run before initViewPager because the indicator is positioned
	 * from eachWidth.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_jorder_list);

		// Start tab from the launching intent, 0 when the extra is absent; initViewPager handles 0
		// to 3.
		currIndex = getIntent().getIntExtra("currIndex", 0);

		titleText("我的订单");

		setRightBtn("历史订单").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JOrderListHistoryActivity.launche(JOrderListUserActivity.this,
						true);
			}
		});

		// Any broadcast with this action makes Receiver reload the wired tabs.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telbera.meshequ.update.order");
		mReceiver = new Receiver();
		registerReceiver(mReceiver, intentFilter);

		tab01 = (TextView) findViewById(R.id.tab01);
		tab02 = (TextView) findViewById(R.id.tab02);
		tab03 = (TextView) findViewById(R.id.tab03);
		tab04 = (TextView) findViewById(R.id.tab04);

		view_pager = (ViewPager) findViewById(R.id.view_pager);

		initWidth();
		initViewPager();
	}

	/**
	 * 初始化底部指示条的宽度与位置
	 */
	private void initWidth() {
		// Example: on a 1080-pixel-wide screen with a 100-pixel line, eachWidth = 270 and offset =
		// (270 - 100) / 2 = 85. The line sits centred under tab 0, and moving it 270 per index
		// centres it under the others.
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// The layout must give the indicator a fixed pixel width, since this value feeds the
		// offset arithmetic directly.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;
		DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
		int screenW = dmDisplayMetrics.widthPixels;
		eachWidth = (int) (screenW / 4.0);
		offset = (eachWidth - bottomLineWidth) / 2;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivBottomLine
				.getLayoutParams();
		params.leftMargin = offset;
		// With rightMargin zeroed, only the left margin places the line.
		params.rightMargin = 0;
		ivBottomLine.setLayoutParams(params);
	}

	private void initViewPager() {

		// Tab clicks only move the pager; colouring, indicator movement and lazy wiring happen in
		// onPageSelected.
		tab01.setOnClickListener(new MyOnClickListener(0));
		tab02.setOnClickListener(new MyOnClickListener(1));
		tab03.setOnClickListener(new MyOnClickListener(2));
		tab04.setOnClickListener(new MyOnClickListener(3));

		// Start and end are equal, so with setFillAfter this jumps the indicator to the start tab
		// with no visible slide. Example: currIndex 2 with eachWidth 270 puts it 540 pixels right
		// of its margin.
		Animation animation = new TranslateAnimation(currIndex * eachWidth,
				currIndex * eachWidth, 0, 0);
		// Marks only the start tab as pending so the if chain below wires exactly that page. Any
		// other index leaves all four flags at their initial true, so the chain wires page 0.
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
		default:

			break;
		}
		animation.setFillAfter(true);
		animation.setDuration(100);
		ivBottomLine.startAnimation(animation);

		// All four pages inflate the same layout, so each has its own copies of the same ids, and
		// mapViewN searches only inside its own page.
		viewList = new ArrayList<View>();

		View view1 = View.inflate(this, R.layout.order_manage_layout, null);
		View view2 = View.inflate(this, R.layout.order_manage_layout, null);
		View view3 = View.inflate(this, R.layout.order_manage_layout, null);
		View view4 = View.inflate(this, R.layout.order_manage_layout, null);

		// Wires the pending start page and flips the flags: that page becomes false (wired) and
		// the other three true (wire on first selection).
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

		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);

		// setCurrentItem runs before the page listener is attached, so it does not reach
		// onPageSelected. The start tab's colours and indicator were set above for that reason.
		view_pager.setAdapter(new MyViewAdapter(viewList));
		view_pager.setCurrentItem(currIndex);
		// A limit of 3 keeps all four pages attached, so wired lists and their loaded rows survive
		// swiping away.
		view_pager.setOffscreenPageLimit(viewList.size() - 1);
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	// *************全部************
	private void mapView1(View view1) {
		// Wires the first page: finds its list and empty view, opens an order's detail on tap,
		// labels the pull-down and pull-up indicators, and starts the first load.
		listview_data_layout_1 = (MyListView) view1
				.findViewById(R.id.listview_data_layout);
		null_data_layout_1 = view1.findViewById(R.id.null_data_layout);
		listview_data_layout_1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes mCampaignOrderList1 directly, which relies on the
						// adapter showing that list in the same order.
						JOrderDetailActivity.launche(JOrderListUserActivity.this, mCampaignOrderList1.get(position).id, false);
					}
				});
		pull_refresh_scrollview_1 = (PullToRefreshScrollView) view1
				.findViewById(R.id.pull_refresh_scrollview);
		// Proxy (true, false) addresses the pull-down header and (false, true) the pull-up footer;
		// the last-updated label of each is set empty.
		pull_refresh_scrollview_1.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("");
		pull_refresh_scrollview_1.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新");
		pull_refresh_scrollview_1.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		pull_refresh_scrollview_1.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");

		pull_refresh_scrollview_1.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("");
		pull_refresh_scrollview_1.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		pull_refresh_scrollview_1.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		pull_refresh_scrollview_1.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");

		pull_refresh_scrollview_1.setScrollingWhileRefreshingEnabled(true);
		// After 300 ms the view enters refreshing state, which runs the refresh listener
		// registered below. With pageIndex1 still 1, this fetches the first page on either branch.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview_1.setRefreshing();
			}
		}, 300);
		pull_refresh_scrollview_1
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down restarts from page 1, so the reply clears the list. Pull-up
						// sends the current pageIndex1, which is already the next page because
						// each non-empty response raised it.
						if (refreshView.isHeaderShown()) {
							pageIndex1 = 1;
							getHttpData1();
						} else {
							getHttpData1();
						}
					}
				});
	}

	// ************使用中*******************
	private void mapView2(View view2) {
		// Same wiring as mapView1 for the second tab, using mCampaignOrderList2, pageIndex2 and
		// getHttpData2.
		listview_data_layout_2 = (MyListView) view2
				.findViewById(R.id.listview_data_layout);
		null_data_layout_2 = view2.findViewById(R.id.null_data_layout);
		listview_data_layout_2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						JOrderDetailActivity.launche(JOrderListUserActivity.this, mCampaignOrderList2.get(position).id, false);
					}
				});
		pull_refresh_scrollview_2 = (PullToRefreshScrollView) view2
				.findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview_2.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("");
		pull_refresh_scrollview_2.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新");
		pull_refresh_scrollview_2.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		pull_refresh_scrollview_2.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");

		pull_refresh_scrollview_2.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("");
		pull_refresh_scrollview_2.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		pull_refresh_scrollview_2.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		pull_refresh_scrollview_2.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");

		pull_refresh_scrollview_2.setScrollingWhileRefreshingEnabled(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview_2.setRefreshing();
			}
		}, 300);
		pull_refresh_scrollview_2
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (refreshView.isHeaderShown()) {
							pageIndex2 = 1;
							getHttpData2();
						} else {
							getHttpData2();
						}
					}
				});
	}

	// ************已使用*******************
	private void mapView3(View view3) {
		// Same wiring as mapView1 for the third tab, using mCampaignOrderList3, pageIndex3 and
		// getHttpData3.
		listview_data_layout_3 = (MyListView) view3
				.findViewById(R.id.listview_data_layout);
		null_data_layout_3 = view3.findViewById(R.id.null_data_layout);
		listview_data_layout_3
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						JOrderDetailActivity.launche(JOrderListUserActivity.this, mCampaignOrderList3.get(position).id, false);
					}
				});
		pull_refresh_scrollview_3 = (PullToRefreshScrollView) view3
				.findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview_3.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("");
		pull_refresh_scrollview_3.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新");
		pull_refresh_scrollview_3.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		pull_refresh_scrollview_3.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");

		pull_refresh_scrollview_3.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("");
		pull_refresh_scrollview_3.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		pull_refresh_scrollview_3.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		pull_refresh_scrollview_3.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");

		pull_refresh_scrollview_3.setScrollingWhileRefreshingEnabled(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview_3.setRefreshing();
			}
		}, 300);
		pull_refresh_scrollview_3
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (refreshView.isHeaderShown()) {
							pageIndex3 = 1;
							getHttpData3();
						} else {
							getHttpData3();
						}
					}
				});
	}

	// ***********已退款**********************
	private void mapView4(View view4) {
		// Same wiring as mapView1 for the fourth tab, using mCampaignOrderList4, pageIndex4 and
		// getHttpData4.
		listview_data_layout_4 = (MyListView) view4
				.findViewById(R.id.listview_data_layout);
		null_data_layout_4 = view4.findViewById(R.id.null_data_layout);
		listview_data_layout_4
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						JOrderDetailActivity.launche(JOrderListUserActivity.this, mCampaignOrderList4.get(position).id, false);
					}
				});
		pull_refresh_scrollview_4 = (PullToRefreshScrollView) view4
				.findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview_4.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("");
		pull_refresh_scrollview_4.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新");
		pull_refresh_scrollview_4.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		pull_refresh_scrollview_4.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");

		pull_refresh_scrollview_4.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("");
		pull_refresh_scrollview_4.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载");
		pull_refresh_scrollview_4.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		pull_refresh_scrollview_4.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");

		pull_refresh_scrollview_4.setScrollingWhileRefreshingEnabled(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview_4.setRefreshing();
			}
		}, 300);
		pull_refresh_scrollview_4
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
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
	 * 获取全部订单信息
	 */
	private void getHttpData1() {

		// Requests one page of orders with type all and pageNo pageIndex1. The anonymous
		// MyHttpRequest is only constructed here; its callbacks below update the tab-1 fields and
		// views.
		new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?myServiceOrderList") {

			@Override
			public void onSuccess(String resultStr) {
				// Stops the spinner first, so it ends whatever the body below decides, including
				// when the activity is finishing.
				pull_refresh_scrollview_1.onRefreshComplete();

				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				// Continues only while the activity is alive and jsonObjNotNull accepts the
				// result. Otherwise the same no-data handling as an empty page applies.
				if (!isFinishing() && jsonObjNotNull(result)) {

					JOrderBean[] datas = MyFunc.jsonParce(result.obj,
							JOrderBean[].class);

					ArrayList<JOrderBean> mCampaignOrderListTemp = new ArrayList<JOrderBean>();

					mCampaignOrderListTemp.addAll(Arrays.asList(datas));

					if (mCampaignOrderListTemp != null
							&& mCampaignOrderListTemp.size() > 0) {
						listview_data_layout_1.setVisibility(View.VISIBLE);
						null_data_layout_1.setVisibility(View.GONE);
						// Page 1 replaces the old rows after a pull-down or the broadcast; later
						// pages append. Example: a first load with pageIndex1 1 clears, adds 10
						// rows and leaves pageIndex1 at 2, so a pull-up then asks for pageNo 2.
						if (pageIndex1 == 1) {
							mCampaignOrderList1.clear();
						}

						pageIndex1++;

						mCampaignOrderList1.addAll(mCampaignOrderListTemp);

						// Built once, bound to mCampaignOrderList1 itself; afterwards only a
						// change notification is needed.
						if (mOrderListAdapter1 == null) {
							mOrderListAdapter1 = new JOrderListAdapter(
									JOrderListUserActivity.this,
									mCampaignOrderList1,false);
							listview_data_layout_1
									.setAdapter(mOrderListAdapter1);
						} else {
							mOrderListAdapter1.notifyDataSetChanged();
						}
					} else {
						// A pageIndex1 of 2 or more means a page already loaded, so an empty reply
						// marks the end and the rows stay. At 1 the tab has nothing, and the
						// placeholder replaces the list. Example: after two full pages pageIndex1
						// is 3, so an empty third page only shows the toast.
						if (pageIndex1 >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout_1.setVisibility(View.GONE);
							null_data_layout_1.setVisibility(View.VISIBLE);
						}
					}
				} else {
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
				// pageIndex1 is left unchanged, so the next pull-up asks for the same page again.
				pull_refresh_scrollview_1.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				// pageNo is read when the params are built, so it carries pageIndex1 as it stands
				// at that moment.
				addParam("type", "all");
				addParam("pageNo", pageIndex1 + "");
				addParam("pageSize", pageSize1 + "");
			}
		};
	}

	/**
	 * 获取使用中订单信息
	 */
	private void getHttpData2() {

		// Same flow as getHttpData1 for the second tab, with type using, pageIndex2,
		// mCampaignOrderList2 and the tab-2 views.
		new MyHttpRequest(MyUrl.IP+ "serviceOrderController.do?myServiceOrderList") {

			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview_2.onRefreshComplete();

				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {

					JOrderBean[] datas = MyFunc.jsonParce(result.obj,
							JOrderBean[].class);

					ArrayList<JOrderBean> mCampaignOrderListTemp = new ArrayList<JOrderBean>();

					mCampaignOrderListTemp.addAll(Arrays.asList(datas));

					if (mCampaignOrderListTemp != null
							&& mCampaignOrderListTemp.size() > 0) {
						listview_data_layout_2.setVisibility(View.VISIBLE);
						null_data_layout_2.setVisibility(View.GONE);
						// As in getHttpData1, a page-1 reply replaces the rows and each non-empty
						// reply advances pageIndex2.
						if (pageIndex2 == 1) {
							mCampaignOrderList2.clear();
						}

						pageIndex2++;

						mCampaignOrderList2.addAll(mCampaignOrderListTemp);

						if (mOrderListAdapter2 == null) {
							mOrderListAdapter2 = new JOrderListAdapter(
									JOrderListUserActivity.this,
									mCampaignOrderList2,false);
							listview_data_layout_2
									.setAdapter(mOrderListAdapter2);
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
				addParam("type", "using");
				addParam("pageNo", pageIndex2 + "");
				addParam("pageSize", pageSize2 + "");
			}
		};
	}

	/**
	 * 获取已使用订单信息
	 */
	private void getHttpData3() {

		// Same flow as getHttpData1 for the third tab, with type used, pageIndex3,
		// mCampaignOrderList3 and the tab-3 views.
		new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?myServiceOrderList") {

			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview_3.onRefreshComplete();

				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {

					JOrderBean[] datas = MyFunc.jsonParce(result.obj,
							JOrderBean[].class);

					ArrayList<JOrderBean> mCampaignOrderListTemp = new ArrayList<JOrderBean>();

					mCampaignOrderListTemp.addAll(Arrays.asList(datas));

					if (mCampaignOrderListTemp != null
							&& mCampaignOrderListTemp.size() > 0) {
						listview_data_layout_3.setVisibility(View.VISIBLE);
						null_data_layout_3.setVisibility(View.GONE);

						// As in getHttpData1, a page-1 reply replaces the rows and each non-empty
						// reply advances pageIndex3.
						if (pageIndex3 == 1) {
							mCampaignOrderList3.clear();
						}

						pageIndex3++;

						mCampaignOrderList3.addAll(mCampaignOrderListTemp);

						if (mOrderListAdapter3 == null) {
							mOrderListAdapter3 = new JOrderListAdapter(
									JOrderListUserActivity.this,
									mCampaignOrderList3,false);
							listview_data_layout_3
									.setAdapter(mOrderListAdapter3);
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
				addParam("type", "used");
				addParam("pageNo", pageIndex3 + "");
				addParam("pageSize", pageSize3 + "");
			}
		};
	}

	/**
	 * 获取已退款订单信息
	 */
	private void getHttpData4() {

		// Same flow as getHttpData1 for the fourth tab, with type refund, pageIndex4,
		// mCampaignOrderList4 and the tab-4 views.
		new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?myServiceOrderList") {

			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview_4.onRefreshComplete();

				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {

					JOrderBean[] datas = MyFunc.jsonParce(result.obj,
							JOrderBean[].class);

					ArrayList<JOrderBean> mCampaignOrderListTemp = new ArrayList<JOrderBean>();

					mCampaignOrderListTemp.addAll(Arrays.asList(datas));

					if (mCampaignOrderListTemp != null
							&& mCampaignOrderListTemp.size() > 0) {
						listview_data_layout_4.setVisibility(View.VISIBLE);
						null_data_layout_4.setVisibility(View.GONE);
						// As in getHttpData1, a page-1 reply replaces the rows and each non-empty
						// reply advances pageIndex4.
						if (pageIndex4 == 1) {
							mCampaignOrderList4.clear();
						}

						pageIndex4++;

						mCampaignOrderList4.addAll(mCampaignOrderListTemp);

						if (mOrderListAdapter4 == null) {
							mOrderListAdapter4 = new JOrderListAdapter(
									JOrderListUserActivity.this,
									mCampaignOrderList4,false);
							listview_data_layout_4
									.setAdapter(mOrderListAdapter4);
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
				addParam("pageNo", pageIndex4 + "");
				addParam("pageSize", pageSize4 + "");
			}
		};
	}

	/**
	 * Keeps the indicator, tab colours and lazy page wiring in step with the pager's selected
	 * page; only onPageSelected has a body.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * The slide starts from currIndex, the previous tab, so currIndex is updated only after
		 * the animation is built. Example: with eachWidth 270, going from tab 1 to tab 3 slides
		 * from 270 to 810 pixels in 100 ms, and setFillAfter holds it there.
		 */
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = new TranslateAnimation(currIndex * eachWidth,
					arg0 * eachWidth, 0, 0);

			switch (arg0) {
			case 0:
				// A first visit wires the page, which schedules its first load. Later visits keep
				// the loaded rows as they are.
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

			default:
				break;
			}
			// From here on this is the start point of the next slide and the tab
			// Receiver-independent code treats as current.
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(100);
			ivBottomLine.startAnimation(animation);
		}
	}

	/**
	 * Maps a tab label to its pager index. The pager's page listener then does the visual update.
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
	 * On the update broadcast, reloads page 1 of each tab already wired. Pending tabs are skipped,
	 * since their views are still null and wiring them loads fresh data anyway.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.telbera.meshequ.update.order")) {
				if (!firstLoad1) {
					// Resetting to 1 makes the reply clear the old rows before the new ones are
					// added.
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
