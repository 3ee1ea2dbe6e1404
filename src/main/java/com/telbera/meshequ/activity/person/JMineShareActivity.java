/*
 * Shows one user's content on three swipeable pages: a service list, a mood-share list and a grid
 * of live replays. Each page sits in a pull-to-refresh scroll view that pages through the server
 * ten items at a time. initView reads the user id from the launch intent, registers a broadcast
 * receiver, sizes the tab underline and builds the pager; each mapView method wires its page's
 * clicks and refresh handler and starts a first refresh 300 ms later. Each load method sends its
 * page counter and, when rows arrive, replaces or appends its list and advances the counter, while
 * a pull-down resets the counter to 1 first. Deletes and outside broadcasts feed back into the
 * same load methods, and the receiver registered in initView is released in onDestroy.
 */
package com.telbera.meshequ.activity.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.live.JudgeOpenOnlineVideoUtil;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.JShareMainListAdater;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.adapter.MyViewAdapter;
import com.telbera.meshequ.adapter.ReplayListHistoryAdapter;
import com.telbera.meshequ.bean.JShareBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.bean.ReplayListHistoryBean;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;

public class JMineShareActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Progress dialog for the two delete requests; a new one is made per delete and hidden in both
	 * the success and the failure callback.
	 */
	private CommitProgress cp;
	private ImageButton iv_back;// 返回键
	private ImageView iv_bottom_line;
	private TextView tv_service, tv_share, tv_replay;
	private ViewPager view_pager;
	private ArrayList<View> viewList;// 把需要滑动的页卡添加到这个list中
	// 动画图片偏移量
	private int currIndex = 0;
	/**
	 * Underline width taken from its layout params, so it is whatever fixed width the layout gives
	 * the image.
	 */
	private int bottomLineWidth;
	private int offset = 0;// 移动条图片的偏移量
	/**
	 * One fifth of the screen width in pixels, set in initWidth; the underline moves by whole
	 * multiples of it.
	 */
	private int eachWidth;// 每个控件的宽度

	/**
	 * Whose content is listed; sent as userId in all three list requests and compared with the
	 * logged-in user's id to pick the wording of the empty-list hints.
	 */
	private String userId;
	private PullToRefreshScrollView pull_refresh_scrollview_share, pull_refresh_scrollview_campaign,
	pull_refresh_scrollview_replay;
	private MyListView listview_data_layout_share, listview_data_layout_campaign;
	private MyGridView gridview_data_layout_replay;
	private LinearLayout null_data_layout_share, null_data_layout_campaign, null_data_layout_replay;

	// 活动数据
	private JShareMainListAdater mCampaignAdapter;
	private ArrayList<JShareBean> mCampaignList = new ArrayList<JShareBean>();
	/**
	 * Next page number to request for the service list; while it is 1, the next non-empty reply
	 * replaces the list instead of appending.
	 */
	private int page_campaign = 1;

	// 心情分享数据
	private MoodShareAdapter mMoodShareAdapter;
	private ArrayList<MoodShare> mMoodShareList = new ArrayList<MoodShare>();
	/**
	 * Next share page to request; same rules as page_campaign.
	 */
	private int page_share = 1;

	//直播回放数据
	private ReplayListHistoryAdapter mReplayListHistoryAdapter;
	private ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanList = new ArrayList<ReplayListHistoryBean>();
	/**
	 * Next replay page to request; same rules as page_campaign.
	 */
	private int page_replay = 1;

	/**
	 * Registered in initView and unregistered in onDestroy; it reloads or patches lists when other
	 * screens broadcast changes.
	 */
	private Receiver mReceiver;

	/**
	 * Starts this screen for a user; the "userId" extra key must match the one initView reads
	 * back.
	 */
	public static void launche(Context ctx, String userId) {
		Intent intent = new Intent();
		intent.setClass(ctx, JMineShareActivity.class);
		intent.putExtra("userId", userId);
		ctx.startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A rotation changes the screen width, so the slot width and the underline's left margin
		// are recomputed before jumping back to page 0.
		initWidth();
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		view_pager.setCurrentItem(0);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_jmine_share);
		userId = getIntent().getStringExtra("userId");
		// The receiver listens for three update actions, one per list; its handlers use views and
		// adapters that are set up later in this same call.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telbera.meshequ.update.main.moodshare");
		intentFilter.addAction("com.telbera.meshequ.update.main.campaign");
		intentFilter.addAction("com.telbera.meshequ.update.replay.live");
		mReceiver = new Receiver();
		registerReceiver(mReceiver, intentFilter);
		iv_back = (ImageButton) findViewById(R.id.iv_back);
		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_replay= (TextView) findViewById(R.id.tv_replay);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		iv_back.setOnClickListener(this);
		// initWidth runs before initViewPager so eachWidth is set before any page change animates
		// the underline.
		initWidth();
		initViewPager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver in initView, so broadcasts stop reaching this activity once
		// it is destroyed.
		unregisterReceiver(mReceiver);
	}

	/**
	 * 初始化动画
	 */
	private void initWidth() {
		iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);
		// Read from layout params rather than the measured width, because nothing has been
		// measured yet when this runs from initView.
		bottomLineWidth = iv_bottom_line.getLayoutParams().width;// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: on a 1080 px wide screen eachWidth = 216; with a 60 px underline, offset = (216
		// - 60) / 2 = 78, which centres the line in the first slot.
		eachWidth = (int) (screenW / 5.0);// 获取每个控件的宽度
		offset = (eachWidth - bottomLineWidth) / 2;

		// The cast requires the underline's parent to be a LinearLayout; any other parent type
		// would throw ClassCastException here.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_bottom_line.getLayoutParams();
		params.leftMargin = offset;
		params.rightMargin = 0;
		iv_bottom_line.setLayoutParams(params);
	}

	private void initViewPager() {
		// The tab indices 0, 1 and 2 must match the order the pages are added to viewList below.
		tv_service.setOnClickListener(new MyOnClickListener(0));
		tv_share.setOnClickListener(new MyOnClickListener(1));
		tv_replay.setOnClickListener(new MyOnClickListener(2));
		viewList = new ArrayList<View>();
		View serviceView;
		View shareView;
		View replayView;
		serviceView = View.inflate(this, R.layout.my_service_layout, null);
		shareView = View.inflate(this, R.layout.my_share_layout, null);
		replayView = View.inflate(this, R.layout.my_replay_layout, null);
		mapView1(serviceView);
		mapView2(shareView);
		mapView3(replayView);
		viewList.add(serviceView);
		viewList.add(shareView);
		viewList.add(replayView);
		view_pager.setAdapter(new MyViewAdapter(viewList));
		view_pager.setCurrentItem(currIndex);
		// With a limit of 2, all three pages stay attached, so each list keeps its data and scroll
		// position when the user switches tabs.
		view_pager.setOffscreenPageLimit(viewList.size() - 1);
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Sets up the share page, index 1: empty-list text, item clicks, refresh labels and the paging
	 * refresh handler for loadShareData.
	 */
	private void mapView2(View shareView) {
		pull_refresh_scrollview_share = (PullToRefreshScrollView) shareView
				.findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout_share = (MyListView) shareView.findViewById(R.id.listview_data_layout);
		//列表为空提示
		null_data_layout_share = (LinearLayout) shareView.findViewById(R.id.null_data_layout);
		TextView tv_null_data = (TextView) shareView.findViewById(R.id.tv_null_data);
		// The own-profile wording is used only when userId is non-empty and equals the stored
		// logged-in id; an empty or different id gets the wording about another person.
		if(!TextUtils.isEmpty(userId)&&userId.equals(PrefereUtil.getString(PrefereUtil.USERID))){
			tv_null_data.setText("你还没有发表过分享哦");
		}else{
			tv_null_data.setText("Ta还没有发表过分享哦");
		}
		listview_data_layout_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The click position is used directly as an index into mMoodShareList, the same
				// list object the adapter was built on.
				MoodShare shareStatus = mMoodShareList.get(i);
				ShareDetailActivity.launche(JMineShareActivity.this, shareStatus, false,false,false);
			}
		});
		// 设置下来刷新，上拉加载的提示
		pull_refresh_scrollview_share.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
		pull_refresh_scrollview_share.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		pull_refresh_scrollview_share.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		pull_refresh_scrollview_share.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

		pull_refresh_scrollview_share.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
		pull_refresh_scrollview_share.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		pull_refresh_scrollview_share.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pull_refresh_scrollview_share.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		// Lets the user keep scrolling the list while a load is in progress.
		pull_refresh_scrollview_share.setScrollingWhileRefreshingEnabled(true);
		// A programmatic refresh shows the header and fires onRefresh, so this delayed call is
		// what requests this page's first data.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pull_refresh_scrollview_share.setRefreshing();
			}
		}, 300);
		pull_refresh_scrollview_share.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A visible header means pull-down, so the counter goes back to 1 and the reply
				// replaces the list; a footer pull keeps the counter and appends the next page.
				if (refreshView.isHeaderShown()) {
					if (NetUtil.isConnect()) {
						page_share = 1;
						loadShareData();
					} else {
						// Without a request, the callback that normally ends the refresh never
						// runs, so it is ended here to stop the spinner.
						pull_refresh_scrollview_share.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}

				} else {
					if (NetUtil.isConnect()) {
						loadShareData();
					} else {
						pull_refresh_scrollview_share.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}

				}
			}
		});

	}

	/**
	 * Sets up the service page, index 0, with the same refresh wiring as the share page plus a
	 * long-press menu to view or delete an entry.
	 */
	private void mapView1(View campaignView) {
		pull_refresh_scrollview_campaign = (PullToRefreshScrollView) campaignView
				.findViewById(R.id.pull_refresh_scrollview);
		listview_data_layout_campaign = (MyListView) campaignView.findViewById(R.id.listview_data_layout);
		//列表为空提示
		null_data_layout_campaign = (LinearLayout) campaignView.findViewById(R.id.null_data_layout);
		TextView tv_null_data = (TextView) campaignView.findViewById(R.id.tv_null_data);
		if(!TextUtils.isEmpty(userId)&&userId.equals(PrefereUtil.getString(PrefereUtil.USERID))){
			tv_null_data.setText("你还没有发布过任何内容哦");
		}else{
			tv_null_data.setText("Ta还没有发布过任何内容哦");
		}
		listview_data_layout_campaign
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				JShareBean shareData = mCampaignList.get(i);
				if (shareData != null) {
					Intent intentAct = new Intent(JMineShareActivity.this, JShareMainDetailActivity.class);
					// The id is prefixed with an empty string, so the extra is always stored as a
					// String whatever type id has.
					intentAct.putExtra("shareId", "" + shareData.id);
					intentAct.putExtra("shareType", shareData.getShareType());
					startActivity(intentAct);
				}
			}
		});
		// Returning true consumes the long press, so the normal item click does not also open the
		// detail screen.
		listview_data_layout_campaign.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
				ArrayList<MenuCenterDialog.DlgItem> list = new ArrayList<>();
				list.add(new MenuCenterDialog.DlgItem("1", "查看详情"));
				list.add(new MenuCenterDialog.DlgItem("2", "删除"));
				new MenuCenterDialog(JMineShareActivity.this, new MenuCenterDialog.ItemClickInterface() {
					@Override
					public void onClick(String code) {
						if(code.equals("1")){//查看详情
							JShareBean shareData = mCampaignList.get(i);
							if (shareData != null) {
								Intent intentAct = new Intent(JMineShareActivity.this, JShareMainDetailActivity.class);
								intentAct.putExtra("shareId", "" + shareData.id);
								intentAct.putExtra("shareType", shareData.getShareType());
								startActivity(intentAct);
							}
						}else if(code.equals("2")){//删除
							new TipDialog(JMineShareActivity.this, new TipDialog.TipInterface() {
								@Override
								public void okClick() {
									// Position i is captured when the menu opens and looked up
									// again only after the user confirms.
									deleteCampaign(mCampaignList.get(i).id);
								}

								@Override
								public void cancelClick() {

								}
							}).setTip("是否确认删除？").show();
						}
					}
				},list,"请选择").show();
				return true;
			}
		});
		// 设置下来刷新，上拉加载的提示
		pull_refresh_scrollview_campaign.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
		pull_refresh_scrollview_campaign.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		pull_refresh_scrollview_campaign.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		pull_refresh_scrollview_campaign.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

		pull_refresh_scrollview_campaign.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
		pull_refresh_scrollview_campaign.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		pull_refresh_scrollview_campaign.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pull_refresh_scrollview_campaign.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		pull_refresh_scrollview_campaign.setScrollingWhileRefreshingEnabled(true);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pull_refresh_scrollview_campaign.setRefreshing();
			}
		}, 300);
		pull_refresh_scrollview_campaign.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (refreshView.isHeaderShown()) {
					if (NetUtil.isConnect()) {
						page_campaign = 1;
						loadCampaignData();
					} else {
						pull_refresh_scrollview_campaign.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}

				} else {
					if (NetUtil.isConnect()) {
						loadCampaignData();
					} else {
						pull_refresh_scrollview_campaign.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}

				}
			}
		});

	}
	/**
	 * Sets up the replay grid, index 2, with the same refresh wiring; the long-press menu offers
	 * play and share, and delete only for the owner.
	 */
	private void mapView3(View replayView) {
		pull_refresh_scrollview_replay = (PullToRefreshScrollView) replayView
				.findViewById(R.id.pull_refresh_scrollview);
		gridview_data_layout_replay = (MyGridView) replayView.findViewById(R.id.gridview_data_layout);
		//列表为空提示
		null_data_layout_replay = (LinearLayout) replayView.findViewById(R.id.null_data_layout);
		TextView tv_null_data = (TextView) replayView.findViewById(R.id.tv_null_data);
		if(!TextUtils.isEmpty(userId)&&userId.equals(PrefereUtil.getString(PrefereUtil.USERID))){
			tv_null_data.setText("你还没有直播回放哦");
		}else{
			tv_null_data.setText("Ta还没有直播回放哦");
		}
		gridview_data_layout_replay
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Opens the replay with five fields of the tapped row: id, chat room id, owner id,
				// group name and url.
				JudgeOpenOnlineVideoUtil.openReplay(JMineShareActivity.this,
						mReplayListHistoryBeanList.get(i).id,mReplayListHistoryBeanList.get(i).chatRoomId,mReplayListHistoryBeanList.get(i).userId,
						mReplayListHistoryBeanList.get(i).groupName,mReplayListHistoryBeanList.get(i).url);
			}
		});
		gridview_data_layout_replay.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
				ArrayList<MenuCenterDialog.DlgItem> list = new ArrayList<>();
				list.add(new MenuCenterDialog.DlgItem("1", "播放"));
				list.add(new MenuCenterDialog.DlgItem("2", "分享"));
				// The delete entry is added only when the logged-in user's id equals the replay's
				// owner id.
				if(PrefereUtil.getString(PrefereUtil.USERID).equals(mReplayListHistoryBeanList.get(i).userId)){
					list.add(new MenuCenterDialog.DlgItem("3", "删除"));
				}
				new MenuCenterDialog(JMineShareActivity.this, new MenuCenterDialog.ItemClickInterface() {
					@Override
					public void onClick(String code) {
						if(code.equals("1")){//播放
							JudgeOpenOnlineVideoUtil.openReplay(JMineShareActivity.this,
									mReplayListHistoryBeanList.get(i).id,mReplayListHistoryBeanList.get(i).chatRoomId,
									mReplayListHistoryBeanList.get(i).userId,
									mReplayListHistoryBeanList.get(i).groupName,mReplayListHistoryBeanList.get(i).url);
						}else if(code.equals("2")){//分享
							// The share link is the server base address plus the replay's id; the
							// title is the replay's group name.
							ShareBean share = new ShareBean(mReplayListHistoryBeanList.get(i).groupName, "这段视频很精彩，不要错过！戳进--",
									MyUrl.IP+"wapShareController.do?zhibo&id="+ mReplayListHistoryBeanList.get(i).id, R.drawable.ic_logo_share);
							ShareUtil.share(JMineShareActivity.this, share);
						}else if(code.equals("3")){//删除
							new TipDialog(JMineShareActivity.this, new TipDialog.TipInterface() {
								@Override
								public void okClick() {
									// Only the id is sent to the server; the grid is refreshed
									// later through the broadcast that deleteReplay sends.
									deleteReplay(i,mReplayListHistoryBeanList.get(i).id);
								}

								@Override
								public void cancelClick() {

								}
							}).setTip("是否删除这个直播视频？").show();
						}
					}
				},list,"请选择").show();
				return true;
			}
		});
		// 设置下来刷新，上拉加载的提示
		pull_refresh_scrollview_replay.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
		pull_refresh_scrollview_replay.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		pull_refresh_scrollview_replay.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
		pull_refresh_scrollview_replay.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");

		pull_refresh_scrollview_replay.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
		pull_refresh_scrollview_replay.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		pull_refresh_scrollview_replay.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		pull_refresh_scrollview_replay.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		pull_refresh_scrollview_replay.setScrollingWhileRefreshingEnabled(true);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pull_refresh_scrollview_replay.setRefreshing();
			}
		}, 300);
		pull_refresh_scrollview_replay.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (refreshView.isHeaderShown()) {
					if (NetUtil.isConnect()) {
						page_replay = 1;
						loadReplayData();
					} else {
						pull_refresh_scrollview_replay.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}

				} else {
					if (NetUtil.isConnect()) {
						loadReplayData();
					} else {
						pull_refresh_scrollview_replay.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}

				}
			}
		});

	}
	//加载分享数据
	private void loadShareData() {
		// The request object is not kept; buildParams supplies its parameters and the callbacks
		// below handle the reply.
		new MyHttpRequest(MyUrl.IP + "shareController.do?getMyShares") {
			@Override
			public void onSuccess(String resultStr) {
				// The refresh is ended before any checks, so the spinner stops on every reply,
				// including when the activity is finishing.
				pull_refresh_scrollview_share.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// If the activity is finishing, this falls into the else branch and does not touch
				// the list data.
				if (!isFinishing() && jsonObjNotNull(result)) {
					MoodShare[] datas = MyFunc.jsonParce(result.obj, MoodShare[].class);
					ArrayList<MoodShare> mMoodShareListTemp = new ArrayList<MoodShare>();
					mMoodShareListTemp.addAll(Arrays.asList(datas));
					if (mMoodShareListTemp != null && mMoodShareListTemp.size() > 0) {
						listview_data_layout_share.setVisibility(View.VISIBLE);
						null_data_layout_share.setVisibility(View.GONE);
						// Example: a pull-down sets the counter to 1, the reply clears the list,
						// adds up to 10 rows and the counter becomes 2; a pull-up then sends
						// pageNo=2, appends, and the counter becomes 3.
						if (page_share == 1) {
							mMoodShareList.clear();
						}
						// The counter advances only when rows arrive, so an empty or failed page
						// is asked for again on the next pull-up.
						page_share++;
						mMoodShareList.addAll(mMoodShareListTemp);
						// The adapter is created on the first non-empty reply; later replies only
						// notify it, because it holds the same list object that was just changed.
						if (mMoodShareAdapter == null) {
							mMoodShareAdapter = new MoodShareAdapter(JMineShareActivity.this, mMoodShareList, false, true);
							listview_data_layout_share.setAdapter(mMoodShareAdapter);
						} else {
							mMoodShareAdapter.notifyDataSetChanged();
						}
					} else {
						// A counter of 2 or more means rows are already shown, so an empty reply
						// is treated as the end of the data and the list is kept; on page 1 the
						// empty hint replaces the list.
						if (page_share >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout_share.setVisibility(View.GONE);
							null_data_layout_share.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// 列表是空数据的情况下点加载更多就提示
					if (page_share >= 2) {
						showToast("没有更多数据了");
					} else {
						listview_data_layout_share.setVisibility(View.GONE);
						null_data_layout_share.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				// The counter is unchanged on failure, so a retry requests the same page.
				pull_refresh_scrollview_share.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userId", userId);
				addParam("pageNo", "" + page_share);
				// Each request asks for 10 rows; nothing here checks whether fewer than 10 came
				// back.
				addParam("pageSize", "10");
			}
		};

	}

	//加载生活服务数据
	private void loadCampaignData() {
		new MyHttpRequest(MyUrl.IP + "serviceController.do?myChildServiceList") {
			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview_campaign.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {
					JShareBean[] datas = MyFunc.jsonParce(result.obj, JShareBean[].class);
					ArrayList<JShareBean> mCampaignListTemp = new ArrayList<JShareBean>();
					mCampaignListTemp.addAll(Arrays.asList(datas));
					if (mCampaignListTemp != null && mCampaignListTemp.size() > 0) {
						listview_data_layout_campaign.setVisibility(View.VISIBLE);
						null_data_layout_campaign.setVisibility(View.GONE);
						if (page_campaign == 1) {
							mCampaignList.clear();
						}
						page_campaign++;
						mCampaignList.addAll(mCampaignListTemp);
						if (mCampaignAdapter == null) {
							// Created once on the first non-empty reply and then only notified,
							// because it shares mCampaignList.
							mCampaignAdapter = new JShareMainListAdater(JMineShareActivity.this, mCampaignList,true);
							listview_data_layout_campaign.setAdapter(mCampaignAdapter);
						} else {
							mCampaignAdapter.notifyDataSetChanged();
						}
					} else {
						if (page_campaign >= 2) {
							showToast("没有更多数据了");
						} else {
							listview_data_layout_campaign.setVisibility(View.GONE);
							null_data_layout_campaign.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// 列表是空数据的情况下点加载更多就提示
					if (page_campaign >= 2) {
						showToast("没有更多数据了");
					} else {
						listview_data_layout_campaign.setVisibility(View.GONE);
						null_data_layout_campaign.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview_campaign.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userId", userId);
				addParam("pageNo", "" + page_campaign);
				addParam("pageSize", "10");
			}
		};

	}
	//加载直播回放数据
	private void loadReplayData(){
		new MyHttpRequest(MyUrl.IP + "qiniuController.do?getAllStreamHistory") {
			@Override
			public void onSuccess(String resultStr) {
				pull_refresh_scrollview_replay.onRefreshComplete();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {
					ReplayListHistoryBean[] datas = MyFunc.jsonParce(result.obj, ReplayListHistoryBean[].class);
					ArrayList<ReplayListHistoryBean> mReplayListHistoryBeanListTemp = new ArrayList<ReplayListHistoryBean>();
					mReplayListHistoryBeanListTemp.addAll(Arrays.asList(datas));
					if (mReplayListHistoryBeanListTemp != null && mReplayListHistoryBeanListTemp.size() > 0) {
						gridview_data_layout_replay.setVisibility(View.VISIBLE);
						null_data_layout_replay.setVisibility(View.GONE);
						if (page_replay == 1) {
							mReplayListHistoryBeanList.clear();
						}
						page_replay++;
						mReplayListHistoryBeanList.addAll(mReplayListHistoryBeanListTemp);
						if (mReplayListHistoryAdapter == null) {
							// The adapter is built on the shared list, so later pages only need
							// notifyDataSetChanged.
							mReplayListHistoryAdapter = new ReplayListHistoryAdapter(JMineShareActivity.this, mReplayListHistoryBeanList);
							gridview_data_layout_replay.setAdapter(mReplayListHistoryAdapter);
						} else {
							mReplayListHistoryAdapter.notifyDataSetChanged();
						}
					} else {
						if (page_replay >= 2) {
							showToast("没有更多数据了");
						} else {
							gridview_data_layout_replay.setVisibility(View.GONE);
							null_data_layout_replay.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// 列表是空数据的情况下点加载更多就提示
					if (page_replay >= 2) {
						showToast("没有更多数据了");
					} else {
						gridview_data_layout_replay.setVisibility(View.GONE);
						null_data_layout_replay.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview_replay.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userId", userId);
				addParam("pageNo", "" + page_replay);
				addParam("pageSize", "10");
			}
		};
	}
	//删除活动
	private void deleteCampaign(final String campaignId) {
		cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "serviceResourceController?delete") {

			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// The server's message is shown whatever the outcome; only a successful result
				// triggers the reload.
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					if (NetUtil.isConnect()) {
						// Resetting to page 1 makes the reload replace the whole list, so the
						// deleted row disappears and the later pages are read again from the
						// start.
						page_campaign = 1;
						loadCampaignData();
					} else {
						pull_refresh_scrollview_campaign.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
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
				// The "ids" parameter carries just the single id passed in.
				addParam("ids", campaignId);
			}
		};
	}
	//删除直播回放
	private void deleteReplay(final int position,final String id) {
		cp=new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "qiniuController.do?deleteStreamHistory") {

			@Override
			public void onSuccess(String resultStr) {
				// The progress dialog is hidden in both callbacks, so it never stays up after a
				// reply or a failure.
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					// The delete result goes out as a broadcast and this activity's own Receiver
					// handles it. The id is always empty, so page 1 is reloaded and the server's
					// page offsets stay in step with page_replay.
					Intent intent = new Intent();
					intent.setAction("com.telbera.meshequ.update.replay.live");
					intent.putExtra("id","");
					intent.putExtra("option", "delete");
					sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("ids",id);
			}
		};
	}

	/**
	 * Tab click handler that jumps the pager to a fixed page; the change then goes through
	 * MyOnPageChangeListener just like a swipe.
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
	 * Only onPageSelected does work: it slides the underline from the previous slot to the new
	 * one.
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
			// Example: with eachWidth 216, moving from page 0 to page 2 animates x from 0 to 432,
			// relative to the line's laid-out position at margin offset.
			Animation animation = new TranslateAnimation(currIndex * eachWidth, eachWidth * position, 0, 0);
			switch (position) {
			case 0:
				tv_share.setTextColor(Color.parseColor("#ffffff"));
				tv_service.setTextColor(Color.parseColor("#ffffff"));
				tv_replay.setTextColor(Color.parseColor("#ffffff"));
				break;
			case 1:
				tv_share.setTextColor(Color.parseColor("#ffffff"));
				tv_service.setTextColor(Color.parseColor("#ffffff"));
				tv_replay.setTextColor(Color.parseColor("#ffffff"));
				break;
			case 2:
				tv_share.setTextColor(Color.parseColor("#ffffff"));
				tv_service.setTextColor(Color.parseColor("#ffffff"));
				tv_replay.setTextColor(Color.parseColor("#ffffff"));
				break;
			}
			// Updated only after the animation is built, because the old value is the animation's
			// start point.
			currIndex = position;
			// fillAfter keeps the line drawn at its end point; its layout position never changes,
			// which is why the next animation starts from currIndex * eachWidth.
			animation.setFillAfter(true);
			animation.setDuration(100);
			iv_bottom_line.startAnimation(animation);
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; tab clicks use MyOnClickListener.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * Each action is tested separately; the share and service actions always reload their list
	 * from page 1.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//分享缓冲更新广播
			if (intent.getAction().equals("com.telbera.meshequ.update.main.moodshare")) {
				page_share = 1;
				loadShareData();
			}
			if (intent.getAction().equals("com.telbera.meshequ.update.main.campaign")) {
				page_campaign = 1;
				loadCampaignData();
			}
			if (intent.getAction().equals("com.telbera.meshequ.update.replay.live")) {
				String id = intent.getStringExtra("id");
				String option = intent.getStringExtra("option");
				// A missing or empty id reloads the whole grid from page 1; otherwise
				// UpdateItemDataUtil updates just the row with that id according to option.
				if (TextUtils.isEmpty(id)) {
					page_replay = 1;
					loadReplayData();
				} else {
					UpdateItemDataUtil.updateItemReplayData(id, option, mReplayListHistoryBeanList, mReplayListHistoryAdapter, gridview_data_layout_replay, null_data_layout_replay);
				}
			}
		}
	}
}
