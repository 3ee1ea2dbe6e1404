/*
 * Shows the public profile of one user, either a talent (userType 0 or 1) or a shop (userType 2),
 * together with a paged list of that user's published campaigns and friend actions (report, share,
 * chat, delete friend). launche packs userId, userType and isLookCampaign into the Intent;
 * initView reads them, registers a campaign-update receiver, binds the views, starts a profile
 * load and, 300 ms later, a header pull refresh. The header refresh reloads friend status, profile
 * and campaign page 1, while a footer pull requests the next page. Each profile load calls
 * initBanner, which fills the banner, the avatar and userFigurePath for the avatar click.
 * page_campaign, mCampaignList and the loaded bean are shared by the request callbacks, the click
 * handlers and the receiver.
 */
package com.telbera.meshequ.activity.campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.photoview.image.ImagePagerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.FriendSqlBean;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.group.MyGroupListActivity;
import com.telbera.meshequ.activity.person.MyThingsActivity;
import com.telbera.meshequ.adapter.CampaignAdapter;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.ConfigBean;
import com.telbera.meshequ.bean.ConfigFeatureBean;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.FriendDetailBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.bean.ShopBean;
import com.telbera.meshequ.bean.TalentBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UpdateItemDataUtil;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Swipe-back screen that handles the clicks of its own avatar, group, share, send and delete views
 * through onClick.
 */
public class TalentOrShopDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Pulling the header reloads everything from page 1; pulling the footer appends the next
	 * campaign page.
	 */
	private PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Its height is the scroll offset used to jump past the profile straight to the campaign list
	 * when isLookCampaign is set.
	 */
	private LinearLayout info_layout;
	private ImageView iv_icon;
	/**
	 * Banner at the top, sized to MyConstant.bannerHeight in initView and filled by initBanner
	 * once the configuration request succeeds.
	 */
	private ImageView mOneImageView;

	private LinearLayout ta_group_layout;
	private LinearLayout ta_share_layout;

	// 用户ID
	private String userId = "";
	/**
	 * 0 and 1 select the talent layout, 2 the shop layout; any other value makes initView show a
	 * toast and return before binding views.
	 */
	private int userType = 0;
	/**
	 * Registered in initView before the userType check and unregistered in onDestroy, so each
	 * registration is paired with one unregister.
	 */
	private Receiver mReceiver;

	/**
	 * Holds the chat and delete-friend buttons; shown only to a logged-in viewer looking at
	 * someone else's profile.
	 */
	private LinearLayout option_layout;
	private TextView tv_delete, tv_send;
	/**
	 * A new dialog is created on each deleteFriend call and hidden in both the success and failure
	 * callbacks.
	 */
	private CommitProgress cp;
	/**
	 * When true, the first successful campaign load scrolls the page down by the height of
	 * info_layout.
	 */
	private boolean isLookCampaign;

	/**
	 * The extra keys written here must match the ones initView reads back.
	 */
	public static void launche(Context ctx, String userId, int userType, boolean isLookCampaign) {
		Intent intent = new Intent();
		intent.setClass(ctx, TalentOrShopDetailActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("userType", userType);
		intent.putExtra("isLookCampaign", isLookCampaign);
		ctx.startActivity(intent);
	}

	/**
	 * Re-evaluates the option buttons on every resume, so logging in or out on another screen is
	 * reflected on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// These views are bound only when initView got past both the userType and empty-userId
		// checks, so this guard also means userId is non-empty below.
		if (option_layout != null && tv_send != null && tv_delete != null) {
			if (Tools.isUnLogin()) {
				option_layout.setVisibility(View.GONE);
			} else {
				// For another user both buttons are shown first; loadFriendData then hides delete
				// when the server says the two are not friends.
				if (!userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
					option_layout.setVisibility(View.VISIBLE);
					tv_send.setVisibility(View.VISIBLE);
					tv_delete.setVisibility(View.VISIBLE);
					loadFriendData();
				} else {
					option_layout.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initView, which runs before any early return there.
		unregisterReceiver(mReceiver);
	}

	/**
	 * 更新活动数据
	 *
	 * @param intent
	 */
	private void updateAllCampgignData(Intent intent) {
		// An id names a single campaign to patch in place; without one the whole list is reloaded.
		final String id = intent.getStringExtra("id");
		final String option = intent.getStringExtra("option");
		if (TextUtils.isEmpty(id)) {
			// Resetting to page 1 makes loadCampaignData clear mCampaignList before adding the
			// fresh results.
			page_campaign = 1;
			loadCampaignData();
		} else {
			// Patches the one matching item in mCampaignList according to option, using the
			// adapter and the list and empty-data layouts passed in.
			UpdateItemDataUtil.updateItemCampaignData(id, option, mCampaignList, mCampaignAdapter, listview_data_layout, null_data_layout);
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_talent_or_shop_info);
		initSwipeBackView();

		// The receiver is registered here, ahead of any early return, so the unregister in
		// onDestroy always has something to remove.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Main_Update_Campaign);
		mReceiver = new Receiver();
		registerReceiver(mReceiver, intentFilter);

		userId = getIntent().getStringExtra("userId");
		userType = getIntent().getIntExtra("userType", 0);
		isLookCampaign = getIntent().getBooleanExtra("isLookCampaign", false);

		// Types 0 and 1 share the talent title and layout; 2 is a shop.
		if (userType == 0 || userType == 1) {
			titleText("达人信息");
		} else if (userType == 2) {
			titleText("商家信息");
		} else {
			showToast(R.string.toast_connect_fail);
			// Leaves every view field null; onResume and the receiver both null-check before using
			// them.
			return;
		}

		if (TextUtils.isEmpty(userId)) {
			showToast(R.string.toast_connect_fail);
		} else {
			// 举报
			if (!userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
				setRightBtnImg01(R.drawable.icon_top_right_report).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// checkLogin(false) gates the action; nothing happens when it returns
						// false.
						if (checkLogin(false)) {
							ReportActivity.launche(TalentOrShopDetailActivity.this, 5, userId);
						}
					}
				});
			}

			// 分享
			setRightBtnImg02(R.drawable.icon_top_right_forward).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sharing needs the loaded bean for the user name; until the profile request
					// succeeds the click only shows a connection-failure toast.
					if (userType == 0 || userType == 1) {
						if (mTalentBean != null) {
							ShareBean share = new ShareBean("您好小me" + " - " + "达人：" + mTalentBean.userName, "天了噜！ TA好厉害！膜拜ing .  \\(^o^)/", MyUrl.IP + "wapMasterController.do?masterPage&id=" + userId, R.drawable.ic_logo);
							ShareUtil.share(TalentOrShopDetailActivity.this, share);
						} else {
							showToast(R.string.toast_connect_fail);
						}
					} else if (userType == 2) {
						if (mShopBean != null) {
							// The shop link is the talent link with "&ff=shop" appended.
							ShareBean share = new ShareBean("您好小me" + " - " + "商家：" + mShopBean.userName, "天了噜！ TA好厉害！膜拜ing .  \\(^o^)/", MyUrl.IP + "wapMasterController.do?masterPage&id=" + userId + "&ff=shop", R.drawable.ic_logo);
							ShareUtil.share(TalentOrShopDetailActivity.this, share);
						} else {
							showToast(R.string.toast_connect_fail);
						}
					}
				}
			});

			info_layout = (LinearLayout) findViewById(R.id.info_layout);

			// 用户头像
			iv_icon = (ImageView) findViewById(R.id.iv_icon);
			iv_icon.setOnClickListener(this);

			//头部达人宣传图
			mOneImageView = (ImageView) findViewById(R.id.mOneImageView);
			mOneImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MyConstant.bannerHeight));

			basic_info_talent_layout = (LinearLayout) findViewById(R.id.basic_info_talent_layout);
			talent_name_layout = (LinearLayout) findViewById(R.id.talent_name_layout);
			talent_education_layout = (LinearLayout) findViewById(R.id.talent_education_layout);
			talent_graduate_school_layout = (LinearLayout) findViewById(R.id.talent_graduate_school_layout);
			talent_specialty_layout = (LinearLayout) findViewById(R.id.talent_specialty_layout);
			talent_jobs_layout = (LinearLayout) findViewById(R.id.talent_jobs_layout);
			talent_mastery_language_layout_01 = (LinearLayout) findViewById(R.id.talent_mastery_language_layout_01);
			talent_mastery_degree_layout_01 = (LinearLayout) findViewById(R.id.talent_mastery_degree_layout_01);
			talent_mastery_language_layout_02 = (LinearLayout) findViewById(R.id.talent_mastery_language_layout_02);
			talent_mastery_degree_layout_02 = (LinearLayout) findViewById(R.id.talent_mastery_degree_layout_02);

			tv_talent_name = (TextView) findViewById(R.id.tv_talent_name);
			tv_talent_education = (TextView) findViewById(R.id.tv_talent_education);
			tv_talent_graduate_school = (TextView) findViewById(R.id.tv_talent_graduate_school);
			tv_talent_specialty = (TextView) findViewById(R.id.tv_talent_specialty);
			tv_talent_jobs = (TextView) findViewById(R.id.tv_talent_jobs);
			tv_talent_mastery_language_01 = (TextView) findViewById(R.id.tv_talent_mastery_language_01);
			tv_talent_mastery_degree_01 = (TextView) findViewById(R.id.tv_talent_mastery_degree_01);
			tv_talent_mastery_language_02 = (TextView) findViewById(R.id.tv_talent_mastery_language_02);
			tv_talent_mastery_degree_02 = (TextView) findViewById(R.id.tv_talent_mastery_degree_02);

			basic_info_shop_layout = (LinearLayout) findViewById(R.id.basic_info_shop_layout);
			shop_name_layout = (LinearLayout) findViewById(R.id.shop_name_layout);
			shop_address_layout = (LinearLayout) findViewById(R.id.shop_address_layout);
			shop_scope_layout = (LinearLayout) findViewById(R.id.shop_scope_layout);

			tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
			tv_shop_address = (TextView) findViewById(R.id.tv_shop_address);
			tv_shop_scope = (TextView) findViewById(R.id.tv_shop_scope);

			// 简介
			introduce_layout = (LinearLayout) findViewById(R.id.introduce_layout);
			tv_introduce_title = (TextView) findViewById(R.id.tv_introduce_title);
			tv_introduce = (TextView) findViewById(R.id.tv_introduce);

			// Only one of the two info blocks is visible; the matching profile request is started
			// right away.
			if (userType == 0 || userType == 1) {
				basic_info_talent_layout.setVisibility(View.VISIBLE);
				basic_info_shop_layout.setVisibility(View.GONE);
				tv_introduce_title.setText("达人介绍");
				// The delayed refresh at the end of this method loads the talent profile again
				// along with friend status and the campaigns.
				loadTalentData();
			} else if (userType == 2) {
				basic_info_talent_layout.setVisibility(View.GONE);
				basic_info_shop_layout.setVisibility(View.VISIBLE);
				tv_introduce_title.setText("商家简介");
				// 加载简介数据
				loadShopData();
			}

			ta_group_layout = (LinearLayout) findViewById(R.id.ta_group_layout);
			ta_share_layout = (LinearLayout) findViewById(R.id.ta_share_layout);

			option_layout = (LinearLayout) findViewById(R.id.option_layout);
			tv_delete = (TextView) findViewById(R.id.tv_delete);
			tv_send = (TextView) findViewById(R.id.tv_send);

			ta_group_layout.setOnClickListener(this);
			ta_share_layout.setOnClickListener(this);
			tv_delete.setOnClickListener(this);
			tv_send.setOnClickListener(this);

			// 活动列表
			listview_data_layout = (MyListView) findViewById(R.id.listview_data_layout);
			// 无数据显示布局
			null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout);
			iv_null_data = (ImageView) findViewById(R.id.iv_null_data);
			iv_null_data.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyConstant.bannerHeight));
			// position indexes mCampaignList directly, which is the list the adapter displays.
			listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CampaignDetailActivity.launche(TalentOrShopDetailActivity.this, mCampaignList.get(position).id,false);
				}
			});

			pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
			pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// The header pull reloads the profile and restarts paging; the footer pull
					// only requests the page held in page_campaign.
					if (refreshView.isHeaderShown()) {
						if (NetUtil.isConnect()) {
							// Friend status is fetched only for other users; the own profile has
							// no friend relation to show.
							if (!userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
								loadFriendData();
							}
							if (userType == 0 || userType == 1) {
								loadTalentData();
							} else if (userType == 2) {
								loadShopData();
							}
							// Reset so the success callback replaces the list instead of appending
							// to it.
							page_campaign = 1;
							loadCampaignData();
						} else {
							// No request is made here, so the refresh indicator must be closed
							// manually or it would keep spinning.
							pull_refresh_scrollview.onRefreshComplete();
							showToast(R.string.toast_connect_fail);
						}
					} else {
						if (NetUtil.isConnect()) {
							loadCampaignData();
						} else {
							pull_refresh_scrollview.onRefreshComplete();
							showToast(R.string.toast_connect_fail);
						}
					}
				}
			});
			// After 300 ms setRefreshing shows the header and runs the header branch of the
			// listener above, giving the first friend, profile and campaign page-1 load.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pull_refresh_scrollview.setRefreshing();
				}
			},300);
		}
	}

	/* ************************************ 达人数据 **************************** */

	// 基本信息布局
	private LinearLayout basic_info_talent_layout;
	// 名称布局
	private LinearLayout talent_name_layout;
	// 学历布局
	private LinearLayout talent_education_layout;
	// 毕业院校布局
	private LinearLayout talent_graduate_school_layout;
	// 专业布局
	private LinearLayout talent_specialty_layout;
	// 职业布局
	private LinearLayout talent_jobs_layout;
	// 熟练语言布局01
	private LinearLayout talent_mastery_language_layout_01;
	// 熟练语言程度布局01
	private LinearLayout talent_mastery_degree_layout_01;
	// 熟练语言布局02
	private LinearLayout talent_mastery_language_layout_02;
	// 熟练语言程度布局02
	private LinearLayout talent_mastery_degree_layout_02;

	// 名称
	private TextView tv_talent_name;
	// 学历
	private TextView tv_talent_education;
	// 毕业院校
	private TextView tv_talent_graduate_school;
	// 专业
	private TextView tv_talent_specialty;
	// 职业
	private TextView tv_talent_jobs;
	// 熟练语言01
	private TextView tv_talent_mastery_language_01;
	// 熟练语言程度01
	private TextView tv_talent_mastery_degree_01;
	// 熟练语言02
	private TextView tv_talent_mastery_language_02;
	// 熟练语言程度02
	private TextView tv_talent_mastery_degree_02;

	// 简介
	private LinearLayout introduce_layout;
	private TextView tv_introduce_title;
	private TextView tv_introduce;

	/**
	 * Null until loadTalentData succeeds; sharing, the avatar click and the send button check it
	 * first.
	 */
	private TalentBean mTalentBean;

	/**
	 * 加载达人信息
	 */
	private void loadTalentData() {
		new MyHttpRequest(MyUrl.IP + "userCertificateController.do?getUserInfo") {

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// Checked after parsing and before touching any view, so a response arriving after
				// the screen closes is dropped.
				if (isFinishing()) {
					return;
				}
				// Unlike loadFriendData, only the presence of obj is checked here, not the success
				// flag.
				if (jsonObjNotNull(result)) {
					mTalentBean = MyFunc.jsonParce(result.obj, TalentBean.class);
					if (mTalentBean != null) {
						initTalentData();
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userId", userId);
			}
		};
	}

	/**
	 * Each row is shown only when its field is non-empty, and hasData records whether any row was
	 * shown. Example: with only school and introduce set, the school row and the introduction are
	 * visible, every other row is gone, hasData is true, and the talent block stays visible.
	 */
	private void initTalentData() {
		// Each profile load also starts a banner and configuration request.
		initBanner();
		boolean hasData = false;
		// 达人姓名
		if (!TextUtils.isEmpty(mTalentBean.trueName)) {
			hasData = true;
			talent_name_layout.setVisibility(View.VISIBLE);
			tv_talent_name.setText(mTalentBean.trueName);
		} else {
			talent_name_layout.setVisibility(View.GONE);
		}

		// 达人学历
		if (!TextUtils.isEmpty(mTalentBean.degree)) {
			hasData = true;
			talent_education_layout.setVisibility(View.VISIBLE);
			tv_talent_education.setText(mTalentBean.degree);
		} else {
			talent_education_layout.setVisibility(View.GONE);
		}

		// 毕业院校
		if (!TextUtils.isEmpty(mTalentBean.school)) {
			hasData = true;
			talent_graduate_school_layout.setVisibility(View.VISIBLE);
			tv_talent_graduate_school.setText(mTalentBean.school);
		} else {
			talent_graduate_school_layout.setVisibility(View.GONE);
		}

		// 达人专业
		if (!TextUtils.isEmpty(mTalentBean.major)) {
			hasData = true;
			talent_specialty_layout.setVisibility(View.VISIBLE);
			tv_talent_specialty.setText(mTalentBean.major);
		} else {
			talent_specialty_layout.setVisibility(View.GONE);
		}

		// 达人职业
		if (!TextUtils.isEmpty(mTalentBean.occupation)) {
			hasData = true;
			talent_jobs_layout.setVisibility(View.VISIBLE);
			tv_talent_jobs.setText(mTalentBean.occupation);
		} else {
			talent_jobs_layout.setVisibility(View.GONE);
		}

		// 达人掌握的语言程度_01
		if (!TextUtils.isEmpty(mTalentBean.language1)) {
			hasData = true;
			talent_mastery_language_layout_01.setVisibility(View.VISIBLE);
			tv_talent_mastery_language_01.setText(mTalentBean.language1);

			// A language level row is shown only under a non-empty language; a level without its
			// language stays hidden together with it.
			if (!TextUtils.isEmpty(mTalentBean.languageLevle1)) {
				talent_mastery_degree_layout_01.setVisibility(View.VISIBLE);
				tv_talent_mastery_degree_01.setText(mTalentBean.languageLevle1);
			} else {
				talent_mastery_degree_layout_01.setVisibility(View.GONE);
			}
		} else {
			talent_mastery_language_layout_01.setVisibility(View.GONE);
			talent_mastery_degree_layout_01.setVisibility(View.GONE);
		}

		// 达人掌握的语言程度_02
		if (!TextUtils.isEmpty(mTalentBean.language2)) {
			hasData = true;
			talent_mastery_language_layout_02.setVisibility(View.VISIBLE);
			tv_talent_mastery_language_02.setText(mTalentBean.language2);

			if (!TextUtils.isEmpty(mTalentBean.languageLevle2)) {
				talent_mastery_degree_layout_02.setVisibility(View.VISIBLE);
				tv_talent_mastery_degree_02.setText(mTalentBean.languageLevle2);
			} else {
				talent_mastery_degree_layout_02.setVisibility(View.GONE);
			}
		} else {
			talent_mastery_language_layout_02.setVisibility(View.GONE);
			talent_mastery_degree_layout_02.setVisibility(View.GONE);
		}

		// 达人信息
		if (!TextUtils.isEmpty(mTalentBean.introduce)) {
			hasData = true;
			introduce_layout.setVisibility(View.VISIBLE);
			tv_introduce.setText(mTalentBean.introduce);
		} else {
			introduce_layout.setVisibility(View.GONE);
		}

		// Overrides the VISIBLE set in initView, hiding the whole talent block when every field
		// was empty.
		if (hasData)
			basic_info_talent_layout.setVisibility(View.VISIBLE);
		else
			basic_info_talent_layout.setVisibility(View.GONE);
	}

	/* ************************************ 商家 ****************************** */

	// 基本信息布局
	private LinearLayout basic_info_shop_layout;
	// 名称
	private LinearLayout shop_name_layout;
	// 地址
	private LinearLayout shop_address_layout;
	// 经营范围
	private LinearLayout shop_scope_layout;

	// 名称
	private TextView tv_shop_name;
	// 地址
	private TextView tv_shop_address;
	// 经营范围
	private TextView tv_shop_scope;

	// 商家信息
	private ShopBean mShopBean;

	/**
	 * 加载商家信息
	 */
	private void loadShopData() {
		// Same request pattern as loadTalentData, using the shop endpoint and the same userId
		// parameter.
		new MyHttpRequest(MyUrl.IP + "shopCertificateController.do?getShopInfo") {

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (isFinishing()) {
					return;
				}
				if (jsonObjNotNull(result)) {
					mShopBean = MyFunc.jsonParce(result.obj, ShopBean.class);
					if (mShopBean != null) {
						initShopData();
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("userId", userId);
			}
		};
	}

	/**
	 * Unlike the talent path, there is no hasData tally here, so the shop block stays visible even
	 * when every field is empty.
	 */
	private void initShopData() {
		initBanner();
		// avatarUrl is a path relative to the image server, so it is prefixed with the server
		// base; the default image is used if loading fails.
		MyFunc.displayImage("http://203.0.113.1:8080/" + mShopBean.avatarUrl, iv_icon, R.drawable.default_user_bg_img);
		if (!TextUtils.isEmpty(mShopBean.company)) {
			shop_name_layout.setVisibility(View.VISIBLE);
			tv_shop_name.setText(mShopBean.company);
		} else {
			shop_name_layout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mShopBean.workAddr)) {
			shop_address_layout.setVisibility(View.VISIBLE);
			tv_shop_address.setText(mShopBean.workAddr);
		} else {
			shop_address_layout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(mShopBean.mainWork)) {
			shop_scope_layout.setVisibility(View.VISIBLE);
			tv_shop_scope.setText(mShopBean.mainWork);
		} else {
			shop_scope_layout.setVisibility(View.GONE);
		}

		// 商家信息
		if (!TextUtils.isEmpty(mShopBean.introduce)) {
			introduce_layout.setVisibility(View.VISIBLE);
			tv_introduce.setText(mShopBean.introduce);
		} else {
			introduce_layout.setVisibility(View.GONE);
		}

	}

	private void loadFriendData() {
		// Asks the server about the relation to userId, caches that user's details locally and
		// sets which option buttons are shown.
		new MyHttpRequest(MyUrl.IP + "friendController.do?getFriendInfo") {

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// Needs the success flag as well as obj; on any other reply the buttons keep the
				// state set in onResume.
				if (jsonIsSuccess(result)) {
					if (isFinishing()) {
						return;
					}
					if (jsonObjNotNull(result)) {
						FriendDetailBean mFriendDetailBean = MyFunc.jsonParce(result.obj, FriendDetailBean.class);
						if (mFriendDetailBean != null) {
							FriendSqlBean mFriendSqlBean = new FriendSqlBean();
							// The cached row carries id, name, avatar and type of the viewed user,
							// so other screens can read them from FriendProvider.
							mFriendSqlBean.setUserId(mFriendDetailBean.user.id);
							mFriendSqlBean.setUserName(mFriendDetailBean.user.userName);
							mFriendSqlBean.setAvatarUrl(mFriendDetailBean.user.avatarUrl);
							mFriendSqlBean.setUserType(mFriendDetailBean.user.userType);
							// 保存好友信息
							FriendProvider.saveOrUpdate(mFriendSqlBean);
							if (mFriendDetailBean.isFriend) {// 是好友
								tv_delete.setVisibility(View.VISIBLE);
								tv_send.setVisibility(View.VISIBLE);
							} else {// 不是好友
								tv_delete.setVisibility(View.GONE);
								tv_send.setVisibility(View.VISIBLE);
							}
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
				addParam("friendId", userId);
			}
		};
	}

	/* **************************************** banner图部分 **************************** */
	private void initBanner() {
		// 开始获取banner图背景数据
		mOneImageView.setVisibility(View.VISIBLE);
		// Fetches the viewed user's page configuration; the banner image and figure path come from
		// its configInfo.
		new MyHttpRequest(MyUrl.IP + "userPositionController.do?getUserConfiguration") {
			@Override
			public void onSuccess(String resultStr) {
				final JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (isFinishing()) {
					return;
				}
				if (jsonIsSuccess(result) && jsonObjNotNull(result)) {
					ConfigBean dataObj = MyFunc.jsonParce(result.obj, ConfigBean.class);
					if (dataObj != null) {
						ConfigFeatureBean config = dataObj.configInfo;
						if (config != null) {
							// galleryId 0 selects userGalleryPath, any other value
							// galleryUserPath; both are relative to the same image server, with a
							// default background on failure.
							if(config.galleryId==0){
								// 达人宣传图
								MyFunc.displayImage("http://203.0.113.1:8080/" + config.userGalleryPath, mOneImageView, R.drawable.default_robot_platform_background);
							}else{
								// 达人宣传图
								MyFunc.displayImage("http://203.0.113.1:8080/" + config.galleryUserPath, mOneImageView, R.drawable.default_robot_platform_background);
							}

							// 达人头像
							EaseUserUtils.setUserAvatar(TalentOrShopDetailActivity.this, userId, iv_icon);
							// Stays "" until a configuration arrives; with it empty the avatar
							// click opens nothing.
							userFigurePath = config.userFigurePath;
						}
					}
				}
			}

			// A failed configuration request shows no toast; the banner keeps whatever it last
			// displayed.
			@Override
			public void onFailure(String msg) {
			}

			@Override
			public void buildParams() {
				// userId is sent only when non-empty, while type is always "2".
				if (!TextUtils.isEmpty(userId)) {
					addParam("userId", userId);
				}
				addParam("type", "2");
			}
		};
	}

	// 用户头像图
	private String userFigurePath = "";

	/* **************************************** 活动模块部分 **************************** */
	// 活动列表
	private MyListView listview_data_layout;
	/**
	 * Created on the first non-empty page and reused afterwards, with notifyDataSetChanged for
	 * later pages.
	 */
	private CampaignAdapter mCampaignAdapter;
	/**
	 * Shared with the adapter by reference; cleared only when a page-1 result is non-empty.
	 */
	private ArrayList<Campaign> mCampaignList = new ArrayList<Campaign>();
	/**
	 * Number of the next page to request; it grows only after a non-empty page. Example: page 1
	 * returns 10 items and it becomes 2; a footer pull requests 2 and it becomes 3.
	 */
	private int page_campaign = 1;
	// 无数据显示布局
	private LinearLayout null_data_layout;
	private ImageView iv_null_data;
	/**
	 * Cleared inside the delayed scroll, so the jump to the campaign list happens once and not on
	 * later reloads.
	 */
	private boolean firstLoadCampaign = true;

	/**
	 * 加载活动信息
	 */
	private void loadCampaignData() {
		// Requests page page_campaign with 10 items per page for userId.
		new MyHttpRequest(MyUrl.IP + "campaignController.do?getPublishCampaignList") {

			@Override
			public void onSuccess(String resultStr) {
				// Closes the pull indicator first, so it closes whatever the response contains.
				pull_refresh_scrollview.onRefreshComplete();
				// The 300 ms delay lets the list lay out before scrolling by info_layout's height.
				if (isLookCampaign && firstLoadCampaign) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							firstLoadCampaign = false;
							((ScrollView)pull_refresh_scrollview.getRefreshableView()).setScrollY(info_layout.getHeight());
						}
					},300);
				}
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);

				// A finishing screen or a reply without obj takes the same path as an empty page.
				if (!isFinishing() && jsonObjNotNull(result)) {
					Campaign[] datas = MyFunc.jsonParce(result.obj, Campaign[].class);
					ArrayList<Campaign> mCampaignListTemp = new ArrayList<Campaign>();
					// A null or empty array leaves the temporary list empty and leads to the
					// no-data branches.
					if (datas != null && datas.length > 0)
						mCampaignListTemp.addAll(Arrays.asList(datas));
					if (mCampaignListTemp != null && mCampaignListTemp.size() > 0) {
						listview_data_layout.setVisibility(View.VISIBLE);
						null_data_layout.setVisibility(View.GONE);
						// On a page-1 reload the old items are dropped before the new ones are
						// added.
						if (page_campaign == 1) {
							mCampaignList.clear();
						}
						page_campaign++;
						mCampaignList.addAll(mCampaignListTemp);
						if (mCampaignAdapter == null) {
							mCampaignAdapter = new CampaignAdapter(TalentOrShopDetailActivity.this, mCampaignList, false);
							listview_data_layout.setAdapter(mCampaignAdapter);
						} else {
							mCampaignAdapter.notifyDataSetChanged();
						}
					} else {
						// page_campaign of 2 or more means a page was loaded since the last reset,
						// so the list stays and only a toast appears. Example: after pages 1 and
						// 2, a footer pull for page 3 returning nothing shows the toast.
						if (page_campaign >= 2) {
							showToast("没有更多数据了");
						} else {
							// 暂无公开数据
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (page_campaign >= 2) {
						showToast("没有更多数据了");
					} else {
						// 暂无公开数据
						listview_data_layout.setVisibility(View.GONE);
						null_data_layout.setVisibility(View.VISIBLE);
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
				addParam("userId", userId + "");
				addParam("pageNo", page_campaign + "");
				addParam("pageSize", "10");
			}
		};
	}

	private void deleteFriend() {
		// The progress dialog is created before the request, so both callbacks can hide it.
		cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "friendController.do?delete") {

			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// Shows the server message whether or not the deletion succeeded.
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					if (userType == 0 || userType == 1) {
						loadTalentData();
					} else if (userType == 2) {
						loadShopData();
					}
					// Closes any open chat screen, tells the contact list to remove userId with
					// option "delete_friend", then closes this screen.
					AppUtil.finishActivity(ChatActivity.class);
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Update_Contacts);
					intent.putExtra("id", userId);
					intent.putExtra("option", "delete_friend");
					sendBroadcast(intent);
					finish();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens the full-size figure only when the matching profile bean is loaded and
			// initBanner has set userFigurePath; otherwise the tap does nothing.
			case R.id.iv_icon: {
				if (userType == 0 || userType == 1) {// 达人Icon
					if (mTalentBean != null) {
						if (!TextUtils.isEmpty(userFigurePath)) {
							List<String> data = new ArrayList<String>();
							data.add(userFigurePath);
							ImagePagerActivity.launche(TalentOrShopDetailActivity.this, 0, data, R.drawable.default_user_bg_img);
						}
					}
				} else if (userType == 2) {// 商家icon
					if (mShopBean != null) {
						if (!TextUtils.isEmpty(userFigurePath)) {
							List<String> data = new ArrayList<String>();
							data.add(userFigurePath);
							ImagePagerActivity.launche(TalentOrShopDetailActivity.this, 0, data, R.drawable.default_user_bg_img);
						}
					}
				}
			}
			break;
			case R.id.tv_send:
				// The chat bean always gets userId and userType; name and avatar are filled only
				// when the profile is loaded.
				if (checkLogin(false)) {
					FriendBean mFriendBean = new FriendBean();
					if (userType == 0 || userType == 1) {
						mFriendBean.id = userId;
						if (mTalentBean != null) {
							mFriendBean.userName = mTalentBean.userName;
							mFriendBean.avatarUrl = mTalentBean.avatarUrl;
						}
						mFriendBean.userType = userType;
					} else if (userType == 2) {
						mFriendBean.id = userId;
						if (mShopBean != null) {
							mFriendBean.userName = mShopBean.userName;
							mFriendBean.avatarUrl = mShopBean.avatarUrl;
						}
						mFriendBean.userType = userType;
					}
					GoToFriendUtil.goToChat(TalentOrShopDetailActivity.this, mFriendBean);
				}
				break;
			// 达人小组
			case R.id.ta_group_layout:
				MyGroupListActivity.launche(TalentOrShopDetailActivity.this, userId);
				break;
			// ta的东西
			case R.id.ta_share_layout:
				MyThingsActivity.launche(TalentOrShopDetailActivity.this, userId);
				break;
			// Deletion runs only after a logged-in viewer confirms in the dialog; cancel does
			// nothing.
			case R.id.tv_delete:
				if (checkLogin(false)) {
					new TipDialog(TalentOrShopDetailActivity.this, new TipDialog.TipInterface() {
						@Override
						public void okClick() {
							deleteFriend();
						}

						@Override
						public void cancelClick() {
						}
					}).setTip("确定删除该好友吗？")
							.show();
				}
				break;
		}
	}

	/**
	 * Handles campaign-change broadcasts while this screen is alive.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The null check skips broadcasts when initView returned early, since the list views
			// are then unbound.
			if (pull_refresh_scrollview != null && intent.getAction().equals(BroadcastConstant.Main_Update_Campaign)) {
				updateAllCampgignData(intent);
			}
		}
	}

}
