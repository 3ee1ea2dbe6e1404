/*
 * Shows the coupons the user has published in three ViewPager tabs, each filled from the same list
 * endpoint with a different status value ("1", "3", "2" for tabs one to three), with paging,
 * pull-to-refresh and expandable rows. initView registers a broadcast receiver, measures the tab
 * underline in initWidth and builds the pages in initViewPager. Each tab's views and listeners are
 * wired by its mapViewN only when the tab is first shown, and the per-tab firstLoad flags record
 * which tabs are still unwired. A pull or an Update_Coupon broadcast calls getHttpDataN, which
 * fills that tab's list, adapter and page counter. The receiver registered in initView is
 * unregistered in onDestroy.
 */
package com.telbera.meshequ.activity.coupon;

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
import com.telbera.meshequ.adapter.CouponManageAdapter;
import com.telbera.meshequ.adapter.MyViewAdapter;
import com.telbera.meshequ.bean.CouponManageBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CouponManageActivity extends SwipeBackActivity {
	/**
	 * Registered in initView and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private Receiver mReceiver; // 自定义接收者

	// 动画图片
	private ImageView ivBottomLine;
	// 动画图片偏移量
	private int offset = 0;
	// 动画图片宽度
	private int bottomLineWidth;
	// 每个tab页的宽度
	private int eachWidth;

	// 页卡内容
	private ViewPager view_pager;

	// 第一次加载
	private boolean firstLoad1 = true,
			firstLoad2 = true,
			firstLoad3 = true;
	// Tab页面列表
	private TextView tab01, tab02, tab03;
	/**
	 * The three inflated pages, in tab order. onPageSelected fetches a page from here by index
	 * when it wires a tab late.
	 */
	private ArrayList<View> viewList;
	// 当前选中的是那个tab
	private int currIndex = 0;

	/**
	 * The listview, empty layout and pull-refresh fields of a tab stay null until its mapViewN
	 * runs.
	 */
	private MyListView listview_data_layout_1;
	private MyListView listview_data_layout_2;
	private MyListView listview_data_layout_3;

	/**
	 * Each adapter is created on the first non-empty response and keeps a reference to its list,
	 * so the list is changed in place and then notifyDataSetChanged is called.
	 */
	private CouponManageAdapter mCouponManageAdapter1;
	private CouponManageAdapter mCouponManageAdapter2;
	private CouponManageAdapter mCouponManageAdapter3;

	// 空界面control
	private View null_data_layout_1;
	private View null_data_layout_2;
	private View null_data_layout_3;

	private PullToRefreshScrollView pull_refresh_scrollview_1;
	private PullToRefreshScrollView pull_refresh_scrollview_2;
	private PullToRefreshScrollView pull_refresh_scrollview_3;
	/**
	 * pageIndex is the next page to request, starting at 1. It only grows after a non-empty page
	 * arrives, so a value of 2 or more means at least one page is on screen.
	 */
	private int pageIndex1 = 1, pageSize1 = 10;
	private int pageIndex2 = 1, pageSize2 = 10;
	private int pageIndex3 = 1, pageSize3 = 10;
	
	/**
	 * These lists are never replaced, only cleared and refilled, because the adapters hold them.
	 */
	private List<CouponManageBean> mCouponManageBeanList1 = new ArrayList<CouponManageBean>();
	private List<CouponManageBean> mCouponManageBeanList2 = new ArrayList<CouponManageBean>();
	private List<CouponManageBean> mCouponManageBeanList3 = new ArrayList<CouponManageBean>();
	
	//当前展示详情的listview item的position
	private int currentPosition1 = -1;
	private int currentPosition2 = -1;
	private int currentPosition3 = -1;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initWidth();
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		view_pager.setCurrentItem(0);
	}

	@Override
	protected void initView() {
		this.setContentView(R.layout.activity_coupon_manage);
		initSwipeBackView();
		titleText("优惠券管理");
		setRightBtnImg01(R.drawable.icon_top_right_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openActivity(CreateCouponActivity.class);
					}
				});

		// Starting tab from the intent, 0 when the extra is absent. initViewPager uses it for the
		// colours, the underline and the page to wire first.
		currIndex = getIntent().getIntExtra("currIndex", 0);				//当前显示哪个tab

		// 新建自定义过滤器
		IntentFilter intentFilter = new IntentFilter();
		// 添加你想要接收广播的Action
		intentFilter.addAction(BroadcastConstant.Update_Coupon);
		// 声明接受者并绑定
		mReceiver = new Receiver();
		registerReceiver(mReceiver, intentFilter);

		tab01 = (TextView) this.findViewById(R.id.tab01);
		tab02 = (TextView) this.findViewById(R.id.tab02);
		tab03 = (TextView) this.findViewById(R.id.tab03);

		view_pager = (ViewPager) this.findViewById(R.id.view_pager);

		initWidth();
		initViewPager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver); // 取消动态注册的broadcastReceiver
	}

	// 收到优惠券变化广播后立即更新数据
	private void updateAllCouponData(){
		if(!firstLoad1){
			pageIndex1 = 1;
			getHttpData1();
		}
		if(!firstLoad2){
			pageIndex2 = 1;
			getHttpData2();
		}
		if(!firstLoad3){
			pageIndex3 = 1;
			getHttpData3();
		}
	}
	
	/**
	 * 初始化下划线宽度及偏移
	 */
	private void initWidth() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		// Reads the width from the layout params, so the underline needs a fixed width in the
		// layout.
		bottomLineWidth = ivBottomLine.getLayoutParams().width;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		eachWidth = (int) (screenW / 3.0);
		offset = (eachWidth - bottomLineWidth) / 2;

		// imageView设置平移，使下划线平移到初始位置（平移一个offset）
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivBottomLine
				.getLayoutParams();
		// The margin only places the line under tab 0. Moves to other tabs are done by
		// TranslateAnimation with fillAfter, not by changing this margin.
		lp.leftMargin = offset;
		lp.rightMargin = 0;
		ivBottomLine.setLayoutParams(lp);
	}

	@SuppressWarnings("deprecation")
	private void initViewPager() {
		// 几个选项卡
		tab01.setOnClickListener(new MyOnClickListener(0));
		tab02.setOnClickListener(new MyOnClickListener(1));
		tab03.setOnClickListener(new MyOnClickListener(2));

		Animation animation = null;
		// Start and end positions are equal, so this only places the underline under the starting
		// tab at once. For example, currIndex 2 with eachWidth 360 gives 720.
		animation = new TranslateAnimation(currIndex * eachWidth, currIndex
				* eachWidth, 0, 0f);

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
		default:
			break;
		}

		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(100);
		ivBottomLine.startAnimation(animation);

		viewList = new ArrayList<View>();

		// All three pages come from the same layout, so mapViewN looks up views through the page
		// passed to it, not through the activity.
		View view1 = View.inflate(this, R.layout.coupon_manage_layout, null);
		View view2 = View.inflate(this, R.layout.coupon_manage_layout, null);
		View view3 = View.inflate(this, R.layout.coupon_manage_layout, null);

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
		view_pager.setCurrentItem(currIndex);

		// 设置viewpager的预加载界面数量
		view_pager.setOffscreenPageLimit(viewList.size() - 1);
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Wires tab one: row expand on click, delete on long click, and pull-to-refresh. The first
	 * data load starts 300 ms later. Only this tab offers deletion.
	 */
	private void mapView1(View view1) {
		listview_data_layout_1 = (MyListView) view1
				.findViewById(R.id.listview_data_layout);
		null_data_layout_1 = (View) view1.findViewById(R.id.null_data_layout);

		listview_data_layout_1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 如果有详情的描述显示，则移除掉描述
						for (int i = 0; i < listview_data_layout_1.getChildCount(); i++) {
							View layoutView = listview_data_layout_1
									.getChildAt(i);
							if (layoutView.getClass().getName()
									.equals("android.widget.LinearLayout")) {
								TextView tmpView = (TextView) layoutView
										.findViewById(R.id.tv_detail_des);
								if (tmpView.getVisibility() == View.VISIBLE) {
									((ImageView) layoutView
											.findViewById(R.id.iv_drop))
											.setImageResource(R.drawable.arrow_down);
									tmpView.setVisibility(View.GONE);
									break;
								}
							}
						}

						TextView content = (TextView) view
								.findViewById(R.id.tv_detail_des);
						ImageView imageView = ((ImageView) view
								.findViewById(R.id.iv_drop));
						// A second click on the open row only clears the position, because the
						// loop above has already collapsed it.
						if (position == currentPosition1) {
							currentPosition1 = -1;
						} else {
							currentPosition1 = position;
							content.setVisibility(View.VISIBLE);
							imageView
									.setImageResource(R.drawable.arrow_up);
						}
						// Hands the open position to the adapter, since row views are reused and
						// their expanded state must come from the adapter.
						mCouponManageAdapter1.setCurrPosition(currentPosition1);
					}
				});
		listview_data_layout_1
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						TipDialog mTipDialog = new TipDialog(
								CouponManageActivity.this,
								new TipDialog.TipInterface() {
									@Override
									public void okClick() {
										final CommitProgress cp = new CommitProgress(
												CouponManageActivity.this,
												"正在连接");
										// Deletes by the id of the long-clicked row. buildParams
										// reads the id at the same position that onSuccess later
										// removes.
										new MyHttpRequest(MyUrl.IP
												+ "couponController.do?delete") {
											@Override
											public void onSuccess(
													String resultStr) {
												cp.hide();
												JsonResult result = MyFunc
														.jsonParce(resultStr,
																JsonResult.class);
												jsonShowMsg(result);
												if (jsonIsSuccess(result)){
													if(mCouponManageBeanList1 != null){
														if(mCouponManageBeanList1.size() > 0){
															// Removes by position instead of reloading, so the
															// list and adapter stay in step with the server
															// without a request. When the last row goes, the tab
															// reloads page 1, which shows the empty layout if
															// nothing comes back.
															mCouponManageBeanList1.remove(position);
														}
														if(mCouponManageAdapter1 != null){
															mCouponManageAdapter1.notifyDataSetChanged();
														}
														if(mCouponManageBeanList1.size() == 0){
															pageIndex1 = 1;
															getHttpData1();
														}
													}
												}
											}

											@Override
											public void onFailure(String msg) {
												cp.hide();
												showToast(R.string.toast_connect_fail);
											}

											@Override
											public void buildParams() {
												addParam(
														"id",
														mCouponManageBeanList1
																.get(position).id);
											}
										};
									}

									@Override
									public void cancelClick() {
									}
								});
						mTipDialog.setTip(
								"确定删除 "
										+ mCouponManageBeanList1.get(position).title
										+ " 券吗？").show();
						return true;
					}
				});

		pull_refresh_scrollview_1 = (PullToRefreshScrollView) view1
				.findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview_1
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling the header restarts at page 1 and replaces the list. Pulling the
						// footer requests pageIndex1, the next unseen page, and appends to the
						// list.
						if (refreshView.isHeaderShown()) {
							pageIndex1 = 1;
							getHttpData1();
						} else {
							getHttpData1();
						}
					}
				});
		// 延迟进行刷新
		(new Handler()).postDelayed(new Runnable() {
			public void run() {
				pull_refresh_scrollview_1.setRefreshing();
			}
		}, 300L);
	}

	/**
	 * Same wiring as mapView1 for tab two, without the long-click delete.
	 */
	private void mapView2(View view2) {
		listview_data_layout_2 = (MyListView) view2
				.findViewById(R.id.listview_data_layout);
		null_data_layout_2 = (View) view2.findViewById(R.id.null_data_layout);

		listview_data_layout_2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 如果有详情的描述显示，则移除掉描述
						for (int i = 0; i < listview_data_layout_2.getChildCount(); i++) {
							View layoutView = listview_data_layout_2
									.getChildAt(i);
							if (layoutView.getClass().getName()
									.equals("android.widget.LinearLayout")) {
								TextView tmpView = (TextView) layoutView
										.findViewById(R.id.tv_detail_des);
								if (tmpView.getVisibility() == View.VISIBLE) {
									((ImageView) layoutView
											.findViewById(R.id.iv_drop))
											.setImageResource(R.drawable.arrow_down);
									tmpView.setVisibility(View.GONE);
									break;
								}
							}
						}

						TextView content = (TextView) view
								.findViewById(R.id.tv_detail_des);
						ImageView imageView = ((ImageView) view
								.findViewById(R.id.iv_drop));
						// Same toggle rule as tab one: a second click on the open row clears
						// currentPosition2 to -1.
						if (position == currentPosition2) {
							currentPosition2 = -1;
						} else {
							currentPosition2 = position;
							content.setVisibility(View.VISIBLE);
							imageView
									.setImageResource(R.drawable.arrow_up);
						}
						mCouponManageAdapter2.setCurrPosition(currentPosition2);
					}
				});

		pull_refresh_scrollview_2 = (PullToRefreshScrollView) view2
				.findViewById(R.id.pull_refresh_scrollview);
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
		// 延迟进行刷新
		(new Handler()).postDelayed(new Runnable() {
			public void run() {
				pull_refresh_scrollview_2.setRefreshing();
			}
		}, 300L);
	}

	/**
	 * Same wiring as mapView1 for tab three, without the long-click delete.
	 */
	private void mapView3(View view3) {
		listview_data_layout_3 = (MyListView) view3
				.findViewById(R.id.listview_data_layout);
		null_data_layout_3 = (View) view3.findViewById(R.id.null_data_layout);

		listview_data_layout_3
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 如果有详情的描述显示，则移除掉描述
						for (int i = 0; i < listview_data_layout_3.getChildCount(); i++) {
							View layoutView = listview_data_layout_3
									.getChildAt(i);
							if (layoutView.getClass().getName()
									.equals("android.widget.LinearLayout")) {
								TextView tmpView = (TextView) layoutView
										.findViewById(R.id.tv_detail_des);
								if (tmpView.getVisibility() == View.VISIBLE) {
									((ImageView) layoutView
											.findViewById(R.id.iv_drop))
											.setImageResource(R.drawable.arrow_down);
									tmpView.setVisibility(View.GONE);
									break;
								}
							}
						}

						TextView content = (TextView) view
								.findViewById(R.id.tv_detail_des);
						ImageView imageView = ((ImageView) view
								.findViewById(R.id.iv_drop));
						if (position == currentPosition3) {
							currentPosition3 = -1;
						} else {
							currentPosition3 = position;
							content.setVisibility(View.VISIBLE);
							imageView
									.setImageResource(R.drawable.arrow_up);
						}
						mCouponManageAdapter3.setCurrPosition(currentPosition3);
					}
				});
		pull_refresh_scrollview_3 = (PullToRefreshScrollView) view3
				.findViewById(R.id.pull_refresh_scrollview);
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
		// 延迟进行刷新
		(new Handler()).postDelayed(new Runnable() {
			public void run() {
				pull_refresh_scrollview_3.setRefreshing();
			}
		}, 300L);
	}

	/**
	 * Loads one page of tab one's coupons (status "1") at pageIndex1. Four outcomes are possible:
	 * non-empty data replaces the list at page 1 or is appended otherwise, and then the page
	 * counter advances; empty data after a page has loaded only shows a toast and keeps the list;
	 * empty data on page 1 shows the empty layout; a failure shows a toast.
	 */
	private void getHttpData1() {
		new MyHttpRequest(MyUrl.IP + "couponController.do?getMyPublishCouponList") {
			@Override
			public void onSuccess(String resultStr) {
				// The refresh indicator is stopped first, so it also stops on the empty and
				// finishing paths below.
				pull_refresh_scrollview_1.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				// A finishing activity or a null result object falls through to the same empty
				// handling as a page with no rows.
				if (!isFinishing() && jsonObjNotNull(result)) {
					CouponManageBean[] datas = MyFunc.jsonParce(
							result.obj, CouponManageBean[].class);
					ArrayList<CouponManageBean> mCouponManageBeanListTemp = new ArrayList<CouponManageBean>();
					if (datas != null && datas.length > 0) {
						mCouponManageBeanListTemp.addAll(Arrays.asList(datas));
					}
					if (mCouponManageBeanListTemp != null
							&& mCouponManageBeanListTemp.size() > 0) {
						listview_data_layout_1.setVisibility(View.VISIBLE);
						null_data_layout_1.setVisibility(View.GONE);

						// Page 1 means a fresh load, so the old rows are dropped. For example,
						// after two pages (20 rows) a header pull resets pageIndex1 to 1, and the
						// reply of 10 rows replaces all 20.
						if (pageIndex1 == 1) {
							mCouponManageBeanList1.clear();
						}

						// Advances only after rows arrive. A page that comes back empty is asked
						// for again on the next footer pull.
						pageIndex1++;
						mCouponManageBeanList1.addAll(mCouponManageBeanListTemp);

						// The adapter is built once, holding mCouponManageBeanList1. Later loads
						// only notify it.
						if (mCouponManageAdapter1 == null) {
							mCouponManageAdapter1 = new CouponManageAdapter(
									CouponManageActivity.this,
									mCouponManageBeanList1, true, false);
							listview_data_layout_1
									.setAdapter(mCouponManageAdapter1);
						} else {
							mCouponManageAdapter1.notifyDataSetChanged();
						}
					} else if(pageIndex1 >= 2){
						showToast("没有更多数据了");
					} else {
						listview_data_layout_1.setVisibility(View.GONE);
						null_data_layout_1.setVisibility(View.VISIBLE);
					}
				} else if(pageIndex1 >= 2){
					showToast("没有更多数据了");
				} else {
					listview_data_layout_1.setVisibility(View.GONE);
					null_data_layout_1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview_1.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				// Server filter for this tab. pageNo and pageSize come from this tab's own
				// counters.
				addParam("status", "1");
				addParam("pageNo", ""+pageIndex1);
				addParam("pageSize", ""+pageSize1);
			}
		};
	}

	/**
	 * Same flow as getHttpData1 for tab two, with status "3" and its own counter, list and
	 * adapter.
	 */
	private void getHttpData2() {
		new MyHttpRequest(MyUrl.IP + "couponController.do?getMyPublishCouponList") {
			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview_2.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {
					CouponManageBean[] datas = MyFunc.jsonParce(
							result.obj, CouponManageBean[].class);
					ArrayList<CouponManageBean> mCouponManageBeanListTemp = new ArrayList<CouponManageBean>();
					if (datas != null && datas.length > 0) {
						mCouponManageBeanListTemp.addAll(Arrays.asList(datas));
					}
					if (mCouponManageBeanListTemp != null
							&& mCouponManageBeanListTemp.size() > 0) {
						listview_data_layout_2.setVisibility(View.VISIBLE);
						null_data_layout_2.setVisibility(View.GONE);

						// Page 1 replaces tab two's rows. Later pages are appended.
						if (pageIndex2 == 1) {
							mCouponManageBeanList2.clear();
						}

						pageIndex2++;
						mCouponManageBeanList2.addAll(mCouponManageBeanListTemp);

						if (mCouponManageAdapter2 == null) {
							mCouponManageAdapter2 = new CouponManageAdapter(
									CouponManageActivity.this,
									mCouponManageBeanList2, true, false);
							listview_data_layout_2
									.setAdapter(mCouponManageAdapter2);
						} else {
							mCouponManageAdapter2.notifyDataSetChanged();
						}
					} else if(pageIndex2 >= 2){
						showToast("没有更多数据了");
					} else {
						listview_data_layout_2.setVisibility(View.GONE);
						null_data_layout_2.setVisibility(View.VISIBLE);
					}
				} else if(pageIndex2 >= 2){
					showToast("没有更多数据了");
				} else {
					listview_data_layout_2.setVisibility(View.GONE);
					null_data_layout_2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview_2.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				// Status filter for tab two.
				addParam("status", "3");
				addParam("pageNo", ""+pageIndex2);
				addParam("pageSize", ""+pageSize2);
			}
		};
	}

	/**
	 * Same flow as getHttpData1 for tab three, with status "2" and its own counter, list and
	 * adapter.
	 */
	private void getHttpData3() {
		new MyHttpRequest(MyUrl.IP + "couponController.do?getMyPublishCouponList") {
			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview_3.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {
					CouponManageBean[] datas = MyFunc.jsonParce(
							result.obj, CouponManageBean[].class);
					ArrayList<CouponManageBean> mCouponManageBeanListTemp = new ArrayList<CouponManageBean>();
					if (datas != null && datas.length > 0) {
						mCouponManageBeanListTemp.addAll(Arrays.asList(datas));
					}
					if (mCouponManageBeanListTemp != null
							&& mCouponManageBeanListTemp.size() > 0) {
						listview_data_layout_3.setVisibility(View.VISIBLE);
						null_data_layout_3.setVisibility(View.GONE);

						// Page 1 replaces tab three's rows. Later pages are appended.
						if (pageIndex3 == 1) {
							mCouponManageBeanList3.clear();
						}

						pageIndex3++;
						mCouponManageBeanList3.addAll(mCouponManageBeanListTemp);

						if (mCouponManageAdapter3 == null) {
							mCouponManageAdapter3 = new CouponManageAdapter(
									CouponManageActivity.this,
									mCouponManageBeanList3, true, false);
							listview_data_layout_3
									.setAdapter(mCouponManageAdapter3);
						} else {
							mCouponManageAdapter3.notifyDataSetChanged();
						}
					} else if(pageIndex3 >= 2){
						showToast("没有更多数据了");
					} else {
						listview_data_layout_3.setVisibility(View.GONE);
						null_data_layout_3.setVisibility(View.VISIBLE);
					}
				} else if(pageIndex3 >= 2){
					showToast("没有更多数据了");
				} else {
					listview_data_layout_3.setVisibility(View.GONE);
					null_data_layout_3.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview_3.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				// Status filter for tab three.
				addParam("status", "2");
				addParam("pageNo", ""+pageIndex3);
				addParam("pageSize", ""+pageSize3);
			}
		};
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Slides the underline from the old tab to the new one. For example, going from tab 0
			// to tab 2 with eachWidth 360 moves it from 0 to 720. currIndex is updated only after
			// the animation is built, so it still holds the old tab here.
			Animation animation = new TranslateAnimation(currIndex * eachWidth,
					arg0 * eachWidth, 0, 0);
			switch (arg0) {
			case 0:
				// Wires the tab the first time it is shown, which also starts its first load.
				// Clearing the flag also lets updateAllCouponData refresh this tab from now on.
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
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(100);
			ivBottomLine.startAnimation(animation);
		}
	}

	/**
	 * Tab header click. setCurrentItem fires onPageSelected when the page changes, and that is
	 * where the colours, underline and lazy wiring are handled.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			view_pager.setCurrentItem(index);
		}
	}

	// 标签广播接受器
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only Update_Coupon is registered in initView, and this check keeps other actions
			// from triggering a reload.
			if (intent.getAction().equals(BroadcastConstant.Update_Coupon)) {
				// 收到优惠券变化广播后立即更新数据
				updateAllCouponData();
			}
		}
	}
}
