/*
 * Shows one campaign's detail screen: it reads a campaign id and a collected flag from the
 * launching Intent, then fetches the campaign over HTTP on every onResume and fills a two-page
 * vertical pager. The top page holds the banner, price, sign-up, coupon and publisher info. The
 * bottom page holds a three-tab pager with the description, the notice and paged comments.
 * mCampaignDetail is assigned only by the load callback, and every click handler reads it, so
 * handlers show a connect-failure toast until a load has succeeded. myPublishFlag is reset to -1
 * at each load and set to 1 or 0 once the publisher is compared with the stored user id; it
 * decides how the title menu, coupon, contact and follow actions behave, and the owner and viewer
 * actions send their own requests and update labels or broadcast Main_Update_Campaign on success.
 */
package com.telbera.meshequ.activity.campaign;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.photoview.image.ImagePagerActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.group.GroupDetailActivity;
import com.telbera.meshequ.activity.group.JudgeAddToGroupUtil;
import com.telbera.meshequ.activity.map.GroupCampaignMapActivity;
import com.telbera.meshequ.activity.shop.OrderManageActivity;
import com.telbera.meshequ.adapter.ImageHorizontalAdapter;
import com.telbera.meshequ.bean.BannerInfo;
import com.telbera.meshequ.bean.CampaignComment;
import com.telbera.meshequ.bean.CampaignDetail;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.dialog.TipDialog.TipInterface;
import com.telbera.meshequ.popupwindow.CampaignDetailMorePopupWindow;
import com.telbera.meshequ.popupwindow.GetCouponPopupWindow;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;
import com.telbera.meshequ.view.MyScrollView.ObservableScrollView;
import com.telbera.meshequ.view.MyScrollView.ObservableScrollViewListener;
import com.telbera.meshequ.view.MyVerticalViewPager.DetailTopHalfLayout;
import com.telbera.meshequ.view.MyVerticalViewPager.MyPagerAdapter;
import com.telbera.meshequ.view.MyVerticalViewPager.UnslidableViewPager;
import com.telbera.meshequ.view.MyVerticalViewPager.VerticalViewPager;
import com.telbera.meshequ.view.banner.ImageCycleView;
import com.telbera.meshequ.view.ViewPagerIndicator.PageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 活动详情Activity
 * 
 */
public class CampaignDetailActivity extends SwipeBackActivity implements OnClickListener, ObservableScrollViewListener {

	/**
	 * Carousel used when the campaign has two or more attachments; initBannerData hides it and
	 * shows mOneImageView when there is one attachment or none.
	 */
	private ImageCycleView mImageCycleView;
	private ImageView mOneImageView;
	private TextView tv_name, tv_already_join, tv_price, tv_original_price, tv_refund_anytime, tv_get_coupon, tv_campaign_time, tv_campaign_adress, tv_group_name, tv_owner_name, tv_together, tv_all_campaign_num, tv_attention_num;
	private TextView tv_service_grade_num, tv_fun_grade_num, tv_des_grade_num, tv_service_grade, tv_fun_grade, tv_des_grade;
	/**
	 * tv_join's label and enabled state are rewritten in initData from the price, status and
	 * publisher. tv_collect's label text is itself the collect state that onClick tests.
	 */
	private TextView tv_tab_01, tv_tab_02, tv_tab_03, tv_group_chat, tv_join, tv_collect, tv_contact_owner, tv_attention_shop;
	private ImageView title_right_share, iv_owner;
	private View view_bottom_line;
	private LinearLayout get_coupon_layout, together_layout, layoutImgContainer, all_campaign_num_layout, list_layut, ll_tab_01, ll_tab_02, ll_tab_03;
	/**
	 * The three description pages are created in the DescPagerAdapter constructor, so they stay
	 * null until initViewPager has set that adapter.
	 */
	private View campaign_specific_view, campaign_notice_view, campaign_comment_view;
	private RelativeLayout listview_footer_layout;
	private TextView footer_textView;
	private ProgressBar footer_progressBar;
	private ObservableScrollView scrollview_layout;
	/**
	 * Held as a field only by deleteCampaign; the other requests keep their progress dialog in a
	 * local final variable captured by the callbacks.
	 */
	private CommitProgress cp;

	/**
	 * Replaced from the Intent in initView. It is sent as the id on the detail, collect and
	 * comment requests and is attached to the delete and collect broadcasts.
	 */
	private String campaignId = "";
	private CampaignDetail mCampaignDetail;
	/**
	 * Taken from the Intent; it sets the first collect label and decides whether a successful
	 * cancel closes this screen.
	 */
	private boolean isAlreadyCollect = false;// 是否收藏该活动
	/**
	 * The same list object is always handed to the carousel; initBannerData first builds a
	 * temporary list, then clears and refills this one.
	 */
	private ArrayList<BannerInfo> listBanner = new ArrayList<BannerInfo>();
	/**
	 * Reset to -1 at the start of every loadCampaignData, so the actions that test it show a
	 * failure toast while a reload is in flight.
	 */
	private int myPublishFlag = -1;// 是否是自己发布的活动。-1：未判断。1：是。0：不是
	/**
	 * Looked up lazily by clipboard on the first copy and reused after that.
	 */
	private ClipboardManager cmb;
	/**
	 * Created only when the publisher taps the title menu. The order, edit and status cases in
	 * onClick dismiss it, so those cases run only after it has been shown.
	 */
	private CampaignDetailMorePopupWindow mCampaignDetailMorePopupWindow;

	// ViewPager
	private VerticalViewPager mVerticalPager = null;
	/**
	 * The three tab labels in pager order, indexed by position in setTabColor.
	 */
	private TextView[] tabviewList;
	/**
	 * Holds the top and bottom halves in that order; the vertical adapter's count is this list's
	 * size.
	 */
	private List<View> mVerticalPagerViews = null;
	private DetailTopHalfLayout mTopHalfLayout = null;
	private View mBottomHalfLayout = null;
	/**
	 * Horizontal pager for the three description tabs. Tab clicks and onConfigurationChanged set
	 * its current item directly.
	 */
	private UnslidableViewPager mDescriptionPager = null;
	private PageIndicator layout;
	/**
	 * Filled by the DescPagerAdapter constructor with the specific, notice and comment pages in
	 * that order. initData writes slots 0 and 1 back with those same view objects after filling
	 * them.
	 */
	private List<View> mDescViews = null;
	// Tab滚动条
	private int bottomLineWidth;
	/**
	 * Worked example: a 1080-pixel-wide screen gives 360 here. The underline moves this far for
	 * each tab.
	 */
	private int eachWidth;// 每个标签所占宽度
	// 评论
	private int page = 1;
	/**
	 * Set before each comment request and cleared in both callbacks, so loadCommentData ignores
	 * calls while a request is outstanding.
	 */
	private boolean loadDataIng = false;// 请求标志,防止请求后台时间间隔太短重复请求
	// 标记是否还有更多数据
	private boolean hasMore = false;

	// 记录viewpaper当前的位置
	private int currIndex = 0;
	// 滚动条距离左边的距离
	private int offset = 0;

	// 轮播图点击查看大图
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		// Opens the full-screen image pager at the tapped position over the campaign's attachment
		// list, and does nothing while the detail is not loaded.
		@Override
		public void onImageClick(BannerInfo info, int position, View imageView) {
			if (mCampaignDetail != null && mCampaignDetail.campaign != null && mCampaignDetail.campaign.attachs != null) {
				ImagePagerActivity.launche(CampaignDetailActivity.this, position, mCampaignDetail.campaign.attachs);
			}
		}

		// Loads each banner URL with the campaign placeholder drawable.
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			MyFunc.displayImage(imageURL, imageView, R.drawable.default_campaign_bg_img);
		}
	};

	/**
	 * Static entry point. It puts the id and the collect flag under the same extra keys that
	 * initView reads.
	 */
	public static void launche(Context ctx, String campaignId, boolean isAlreadyCollect) {
		Intent intent = new Intent();
		intent.setClass(ctx, CampaignDetailActivity.class);
		intent.putExtra("campaignId", campaignId);
		intent.putExtra("isAlreadyCollect", isAlreadyCollect);
		ctx.startActivity(intent);
	}

	/**
	 * The screen width may change with the configuration, so the tab width and underline margin
	 * are recomputed and the description pager is reset to the first tab with a new listener.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initWidth();
		mDescriptionPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mDescriptionPager.setCurrentItem(0);
	}

	/**
	 * Restarts the carousel and reloads the campaign every time the screen comes to the front.
	 * Each successful reload also restarts the comments from page 1 through initData.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mImageCycleView != null) {
			mImageCycleView.startImageCycle();
		}
		loadCampaignData();
	}

	/**
	 * Paired with startImageCycle in onResume, so the carousel is paused while the screen is in
	 * the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mImageCycleView != null) {
			mImageCycleView.pushImageCycle();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageCycleView != null) {
			mImageCycleView.pushImageCycle();
		}
	}

	/**
	 * Builds the view tree before any data arrives. It reads the extras, wires both title buttons
	 * and inflates the two halves without a parent so the vertical pager can add them. initWidth
	 * needs view_bottom_line to be found first, and initViewPager needs both halves inflated
	 * because it puts them into the vertical pager.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_campaign_detail);
		initSwipeBackView();
		// getStringExtra returns null when the extra is absent.
		campaignId = getIntent().getStringExtra("campaignId");
		isAlreadyCollect = getIntent().getBooleanExtra("isAlreadyCollect", false);

		titleText("活动详情");
		// The first title button branches on myPublishFlag. If it is unknown, a failure toast is
		// shown; the publisher gets the more popup built with the current status; anyone else goes
		// to the report screen with 0 and the campaign id.
		setRightBtnImg01(R.drawable.icon_top_right_report).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each guarded action first calls checkLogin(false) and stops when it returns
				// false.
				if (!checkLogin(false)) {
					return;
				}

				if (myPublishFlag == -1) {
					showToast(R.string.toast_connect_fail);
				} else if (myPublishFlag == 1) {
					if (mCampaignDetail == null || mCampaignDetail.campaign == null) {
						showToast(R.string.toast_connect_fail);
						return;
					}
					// 自己发布的活动可以编辑或者修改活动
					mCampaignDetailMorePopupWindow = new CampaignDetailMorePopupWindow(CampaignDetailActivity.this, mCampaignDetail.campaign.status, CampaignDetailActivity.this);
					mCampaignDetailMorePopupWindow.showAtLocation((View) CampaignDetailActivity.this.findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					// 举报
					ReportActivity.launche(CampaignDetailActivity.this, 0, campaignId);
				}
			}
		});
		// Shares the campaign name, a message built from the stored user name, and a web page URL
		// carrying the campaign id and the stored recommend code. The app icon is used as the
		// share image.
		setRightBtnImg02(R.drawable.icon_top_right_forward).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCampaignDetail == null || mCampaignDetail.campaign == null) {
					showToast(R.string.toast_connect_fail);
					return;
				}
				ShareBean share = new ShareBean(mCampaignDetail.campaign.name, PrefereUtil.getString(PrefereUtil.USERNAME) + "约你去这里玩，快点来看看吧！", MyUrl.IP + "wapCampaignController.do?showCampaign&id=" + mCampaignDetail.campaign.id + "&code=" + PrefereUtil.getString(PrefereUtil.RECOMMENDCODE), R.drawable.ic_logo);// 分享内容，分享图片使用应用图标
				ShareUtil.share(CampaignDetailActivity.this, share);
			}
		});

		mVerticalPager = (VerticalViewPager) findViewById(R.id.vertical_pager);

		mTopHalfLayout = (DetailTopHalfLayout) getLayoutInflater().inflate(R.layout.campaign_detail_top_content_layout, null);
		mImageCycleView = (ImageCycleView) mTopHalfLayout.findViewById(R.id.mImageCycleView);
		mOneImageView = (ImageView) mTopHalfLayout.findViewById(R.id.mOneImageView);
		mImageCycleView.setScaleType(ScaleType.CENTER_CROP);
		// The carousel and the single image get the same fixed height, MyConstant.bannerHeight, so
		// switching between them leaves the layout height unchanged.
		mImageCycleView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MyConstant.bannerHeight));
		mOneImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MyConstant.bannerHeight));

		tv_name = (TextView) mTopHalfLayout.findViewById(R.id.tv_name);
		tv_already_join = (TextView) mTopHalfLayout.findViewById(R.id.tv_already_join);
		tv_price = (TextView) mTopHalfLayout.findViewById(R.id.tv_price);
		tv_original_price = (TextView) mTopHalfLayout.findViewById(R.id.tv_original_price);
		tv_refund_anytime = (TextView) mTopHalfLayout.findViewById(R.id.tv_refund_anytime);
		tv_get_coupon = (TextView) mTopHalfLayout.findViewById(R.id.tv_get_coupon);
		tv_campaign_time = (TextView) mTopHalfLayout.findViewById(R.id.tv_campaign_time);
		tv_campaign_adress = (TextView) mTopHalfLayout.findViewById(R.id.tv_campaign_adress);
		tv_group_name = (TextView) mTopHalfLayout.findViewById(R.id.tv_group_name);
		get_coupon_layout = (LinearLayout) mTopHalfLayout.findViewById(R.id.get_coupon_layout);
		// These views route their taps to this activity's onClick switch.
		get_coupon_layout.setOnClickListener(this);
		tv_campaign_adress.setOnClickListener(this);
		tv_group_name.setOnClickListener(this);

		together_layout = (LinearLayout) mTopHalfLayout.findViewById(R.id.together_layout);
		tv_together = (TextView) mTopHalfLayout.findViewById(R.id.tv_together);
		layoutImgContainer = (LinearLayout) mTopHalfLayout.findViewById(R.id.layoutImgContainer);

		all_campaign_num_layout = (LinearLayout) mTopHalfLayout.findViewById(R.id.all_campaign_num_layout);
		iv_owner = (ImageView) mTopHalfLayout.findViewById(R.id.iv_owner);
		tv_owner_name = (TextView) mTopHalfLayout.findViewById(R.id.tv_owner_name);
		tv_all_campaign_num = (TextView) mTopHalfLayout.findViewById(R.id.tv_all_campaign_num);
		tv_attention_num = (TextView) mTopHalfLayout.findViewById(R.id.tv_attention_num);
		tv_service_grade_num = (TextView) mTopHalfLayout.findViewById(R.id.tv_service_grade_num);
		tv_fun_grade_num = (TextView) mTopHalfLayout.findViewById(R.id.tv_fun_grade_num);
		tv_des_grade_num = (TextView) mTopHalfLayout.findViewById(R.id.tv_des_grade_num);

		tv_service_grade = (TextView) mTopHalfLayout.findViewById(R.id.tv_service_grade);
		tv_fun_grade = (TextView) mTopHalfLayout.findViewById(R.id.tv_fun_grade);
		tv_des_grade = (TextView) mTopHalfLayout.findViewById(R.id.tv_des_grade);
		tv_contact_owner = (TextView) mTopHalfLayout.findViewById(R.id.tv_contact_owner);
		tv_attention_shop = (TextView) mTopHalfLayout.findViewById(R.id.tv_attention_shop);

		all_campaign_num_layout.setOnClickListener(this);
		iv_owner.setOnClickListener(this);
		tv_owner_name.setOnClickListener(this);
		tv_contact_owner.setOnClickListener(this);
		tv_attention_shop.setOnClickListener(this);

		mBottomHalfLayout = getLayoutInflater().inflate(R.layout.campaign_detail_bottom_content_layout, null);
		tv_tab_01 = (TextView) mBottomHalfLayout.findViewById(R.id.tv_tab_01);
		tv_tab_02 = (TextView) mBottomHalfLayout.findViewById(R.id.tv_tab_02);
		tv_tab_03 = (TextView) mBottomHalfLayout.findViewById(R.id.tv_tab_03);
		// The local array is stored in the field so that setTabColor can index the labels by pager
		// position.
		TextView[] tabviewList = { tv_tab_01, tv_tab_02, tv_tab_03 };
		this.tabviewList = tabviewList;
		view_bottom_line = (View) mBottomHalfLayout.findViewById(R.id.view_bottom_line);

		initWidth();
		initViewPager();

		// These bottom-bar buttons belong to the activity layout, not to either pager half, so
		// they are found with the activity's findViewById.
		tv_group_chat = (TextView) findViewById(R.id.tv_group_chat);
		tv_collect = (TextView) findViewById(R.id.tv_collect);
		tv_join = (TextView) findViewById(R.id.tv_join);
		tv_group_chat.setOnClickListener(this);
		tv_collect.setOnClickListener(this);
		tv_join.setOnClickListener(this);
		// The first label comes from the Intent flag. After that, the label text alone tracks the
		// collect state.
		if (isAlreadyCollect) {
			tv_collect.setText("取消收藏");
		} else {
			tv_collect.setText("收藏");
		}

	}

	/**
	 * Fetches the campaign by id. Building the anonymous MyHttpRequest is the whole call, since no
	 * reference to it is kept. On success it parses result.obj into mCampaignDetail and then fills
	 * the views and banner. It returns early if the activity is finishing or the result carries no
	 * object. If parsing yields null, the views keep their old content but mCampaignDetail is now
	 * null, so the handlers show failure toasts.
	 */
	private void loadCampaignData() {
		myPublishFlag = -1;
		new MyHttpRequest(MyUrl.IP + "campaignController.do?getCampaignInfo") {
			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					if (isFinishing() || !jsonObjNotNull(result)) {
						jsonShowMsg(result);
						return;
					}
					mCampaignDetail = MyFunc.jsonParce(result.obj, CampaignDetail.class);
					if (mCampaignDetail == null) {
						return;
					}
					initData();
					initBannerData();
				} else {
					jsonShowMsg(result);
				}
			}
			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}
			@Override
			public void buildParams() {
				addParam("id", campaignId);
			}
		};
	}

	/**
	 * Chooses the banner display from the attachment count. Two or more fill the carousel; for
	 * example, 3 attachments make 3 BannerInfo entries. Exactly one shows the static image, and
	 * tapping it opens the pager at index 0. None shows the placeholder drawable.
	 */
	private void initBannerData() {
		if (mCampaignDetail.campaign != null && mCampaignDetail.campaign.attachs != null && mCampaignDetail.campaign.attachs.size() > 0) {
			ArrayList<BannerInfo> listBannerTemp = new ArrayList<BannerInfo>();
			for (int i = 0; i < mCampaignDetail.campaign.attachs.size(); i++) {
				BannerInfo mBannerInfo = new BannerInfo();
				mBannerInfo.logo = mCampaignDetail.campaign.attachs.get(i);
				listBannerTemp.add(mBannerInfo);
			}
			listBanner.clear();
			listBanner.addAll(listBannerTemp);
			if (listBanner.size() == 1) {
				mImageCycleView.setVisibility(View.GONE);
				mOneImageView.setVisibility(View.VISIBLE);
				// The attachment path is appended to a fixed server root to form the image URL.
				MyFunc.displayImage("http://203.0.113.10:8080/" + listBanner.get(0).logo, mOneImageView, R.drawable.default_campaign_bg_img);
				mOneImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mCampaignDetail != null && mCampaignDetail.campaign != null && mCampaignDetail.campaign.attachs != null) {
							ImagePagerActivity.launche(CampaignDetailActivity.this, 0, mCampaignDetail.campaign.attachs);
						}
					}
				});
			} else {
				mImageCycleView.setVisibility(View.VISIBLE);
				mOneImageView.setVisibility(View.GONE);
				mImageCycleView.setImageResources(listBanner, mAdCycleViewListener);
			}
		} else {
			mImageCycleView.setVisibility(View.GONE);
			mOneImageView.setVisibility(View.VISIBLE);
			mOneImageView.setImageResource(R.drawable.default_campaign_bg_img);
		}
	}

	/**
	 * Copies mCampaignDetail into the top half and the description pages. Order matters for
	 * tv_join: the price block sets it first, and the publisher check further down overwrites it,
	 * so the publisher sees a disabled "my published" button. Comments are reloaded from page 1
	 * only when campaign is present.
	 */
	private void initData() {
		if (mCampaignDetail.campaign != null) {
			tv_name.setText(mCampaignDetail.campaign.name);// 活动名称
			// Long-press copying is attached only when the name is non-empty and is not the
			// literal text "null".
			if (!TextUtils.isEmpty(mCampaignDetail.campaign.name) && !mCampaignDetail.campaign.name.equals("null")) {
				tv_name.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						clipboard(tv_name);
						return true;
					}
				});
			}

			// 活动费用，0则为免费，空则为暂无报价
			if (TextUtils.isEmpty(mCampaignDetail.campaign.campaignCost)) {
				tv_price.setText("本活动暂无报价");
				tv_price.setTextSize(15);
				tv_join.setText("暂无报价");
				tv_join.setEnabled(false);
				tv_join.setBackgroundResource(R.drawable.btn_bg_gray_no_corner);
			} else if (!mCampaignDetail.campaign.campaignCost.equals("null") && Double.parseDouble(mCampaignDetail.campaign.campaignCost) == 0) {
				tv_price.setText("本活动免费参与");
				tv_price.setTextSize(15);
				tv_join.setText("立即报名");
				tv_join.setEnabled(true);
				tv_join.setBackgroundResource(R.drawable.btn_bg_theme_no_corner);
				if (mCampaignDetail.campaign.status == 2) {
					// 是否已下架
					tv_join.setText("已下架");
					tv_join.setEnabled(false);
					tv_join.setBackgroundResource(R.drawable.btn_bg_gray_no_corner);
				}
			} else {
				// Any other cost is shown as given after the yuan sign at size 17; for example,
				// "25.5" is shown as ￥25.5.
				tv_price.setText("￥" + mCampaignDetail.campaign.campaignCost);
				tv_price.setTextSize(17);
				tv_join.setText("立即报名");
				tv_join.setEnabled(true);
				tv_join.setBackgroundResource(R.drawable.btn_bg_theme_no_corner);
				if (mCampaignDetail.campaign.status == 2) {
					// 是否已下架
					tv_join.setText("已下架");
					tv_join.setEnabled(false);
					tv_join.setBackgroundResource(R.drawable.btn_bg_gray_no_corner);
				}
			}

			// 原价，为空则不显示，否则加删除线显示
			if (TextUtils.isEmpty(mCampaignDetail.campaign.primeCost) || mCampaignDetail.campaign.primeCost.equals("null")) {
				tv_original_price.setVisibility(View.GONE);
			} else {
				tv_original_price.setVisibility(View.VISIBLE);
				tv_original_price.setText("￥" + mCampaignDetail.campaign.primeCost);
				// When an original price is present, this overrides the price text size set above,
				// making it 15. The strike-through is drawn by setting the flag on the label's
				// paint.
				tv_price.setTextSize(15);
				tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}

			// 是否支持随时退款，1且收费才显示（随时退款），其余不显示
			if (mCampaignDetail.campaign.refundAnytime != 1 || TextUtils.isEmpty(mCampaignDetail.campaign.campaignCost) || mCampaignDetail.campaign.campaignCost.equals("null") || Double.parseDouble(mCampaignDetail.campaign.campaignCost) == 0) {
				tv_refund_anytime.setVisibility(View.GONE);
			} else {
				tv_refund_anytime.setVisibility(View.VISIBLE);
			}

			// Shows the signed-up count over publishCount, for example 3/20.
			tv_already_join.setText("已报名 " + mCampaignDetail.campaign.campaignNum + "/" + mCampaignDetail.campaign.publishCount);// 已报名人数
			tv_campaign_time.setText(FormatUtil.StringToDate(mCampaignDetail.campaign.startDate, "yyyy-MM-dd HH:mm") + " - " + FormatUtil.StringToDate(mCampaignDetail.campaign.endDate, "yyyy-MM-dd HH:mm"));// 活动时间
			tv_campaign_adress.setText(mCampaignDetail.campaign.lonlaAddr);// 定位地址
			if (mCampaignDetail.group != null) {
				tv_group_name.setText(mCampaignDetail.group.groupName);
			}

			// The description HTML is rendered with JavaScript disabled and an empty base URL. The
			// view object already sits in slot 0, so the set call leaves the page list unchanged.
			if (!TextUtils.isEmpty(mCampaignDetail.campaign.content) && !mCampaignDetail.campaign.content.equals("null")) {
				WebView wv_content = (WebView) campaign_specific_view.findViewById(R.id.wv_content);
				wv_content.getSettings().setDefaultTextEncodingName("utf-8");
				wv_content.getSettings().setJavaScriptEnabled(false);
				wv_content.loadDataWithBaseURL("", mCampaignDetail.campaign.content, "text/html", "utf-8", "");
				mDescViews.set(0, campaign_specific_view);
			}

			// The notice HTML is converted with Html.fromHtml into styled text and gets long-press
			// copying.
			if (!TextUtils.isEmpty(mCampaignDetail.campaign.notice) && !mCampaignDetail.campaign.notice.equals("null")) {
				final TextView tv_notice = (TextView) campaign_notice_view.findViewById(R.id.tv_notice);
				tv_notice.setText(Html.fromHtml(mCampaignDetail.campaign.notice));
				tv_notice.setTextColor(Color.parseColor("#444444"));
				tv_notice.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						clipboard(tv_notice);
						return true;
					}
				});
				mDescViews.set(1, campaign_notice_view);
			}
			// page is reset before loadCommentData so the first successful result replaces the
			// comments shown from an earlier load.
			page = 1;
			loadCommentData();
		}

		// 报名用户集合
		if (mCampaignDetail.campaignUserList != null && mCampaignDetail.campaignUserList.size() > 0) {
			layoutImgContainer.removeAllViews();
			tv_together.setText("他们和你一起去");
			tv_together.setTextColor(Color.parseColor("#333333"));
			together_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CampaignUserListActivity.launche(CampaignDetailActivity.this, mCampaignDetail.campaignUserList);
				}
			});
			for (int i = 0; i < mCampaignDetail.campaignUserList.size(); i++) {
				View viewTemp = View.inflate(this, R.layout.campaign_join_user_icon_layout, null);
				ImageView iv_head = (ImageView) viewTemp.findViewById(R.id.iv_head);
				MyFunc.displayImage("http://203.0.113.10:8080/" + mCampaignDetail.campaignUserList.get(i).avatarUrl, iv_head, R.drawable.default_user_bg_img);
				layoutImgContainer.addView(viewTemp);
			}
		} else {
			// The click listener is removed so that an empty row opens nothing.
			tv_together.setText("本活动暂时还没有人报名哦");
			tv_together.setTextColor(Color.parseColor("#888888"));
			together_layout.setOnClickListener(null);
		}

		// 活动是否有优惠券，有优惠券才显示
		if (mCampaignDetail.busiCouponList != null && mCampaignDetail.busiCouponList.size() > 0) {
			get_coupon_layout.setVisibility(View.VISIBLE);
		} else {
			get_coupon_layout.setVisibility(View.GONE);
		}

		// 商家说明
		if (mCampaignDetail.user != null) {
			if (mCampaignDetail.user.userId.equals(PrefereUtil.getString(PrefereUtil.USERID))) {
				// 如果是发布者自己的活动,可以进行一些相应的处理
				myPublishFlag = 1;
				// For the publisher, the first title button's icon is swapped to the "more" image.
				// The click handler decides by myPublishFlag, not by the icon.
				setRightBtnImg01(R.drawable.icon_top_right_more);
				tv_join.setText("我发布的");
				tv_join.setEnabled(false);
				tv_join.setBackgroundResource(R.drawable.btn_bg_gray_no_corner);
			} else {
				myPublishFlag = 0;
				setRightBtnImg01(R.drawable.icon_top_right_report);
			}
			MyFunc.displayImage("http://203.0.113.10:8080/" + mCampaignDetail.user.avatarUrl, iv_owner, R.drawable.default_user_bg_img);
			tv_owner_name.setText(mCampaignDetail.user.userName);
			// Concatenating with "" passes a String, so setText does not treat a numeric count as
			// a string resource id.
			tv_all_campaign_num.setText(mCampaignDetail.user.publishCount + "");
			tv_attention_num.setText(mCampaignDetail.user.concernCount + "");

			tv_service_grade_num.setText("商家服务 " + mCampaignDetail.user.serviceStar);
			tv_fun_grade_num.setText("活动趣味 " + mCampaignDetail.user.funStar);
			tv_des_grade_num.setText("商家描述 " + mCampaignDetail.user.descStar);

			tv_service_grade.setText(mCampaignDetail.user.serviceStarCompare);
			tv_fun_grade.setText(mCampaignDetail.user.funStarCompare);
			tv_des_grade.setText(mCampaignDetail.user.descStarCompare);
		}
	}

	/**
	 * Reads the underline's declared width from its layout params. That value is a pixel count
	 * only when the layout gives the view an explicit size.
	 */
	private void initWidth() {
		// 获取 滚动条的 宽度
		bottomLineWidth = view_bottom_line.getLayoutParams().width;
		// 获取 屏幕的 宽度
		DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
		int screenW = dmDisplayMetrics.widthPixels;
		// For example, a screen 1080 pixels wide gives each tab 360 pixels.
		eachWidth = (int) (screenW / 3.0);
		offset = (eachWidth - bottomLineWidth) / 2;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view_bottom_line.getLayoutParams();
		// 修改滚动条距离左边的距离
		params.leftMargin = offset;
		// Only the left margin positions the line; the right margin is cleared so it cannot shift
		// it.
		params.rightMargin = 0;
		view_bottom_line.setLayoutParams(params);
	}

	/**
	 * Wires the tab strips to pages 0, 1 and 2. It then puts the two halves into the vertical
	 * pager, binds the indicator and sets the description adapter with the tab listener.
	 */
	private void initViewPager() {
		ll_tab_01 = (LinearLayout) mBottomHalfLayout.findViewById(R.id.ll_tab_01);
		ll_tab_02 = (LinearLayout) mBottomHalfLayout.findViewById(R.id.ll_tab_02);
		ll_tab_03 = (LinearLayout) mBottomHalfLayout.findViewById(R.id.ll_tab_03);
		ll_tab_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDescriptionPager.setCurrentItem(0);
			}
		});
		ll_tab_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDescriptionPager.setCurrentItem(1);
			}
		});
		ll_tab_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDescriptionPager.setCurrentItem(2);
			}
		});

		mVerticalPagerViews = new ArrayList<View>();
		mVerticalPagerViews.add(mTopHalfLayout);
		mVerticalPagerViews.add(mBottomHalfLayout);
		// The vertical adapter serves the two halves from mVerticalPagerViews, adding and removing
		// the same view objects rather than creating new ones.
		mVerticalPager.setAdapter(new MyPagerAdapter() {

			@Override
			public int getCount() {
				return mVerticalPagerViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
				// The modulo maps each position onto one of the two views, so the view removed is
				// the one that was added for that position.
				container.removeView(mVerticalPagerViews.get(position % mVerticalPagerViews.size()));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mVerticalPagerViews.get(position % mVerticalPagerViews.size()));
				return mVerticalPagerViews.get(position % mVerticalPagerViews.size());
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});

		mVerticalPager.setCurrentItem(0);

		mDescriptionPager = (UnslidableViewPager) mBottomHalfLayout.findViewById(R.id.vp_description);
		layout = (PageIndicator) mBottomHalfLayout.findViewById(R.id.indicator);
		layout.setViewPager(mDescriptionPager);
		// Constructing DescPagerAdapter also creates the three page views and sets mDescViews, so
		// those fields are null before this line.
		mDescriptionPager.setAdapter(new DescPagerAdapter(getApplicationContext()));
		mDescriptionPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Slides the tab underline from the previous tab to the selected one, from currIndex *
		 * eachWidth to position * eachWidth. For example, going from tab 0 to tab 2 on a
		 * 1080-pixel screen moves it from 0 to 720 in 100 ms.
		 */
		@Override
		public void onPageSelected(int position) {
			// The start X must be read from currIndex before that field is overwritten below.
			Animation animation = new TranslateAnimation(currIndex * eachWidth, eachWidth * position, 0, 0);
			switch (position) {
			case 0:
				setTabColor(position);
				break;
			case 1:
				setTabColor(position);
				break;
			case 2:
				setTabColor(position);
				break;
			default:
				break;
			}
			currIndex = position;
			// A view animation does not move the view's layout position, so setFillAfter is what
			// keeps the line drawn at the end point.
			animation.setFillAfter(true);
			animation.setDuration(100);
			view_bottom_line.startAnimation(animation);
		}

	}

	/**
	 * Serves the three description pages from the outer mDescViews list. Its constructor inflates
	 * the pages, finds the comment list and footer views, and registers the activity as the
	 * comment scroll listener.
	 */
	class DescPagerAdapter extends PagerAdapter {

		public DescPagerAdapter(Context context) {
			mDescViews = new ArrayList<View>();

			campaign_specific_view = getLayoutInflater().inflate(R.layout.layout_campaign_specific, null);
			campaign_notice_view = getLayoutInflater().inflate(R.layout.layout_campaign_notice, null);
			campaign_comment_view = getLayoutInflater().inflate(R.layout.layout_campaign_comment, null);

			scrollview_layout = (ObservableScrollView) campaign_comment_view.findViewById(R.id.scrollview_layout);
			list_layut = (LinearLayout) campaign_comment_view.findViewById(R.id.list_layut);
			listview_footer_layout = (RelativeLayout) campaign_comment_view.findViewById(R.id.listview_footer_layout);
			footer_textView = (TextView) campaign_comment_view.findViewById(R.id.footer_textView);
			footer_progressBar = (ProgressBar) campaign_comment_view.findViewById(R.id.footer_progressBar);
			scrollview_layout.setObservableScrollViewListener(CampaignDetailActivity.this);

			mDescViews.add(campaign_specific_view);
			mDescViews.add(campaign_notice_view);
			mDescViews.add(campaign_comment_view);
		}

		/**
		 * Appends to the shared page list; getCount reads the size of that list.
		 */
		public void addItem(View view) {
			mDescViews.add(view);
		}

		@Override
		public int getCount() {
			return mDescViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Adds the stored page view for the position and returns that same view, so
		 * isViewFromObject can match it by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mDescViews.get(position % mDescViews.size()));
			return mDescViews.get(position % mDescViews.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mDescViews.get(position % mDescViews.size()));
		}
	}

	/**
	 * Walks all three tab labels and sets each one's text color from R.color.theme.
	 */
	private void setTabColor(int index) {
		for (int i = 0; i < tabviewList.length; i++) {
			if (i == index) {
				tabviewList[i].setTextColor(getResources().getColor(R.color.theme));
			} else {
				tabviewList[i].setTextColor(getResources().getColor(R.color.theme));
			}
		}
	}

	/**
	 * A single dispatcher for the activity's own views and for the more popup's items
	 * (order_manage, campaign_edit, option_market, delete); the activity was passed to the popup's
	 * constructor. Most cases check login, then check that the needed part of mCampaignDetail is
	 * loaded, then check myPublishFlag where the publisher and viewers differ.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_group_chat:// 进入群聊界面
			if (!checkLogin(false)) {
				return;
			}
			if (mCampaignDetail == null || mCampaignDetail.group == null) {
				showToast(R.string.toast_connect_fail);
				return;
			}

			JudgeAddToGroupUtil.judgeAddToGroup(this, mCampaignDetail.group.id, mCampaignDetail.group.groupId, mCampaignDetail.group.isMain);
			break;
		case R.id.tv_collect:// 收藏
			if (!checkLogin(false)) {
				return;
			}
			// The current label text picks collect or cancel, and the success callbacks swap it
			// between the two values. Any other text does nothing.
			if (tv_collect.getText().toString().equals("收藏")) {
				collectCampaign();
			} else if (tv_collect.getText().toString().equals("取消收藏")) {
				cancelCollect();
			}
			break;
		case R.id.tv_join:// 立即报名
			if (!checkLogin(false)) {
				return;
			}

			CampaignSettlementActivity.launche(this, campaignId);
			break;
		case R.id.tv_group_name:// 点击群名，跳到活动主群详情界面
			if (!checkLogin(false)) {
				return;
			}
			if (mCampaignDetail == null || mCampaignDetail.group == null) {
				showToast(R.string.toast_connect_fail);
				return;
			}
			startActivity(new Intent(this, GroupDetailActivity.class).putExtra("groupId", mCampaignDetail.group.groupId));
			break;
		case R.id.get_coupon_layout:// 点击领取优惠券
			if (!checkLogin(false)) {
				return;
			}
			if (mCampaignDetail == null || mCampaignDetail.busiCouponList == null) {
				showToast(R.string.toast_connect_fail);
				return;
			}
			// Coupons follow the flag's three states: unknown shows a failure toast, the publisher
			// is told the campaign is their own, and other viewers get the coupon popup.
			if (myPublishFlag == -1) {
				showToast(R.string.toast_connect_fail);
			} else if (myPublishFlag == 1) {
				showToast("这是您本人发布的活动哦");
			} else {
				getCoupon();
			}
			break;
		case R.id.tv_campaign_adress:// 点击地址跳地图
			if (!checkLogin(false)) {
				return;
			}

			if (mCampaignDetail == null || mCampaignDetail.campaign == null) {
				showToast(R.string.toast_connect_fail);
				return;
			}
			// The map screen receives null as its first data argument and the loaded campaign
			// object.
			GroupCampaignMapActivity.launche(CampaignDetailActivity.this, null, mCampaignDetail.campaign);
			break;
		// The avatar and the name share this case and open the publisher's profile.
		case R.id.iv_owner:
		case R.id.tv_owner_name:// 点击进入用户主页
			if (mCampaignDetail == null || mCampaignDetail.user == null) {
				showToast(R.string.toast_connect_fail);
				return;
			}
			GoToFriendUtil.goToDetail(this, mCampaignDetail.user.userId, mCampaignDetail.user.userType);
			break;
		case R.id.all_campaign_num_layout:// 点击跳转到用户所有活动界面
			if (mCampaignDetail == null || mCampaignDetail.user == null) {
				showToast(R.string.toast_connect_fail);
				return;
			}
			GoToFriendUtil.goToDetailLookContent(this, mCampaignDetail.user.userId, mCampaignDetail.user.userType);
			break;
		case R.id.tv_contact_owner:// 联系他
			if (!checkLogin(false)) {
				return;
			}
			if (mCampaignDetail == null || mCampaignDetail.user == null) {
				showToast(R.string.toast_connect_fail);
				return;
			}
			if (myPublishFlag == -1) {
				showToast(R.string.toast_connect_fail);
			} else if (myPublishFlag == 1) {
				// 这是发布者自己的活动，不用联系自己
				showToast("这是您本人发布的活动哦");
			} else {
				// Builds the chat target from the publisher's id, name, avatar and type.
				FriendBean mFriendBean = new FriendBean();
				mFriendBean.id = mCampaignDetail.user.userId;
				mFriendBean.userName = mCampaignDetail.user.userName;
				mFriendBean.avatarUrl = mCampaignDetail.user.avatarUrl;
				mFriendBean.userType = mCampaignDetail.user.userType;
				GoToFriendUtil.goToChat(this, mFriendBean);
			}
			break;
		case R.id.tv_attention_shop:// 关注商家
			if (!checkLogin(false)) {
				return;
			}
			if (mCampaignDetail == null || mCampaignDetail.user == null) {
				showToast(R.string.toast_connect_fail);
				return;
			}
			if (myPublishFlag == -1) {
				showToast(R.string.toast_connect_fail);
			} else if (myPublishFlag == 1) {
				// 这是发布者自己的活动，不能关注自己
				showToast("不能关注自己哦");
			} else {
				// The follow label text is the follow state; attentionShop and deleteAttention
				// swap it between the two values tested here.
				if (tv_attention_shop.getText().toString().equals("关注商家")) {
					// 关注商家
					attentionShop();
				} else if (tv_attention_shop.getText().toString().equals("取消关注")) {
					// 取消关注
					deleteAttention();
				}
			}
			break;
		case R.id.order_manage:// 订单管理
			// The popup is dismissed before the login check, so it closes even when the check
			// fails.
			mCampaignDetailMorePopupWindow.dismiss();
			if (!checkLogin(false)) {
				return;
			}
			openActivity(OrderManageActivity.class);
			break;
		case R.id.campaign_edit:// 编辑活动
			mCampaignDetailMorePopupWindow.dismiss();
			if (!checkLogin(false)) {
				return;
			}

			if (mCampaignDetail == null || mCampaignDetail.campaign == null || mCampaignDetail.group == null) {
				showToast(R.string.toast_connect_fail);
				return;
			}
			// Opens the publish screen with the group id, the group name and the loaded campaign
			// object as extras.
			Intent intent = new Intent();
			intent.setClass(this, PublishCampaignActivity.class);
			intent.putExtra("groupId", mCampaignDetail.group.id);
			intent.putExtra("groupName", mCampaignDetail.group.groupName);
			intent.putExtra("mCampaign", mCampaignDetail.campaign);
			startActivity(intent);
			break;
		case R.id.option_market:// 上下架操作
			mCampaignDetailMorePopupWindow.dismiss();
			if (!checkLogin(false)) {
				return;
			}
			// Passes the current status so that optionMarket can request the other one.
			optionMarket(mCampaignDetail.campaign.status);
			break;
		case R.id.delete:// 删除活动
			if (!checkLogin(false)) {
				return;
			}
			// deleteCampaign runs only from the dialog's OK button; cancel does nothing.
			new TipDialog(this, new TipInterface() {

				@Override
				public void okClick() {
					deleteCampaign();
				}

				@Override
				public void cancelClick() {
				}
			}).setTip("确定删除该活动吗？").show();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the listing status: a current status of 1 sends 2, and any other value sends 1, so
	 * status 2 becomes 1. On success it broadcasts Main_Update_Campaign with no extras and reloads
	 * the detail so the buttons reflect the new status.
	 */
	private void optionMarket(final int status) {
		final CommitProgress cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "campaignController.do?setStatus") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				mCampaignDetailMorePopupWindow.dismiss();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Main_Update_Campaign);
					sendBroadcast(intent);
					loadCampaignData();// 重新加载数据
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				mCampaignDetailMorePopupWindow.dismiss();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("id", mCampaignDetail.campaign.id);
				if (status == 1) {
					// 上架、下架标记： 1为上架，2为下架
					addParam("status", "2");
				} else {
					addParam("status", "1");
				}
			}
		};
	}

	/**
	 * Sends the campaign id under the key "ids". On success it broadcasts the id with option
	 * "delete" and finishes this screen.
	 */
	private void deleteCampaign() {
		cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "campaignController.do?delete") {
			@Override
			public void onSuccess(String resultStr) {
				mCampaignDetailMorePopupWindow.dismiss();
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Main_Update_Campaign);
					intent.putExtra("id", campaignId);
					intent.putExtra("option", "delete");// 删除 delete
					sendBroadcast(intent);
					finish();
				}
			}

			@Override
			public void onFailure(String msg) {
				mCampaignDetailMorePopupWindow.dismiss();
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("ids", mCampaignDetail.campaign.id);
			}
		};
	}

	/**
	 * Shows the coupon popup with the loaded coupon list at the bottom of the root view.
	 */
	private void getCoupon() {
		GetCouponPopupWindow mGetCouponPopupWindow = new GetCouponPopupWindow(this, mCampaignDetail.busiCouponList);
		mGetCouponPopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Follows the publisher. On success it flips the label to cancel and raises the local follower
	 * count by one, for example 12 to 13, without reloading.
	 */
	private void attentionShop() {
		final CommitProgress cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "userConcernController.do?saveUserConcern") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					tv_attention_shop.setText("取消关注");
					mCampaignDetail.user.concernCount = mCampaignDetail.user.concernCount + 1;
					tv_attention_num.setText(mCampaignDetail.user.concernCount + "");
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				Toast.makeText(CampaignDetailActivity.this, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void buildParams() {
				addParam("concernId", mCampaignDetail.user.userId);// 要关注的商家id
			}
		};
	}

	/**
	 * Unfollows the publisher. On success it flips the label back and lowers the local follower
	 * count by one, for example 13 to 12.
	 */
	private void deleteAttention() {
		new MyHttpRequest(MyUrl.IP + "userConcernController.do?delete") {
			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					tv_attention_shop.setText("关注商家");
					mCampaignDetail.user.concernCount = mCampaignDetail.user.concernCount - 1;
					tv_attention_num.setText(mCampaignDetail.user.concernCount + "");
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("concernId", mCampaignDetail.user.userId);// 要取消关注的商家id
			}
		};
	}

	/**
	 * Collects the campaign. On success it flips the label and broadcasts the id with option
	 * "collect".
	 */
	private void collectCampaign() {
		final CommitProgress cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "campaignCollectController.do?saveCampaignCollect") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					tv_collect.setText("取消收藏");
					Intent intent = new Intent();
					intent.setAction(BroadcastConstant.Main_Update_Campaign);
					intent.putExtra("id", campaignId);
					intent.putExtra("option", "collect");
					sendBroadcast(intent);
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				Toast.makeText(CampaignDetailActivity.this, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void buildParams() {
				addParam("campaignId", campaignId);
			}
		};
	}

	/**
	 * Cancels the collect. If the screen was opened with isAlreadyCollect true, it broadcasts the
	 * id with the key "other" set to "delete" and closes. Otherwise it broadcasts option
	 * "cancel_collect" and stays open.
	 */
	private void cancelCollect() {
		final CommitProgress cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "campaignCollectController.do?delete") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					tv_collect.setText("收藏");
					if (isAlreadyCollect) {
						Intent intent = new Intent();
						intent.setAction(BroadcastConstant.Main_Update_Campaign);
						intent.putExtra("id", campaignId);
						intent.putExtra("other", "delete");
						sendBroadcast(intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.setAction(BroadcastConstant.Main_Update_Campaign);
						intent.putExtra("id", campaignId);
						intent.putExtra("option", "cancel_collect");
						sendBroadcast(intent);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				Toast.makeText(CampaignDetailActivity.this, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void buildParams() {
				addParam("campaignId", campaignId);
			}
		};
	}

	// 滚动加载更多
	private void loadCommentData() {
		// Requests the page held in `page`, 10 comments per page. A non-empty result clears the
		// list only when page is 1, then appends the rows, increments page and sets hasMore. An
		// empty or missing result sets hasMore to false and shows the end-of-list footer when page
		// is 2 or more, and the no-comments footer otherwise.
		if (loadDataIng)
			return;
		loadDataIng = true;
		footer_progressBar.setVisibility(View.VISIBLE);
		new MyHttpRequest(MyUrl.IP + "campaignCommentController.do?campaignCommentList") {
			@Override
			public void onSuccess(String resultStr) {
				loadDataIng = false;
				footer_progressBar.setVisibility(View.GONE);

				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (jsonObjNotNull(result)) {
					CampaignComment[] datas = MyFunc.jsonParce(result.obj, CampaignComment[].class);
					ArrayList<CampaignComment> mCampaignCommentListTemp = new ArrayList<CampaignComment>();
					if (datas != null && datas.length > 0) {
						mCampaignCommentListTemp.addAll(Arrays.asList(datas));
					}
					// Worked example: a first load that returns 10 comments clears the list and
					// moves page to 2. If the next load then returns none, hasMore becomes false
					// and the footer shows the no-more-data text.
					if (mCampaignCommentListTemp != null && mCampaignCommentListTemp.size() > 0) {
						hasMore = true;
						if (page == 1) {
							list_layut.removeAllViews();
						}
						page++;
						addListView(mCampaignCommentListTemp);
					} else {
						hasMore = false;
						if (page >= 2) {
							footer_textView.setText("没有更多数据了");
						} else {
							footer_textView.setText("暂无评价数据");
						}
					}
				} else {
					hasMore = false;
					if (page >= 2) {
						footer_textView.setText("没有更多数据了");
					} else {
						footer_textView.setText("暂无评价数据");
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
				loadDataIng = false;
				footer_progressBar.setVisibility(View.GONE);
			}

			@Override
			public void buildParams() {
				addParam("campaignId", "" + campaignId);
				// The page number and the fixed size of 10 are sent as strings.
				addParam("pageNo", "" + page);
				addParam("pageSize", "10");
			}
		};
	}

	/**
	 * Inflates one row per comment and adds a 20-pixel grey separator after each row. A null entry
	 * still gets an unfilled row and its separator.
	 */
	private void addListView(List<CampaignComment> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				View layoutView = LayoutInflater.from(this).inflate(R.layout.item_campaign_comment, null);
				final LinearLayout user_info_layout = (LinearLayout) layoutView.findViewById(R.id.user_info_layout);
				ImageView iv_comment_header = (ImageView) layoutView.findViewById(R.id.iv_comment_header);
				TextView tv_comment_name = (TextView) layoutView.findViewById(R.id.tv_comment_name);
				TextView tv_comment_time = (TextView) layoutView.findViewById(R.id.tv_comment_time);
				TextView tv_star = (TextView) layoutView.findViewById(R.id.tv_star);
				TextView tv_comment_content = (TextView) layoutView.findViewById(R.id.tv_comment_content);
				TextView tv_shop_reply = (TextView) layoutView.findViewById(R.id.tv_shop_reply);

				RecyclerView horizon_listview = (RecyclerView) layoutView.findViewById(R.id.horizon_listview);
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(CampaignDetailActivity.this);
				mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				horizon_listview.setLayoutManager(mLayoutManager);
				horizon_listview.setHasFixedSize(true);

				// The row's click handler captures tmpObj, so it needs a final local for each
				// iteration.
				final CampaignComment tmpObj = list.get(i);
				if (tmpObj != null) {
					user_info_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GoToFriendUtil.goToDetail(CampaignDetailActivity.this, tmpObj.userId, tmpObj.userType);
						}
					});
					MyFunc.displayImage("http://203.0.113.10:8080/" + tmpObj.avatarUrl, iv_comment_header, R.drawable.default_user_bg_img);
					if (!TextUtils.isEmpty(tmpObj.userName)) {
						tv_comment_name.setText(tmpObj.userName);
					}
					if (!TextUtils.isEmpty(tmpObj.addTime)) {
						tv_comment_time.setText(FormatUtil.StringToDate(tmpObj.addTime, "yyyy-MM-dd HH:mm:ss") + "");
					}
					// 星数，1到5星
					if (tmpObj.campaignStar.equals("1")) {
						tv_star.setText("★");
					} else if (tmpObj.campaignStar.equals("2")) {
						tv_star.setText("★★");
					} else if (tmpObj.campaignStar.equals("3")) {
						tv_star.setText("★★★");
					} else if (tmpObj.campaignStar.equals("4")) {
						tv_star.setText("★★★★");
					} else if (tmpObj.campaignStar.equals("5")) {
						tv_star.setText("★★★★★");
					}
					tv_comment_content.setText(tmpObj.content);

					// 商家是否进行回复评论，有回复则显示，否则不显示
					if (!TextUtils.isEmpty(tmpObj.replayContent)) {
						tv_shop_reply.setVisibility(View.VISIBLE);
						tv_shop_reply.setText("商家回复：" + tmpObj.replayContent);
					} else {
						tv_shop_reply.setVisibility(View.GONE);
					}

					// 是否有图片，有则显示，没有则不显示
					if (tmpObj.attachs != null && tmpObj.attachs.size() > 0) {
						horizon_listview.setVisibility(View.VISIBLE);
						ImageHorizontalAdapter mImageHorizontalAdapter = new ImageHorizontalAdapter(CampaignDetailActivity.this, tmpObj.attachs, R.drawable.default_loading_square_img);
						horizon_listview.setAdapter(mImageHorizontalAdapter);
						// The image strip is given MyConstant.squareOneThirdWidth as its height
						// and filled by ImageHorizontalAdapter with the square loading
						// placeholder.
						horizon_listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyConstant.squareOneThirdWidth));
					} else {
						horizon_listview.setVisibility(View.GONE);
					}
				}
				list_layut.addView(layoutView, lp);
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
				LinearLayout lineLayout = new LinearLayout(this);
				lineLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
				lineLayout.setLayoutParams(lineParams);
				list_layut.addView(lineLayout);
			}
		}

	}

	/**
	 * Loads the next page when the scroll offset plus the visible height reaches the content
	 * height; for example, 1500 + 800 >= 2300. Scrolling back to y 0 restarts from page 1, and
	 * loadCommentData drops that call if a request is already pending.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		int viewHeight = scrollView.getHeight();
		int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
		if ((y + viewHeight) >= scrollViewMeasuredHeight && !loadDataIng && hasMore) {// 滑动底端
			loadCommentData();
		} else if (y == 0) {// 回到顶部，刷新
			page = 1;
			loadCommentData();
		}
	}

	/**
	 * Copies a TextView's text to the clipboard and shows a toast, but only when the text is
	 * non-empty. The ClipboardManager is fetched once and kept in cmb.
	 */
	public void clipboard(TextView textView) {
		if (!TextUtils.isEmpty(textView.getText().toString())) {
			if (cmb == null) {
				cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			}
			if (cmb != null) {
				cmb.setText(textView.getText());
				showToast("复制内容成功！");
			}
		}
	}

}
