/*
 * Shows a user's profile card: a header with avatar, name, signature and focus/fans counts, three
 * tabs backed by lazily created fragments inside a pull-to-refresh scroll view, and a
 * follow/message bar shown when viewing someone else. initView reads the intent extras, binds
 * views and listeners, then after delays adds the first fragment and puts the scroll view into its
 * refreshing state. The pull-down handler and onResume fire three requests (profile, relation,
 * counts) whose callbacks fill the header and the shared fields mUserDetailBean and mRelationBean.
 * onClick then reads those fields, so follow, message and delete act on whatever the last response
 * stored.
 */
package com.telbera.meshequ.activity.namecard;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.FriendSqlBean;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.fans.FansListActivity;
import com.telbera.meshequ.activity.fans.FocusListActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.bean.FansFocusCountBean;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.RelationBean;
import com.telbera.meshequ.bean.UserDetailBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.popupwindow.OptionUserPopupWindow;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

/**
 * 用户资料卡
 */
public class NameCardActivity extends SwipeBackActivity implements View.OnClickListener {

	private LinearLayout top_info_layout;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_signature;
	private LinearLayout focus_layout;
	private LinearLayout fans_layout;
	private TextView tv_focus_count;
	private TextView tv_fans_count;

	private RadioGroup radioGroup;
	private RadioButton rb_01;
	private RadioButton rb_02;
	private RadioButton rb_03;
	private ImageView iv_bottom_line;
	/**
	 * Fixed underline width read from the layout; initWidth uses it to centre the underline inside
	 * one tab's slot.
	 */
	private int bottomLineWidth;
	// 图片偏移量
	private int offset = 0;
	// 横向移动宽度
	private int eachWidth;

	/**
	 * Fragments are created on first use and then kept; currentFragment is the one visible, and
	 * switchFragment hides it before showing the next.
	 */
	private FragmentManager mFragmentManager;
	private FragmentCard01 mFragmentCard01;
	private FragmentCard02 mFragmentCard02;
	private FragmentCard03 mFragmentCard03;
	private Fragment currentFragment;

	private PullToRefreshScrollView pull_refresh_scrollview;

	private LinearLayout option_layout;
	private TextView tv_focus;
	private TextView tv_send;
	private OptionUserPopupWindow mOptionUserPopupWindow;

	/**
	 * Replaced from the intent in initView; compared against the stored login id to tell one's own
	 * card from another user's.
	 */
	private String userId = "";
	private int userType = 0;
	private UserDetailBean mUserDetailBean;
	private RelationBean mRelationBean;

	/**
	 * Selected tab index, 0 to 2, which also multiplies eachWidth to place the underline.
	 */
	private int currentSelect = 0;

	/**
	 * Kept in a field so deleteFriend's callbacks can hide the progress dialog it opened.
	 */
	private CommitProgress cp;

	/**
	 * 
	 * @param mActivity
	 * @param userId
	 *            用户ID
	 * @param userType
	 *            用户类型
	 * @param defaultSelect
	 *            默认选中的标签序号
	 */
	public static void launche(Context mActivity, String userId, int userType, int defaultSelect) {
		// Extras are read back in initView under the same three keys; defaultSelect 1 or 2 opens
		// the second or third tab, any other value leaves the first.
		Intent mIntent = new Intent();
		mIntent.setClass(mActivity, NameCardActivity.class);
		mIntent.putExtra("userId", userId);
		mIntent.putExtra("userType", userType);
		mIntent.putExtra("defaultSelect", defaultSelect);
		mActivity.startActivity(mIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// option_layout stays null when initView found no userId, so this guard skips every
		// request in that case.
		if (option_layout != null) {
			if (Tools.isUnLogin()) {
				option_layout.setVisibility(View.GONE);
			} else {
				// On one's own card the follow/message bar is hidden and no relation is fetched;
				// profile and counts load for both cases.
				if (!userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
					option_layout.setVisibility(View.VISIBLE);
					getRelationByUserId();
				} else {
					option_layout.setVisibility(View.GONE);
				}
				loadFriendData();
				getFansCount();
			}
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_name_card);
		initSwipeBackView();

		userId = getIntent().getStringExtra("userId");
		userType = getIntent().getIntExtra("userType", 0);
		currentSelect = getIntent().getIntExtra("defaultSelect", 0);
		// With no userId nothing is bound or listened to, and only a toast is shown.
		if (TextUtils.isEmpty(userId)) {
			showToast(R.string.toast_connect_fail);
		} else {
			if (!userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
				titleText("TA的名片");
			} else {
				titleText("我的名片");
			}

			top_info_layout = (LinearLayout) findViewById(R.id.top_info_layout);
			iv_head = (ImageView) findViewById(R.id.iv_head);
			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_signature = (TextView) findViewById(R.id.tv_signature);
			focus_layout = (LinearLayout) findViewById(R.id.focus_layout);
			fans_layout = (LinearLayout) findViewById(R.id.fans_layout);
			tv_focus_count = (TextView) findViewById(R.id.tv_focus_count);
			tv_fans_count = (TextView) findViewById(R.id.tv_fans_count);

			radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
			rb_01 = (RadioButton) findViewById(R.id.rb_01);
			rb_02 = (RadioButton) findViewById(R.id.rb_02);
			rb_03 = (RadioButton) findViewById(R.id.rb_03);
			iv_bottom_line = (ImageView) findViewById(R.id.iv_bottom_line);

			mFragmentManager = getSupportFragmentManager();

			// Must run after iv_bottom_line is bound, since it reads and rewrites that view's
			// layout params.
			initWidth();

			focus_layout.setOnClickListener(this);
			fans_layout.setOnClickListener(this);

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					// The old index is kept before the branches overwrite currentSelect, because
					// the animation runs from the old tab to the new one.
					int currentSelectOld = currentSelect;

					if (checkedId == R.id.rb_01) {
						currentSelect = 0;
						setFrag01();

					} else if (checkedId == R.id.rb_02) {
						currentSelect = 1;
						setFrag02();
					} else if (checkedId == R.id.rb_03) {
						currentSelect = 2;
						setFrag03();
					}

					// 横线滑动动画

					Animation animation = new TranslateAnimation(eachWidth * currentSelectOld, currentSelect * eachWidth, 0, 0);
					// A TranslateAnimation does not move the view's layout, so without fill-after
					// the underline would jump back under the first tab.
					animation.setFillAfter(true);
					animation.setDuration(100);
					iv_bottom_line.startAnimation(animation);
				}
			});

			option_layout = (LinearLayout) findViewById(R.id.option_layout);
			tv_focus = (TextView) findViewById(R.id.tv_focus);
			tv_send = (TextView) findViewById(R.id.tv_send);

			tv_focus.setOnClickListener(this);
			tv_send.setOnClickListener(this);

			pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

			pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// Header shown means a pull-down refresh; otherwise the footer was pulled,
					// which only happens on tabs two and three, where the mode is BOTH.
					if (refreshView.isHeaderShown()) {
						if (NetUtil.isConnect()) {
							loadFriendData();
							getRelationByUserId();
							getFansCount();
							// The first tab has no loadData call here; it is refreshed through
							// loadFriendData passing the new profile to initData.
							if (currentFragment == mFragmentCard02) {
								mFragmentCard02.loadData(pull_refresh_scrollview);
							} else if (currentFragment == mFragmentCard03) {
								mFragmentCard03.loadData(pull_refresh_scrollview);
							}
						} else {
							// No request is issued, so the refresh indicator must be closed by
							// hand or it keeps spinning.
							pull_refresh_scrollview.onRefreshComplete();
							showToast(R.string.toast_connect_fail);
						}
					} else {
						if (NetUtil.isConnect()) {
							if (currentFragment == mFragmentCard02) {
								mFragmentCard02.loadMoreData(pull_refresh_scrollview);
							} else if (currentFragment == mFragmentCard03) {
								mFragmentCard03.loadMoreData(pull_refresh_scrollview);
							}
						} else {
							pull_refresh_scrollview.onRefreshComplete();
							showToast(R.string.toast_connect_fail);
						}
					}

				}
			});

			// The first fragment is added after 300 ms, before the refreshing state set at 1000
			// ms.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					addFirstFragment();
				}
			}, 300);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					pull_refresh_scrollview.setRefreshing();
				}
			}, 1000);

		}

	}

	private void initWidth() {

		bottomLineWidth = iv_bottom_line.getLayoutParams().width;

		DisplayMetrics dm = new DisplayMetrics();// 获取分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Example: screenW 1080 gives eachWidth 360; with an underline 120 px wide, offset is (360
		// - 120) / 2 = 120.
		eachWidth = (int) (screenW / 3.0);// 3个按钮

		offset = (eachWidth - bottomLineWidth) / 2;

		LinearLayout.LayoutParams mLayoutparams = (LinearLayout.LayoutParams) iv_bottom_line.getLayoutParams();
		// Centres the underline under the first tab; every later animation translates from this
		// position.
		mLayoutparams.leftMargin = offset;
		mLayoutparams.rightMargin = 0;
		iv_bottom_line.setLayoutParams(mLayoutparams);

	}

	private void addFirstFragment() {

		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// The underline starts under the first tab, so the requested tab is switched to from 0.
		int defaultSelect = currentSelect;
		// Clearing the index lets the setChecked calls below reach the tab listener with an old
		// index of 0, so the underline slides from the first tab.
		currentSelect = 0;

		FragmentTransaction transaction = mFragmentManager.beginTransaction();

		if (mFragmentCard01 == null) {
			mFragmentCard01 = new FragmentCard01(NameCardActivity.this, userId);
		}
		currentFragment = mFragmentCard01;
		transaction.add(R.id.content, mFragmentCard01).commitAllowingStateLoss();
		// Runs the add at once so the fragment is attached before any tab switch tries to hide it.
		mFragmentManager.executePendingTransactions();

		// setChecked fires onCheckedChanged, which creates and switches to the requested tab and
		// moves the underline.
		if (defaultSelect == 1) {
			rb_02.setChecked(true);
		} else if (defaultSelect == 2) {
			rb_03.setChecked(true);
		}
	}

	private void setFrag01() {
		// The profile tab has nothing to page through, so only pull-down is enabled.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		if (mFragmentCard01 == null) {
			mFragmentCard01 = new FragmentCard01(NameCardActivity.this, userId);
		}
		switchFragment(currentFragment, mFragmentCard01);
	}

	private void setFrag02() {
		// BOTH enables pulling the footer, which onRefresh turns into loadMoreData.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		if (mFragmentCard02 == null) {
			mFragmentCard02 = new FragmentCard02(NameCardActivity.this, userId);
			// Data is requested only when the fragment is first created; returning to the tab
			// later shows what is already loaded until the user pulls.
			mFragmentCard02.loadData(pull_refresh_scrollview);
		}
		switchFragment(currentFragment, mFragmentCard02);
	}

	private void setFrag03() {
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
		if (mFragmentCard03 == null) {
			mFragmentCard03 = new FragmentCard03(NameCardActivity.this, userId);
			mFragmentCard03.loadData(pull_refresh_scrollview);
		}
		switchFragment(currentFragment, mFragmentCard03);
	}

	/**
	 * Hides rather than replaces, so each tab keeps its views and loaded data; from is the current
	 * fragment and must already be set.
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

	private void loadFriendData() {

		new MyHttpRequest(MyUrl.IP + "userController.do?getUser") {

			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(String resultStr) {
				// Completed first, so the indicator closes even when the response fails to parse
				// or reports an error.
				pull_refresh_scrollview.onRefreshComplete();

				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (jsonIsSuccess(result)) {
					if (!isFinishing()) {
						if (jsonObjNotNull(result)) {
							mUserDetailBean = MyFunc.jsonParce(result.obj, UserDetailBean.class);

							if (mUserDetailBean != null) {
								FriendSqlBean mFriendSqlBean = new FriendSqlBean();
								mFriendSqlBean.setUserId(mUserDetailBean.id);
								mFriendSqlBean.setUserName(mUserDetailBean.userName);
								mFriendSqlBean.setAvatarUrl(mUserDetailBean.avatarUrl);
								mFriendSqlBean.setUserType(mUserDetailBean.userType);

								// Caches the user's id, name, avatar and type locally through
								// FriendProvider before the header is filled.
								FriendProvider.saveOrUpdate(mFriendSqlBean);

								MyFunc.displayImage("http://203.0.113.1:8080/" + mUserDetailBean.avatarUrl, iv_head, R.drawable.default_user_bg_img);

								tv_name.setText("" + mUserDetailBean.userName);

								if (!TextUtils.isEmpty(mUserDetailBean.signature)) {
									tv_signature.setText(mUserDetailBean.signature);
								} else {
									tv_signature.setText("");
								}

								// The first tab may not exist yet if this response arrives before
								// the 300 ms delay in initView has added it.
								if (mFragmentCard01 != null) {
									mFragmentCard01.initData(mUserDetailBean);
								}

							}

						}
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				pull_refresh_scrollview.onRefreshComplete();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userId", userId);
			}

		};

	}

	private void deleteFriend() {
		// The progress dialog is hidden in both callbacks; only a success result closes the page.
		cp = new CommitProgress(NameCardActivity.this, "正在连接");

		new MyHttpRequest(MyUrl.IP + "friendController.do?delete") {

			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					if (mOptionUserPopupWindow != null) {
						mOptionUserPopupWindow.dismiss();
					}
					// Tells contact lists which user was removed, then closes any ChatActivity and
					// this card, since the relation shown no longer holds.
					Intent mIntent = new Intent();
					mIntent.setAction(BroadcastConstant.Update_Contacts);
					mIntent.putExtra("id", userId);
					mIntent.putExtra("option", "delete_friend");
					sendBroadcast(mIntent);

					AppUtil.finishActivity(ChatActivity.class);
					NameCardActivity.this.finish();

				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("ids", userId);
			}
		};
	}

	private void getRelationByUserId() {
		new MyHttpRequest(MyUrl.IP + "friendController.do?getRelationByUserId") {

			@Override
			public void onSuccess(String resultStr) {

				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// Unlike loadFriendData, the success flag is not checked here; any result whose
				// obj is present is parsed.
				if (!isFinishing()) {

					if (jsonObjNotNull(result)) {
						mRelationBean = MyFunc.jsonParce(result.obj, RelationBean.class);

						// isFocus 0 shows "关注", 1 shows "已关注", and 1 with isFans 1 shows "相互关注";
						// other values leave the label unchanged.
						if (mRelationBean != null && mRelationBean.isFocus == 0) {
							tv_focus.setText("关注");
						} else if (mRelationBean != null && mRelationBean.isFocus == 1) {
							tv_focus.setText("已关注");

							if (mRelationBean.isFans == 1) {
								tv_focus.setText("相互关注");
							}

						}

						// The more button appears only for friends on another user's card; its
						// popup gets this activity as click listener, so its delete button reaches
						// onClick as btn_delete.
						if (mRelationBean != null && mRelationBean.isFriend == 1 && !userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {

							setRightBtnImg01(R.drawable.icon_top_right_more).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// An earlier popup is dismissed before a new one is made, so
									// repeated taps never stack windows.
									if (mOptionUserPopupWindow != null) {
										mOptionUserPopupWindow.dismiss();
									}

									mOptionUserPopupWindow = new OptionUserPopupWindow(NameCardActivity.this, NameCardActivity.this);
									mOptionUserPopupWindow.showAtLocation(findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								}
							});

						}

					}

				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {

				addParam("userId", "" + userId);
			}
		};
	}

	private void getFansCount() {
		new MyHttpRequest(MyUrl.IP + "friendController.do?getFansCount") {

			@Override
			public void onSuccess(String resultStr) {

				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (!isFinishing()) {
					if (jsonObjNotNull(result)) {
						FansFocusCountBean mFansFocusCountBean = MyFunc.jsonParce(result.obj, FansFocusCountBean.class);
						// fans fills the fans count and attention fills the focus count.
						tv_fans_count.setText("" + mFansFocusCountBean.fans);
						tv_focus_count.setText("" + mFansFocusCountBean.attention);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {

				addParam("userId", "" + userId);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.focus_layout:

			// Both list pages open only when checkLogin(false) passes, with this card's userId.
			if (checkLogin(false)) {
				FocusListActivity.launche(NameCardActivity.this, userId);
			}

			break;
		case R.id.fans_layout:

			if (checkLogin(false)) {
				FansListActivity.launche(NameCardActivity.this, userId);
			}

			break;
		case R.id.tv_send: // 发消息

			if (checkLogin(false)) {
				FriendBean mFriendBean = new FriendBean();
				// If the profile has not loaded, an empty FriendBean is passed to goToChat.
				if (mUserDetailBean != null) {
					mFriendBean.id = userId;
					mFriendBean.userName = mUserDetailBean.userName;
					mFriendBean.avatarUrl = mUserDetailBean.avatarUrl;
					mFriendBean.userType = userType;
				}
				GoToFriendUtil.goToChat(NameCardActivity.this, mFriendBean);
			}
			break;
		case R.id.tv_focus: // 关注

			if (checkLogin(false)) {

				// A null relation means getRelationByUserId has not yet succeeded, so the follow
				// state to toggle is unknown.
				if (mRelationBean == null) {
					showToast(R.string.toast_connect_fail);
				} else {
					focusOption(tv_focus, userId);
				}

			}
			break;
		// This id belongs to the button inside OptionUserPopupWindow, which uses this activity as
		// its listener.
		case R.id.btn_delete: // 删除好友

			if (checkLogin(false)) {

				if (mRelationBean == null) {
					showToast(R.string.toast_connect_fail);
				} else {
					deleteFriend();
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关注操作
	 * 
	 * @param tv_focus_temp
	 * @param attentionid
	 */
	private void focusOption(final TextView tv_focus_temp, final String attentionid) {

		// The same attention request both follows and unfollows; after success the local isFocus
		// is flipped, the label rewritten and a broadcast sent with "focus" or "cancel_focus".
		if (Tools.isUnLogin()) {
			AppUtil.toLogin();
		} else {
			final CommitProgress cp = new CommitProgress(NameCardActivity.this, "正在连接");

			new MyHttpRequest(MyUrl.IP + "friendController.do?attention") {
				@SuppressWarnings("deprecation")
				@Override
				public void onSuccess(String resultStr) {
					cp.hide();
					JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
					jsonShowMsg(result);
					if (jsonIsSuccess(result)) {

						if (mRelationBean != null && mRelationBean.isFocus == 0) {
							mRelationBean.isFocus = 1;
							tv_focus_temp.setText("已关注");

							if (mRelationBean.isFans == 1) {
								tv_focus_temp.setText("相互关注");
							}

							Intent mIntent2 = new Intent();
							mIntent2.setAction(BroadcastConstant.Main_Update_MoodShare);
							mIntent2.putExtra("id", attentionid);
							mIntent2.putExtra("option", "focus");
							sendBroadcast(mIntent2);

						} else if (mRelationBean != null && mRelationBean.isFocus == 1) {
							mRelationBean.isFocus = 0;
							tv_focus_temp.setText("关注");
							Intent mIntent2 = new Intent();
							mIntent2.setAction(BroadcastConstant.Main_Update_MoodShare);
							mIntent2.putExtra("id", attentionid);
							mIntent2.putExtra("option", "cancel_focus");
							sendBroadcast(mIntent2);
						}

						// Counts are fetched again after any successful toggle, because following
						// changes the fans figure.
						getFansCount();

					}
				}

				@Override
				public void onFailure(String msg) {
					cp.hide();
					showToast(R.string.toast_connect_fail);
				}

				@Override
				public void buildParams() {
					addParam("attentionid", attentionid);
				}
			};

		}

	}

}
