/*
 * An Android screen that shows the user's collected items in four swipeable tabs: three share
 * lists (all, fresh, article) fetched from one endpoint and a list of collected live rooms from
 * another. initView registers a broadcast receiver, sizes the sliding tab indicator and builds the
 * four pages, and each mapView method wires its page's item clicks and pull-to-refresh and
 * schedules a first refresh. Every tab keeps its own list, lazily created adapter and next-page
 * counter, which the matching load method reads for the request and advances on each non-empty
 * reply. Broadcasts update single items or reload a list, and cancelling a live favourite sends
 * one such broadcast, which this screen's receiver handles.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.LiveAdapter;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.adapter.MyViewAdapter;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Overrides initView from SwipeBackActivity to build the screen; the fields below hold tab-strip
 * state shared by initWidth, the page-change listener and the receiver.
 */
public class MyCollectActivity extends SwipeBackActivity {
	private ViewPager view_pager;
	private TextView tv_all, tv_fresh, tv_article, tv_live;
	private ArrayList<View> viewList;
	private ImageView iv_bottom_line;
	/**
	 * Index of the selected tab, 0 to 3; the indicator animation starts from it and the receiver
	 * uses it to pick which share list to reload.
	 */
	private int currIndex = 0;
	/**
	 * Width taken from the indicator image's layout params, used to centre it within a tab.
	 */
	private int bottomLineWidth;
	/**
	 * Left margin that centres the indicator under the first tab; later moves are applied by
	 * animation, not by changing this margin.
	 */
	private int offset = 0;
	/**
	 * Width of one tab, a quarter of the screen; the indicator slides by multiples of it.
	 */
	private int eachWidth;

	/**
	 * Convenience launcher; it adds no extras, so the screen needs no input from the caller.
	 */
	public static void launche(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, MyCollectActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The screen width changes on rotation, so the tab width and indicator margin must be
		// worked out again.
		super.onConfigurationChanged(newConfig);

		initWidth();
		// The listener is attached again and the pager reset to the first tab, so the indicator
		// starts from the new margin rather than from an offset computed for the old width.
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		view_pager.setCurrentItem(0);
	}

	@Override
	protected void initView() {
		// Views are looked up only after the layout is set; any findViewById before this would
		// return null.
		setContentView(R.layout.activity_my_collect);
		initSwipeBackView();
		titleText("我的收藏");

		// Both update actions go to one receiver, which is unregistered in onDestroy; registering
		// here and unregistering there keeps the pair balanced over the activity's life.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Main_Update_MoodShare);
		intentFilter.addAction(BroadcastConstant.Main_Update_Live);
		mReceiver = new Receiver();
		registerReceiver(mReceiver, intentFilter);

		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_fresh = (TextView) findViewById(R.id.tv_fresh);
		tv_article = (TextView) findViewById(R.id.tv_article);
		tv_live = (TextView) findViewById(R.id.tv_live);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		// initWidth must run before any page change, because onPageSelected multiplies by
		// eachWidth.
		initWidth();
		initViewPager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initView; it relies on initView having run, since
		// mReceiver is set there.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Places the tab indicator. Example: a 1080-pixel-wide screen gives eachWidth 270; with an
	 * indicator 60 pixels wide, offset is (270 - 60) / 2 = 105, so the line sits centred under the
	 * first tab.
	 */
	private void initWidth() {
		// Looked up again because this also runs from onConfigurationChanged.
		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
		bottomLineWidth = iv_bottom_line.getLayoutParams().width;
		DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
		int screenW = dmDisplayMetrics.widthPixels;
		// Dividing by 4.0 and truncating drops any fractional pixel, so four tabs can add up to
		// slightly less than the screen width.
		eachWidth = (int) (screenW / 4.0);
		offset = (eachWidth - bottomLineWidth) / 2;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_bottom_line
				.getLayoutParams();
		params.leftMargin = offset;
		// Clearing the right margin leaves the left margin as the only thing that positions the
		// line.
		params.rightMargin = 0;
		iv_bottom_line.setLayoutParams(params);
	}

	/**
	 * Wires the tab labels and the four pages; the order in which views go into viewList fixes the
	 * page index that each label and listener index refers to.
	 */
	private void initViewPager() {
		// Click indices 0 to 3 match the order of viewList below and the cases in onPageSelected.
		tv_all.setOnClickListener(new MyOnClickListener(0));
		tv_fresh.setOnClickListener(new MyOnClickListener(1));
		tv_article.setOnClickListener(new MyOnClickListener(2));
		tv_live.setOnClickListener(new MyOnClickListener(3));

		viewList = new ArrayList<View>();
		// The first three pages inflate the same layout, so each mapView method resolves the same
		// ids inside its own page view rather than through the activity.
		View view1 = View.inflate(this, R.layout.collect_share_layout, null);
		View view2 = View.inflate(this, R.layout.collect_share_layout, null);
		View view3 = View.inflate(this, R.layout.collect_share_layout, null);
		View view4 = View.inflate(this, R.layout.collect_live_layout, null);
		mapView1(view1);
		mapView2(view2);
		mapView3(view3);
		mapView4(view4);
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		viewList.add(view4);
		view_pager.setAdapter(new MyViewAdapter(viewList));
		view_pager.setCurrentItem(currIndex);
		// With a limit of size minus one (3), all four pages stay alive, so their lists and scroll
		// positions survive swiping between tabs.
		view_pager.setOffscreenPageLimit(viewList.size() - 1);
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	// 全部
	private PullToRefreshScrollView pull_refresh_scrollview_share_01;
	private MyListView listview_data_layout_share_01;
	private LinearLayout null_data_layout_share_01;
	private TextView tv_null_data_tips_01;
	/**
	 * Backing list for the adapter; it is filled in place, so the adapter sees the change after
	 * notifyDataSetChanged.
	 */
	private ArrayList<MoodShare> mMoodShareList_01 = new ArrayList<MoodShare>();
	private MoodShareAdapter mMoodShareAdapter_01;
	/**
	 * Page number the next request will ask for; it starts at 1 and goes up after each non-empty
	 * reply.
	 */
	private int page_share_01 = 1;

	/**
	 * Binds the first page's views, opens the detail screen on item click and starts the first
	 * load after a short delay.
	 */
	private void mapView1(View view1) {
		pull_refresh_scrollview_share_01 = (PullToRefreshScrollView) view1
				.findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout_share_01 = (MyListView) view1
				.findViewById(R.id.listview_data_layout);
		null_data_layout_share_01 = (LinearLayout) view1
				.findViewById(R.id.null_data_layout);
		tv_null_data_tips_01 = (TextView) view1
				.findViewById(R.id.tv_null_data_tips);
		tv_null_data_tips_01.setText("你还没有收藏过分享哦");
		listview_data_layout_share_01
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes mMoodShareList_01, which is the list the adapter
						// displays, so the two stay aligned.
						ShareDetailActivity.launche(MyCollectActivity.this,
								mMoodShareList_01.get(position), false, true,
								false);
					}
				});
		pull_refresh_scrollview_share_01
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull from the header reloads from page 1; a pull from the footer asks
						// for the page held in page_share_01.
						if (refreshView.isHeaderShown()) {
							if (NetUtil.isConnect()) {
								page_share_01 = 1;
								loadShareData01();
							} else {
								// Without a network no request is sent, so the refresh is ended
								// here; otherwise the spinner would stay up.
								pull_refresh_scrollview_share_01
										.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						} else {
							if (NetUtil.isConnect()) {
								loadShareData01();
							} else {
								pull_refresh_scrollview_share_01
										.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						}
					}
				});
		// Starts a refresh 300 ms after setup so the first page loads without the user pulling;
		// the refresh goes through the same listener as a manual pull.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview_share_01.setRefreshing();
			}
		}, 300);
	}

	// 新鲜
	private PullToRefreshScrollView pull_refresh_scrollview_share_02;
	private MyListView listview_data_layout_share_02;
	private LinearLayout null_data_layout_share_02;
	private TextView tv_null_data_tips_02;
	private ArrayList<MoodShare> mMoodShareList_02 = new ArrayList<MoodShare>();
	private MoodShareAdapter mMoodShareAdapter_02;
	private int page_share_02 = 1;

	/**
	 * Same wiring as the first page, for the fresh list, with its own list, adapter and page
	 * counter.
	 */
	private void mapView2(View view2) {
		pull_refresh_scrollview_share_02 = (PullToRefreshScrollView) view2
				.findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout_share_02 = (MyListView) view2
				.findViewById(R.id.listview_data_layout);
		null_data_layout_share_02 = (LinearLayout) view2
				.findViewById(R.id.null_data_layout);
		tv_null_data_tips_02 = (TextView) view2
				.findViewById(R.id.tv_null_data_tips);
		tv_null_data_tips_02.setText("你还没有收藏过新鲜事哦");
		listview_data_layout_share_02
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ShareDetailActivity.launche(MyCollectActivity.this,
								mMoodShareList_02.get(position), false, true,
								false);
					}
				});
		pull_refresh_scrollview_share_02
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (refreshView.isHeaderShown()) {
							if (NetUtil.isConnect()) {
								page_share_02 = 1;
								loadShareData02();
							} else {
								pull_refresh_scrollview_share_02
										.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						} else {
							if (NetUtil.isConnect()) {
								loadShareData02();
							} else {
								pull_refresh_scrollview_share_02
										.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						}
					}
				});
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview_share_02.setRefreshing();
			}
		}, 300);
	}

	// 文章
	private PullToRefreshScrollView pull_refresh_scrollview_share_03;
	private MyListView listview_data_layout_share_03;
	private LinearLayout null_data_layout_share_03;
	private TextView tv_null_data_tips_03;
	private ArrayList<MoodShare> mMoodShareList_03 = new ArrayList<MoodShare>();
	private MoodShareAdapter mMoodShareAdapter_03;
	private int page_share_03 = 1;

	/**
	 * Same wiring as the first page, for the article list, with its own list, adapter and page
	 * counter.
	 */
	private void mapView3(View view3) {
		pull_refresh_scrollview_share_03 = (PullToRefreshScrollView) view3
				.findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout_share_03 = (MyListView) view3
				.findViewById(R.id.listview_data_layout);
		null_data_layout_share_03 = (LinearLayout) view3
				.findViewById(R.id.null_data_layout);
		tv_null_data_tips_03 = (TextView) view3
				.findViewById(R.id.tv_null_data_tips);
		tv_null_data_tips_03.setText("你还没有收藏过文章哦");
		listview_data_layout_share_03
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ShareDetailActivity.launche(MyCollectActivity.this,
								mMoodShareList_03.get(position), false, true,
								false);
					}
				});
		pull_refresh_scrollview_share_03
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (refreshView.isHeaderShown()) {
							if (NetUtil.isConnect()) {
								page_share_03 = 1;
								loadShareData03();
							} else {
								pull_refresh_scrollview_share_03
										.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						} else {
							if (NetUtil.isConnect()) {
								loadShareData03();
							} else {
								pull_refresh_scrollview_share_03
										.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						}
					}
				});
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview_share_03.setRefreshing();
			}
		}, 300);
	}

	// 直播
	private PullToRefreshScrollView pull_refresh_scrollview_live;
	private MyListView listview_data_layout_live;
	private LinearLayout null_data_layout_live;
	private ArrayList<LiveBean> mLiveBeanList = new ArrayList<LiveBean>();
	private LiveAdapter mLiveAdapter;
	private int page_live = 1;

	/**
	 * Binds the live page; besides click and refresh it adds a long-press menu for watching or
	 * removing a collected room.
	 */
	private void mapView4(View view4) {
		pull_refresh_scrollview_live = (PullToRefreshScrollView) view4
				.findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout_live = (MyListView) view4
				.findViewById(R.id.listview_data_layout);
		null_data_layout_live = (LinearLayout) view4
				.findViewById(R.id.null_data_layout);
		listview_data_layout_live
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A status of 0 opens a replay, which uses historyId, groupName and url;
						// any other status opens the live stream, which uses id and the stream
						// addresses.
						if (mLiveBeanList.get(position).status == 0) {
							JudgeGoToLiveUtil.GoToReplay(MyCollectActivity.this,
									mLiveBeanList.get(position).historyId,
									mLiveBeanList.get(position).zhiBoId,
									mLiveBeanList.get(position).groupId,
									mLiveBeanList.get(position).ownerId,
									mLiveBeanList.get(position).groupName,
									mLiveBeanList.get(position).url);
						} else {
							JudgeGoToLiveUtil.GoToLive(MyCollectActivity.this,
									mLiveBeanList.get(position).id,
									mLiveBeanList.get(position).zhiBoId,
									mLiveBeanList.get(position).groupId,
									mLiveBeanList.get(position).ownerId,
									mLiveBeanList.get(position).rtmpPublishUrl,
									mLiveBeanList.get(position).rtmpLiveUrls);
						}
					}
				});
		// Shows a two-item menu whose keys "1" and "2" are matched in the click callback below.
		listview_data_layout_live
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						ArrayList<MenuCenterDialog.DlgItem> arrayList2 = new ArrayList<MenuCenterDialog.DlgItem>();
						arrayList2.add(new MenuCenterDialog.DlgItem("1", "进入观看"));
						arrayList2.add(new MenuCenterDialog.DlgItem("2", "取消收藏"));
						MenuCenterDialog menuCenterDialog = new MenuCenterDialog(
								MyCollectActivity.this,
								new MenuCenterDialog.ItemClickInterface() {

									@Override
									public void onClick(String item) {
										// Key "1" repeats the item-click behaviour, choosing
										// replay or live by status.
										if (item.equals("1")) {
											if (mLiveBeanList.get(position).status == 0) {
												JudgeGoToLiveUtil.GoToReplay(
														MyCollectActivity.this,
														mLiveBeanList.get(
																position).historyId,
														mLiveBeanList.get(
																position).zhiBoId,
														mLiveBeanList.get(
																position).groupId,
														mLiveBeanList.get(
																position).ownerId,
														mLiveBeanList.get(
																position).groupName,
														mLiveBeanList.get(
																position).url);
											} else {
												JudgeGoToLiveUtil.GoToLive(
														MyCollectActivity.this,
														mLiveBeanList.get(
																position).id,
														mLiveBeanList.get(
																position).zhiBoId,
														mLiveBeanList.get(
																position).groupId,
														mLiveBeanList.get(
																position).ownerId,
														mLiveBeanList.get(
																position).rtmpPublishUrl,
														mLiveBeanList.get(
																position).rtmpLiveUrls);
											}
										} else if (item.equals("2")) {
											// Key "2" asks for confirmation first; only okClick
											// sends the cancel request.
											new TipDialog(
													MyCollectActivity.this,
													new TipDialog.TipInterface() {
														@Override
														public void okClick() {
															// The list is not changed here; the item is removed
															// later, when the broadcast sent by
															// cancelCollectLive reaches this screen's receiver.
															cancelCollectLive(
																	position,
																	mLiveBeanList
																			.get(position).id);
														}

														@Override
														public void cancelClick() {
														}
													}).setTip("是否取消收藏这个直播视频？")
													.show();
										}
									}
								}, arrayList2, "请选择");
						menuCenterDialog.show();
						// Returning true consumes the long press, so the plain item click does not
						// also fire.
						return true;
					}

				});
		// Same header and footer paging rule as the share pages, driven by page_live.
		pull_refresh_scrollview_live
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (refreshView.isHeaderShown()) {
							if (NetUtil.isConnect()) {
								page_live = 1;
								loadLiveData();
							} else {
								pull_refresh_scrollview_live.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						} else {
							if (NetUtil.isConnect()) {
								loadLiveData();
							} else {
								pull_refresh_scrollview_live.onRefreshComplete();
								showToast(R.string.toast_connect_fail);
							}
						}
					}
				});

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview_live.setRefreshing();
			}
		}, 300);
	}

	/**
	 * Loads one page of the "all" share list. The spinner is stopped first, the reply is parsed
	 * into a temporary list, and a non-empty result is appended (or replaces the list on page 1)
	 * before page_share_01 goes up by one.
	 */
	private void loadShareData01() {
		new MyHttpRequest(MyUrl.IP + "shareController.do?collectShareDatagrid") {
			@Override
			public void onSuccess(String resultStr) {
				// Called before parsing, so the spinner stops on every outcome, including an empty
				// or unparsable reply.
				pull_refresh_scrollview_share_01.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				// Items are applied only while the activity is not finishing and the result
				// carries a non-null obj; otherwise the else branch below runs.
				if (!isFinishing() && jsonObjNotNull(result)) {
					MoodShare[] datas = MyFunc.jsonParce(result.obj,
							MoodShare[].class);
					ArrayList<MoodShare> mMoodShareList_01Temp = new ArrayList<MoodShare>();
					if (datas != null && datas.length > 0) {
						mMoodShareList_01Temp.addAll(Arrays.asList(datas));
					}
					if (mMoodShareList_01Temp != null
							&& mMoodShareList_01Temp.size() > 0) {
						listview_data_layout_share_01.setVisibility(View.VISIBLE);
						null_data_layout_share_01.setVisibility(View.GONE);
						// On page 1 the old items are cleared, so a header pull replaces the list
						// instead of appending duplicates.
						if (page_share_01 == 1) {
							mMoodShareList_01.clear();
						}
						// Example: the first successful load asks for pageNo 1, and this step
						// moves the counter to 2, so the next footer pull asks for pageNo 2.
						page_share_01++;
						mMoodShareList_01.addAll(mMoodShareList_01Temp);
						// The adapter is created on the first non-empty reply and bound to the
						// same list object; later replies only notify it.
						if (mMoodShareAdapter_01 == null) {
							mMoodShareAdapter_01 = new MoodShareAdapter(
									MyCollectActivity.this,
									mMoodShareList_01, true, true);
							listview_data_layout_share_01
									.setAdapter(mMoodShareAdapter_01);
						} else {
							mMoodShareAdapter_01.notifyDataSetChanged();
						}
					} else {
						// An empty page after at least one loaded page means the end was reached,
						// so a toast is shown and the items stay visible; on page 1 the
						// empty-state layout replaces the list.
						if (page_share_01 >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout_share_01.setVisibility(View.GONE);
							null_data_layout_share_01.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (page_share_01 >= 2) {
						showToast("没有更多数据了");
					} else {
						listview_data_layout_share_01.setVisibility(View.GONE);
						null_data_layout_share_01.setVisibility(View.VISIBLE);
					}
				}
			};

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview_share_01.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			};

			@Override
			public void buildParams() {
				// Sends no type parameter, unlike the fresh and article loaders; otherwise the
				// request matches theirs.
				addParam("pageNo", "" + page_share_01);
				addParam("pageSize", "10");
			};
		};
	}

	/**
	 * Same flow as loadShareData01, filling the fresh list and its counter.
	 */
	private void loadShareData02() {
		new MyHttpRequest(MyUrl.IP + "shareController.do?collectShareDatagrid") {
			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview_share_02.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {
					MoodShare[] datas = MyFunc.jsonParce(result.obj,
							MoodShare[].class);
					ArrayList<MoodShare> mMoodShareList_02Temp = new ArrayList<MoodShare>();
					if (datas != null && datas.length > 0) {
						mMoodShareList_02Temp.addAll(Arrays.asList(datas));
					}
					if (mMoodShareList_02Temp != null
							&& mMoodShareList_02Temp.size() > 0) {
						listview_data_layout_share_02.setVisibility(View.VISIBLE);
						null_data_layout_share_02.setVisibility(View.GONE);
						if (page_share_02 == 1) {
							mMoodShareList_02.clear();
						}
						page_share_02++;
						mMoodShareList_02.addAll(mMoodShareList_02Temp);
						if (mMoodShareAdapter_02 == null) {
							mMoodShareAdapter_02 = new MoodShareAdapter(
									MyCollectActivity.this,
									mMoodShareList_02, true, true);
							listview_data_layout_share_02
									.setAdapter(mMoodShareAdapter_02);
						} else {
							mMoodShareAdapter_02.notifyDataSetChanged();
						}
					} else {
						if (page_share_02 >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout_share_02.setVisibility(View.GONE);
							null_data_layout_share_02.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (page_share_02 >= 2) {
						showToast("没有更多数据了");
					} else {
						listview_data_layout_share_02.setVisibility(View.GONE);
						null_data_layout_share_02.setVisibility(View.VISIBLE);
					}
				}
			};

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview_share_02.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			};

			@Override
			public void buildParams() {
				// The type value is the only thing that separates this request from the other two
				// share loaders.
				addParam("type", "fresh");
				addParam("pageNo", "" + page_share_02);
				addParam("pageSize", "10");
			};
		};
	}

	/**
	 * Same flow as loadShareData01, filling the article list and its counter.
	 */
	private void loadShareData03() {
		new MyHttpRequest(MyUrl.IP + "shareController.do?collectShareDatagrid") {
			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview_share_03.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {
					MoodShare[] datas = MyFunc.jsonParce(result.obj,
							MoodShare[].class);
					ArrayList<MoodShare> mMoodShareList_03Temp = new ArrayList<MoodShare>();
					if (datas != null && datas.length > 0) {
						mMoodShareList_03Temp.addAll(Arrays.asList(datas));
					}
					if (mMoodShareList_03Temp != null
							&& mMoodShareList_03Temp.size() > 0) {
						listview_data_layout_share_03.setVisibility(View.VISIBLE);
						null_data_layout_share_03.setVisibility(View.GONE);
						if (page_share_03 == 1) {
							mMoodShareList_03.clear();
						}
						page_share_03++;
						mMoodShareList_03.addAll(mMoodShareList_03Temp);
						if (mMoodShareAdapter_03 == null) {
							mMoodShareAdapter_03 = new MoodShareAdapter(
									MyCollectActivity.this,
									mMoodShareList_03, true, true);
							listview_data_layout_share_03
									.setAdapter(mMoodShareAdapter_03);
						} else {
							mMoodShareAdapter_03.notifyDataSetChanged();
						}
					} else {
						if (page_share_03 >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout_share_03.setVisibility(View.GONE);
							null_data_layout_share_03.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (page_share_03 >= 2) {
						showToast("没有更多数据了");
					} else {
						listview_data_layout_share_03.setVisibility(View.GONE);
						null_data_layout_share_03.setVisibility(View.VISIBLE);
					}
				}
			};

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview_share_03.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			};

			@Override
			public void buildParams() {
				// Selects article items from the shared endpoint.
				addParam("type", "article");
				addParam("pageNo", "" + page_share_03);
				addParam("pageSize", "10");
			};
		};
	}

	/**
	 * Loads one page of collected live rooms and merges it into mLiveBeanList by the same page
	 * rules as the share loaders.
	 */
	private void loadLiveData() {
		new MyHttpRequest(MyUrl.IP
				+ "chatRoomCollectController.do?myCollectChatRoomList") {
			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview_live.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr,
						JsonResult.class);
				// Unlike the share loaders, this check looks only at the result; the finishing
				// test is made together with the emptiness test below.
				if (jsonObjNotNull(result)) {
					LiveBean[] datas = MyFunc.jsonParce(result.obj,
							LiveBean[].class);
					ArrayList<LiveBean> mLiveBeanListTemp = new ArrayList<LiveBean>();
					if (datas != null && datas.length > 0) {
						mLiveBeanListTemp.addAll(Arrays.asList(datas));
					}
					// When the activity is finishing, a non-empty reply takes the else branch, the
					// same as an empty one.
					if (!isFinishing() && mLiveBeanListTemp != null
							&& mLiveBeanListTemp.size() > 0) {
						listview_data_layout_live.setVisibility(View.VISIBLE);
						null_data_layout_live.setVisibility(View.GONE);
						if (page_live == 1) {
							mLiveBeanList.clear();
						}
						// The counter goes up only after a non-empty page, so a failed or empty
						// footer pull asks for the same page again.
						page_live++;
						mLiveBeanList.addAll(mLiveBeanListTemp);
						if (mLiveAdapter == null) {
							mLiveAdapter = new LiveAdapter(
									MyCollectActivity.this, mLiveBeanList);
							listview_data_layout_live.setAdapter(mLiveAdapter);
						} else {
							mLiveAdapter.notifyDataSetChanged();
						}
					} else {
						if (page_live >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout_live.setVisibility(View.GONE);
							null_data_layout_live.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (page_live >= 2) {
						showToast("没有更多数据了");
					} else {
						listview_data_layout_live.setVisibility(View.GONE);
						null_data_layout_live.setVisibility(View.VISIBLE);
					}
				}
			};

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview_live.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			};

			@Override
			public void buildParams() {
				addParam("pageNo", "" + page_live);
				addParam("pageSize", "10");
			};
		};
	}

	/**
	 * Asks the server to drop a collected live room, then broadcasts a delete so every listening
	 * screen, this one included, removes the item with that id.
	 */
	private void cancelCollectLive(final int position, final String id) {
		// Shown while the request runs and hidden in both onSuccess and onFailure.
		final CommitProgress cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "chatRoomCollectController.do?cancel") {
			public void onSuccess(String str) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(str, JsonResult.class);
				// The server's message is shown whatever the outcome; the broadcast is sent only
				// when the result reports success.
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Main_Update_Live);
					// The id and the delete option are what the receiver's Main_Update_Live branch
					// passes on to updateItemLiveData.
					intent.putExtra("id", id);
					intent.putExtra("option", "delete");
					sendBroadcast(intent);
				}
			};

			@Override
			public void onFailure(String msg) {
				cp.hide();
				Toast.makeText(MyCollectActivity.this,
						R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void buildParams() {
				// Only the room id is sent; the position argument is not used by the request.
				addParam("chatRoomId", id);
			}
		};
	}

	/**
	 * Recolours the tab labels and slides the indicator when the selected page changes.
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
			// The slide goes from the old tab's x to the new tab's x. Example: with eachWidth 270,
			// moving from tab 0 to tab 2 translates from 0 to 540 pixels, on top of the left
			// margin set in initWidth.
			Animation animation = new TranslateAnimation(currIndex * eachWidth,
					eachWidth * position, 0, 0);
			// The selected tab gets the theme colour and the other three are set to black.
			switch (position) {
			case 0:
				tv_all.setTextColor(getResources().getColor(R.color.theme));
				tv_fresh.setTextColor(getResources().getColor(R.color.black));
				tv_article.setTextColor(getResources().getColor(R.color.black));
				tv_live.setTextColor(getResources().getColor(R.color.black));
				break;
			case 1:
				tv_all.setTextColor(getResources().getColor(R.color.black));
				tv_fresh.setTextColor(getResources().getColor(R.color.theme));
				tv_article.setTextColor(getResources().getColor(R.color.black));
				tv_live.setTextColor(getResources().getColor(R.color.black));
				break;
			case 2:
				tv_all.setTextColor(getResources().getColor(R.color.black));
				tv_fresh.setTextColor(getResources().getColor(R.color.black));
				tv_article.setTextColor(getResources().getColor(R.color.theme));
				tv_live.setTextColor(getResources().getColor(R.color.black));
				break;
			case 3:
				tv_all.setTextColor(getResources().getColor(R.color.black));
				tv_fresh.setTextColor(getResources().getColor(R.color.black));
				tv_article.setTextColor(getResources().getColor(R.color.black));
				tv_live.setTextColor(getResources().getColor(R.color.theme));
			}
			// Updated only after the animation is built, because the animation needs the old index
			// as its start point.
			currIndex = position;
			// Keeps the line at its end position; without it the indicator would snap back to the
			// first tab after 100 ms.
			animation.setFillAfter(true);
			animation.setDuration(100);
			iv_bottom_line.startAnimation(animation);
		}

	}

	/**
	 * Tab-label click handler that switches the pager to a fixed page index; the swipe listener
	 * then handles colours and the indicator.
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
	 * Created and registered in initView, unregistered in onDestroy.
	 */
	private Receiver mReceiver;

	/**
	 * Reacts to share and live update broadcasts: a missing id reloads a list from page 1, and a
	 * present id hands the single item to UpdateItemDataUtil.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					BroadcastConstant.Main_Update_MoodShare)) {
				String id = intent.getStringExtra("id");
				String option = intent.getStringExtra("option");
				String other = intent.getStringExtra("other");
				// A non-empty "other" extra equal to "delete" overrides whatever option was sent,
				// so the item is treated as deleted.
				if (!TextUtils.isEmpty(other) && other.equals("delete")) {
					option = "delete";
				}
				// With no id only the share list on the selected tab is reloaded; when the live
				// tab (index 3) is selected none of the three share lists is reloaded.
				if (TextUtils.isEmpty(id)) {
					if (currIndex == 0) {
						page_share_01 = 1;
						loadShareData01();
					}
					if (currIndex == 1) {
						page_share_02 = 1;
						loadShareData02();
					}
					if (currIndex == 2) {
						page_share_03 = 1;
						loadShareData03();
					}
				} else {
					// With an id the same update is applied to all three share lists, since one
					// item can appear in more than one tab.
					UpdateItemDataUtil.updateItemShareData(id, option,
							mMoodShareList_01, mMoodShareAdapter_01,
							listview_data_layout_share_01,
							null_data_layout_share_01);
					UpdateItemDataUtil.updateItemShareData(id, option,
							mMoodShareList_02, mMoodShareAdapter_02,
							listview_data_layout_share_02,
							null_data_layout_share_02);
					UpdateItemDataUtil.updateItemShareData(id, option,
							mMoodShareList_03, mMoodShareAdapter_03,
							listview_data_layout_share_03,
							null_data_layout_share_03);
				}
			}
			if (intent.getAction().equals(BroadcastConstant.Main_Update_Live)) {
				String id = intent.getStringExtra("id");
				String option = intent.getStringExtra("option");
				String other = intent.getStringExtra("other");
				if (!TextUtils.isEmpty(other) && other.equals("delete")) {
					option = "delete";
				}
				// With no id the live list is reloaded from page 1; otherwise the single item is
				// updated or removed, which is how a successful cancelCollectLive reaches this
				// list.
				if (TextUtils.isEmpty(id)) {
					page_live = 1;
					loadLiveData();
				} else {
					UpdateItemDataUtil.updateItemLiveData(id, option,
							mLiveBeanList, mLiveAdapter,
							listview_data_layout_live, null_data_layout_live);
				}
			}
		}

	}
}
