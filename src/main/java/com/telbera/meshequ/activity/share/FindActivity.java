/*
 * Shows a three-page ViewPager for mood shares, nearby users and nearby groups, with three header
 * tabs and an underline that slides under the selected tab. The first page swaps between three
 * mood-share fragments picked by a RadioGroup, and its pull-to-refresh sends refresh or load-more
 * to whichever fragment is current. The second and third pages are filled from one HTTP request
 * that returns both users and groups; the user list can be filtered by sex from a popup whose
 * buttons come back through onClick. A receiver registered in initView and unregistered in
 * onDestroy pushes reloads or single-item updates into the fragments and the group list. initWidth
 * must run before any page change, because the underline animation steps by the eachWidth it
 * computes.
 */
package com.telbera.meshequ.activity.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.contacts.NearFriendsActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.other.SearchAllActivity;
import com.telbera.meshequ.adapter.MyViewAdapter;
import com.telbera.meshequ.adapter.NearGroupAdapter;
import com.telbera.meshequ.adapter.NearUserAdapter;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.NearData;
import com.telbera.meshequ.bean.NearUser;
import com.telbera.meshequ.popupwindow.SelectShowSexPopupWindow;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;

/**
 * 发现
 */
public class FindActivity extends SwipeBackActivity implements OnClickListener {
	private EditText et_input;
	private ImageButton iv_back;
	// 附近页面
	private ImageView iv_map, iv_select_sex;
	private PullToRefreshScrollView pull_refresh_scrollview_share, pull_refresh_scrollview_user, pull_refresh_scrollview_group;
	private TextView tv_share, tv_near_user, tv_near_group;
	private ViewPager view_pager;
	/**
	 * Page index the underline currently sits under; onPageSelected reads it as the animation
	 * start, then overwrites it with the new page.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bottomLineWidth;// 底部线条宽度
	/**
	 * Left margin that centres the underline inside the first tab slot; later positions are
	 * reached by translating in whole eachWidth steps.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Set by the radio listener to 0 for newest, 1 for hot and 2 for nearby.
	 */
	private int currentSelect=0;//当前是哪个
	/**
	 * Width of one tab slot, a third of the screen width, truncated to an int.
	 */
	private int eachWidth;
	private ImageView iv_bottom_line;
	/**
	 * The three inflated pages in the order share, user, group; the header tab listeners use the
	 * same 0, 1, 2 indices.
	 */
	private ArrayList<View> viewList;
	
	//心情转发
	private FragmentManager mFragmentManager;
	private RadioGroup radioGroup;
	private RadioButton rb_hot, rb_new, rb_near;
	/**
	 * Fragment now shown in R.id.content; the refresh listener matches it by identity and
	 * switchFragment hides it before showing the next one.
	 */
	private Fragment currentFragment;
	private FragmentHotMoodShare mFragmentHotMoodShare;
	private FragmentNewMoodShare mFragmentNewMoodShare;
	private FragmentNearMoodShare mFragmentNearMoodShare;
	
	/**
	 * List bound to NearUserAdapter, so filtering rewrites this list in place and calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<NearUser> mNearUserList=new ArrayList<NearUser>();
	/**
	 * Full unfiltered user list from the last successful response; every sex filter starts from
	 * this copy.
	 */
	private ArrayList<NearUser> mNearUserListOld=new ArrayList<NearUser>();
	/**
	 * Scratch list the man and woman filters collect matches into before copying them over
	 * mNearUserList.
	 */
	private ArrayList<NearUser> mNearUserListTemp=new ArrayList<NearUser>();
	
	/**
	 * List bound to NearGroupAdapter; the receiver hands it to UpdateItemDataUtil when a group is
	 * added.
	 */
	private ArrayList<GroupBean> mGroupBeanList=new ArrayList<GroupBean>();
	
	/**
	 * Recreated on every tap of the sex button; the btn_* cases in onClick dismiss it.
	 */
	private SelectShowSexPopupWindow mSelectShowSexPopupWindow;
	private MyListView listview_data_layout_user;
	private LinearLayout null_data_layout_user;
	private NearUserAdapter mNearUserAdapter;

	// 附近群
	private MyListView listview_data_layout_group;
	private LinearLayout null_data_layout_group;
	private NearGroupAdapter mNearGroupAdapter;
	
	/**
	 * Starts this screen with no extras.
	 */
	public static void launche(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, FindActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen width can change with the configuration, so the slot width and underline margin
		// are recomputed, and the pager is sent back to page 0.
		initWidth();
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
		view_pager.setCurrentItem(0);
	}
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_find);
		initSwipeBackView();
		iv_back = (ImageButton) findViewById(R.id.iv_back);
		et_input = (EditText) findViewById(R.id.et_input);

		// Tapping the field opens the search screen instead of searching here.
		et_input.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(SearchAllActivity.class);
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Main_Update_MoodShare);
		intentFilter.addAction(BroadcastConstant.Main_Update_Near_Group);
		
		mReceiver = new Receiver();
		// Registered here and released in onDestroy; the receiver touches fragments and list views
		// that are only set up further down this method.
		registerReceiver(mReceiver, intentFilter);

		// 附近页面
		iv_map = (ImageView) findViewById(R.id.iv_map);
		tv_share = (TextView)findViewById(R.id.tv_share);
		tv_near_user = (TextView)findViewById(R.id.tv_near_user);
		tv_near_group = (TextView)findViewById(R.id.tv_near_group);
		iv_select_sex=(ImageView)findViewById(R.id.iv_select_sex);
		iv_bottom_line = (ImageView)findViewById(R.id.iv_bottom_line);
		view_pager = (ViewPager)findViewById(R.id.view_pager);
		
		iv_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current page index so the map opens on the matching kind of data.
				NearFriendsActivity.launche(FindActivity.this, view_pager.getCurrentItem());
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_select_sex.setOnClickListener(this);
		// initWidth must come first so that eachWidth and the underline margin exist before the
		// pager can fire onPageSelected.
		initWidth();
		initViewPager();
	}
	
	private void initWidth(){
		iv_bottom_line = (ImageView)findViewById(R.id.iv_bottom_line);
		bottomLineWidth = iv_bottom_line.getLayoutParams().width;// 获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: widthPixels 1080 gives eachWidth 360; with a 60 px underline the offset is (360
		// - 60) / 2 = 150. A width of 1000 gives 333, with the remainder dropped.
		eachWidth = (int) (screenW / 3.0);
		offset = (eachWidth - bottomLineWidth) / 2;
		
		// imageView设置平移，使下划线平移到初始位置（平移一个offset）
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_bottom_line.getLayoutParams();
		params.leftMargin = offset;// 偏移量
		params.rightMargin = 0;
		iv_bottom_line.setLayoutParams(params);
	}
	
	private void initViewPager(){
		tv_share.setOnClickListener(new MyOnClickListener(0));
		tv_near_user.setOnClickListener(new MyOnClickListener(1));
		tv_near_group.setOnClickListener(new MyOnClickListener(2));

		viewList = new ArrayList<View>();
		View view1 = View.inflate(this,R.layout.find_share_view_layout, null);
		View view2 = View.inflate(this,R.layout.find_user_view_layout, null);
		View view3 = View.inflate(this,R.layout.find_group_view_layout, null);
		
		//心情转发
		mapView1(view1);
		//附近人
		mapView2(view2);
		//附近群
		mapView3(view3);
		//加载附近用户和附近群的数据
		loadUserGroupData();
		
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		view_pager.setAdapter(new MyViewAdapter(viewList));
		view_pager.setCurrentItem(currIndex);
		// With three pages the limit is 2, so every page stays inside the retained range and no
		// page view is rebuilt on a swipe.
		view_pager.setOffscreenPageLimit(viewList.size()-1);
		view_pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	private void mapView1(View view1){
		mFragmentManager = getSupportFragmentManager();
		radioGroup = (RadioGroup)view1.findViewById(R.id.radioGroup);
		rb_hot = (RadioButton)view1.findViewById(R.id.rb_hot);
		rb_new = (RadioButton)view1.findViewById(R.id.rb_new);
		rb_near = (RadioButton)view1.findViewById(R.id.rb_near);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_new maps to setFrag01 and the newest fragment, which is also the one
				// addFirstFragment installs.
				if (checkedId == R.id.rb_new) {// 最新
					currentSelect=0;
					setFrag01();
				} else if (checkedId == R.id.rb_hot) {// 热度
					currentSelect=1;
					setFrag02();
				} else if (checkedId == R.id.rb_near) {// 附近
					currentSelect=2;
					setFrag03();
				}
			}
		});
		
		pull_refresh_scrollview_share=(PullToRefreshScrollView)view1.findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview_share.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A visible header means a pull-down refresh; otherwise the user pulled from the
				// bottom to load more.
				if (refreshView.isHeaderShown()) {
					if (NetUtil.isConnect()) {
						// 刷新
						if (currentFragment == mFragmentHotMoodShare) {
							mFragmentHotMoodShare.loadData(pull_refresh_scrollview_share);
						} else if (currentFragment == mFragmentNewMoodShare) {
							mFragmentNewMoodShare.loadData(pull_refresh_scrollview_share);
						} else if (currentFragment == mFragmentNearMoodShare) {
							mFragmentNearMoodShare.loadData(pull_refresh_scrollview_share);
						}
					} else {
						// Offline, the refresh state is ended at once so the indicator does not
						// keep spinning.
						pull_refresh_scrollview_share.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				} else {
					if (NetUtil.isConnect()) {
						// 加载
						if (currentFragment == mFragmentHotMoodShare) {
							mFragmentHotMoodShare.loadMoreData(pull_refresh_scrollview_share);
						} else if (currentFragment == mFragmentNewMoodShare) {
							mFragmentNewMoodShare.loadMoreData(pull_refresh_scrollview_share);
						} else if (currentFragment == mFragmentNearMoodShare) {
							mFragmentNearMoodShare.loadMoreData(pull_refresh_scrollview_share);
						}
					} else {
						pull_refresh_scrollview_share.onRefreshComplete();
						showToast(R.string.toast_connect_fail);
					}
				}
			}
		});
		
		// The first fragment is added after 300 ms. At 1000 ms setRefreshing starts a refresh that
		// goes through the listener above to the current fragment's loadData, which supplies that
		// fragment's first data, so currentFragment must be set before then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				addFirstFragment();
			}
		}, 300);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pull_refresh_scrollview_share.setRefreshing();
			}
		}, 1000);
		
	}
	
	/**
	 * Reuses a newest-fragment instance if setFrag01 already made one. No load is made here; the
	 * delayed setRefreshing triggers it.
	 */
	private void addFirstFragment() {
		if (mFragmentNewMoodShare == null) {
			mFragmentNewMoodShare = new FragmentNewMoodShare(this);
		}
		currentFragment = mFragmentNewMoodShare;
		mFragmentManager.beginTransaction().add(R.id.content, mFragmentNewMoodShare).commitAllowingStateLoss();
		// Runs the add immediately, so isAdded is already true when switchFragment later checks
		// it.
		mFragmentManager.executePendingTransactions(); 
	}
	
	private void setFrag01() {
		if (mFragmentNewMoodShare == null) {
			mFragmentNewMoodShare = new FragmentNewMoodShare(this);
			// Data is loaded only when the fragment is first created; later switches show it with
			// whatever it already holds.
			mFragmentNewMoodShare.loadData(pull_refresh_scrollview_share);
		}
		switchFragment(currentFragment, mFragmentNewMoodShare);
	}
	
	private void setFrag02() {
		if (mFragmentHotMoodShare == null) {
			mFragmentHotMoodShare = new FragmentHotMoodShare(this);
			mFragmentHotMoodShare.loadData(pull_refresh_scrollview_share);
		}
		switchFragment(currentFragment, mFragmentHotMoodShare);
	}
	
	private void setFrag03() {
		if (mFragmentNearMoodShare == null) {
			// Coordinates come from preferences and default to 0 when none are stored.
			mFragmentNearMoodShare = new FragmentNearMoodShare(this, PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0d), PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0d));
			mFragmentNearMoodShare.loadData(pull_refresh_scrollview_share);
		}
		switchFragment(currentFragment, mFragmentNearMoodShare);
	}
	
	/**
	 * A fragment not yet added is added and the previous one hidden; one already added is just
	 * shown, so it keeps its loaded data and scroll state. commitAllowingStateLoss lets the swap
	 * commit even after the activity state has been saved.
	 */
	private void switchFragment(Fragment from, Fragment to) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (!to.isAdded()) {
			transaction.hide(from).add(R.id.content, to).commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions(); 
		} else {
			transaction.hide(from).show(to).commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions(); 
		}
		currentFragment = to;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_select_sex:
			if (mSelectShowSexPopupWindow != null) {
				mSelectShowSexPopupWindow.dismiss();
			}
			mSelectShowSexPopupWindow = new SelectShowSexPopupWindow(FindActivity.this, FindActivity.this);
			mSelectShowSexPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_all:
			mSelectShowSexPopupWindow.dismiss();
			// Restores the full list; if there is no saved full list, the displayed list is left
			// as it is.
			if (mNearUserListOld.size() > 0) {
				mNearUserList.clear();
				mNearUserList.addAll(mNearUserListOld);
			}
			if (mNearUserAdapter != null) {
				mNearUserAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_man:
			mSelectShowSexPopupWindow.dismiss();
			mNearUserListTemp.clear();
			// Example: with sexes "0", "1" and empty in that order, only the first entry is kept.
			for (int i = 0; i < mNearUserListOld.size(); i++) {
				// Only entries whose sex is "0" are kept. If none match, the displayed list is
				// left empty.
				if (!TextUtils.isEmpty(mNearUserListOld.get(i).sex) && mNearUserListOld.get(i).sex.equals("0")) {
					mNearUserListTemp.add(mNearUserListOld.get(i));
				}
			}
			mNearUserList.clear();
			if (mNearUserListTemp.size() > 0) {
				mNearUserList.clear();
				mNearUserList.addAll(mNearUserListTemp);
			}
			if (mNearUserAdapter != null) {
				mNearUserAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_woman:
			mSelectShowSexPopupWindow.dismiss();
			mNearUserListTemp.clear();
			for (int i = 0; i < mNearUserListOld.size(); i++) {
				// Keeps only entries whose sex is "1"; as with the man filter, no match leaves the
				// displayed list empty.
				if (!TextUtils.isEmpty(mNearUserListOld.get(i).sex) && mNearUserListOld.get(i).sex.equals("1")) {
					mNearUserListTemp.add(mNearUserListOld.get(i));
				}
			}
			mNearUserList.clear();
			if (mNearUserListTemp.size() > 0) {
				mNearUserList.clear();
				mNearUserList.addAll(mNearUserListTemp);
			}
			if (mNearUserAdapter != null) {
				mNearUserAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	private void mapView2(View view2){
		listview_data_layout_user = (MyListView)view2.findViewById(R.id.listview_data_layout);
		null_data_layout_user = (LinearLayout)view2.findViewById(R.id.null_data_layout);
		listview_data_layout_user.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mNearUserList, which is the possibly filtered list the
				// adapter shows, so the tap opens the row the user sees.
				GoToFriendUtil.goToDetail(FindActivity.this, mNearUserList.get(position).userId, mNearUserList.get(position).userType);
			}
		});
		pull_refresh_scrollview_user = (PullToRefreshScrollView)view2.findViewById(R.id.pull_refresh_scrollview);
		// Paging is turned off; the whole nearby user list arrives in one request.
		pull_refresh_scrollview_user.setMode(Mode.DISABLED);
	}
	
	/**
	 * The adapter is created once over mNearUserList itself, so later in-place changes only need
	 * notifyDataSetChanged. An empty list shows the placeholder layout.
	 */
	private void initData2(){
		if (mNearUserList != null && mNearUserList.size() > 0) {
			listview_data_layout_user.setVisibility(View.VISIBLE);
			null_data_layout_user.setVisibility(View.GONE);
			if (mNearUserAdapter == null) {
				mNearUserAdapter = new NearUserAdapter(this, mNearUserList);
				listview_data_layout_user.setAdapter(mNearUserAdapter);
			} else {
				mNearUserAdapter.notifyDataSetChanged();
			}
		} else {
			listview_data_layout_user.setVisibility(View.GONE);
			null_data_layout_user.setVisibility(View.VISIBLE);
		}
	}
	
	private void mapView3(View view3){
		listview_data_layout_group = (MyListView)view3.findViewById(R.id.listview_data_layout);
		null_data_layout_group = (LinearLayout)view3.findViewById(R.id.null_data_layout);
		
		pull_refresh_scrollview_group = (PullToRefreshScrollView)view3.findViewById(R.id.pull_refresh_scrollview);
		// Group paging is turned off too; groups arrive in the same request as users.
		pull_refresh_scrollview_group.setMode(Mode.DISABLED);
	}
	
	/**
	 * Same pattern as initData2 for groups: the adapter wraps mGroupBeanList once, and an empty
	 * list shows the placeholder.
	 */
	private void initData3(){
		if (mGroupBeanList != null && mGroupBeanList.size() > 0) {
			listview_data_layout_group.setVisibility(View.VISIBLE);
			null_data_layout_group.setVisibility(View.GONE);
			if (mNearGroupAdapter == null) {
				mNearGroupAdapter = new NearGroupAdapter(this, mGroupBeanList);
				listview_data_layout_group.setAdapter(mNearGroupAdapter);
			} else {
				mNearGroupAdapter.notifyDataSetChanged();
			}
		} else {
			listview_data_layout_group.setVisibility(View.GONE);
			null_data_layout_group.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The request is an anonymous MyHttpRequest subclass: buildParams supplies the stored
	 * coordinates, and each callback ends by refreshing both pages so the placeholders show when
	 * there is no data.
	 */
	private void loadUserGroupData(){
		new MyHttpRequest(MyUrl.IP + "userPositionController.do?getNearbyUserAndGroup") {
			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// The response payload sits in result.obj and is parsed a second time into
				// NearData.
				NearData dataObj=MyFunc.jsonParce(result.obj, NearData.class);
				// Lists are cleared only when the payload parses, so a payload that parses to null
				// leaves the previous lists in place.
				if (dataObj != null) {
					mNearUserList.clear();
					mNearUserListOld.clear();
					mGroupBeanList.clear();
					if (dataObj.online_user != null && dataObj.online_user.size() > 0) {
						mNearUserList.addAll(dataObj.online_user);
						// Both user lists get the same entries so that the full copy survives
						// later filtering of the displayed list.
						mNearUserListOld.addAll(dataObj.online_user);
					}
					if (dataObj.near_group != null && dataObj.near_group.size() > 0) {
						mGroupBeanList.addAll(dataObj.near_group);
					}
				}
				initData2();
				initData3();
			}
			@Override
			public void onFailure(String msg) {
				// On failure the lists keep their earlier contents; initData2 and initData3 still
				// run so each page shows its list or its placeholder.
				showToast(R.string.toast_connect_fail);
				initData2();
				initData3();
			}
			@Override
			public void buildParams() {
				// The doubles are sent as decimal strings, "0.0" when no position is stored.
				addParam("longitude", "" + PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0d));
				addParam("latitude", "" + PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0d));
			}
		};
	}
	
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int position) {
			// Example with eachWidth 360: moving from page 0 to page 2 translates 0 to 720 px;
			// this adds to the offset margin set in initWidth.
			Animation animation = new TranslateAnimation(currIndex * eachWidth, eachWidth * position, 0, 0);
			switch (position) {
			case 0:
				tv_share.setTextColor(getResources().getColor(R.color.theme));
				tv_near_user.setTextColor(getResources().getColor(R.color.black));
				tv_near_group.setTextColor(getResources().getColor(R.color.black));
				
				iv_map.setVisibility(View.VISIBLE);
				iv_select_sex.setVisibility(View.GONE);
				break;
			case 1:
				tv_share.setTextColor(getResources().getColor(R.color.black));
				tv_near_user.setTextColor(getResources().getColor(R.color.theme));
				tv_near_group.setTextColor(getResources().getColor(R.color.black));
				
				iv_map.setVisibility(View.VISIBLE);
				// The sex filter button is shown only on the nearby-user page; the map button
				// shows on every page.
				iv_select_sex.setVisibility(View.VISIBLE);
				break;
			case 2:
				tv_share.setTextColor(getResources().getColor(R.color.black));
				tv_near_user.setTextColor(getResources().getColor(R.color.black));
				tv_near_group.setTextColor(getResources().getColor(R.color.theme));
				
				iv_map.setVisibility(View.VISIBLE);
				iv_select_sex.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			currIndex = position;
			// Without fill-after the underline would jump back to its layout position once the 100
			// ms animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(100);
			iv_bottom_line.startAnimation(animation);
		}
	}
	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements OnClickListener {
		/**
		 * Page index fixed when the listener is built; setCurrentItem then lets
		 * MyOnPageChangeListener update the colours and underline.
		 */
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			view_pager.setCurrentItem(index);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(mReceiver);
	}
	
	private Receiver mReceiver;
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An empty id makes every fragment created so far reload fully; otherwise each one
			// applies the single-item change described by option. Fragments not yet created are
			// skipped, since they load fresh data when first shown.
			if (intent.getAction().equals(BroadcastConstant.Main_Update_MoodShare)) {
				String id = intent.getStringExtra("id");
				String option = intent.getStringExtra("option");
				if (mFragmentHotMoodShare != null) {
					if (TextUtils.isEmpty(id)) {
						mFragmentHotMoodShare.loadData(pull_refresh_scrollview_share);
					} else {
						mFragmentHotMoodShare.updateItemData(id, option);
					}
				}
				if (mFragmentNewMoodShare != null) {
					if (TextUtils.isEmpty(id)) {
						mFragmentNewMoodShare.loadData(pull_refresh_scrollview_share);
					} else {
						mFragmentNewMoodShare.updateItemData(id, option);
					}
				}
				if (mFragmentNearMoodShare != null) {
					if (TextUtils.isEmpty(id)) {
						mFragmentNearMoodShare.loadData(pull_refresh_scrollview_share);
					} else {
						mFragmentNearMoodShare.updateItemData(id, option);
					}
				}
			} else if (intent.getAction().equals(BroadcastConstant.Main_Update_Near_Group)) {
				String id = intent.getStringExtra("id");
				String option = intent.getStringExtra("option");
				// Only the "add_group" option is acted on; the helper updates the group list,
				// adapter and placeholder visibility together.
				if (!TextUtils.isEmpty(option) && option.equals("add_group")) {
					UpdateItemDataUtil.updateItemNearGroupData(id, option, mGroupBeanList, mNearGroupAdapter, listview_data_layout_group,
							null_data_layout_group);
				}
			}
		}
	}
	
}
