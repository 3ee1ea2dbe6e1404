/*
 * Collects a post (cover images, title, description blocks, tag, location and fields that depend
 * on the share type) and publishes it to the server. initView reads the share type and resource
 * type from the launching Intent, resets the static picker state and builds the form;
 * refreshMainUI then shows only the panels that type uses. Tapping publish runs checkInput, then
 * initUploadUrls saves each picked bitmap to a file and registers every local file in imgUrls with
 * an empty server URL. uploadFiles uploads one pending file at a time and calls itself after each
 * success until none is pending, then sendContent picks the endpoint for the type. Static lists
 * (Bimp.tempSelectBitmap, mDataDesc4Show, videoFilePath) are shared with the child picker screens
 * and are reset in initData and onDestroy.
 */
package com.telbera.meshequ.activity.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.datepicker.util.DateDisposeYmdHmUtil;
import com.example.datepicker.view.DatePopupWindow;
import com.example.selectphoto.util.Bimp;
import com.example.selectphoto.util.PublicWay;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.map.SelectAddressMapActivity;
import com.telbera.meshequ.bean.ArticleItemBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.EmojiUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.UploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布分享
 */

public class JSharePublishActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = JSharePublishActivity.class.getClass().getSimpleName();
	private TextView topTitleTv;
	private ImageButton topLeftIB;

	private ImageView iv_jshare_banner, iv_jshare_promote;
	private TextView tv_jshare_publish, tv_jshare_addimage;
	private EditText et_jshare_title, et_jshare_desc, et_jshare_price,
			et_jshare_tag, et_jshare_extra_price_salenum,
			et_jshare_extra_price_sale, et_jshare_position;// 分享的基本信息
	private EditText et_jshare_campaign_time_start, et_jshare_campaign_time_end,
			et_jshare_campaign_location;// 活动时间、地址
	private EditText et_jshare_resouce_link, et_jshare_resource_file;// 资源连接或者文件上传
	private LinearLayout ll_jshare_extra_campaign,
			ll_jshare_extra_resource, ll_jshare_banner;// 活动、资源、求助动态栏
	private LinearLayout ll_jshare_extra_help, ll_jshare_price_all,
			ll_jshare_extra_promote;// 求助动态栏
	private CheckBox cb_jshare_service_way_online, cb_jshare_service_way_offline;// 线上\线下服务
	private CheckBox cb_jshare_help_type_coin, cb_jshare_help_type_normal;// ，求助方式：迷币类型\通用类型
	private RelativeLayout rl_jshare_desc, rl_resource_type;
	private RelativeLayout rl_jshare_help_coin;
	private EditText et_jshare_help_coinnum;// 迷币数目
	// 资源类型
	private CheckBox cb_jshare_help_type_vr, cb_jshare_help_type_video,
			cb_jshare_help_type_music, cb_jshare_help_type_other;
	private CommitProgress cp;

	/**
	 * Public and static so the description editor screen can fill the same list; each item holds
	 * either text, a local picture path or both, in display order, and createHtmlStr turns it into
	 * the article body.
	 */
	public static List<ArticleItemBean> mDataDesc4Show = new ArrayList<ArticleItemBean>();// 所有信息（文本+图片）
	private String addrPostion;// 定位地址
	private String shareIdRelate;// 原分享id
	private Double latPostion = 0.0, lonPostion = 0.0;// 经纬度
	private boolean isPromoteFlag = false;;// 是否推广促销
	/**
	 * Tells the shared confirm button (tv_ok) which field the date popup is editing: 1 writes the
	 * start time, 2 the end time.
	 */
	private int selectTimeFlag = 1;// 选择时间标志，获取服务起时时间 1,获取开始时间, 2,获取结束时间
	// 时间
	private DatePopupWindow popupWindow_date_ymdhm;
	/**
	 * ymdHmTime is seeded with the field's current text before the popup opens and is read back as
	 * the chosen "yyyy-MM-dd HH:mm" value when tv_ok is pressed.
	 */
	private DateDisposeYmdHmUtil mYmdHmUtil = new DateDisposeYmdHmUtil(this);

	/**
	 * Maps each local file path to its uploaded URL; an empty value means the file is still
	 * pending, which is what getLocalFilePath looks for.
	 */
	private HashMap<String, String> imgUrls = new HashMap<>();// 本地路径+服务器路径
	/**
	 * Only its keys are used: they mark cover images so the upload callback stores their
	 * downloadUrl instead of remoteShowUrl.
	 */
	private HashMap<String, String> imgBannerUrls = new HashMap<>();// 封面本地路径+服务器路径
																	// 视频也需要封面
	public static String videoFilePath = "";// 视频文件路径
	private static final int REQUEST_JSHARE_DESC = 10001;
	private static final int REQUEST_JSHARE_POSITION = 10003;
	private static final int REQUEST_JSHARE_BANNER = 10004;
	private static final int REQUEST_JSHARE_FILE = 10005;

	private int shareType = 0;// 分享类型 0,我要共享 1,普通信息 2,技能服务 3,商品 4,活动（从服务类型）5,发布图文
								// 6,创建直播 7短视频 8,求助（从服务类型）
	private int shareTypeRelate = 0;//是否是从原分享转发
	private int resourceType = 1;// 短视频类型 0,VR视频 1,短视频 2,音频 3,其他
	private boolean isServiceOnline = false;// 是否支持线上
	private boolean isHelpCoin = false;// 是否是迷币求助
	/**
	 * Set while a file upload is in flight so a second tap on publish only shows a toast instead
	 * of starting a parallel chain.
	 */
	private boolean isUploading = false;// 是否正在上传中

	String htmlStrNew = "";// 准备发布的内容
	String bannerServerPath = "";// 准备发布的封面服务器路径
	/**
	 * Path of the file currently uploading; the UI-thread callback uses it as the imgUrls key for
	 * the returned URL, so it must not change until that callback runs.
	 */
	String tmpFilePath = "";

	@Override
	protected void initView() {
		setContentView(R.layout.activity_jshare_publish);
		// shareType selects the title, the visible panels, the checks in checkInput and the
		// endpoint in sendContent; unknown values fall through to defaults in each switch.
		shareType = getIntent().getIntExtra("shareType", 0);
		shareIdRelate = getIntent().getStringExtra("shareIdRelate");
		shareTypeRelate = getIntent().getIntExtra("shareTypeRelate", 0);
		resourceType = getIntent().getIntExtra("resourceType", 1);
		// initData must run before findViews and setViews because setViews shows addrPostion in
		// the position field.
		initData();
		findViews();
		setViews();
	}

	private void initData() {
		addrPostion = MyApplication.currentAddr;
		latPostion = MyApplication.curLatitude;
		lonPostion = MyApplication.curLongitude;
		// The picker lists are static and may still hold a previous session's picks, so they are
		// emptied before this screen uses them.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		PublicWay.num = 6;// 超过了提示，所以可设置最多6张图

		// One empty item is added so the description list starts non-empty and checkInput's
		// description check passes until the user edits it.
		mDataDesc4Show.clear();// 为了默认有个编辑框,加入数据集
		ArticleItemBean defaultData = new ArticleItemBean();
		mDataDesc4Show.add(defaultData);
	}

	@SuppressWarnings("deprecation")
	private void findViews() {
		topTitleTv = (TextView) findViewById(R.id.bar_title_tv);
		topTitleTv.setText(getTitleByShareType());
		topLeftIB = (ImageButton) findViewById(R.id.bar_left_ib);
		topLeftIB.setVisibility(View.VISIBLE);
		topLeftIB.setImageResource(R.drawable.icon_back);

		iv_jshare_banner = (ImageView) findViewById(R.id.iv_jshare_banner);
		tv_jshare_addimage = (TextView) findViewById(R.id.tv_jshare_addimage);
		ll_jshare_banner = (LinearLayout) findViewById(R.id.ll_jshare_banner);
		ll_jshare_banner.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, MyConstant.bannerHeight));
		rl_jshare_desc = (RelativeLayout) findViewById(R.id.rl_jshare_desc);
		rl_resource_type = (RelativeLayout) findViewById(R.id.rl_resource_type);

		et_jshare_title = (EditText) findViewById(R.id.et_jshare_title);
		et_jshare_desc = (EditText) findViewById(R.id.et_jshare_desc);
		et_jshare_price = (EditText) findViewById(R.id.et_jshare_price);
		et_jshare_tag = (EditText) findViewById(R.id.et_jshare_tag);
		et_jshare_position = (EditText) findViewById(R.id.et_jshare_position);

		et_jshare_extra_price_salenum = (EditText) findViewById(R.id.et_jshare_extra_price_salenum);
		et_jshare_extra_price_sale = (EditText) findViewById(R.id.et_jshare_extra_price_sale);
		iv_jshare_promote = (ImageView) findViewById(R.id.iv_jshare_promote);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks the input method to close so the keyboard does not pop up over the form when it
		// first opens.
		imm.hideSoftInputFromWindow(et_jshare_title.getWindowToken(), 0);

		et_jshare_campaign_time_start = (EditText) findViewById(R.id.et_jshare_campaign_time_start);
		et_jshare_campaign_time_end = (EditText) findViewById(R.id.et_jshare_campaign_time_end);
		et_jshare_campaign_location = (EditText) findViewById(R.id.et_jshare_campaign_location);

		et_jshare_resouce_link = (EditText) findViewById(R.id.et_jshare_resouce_link);
		et_jshare_resource_file = (EditText) findViewById(R.id.et_jshare_resource_file);

		et_jshare_help_coinnum = (EditText) findViewById(R.id.et_jshare_help_coinnum);
		cb_jshare_help_type_coin = (CheckBox) findViewById(R.id.cb_jshare_help_type_coin);
		cb_jshare_help_type_normal = (CheckBox) findViewById(R.id.cb_jshare_help_type_normal);
		cb_jshare_service_way_online = (CheckBox) findViewById(R.id.cb_jshare_service_way_online);
		cb_jshare_service_way_offline = (CheckBox) findViewById(R.id.cb_jshare_service_way_offline);
		cb_jshare_help_type_vr = (CheckBox) findViewById(R.id.cb_jshare_help_type_vr);
		cb_jshare_help_type_video = (CheckBox) findViewById(R.id.cb_jshare_help_type_video);
		cb_jshare_help_type_music = (CheckBox) findViewById(R.id.cb_jshare_help_type_music);
		cb_jshare_help_type_other = (CheckBox) findViewById(R.id.cb_jshare_help_type_other);

		ll_jshare_extra_campaign = (LinearLayout) findViewById(R.id.ll_jshare_extra_campaign);
		ll_jshare_extra_resource = (LinearLayout) findViewById(R.id.ll_jshare_extra_resource);
		ll_jshare_extra_help = (LinearLayout) findViewById(R.id.ll_jshare_extra_help);
		ll_jshare_extra_promote = (LinearLayout) findViewById(R.id.ll_jshare_extra_promote);
		ll_jshare_price_all = (LinearLayout) findViewById(R.id.ll_jshare_price_all);

		rl_jshare_help_coin = (RelativeLayout) findViewById(R.id.rl_jshare_help_coin);
		tv_jshare_publish = (TextView) findViewById(R.id.tv_jshare_publish);
	}

	private void setViews() {
		topLeftIB.setOnClickListener(this);

		// refreshMainUI must run after findViews, since it toggles panels found there.
		refreshMainUI();
		refreshPromoteUI();
		// An empty address from the application's last location shows a location-failed
		// placeholder text instead of a blank field.
		et_jshare_position.setText((StringUtil.isEmpty(addrPostion)) ? "定位失败"
				: addrPostion);
		iv_jshare_banner.setOnClickListener(this);
		et_jshare_desc.setOnClickListener(this);
		tv_jshare_addimage.setOnClickListener(this);
		et_jshare_desc.setOnClickListener(this);
		et_jshare_position.setOnClickListener(this);

		et_jshare_campaign_time_start.setOnClickListener(this);
		et_jshare_campaign_time_end.setOnClickListener(this);
		et_jshare_resource_file.setOnClickListener(this);

		cb_jshare_help_type_normal.setOnClickListener(this);
		cb_jshare_help_type_coin.setOnClickListener(this);
		cb_jshare_service_way_online.setOnClickListener(this);
		cb_jshare_service_way_offline.setOnClickListener(this);

		cb_jshare_help_type_vr.setOnClickListener(this);
		cb_jshare_help_type_video.setOnClickListener(this);
		cb_jshare_help_type_music.setOnClickListener(this);
		cb_jshare_help_type_other.setOnClickListener(this);

		iv_jshare_promote.setOnClickListener(this);
		tv_jshare_publish.setOnClickListener(this);
	}

	// 服务方式
	private void refreshServiceWayUI() {
		// The two boxes act as a radio pair: exactly one is checked, driven by isServiceOnline.
		cb_jshare_service_way_online.setChecked(isServiceOnline);
		cb_jshare_service_way_offline.setChecked(!isServiceOnline);
	}

	// 求助方式
	private void refreshHelpCoinUI() {
		cb_jshare_help_type_normal.setChecked(!isHelpCoin);
		cb_jshare_help_type_coin.setChecked(isHelpCoin);
		// The coin amount row is shown only for a coin-paid help post; its value is sent as
		// sendMibi in publishShareOther.
		if (isHelpCoin) {
			rl_jshare_help_coin.setVisibility(View.VISIBLE);
		} else {
			rl_jshare_help_coin.setVisibility(View.GONE);
		}
	}

	// 资源类型
	private void refreshResourceTypeUI() {
		// The type row is hidden on every refresh, so the user cannot tap these boxes and
		// resourceType in practice comes from the Intent extra; the switch only keeps the hidden
		// boxes in step.
		rl_resource_type.setVisibility(View.GONE);
		switch (resourceType) {
		case 0:
			cb_jshare_help_type_vr.setChecked(false);
			cb_jshare_help_type_video.setChecked(true);
			cb_jshare_help_type_music.setChecked(false);
			cb_jshare_help_type_other.setChecked(false);
			break;
		case 1:
			cb_jshare_help_type_vr.setChecked(false);
			cb_jshare_help_type_video.setChecked(true);
			cb_jshare_help_type_music.setChecked(false);
			cb_jshare_help_type_other.setChecked(false);
			break;
		case 2:
			cb_jshare_help_type_vr.setChecked(false);
			cb_jshare_help_type_video.setChecked(false);
			cb_jshare_help_type_music.setChecked(true);
			cb_jshare_help_type_other.setChecked(false);
			break;
		case 3:
			cb_jshare_help_type_vr.setChecked(false);
			cb_jshare_help_type_video.setChecked(false);
			cb_jshare_help_type_music.setChecked(false);
			cb_jshare_help_type_other.setChecked(true);
			break;
		default:
			break;
		}
	}

	// 样式刷新,根据shareType
	private void refreshMainUI() {
		// The three optional panels are hidden first so that only the one matching shareType ends
		// up visible.
		ll_jshare_extra_campaign.setVisibility(View.GONE);
		ll_jshare_extra_resource.setVisibility(View.GONE);
		ll_jshare_extra_help.setVisibility(View.GONE);
		switch (shareType) {
		case 0:
			ll_jshare_price_all.setVisibility(View.VISIBLE);
			break;
		case 1:
			ll_jshare_price_all.setVisibility(View.GONE);
			break;
		case 2:
			ll_jshare_price_all.setVisibility(View.VISIBLE);
			break;
		case 3:
			ll_jshare_price_all.setVisibility(View.VISIBLE);
			break;
		case 4:
			ll_jshare_extra_campaign.setVisibility(View.VISIBLE);
			ll_jshare_price_all.setVisibility(View.VISIBLE);
			break;
		case 5:
			ll_jshare_price_all.setVisibility(View.GONE);
			break;
		case 6:
			ll_jshare_price_all.setVisibility(View.GONE);
			break;
		case 7:
			ll_jshare_price_all.setVisibility(View.GONE);
			rl_jshare_desc.setVisibility(View.GONE);
			ll_jshare_extra_resource.setVisibility(View.VISIBLE);
			refreshResourceTypeUI();
			break;
		case 8:
			ll_jshare_price_all.setVisibility(View.GONE);
			rl_jshare_help_coin.setVisibility(View.GONE);
			ll_jshare_extra_help.setVisibility(View.VISIBLE);
			cb_jshare_help_type_normal.setChecked(true);// 默认通用求助
			cb_jshare_help_type_coin.setChecked(false);
			// refreshHelpCoinUI re-applies the boxes and coin row from isHelpCoin, which starts
			// false, so a help post opens in normal mode.
			refreshHelpCoinUI();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:// 时间选择确定
			// tv_ok belongs to the date popup, which gets this activity as its click listener; the
			// check ignores a stray click after the popup has closed.
			if (null != popupWindow_date_ymdhm
					&& popupWindow_date_ymdhm.isShowing()) {

				if (selectTimeFlag == 1) {
					Calendar c = Calendar.getInstance();
					String curYear = "" + c.get(Calendar.YEAR);
					String curMonth = "" + (c.get(Calendar.MONTH) + 1);
					String curDate = "" + c.get(Calendar.DATE);
					String curHour = "" + c.get(Calendar.HOUR_OF_DAY);
					String curMinute = "" + c.get(Calendar.MINUTE);
					// Fields are not zero-padded, so hour 9 and minute 7 give "9:7";
					// SimpleDateFormat still parses such one-digit numbers for these pattern
					// letters.
					String curTime = curYear + "-" + curMonth + "-" + curDate
							+ " " + curHour + ":" + curMinute;
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						Date d1 = sdf.parse(curTime);
						Date d2 = sdf.parse(mYmdHmUtil.ymdHmTime);
						// Start may equal the current minute or be later; on success the end field
						// is cleared so an older end time cannot stay before the new start.
						if (d2.after(d1) || d2.compareTo(d1) == 0) {
							popupWindow_date_ymdhm.dismiss();
							et_jshare_campaign_time_start
									.setText(mYmdHmUtil.ymdHmTime);
							et_jshare_campaign_time_end.setText("");// 开始时间重新选之后，结束时间也要重新设置
						} else {
							showToast("开始时间要大于现在时间哦");
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else if (selectTimeFlag == 2) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						Date d1 = sdf.parse(et_jshare_campaign_time_start
								.getText().toString());
						Date d2 = sdf.parse(mYmdHmUtil.ymdHmTime);
						// End must be strictly after start; an equal time shows the end-time toast
						// and keeps the popup open.
						if (d2.after(d1)) {
							popupWindow_date_ymdhm.dismiss();
							et_jshare_campaign_time_end
									.setText(mYmdHmUtil.ymdHmTime);
						} else {
							showToast("结束时间要大于开始时间哦");
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.tv_jshare_publish:// 点击发布
			if (isUploading) {
				showToast("照片正在上传中");
			} else {
				if (checkInput()) {
					// initUploadUrls always adds one entry per picked cover, and checkInput has
					// required at least one, so imgUrls is non-empty here and the upload chain
					// starts.
					initUploadUrls();
					// 没有待上传的文件就不发布
					if (imgUrls.size() > 0) {
						// 图片上传
						cp = new CommitProgress(this, "正在连接");
						uploadFiles();
					}

				}
			}
			break;
			
		case R.id.iv_jshare_banner:// 添加封面
		case R.id.tv_jshare_addimage:// 添加图片
			// Image-text and video posts take a single picture as the cover, other types up to
			// six; the picker screen reads this shared limit.
			if (shareType == 5|| shareType == 7)// 手动设置图片张数
				PublicWay.num = 1;
			else
				PublicWay.num = 6;
			startActivityForResult(new Intent(this,
					JSharePublishBannerActivity.class),
					REQUEST_JSHARE_BANNER);
			break;
		case R.id.et_jshare_desc:// 描述
			startActivityForResult(new Intent(this,
					JSharePublishDescActivity.class), REQUEST_JSHARE_DESC);
			break;
		case R.id.cb_jshare_service_way_online:// 服务方式
			isServiceOnline = true;
			refreshServiceWayUI();
			break;
		case R.id.cb_jshare_service_way_offline:// 服务方式
			isServiceOnline = false;
			refreshServiceWayUI();
			break;

		case R.id.iv_jshare_promote:// 促销
			isPromoteFlag = !isPromoteFlag;
			refreshPromoteUI();
			break;
		case R.id.et_jshare_position:// 定位地址
			// The chosen address, latitude and longitude come back through onActivityResult with
			// REQUEST_JSHARE_POSITION.
			SelectAddressMapActivity.launche(this, "选择地址",
					REQUEST_JSHARE_POSITION);
			break;
		case R.id.bar_left_ib:// 返回
			finish();
			break;

		case R.id.et_jshare_campaign_time_start:// 活动开始时间
			if (checkLogin(true)) {
				selectTimeFlag = 1;// 表示开始时间
				// The popup opens at the field's current value when it is set, otherwise at the
				// current time.
				mYmdHmUtil.ymdHmTime = et_jshare_campaign_time_start.getText()
						.toString();
				Calendar c = Calendar.getInstance();
				String curYear = "" + c.get(Calendar.YEAR);
				String curMonth = "" + (c.get(Calendar.MONTH) + 1);
				String curDate = "" + c.get(Calendar.DATE);
				String curHour = "" + c.get(Calendar.HOUR_OF_DAY);
				String curMinute = "" + c.get(Calendar.MINUTE);
				if (TextUtils.isEmpty(mYmdHmUtil.ymdHmTime)) {
					popupWindow_date_ymdhm = new DatePopupWindow(this,
							mYmdHmUtil.getDataPickYmdHm(curYear, curMonth,
									curDate, curHour, curMinute), this);
					popupWindow_date_ymdhm.showAtLocation(
							(View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					// A value such as Y-M-D h:m splits on "-" into three parts, the third on " "
					// into D and h:m, and that on ":" into hour and minute; text without these
					// separators falls back to the current time.
					if (mYmdHmUtil.ymdHmTime.split("-").length == 3
							&& mYmdHmUtil.ymdHmTime.indexOf(" ") != -1
							&& mYmdHmUtil.ymdHmTime.indexOf(":") != -1) {
						popupWindow_date_ymdhm = new DatePopupWindow(
								this,
								mYmdHmUtil.getDataPickYmdHm(
										mYmdHmUtil.ymdHmTime.split("-")[0],
										mYmdHmUtil.ymdHmTime.split("-")[1],
										mYmdHmUtil.ymdHmTime.split("-")[2]
												.split(" ")[0],
										mYmdHmUtil.ymdHmTime.split("-")[2]
												.split(" ")[1].split(":")[0],
										mYmdHmUtil.ymdHmTime.split("-")[2]
												.split(" ")[1].split(":")[1]),
								this);
						popupWindow_date_ymdhm.showAtLocation(
								(View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						popupWindow_date_ymdhm = new DatePopupWindow(this,
								mYmdHmUtil.getDataPickYmdHm(curYear, curMonth,
										curDate, curHour, curMinute), this);
						popupWindow_date_ymdhm.showAtLocation(
								(View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
			break;
		case R.id.et_jshare_campaign_time_end:// 活动结束时间
			if (checkLogin(true)) {
				// An end time can only be picked after a start time, because tv_ok compares the
				// two.
				if (TextUtils.isEmpty(et_jshare_campaign_time_start.getText()
						.toString())) {
					showToast("请先选择开始时间");
					return;
				}

				selectTimeFlag = 2;// 表示结束时间
				mYmdHmUtil.ymdHmTime = et_jshare_campaign_time_end.getText()
						.toString();
				Calendar c = Calendar.getInstance();
				String curYear = "" + c.get(Calendar.YEAR);
				String curMonth = "" + (c.get(Calendar.MONTH) + 1);
				String curDate = "" + c.get(Calendar.DATE);
				String curHour = "" + c.get(Calendar.HOUR_OF_DAY);
				String curMinute = "" + c.get(Calendar.MINUTE);
				if (TextUtils.isEmpty(mYmdHmUtil.ymdHmTime)) {
					popupWindow_date_ymdhm = new DatePopupWindow(this,
							mYmdHmUtil.getDataPickYmdHm(curYear, curMonth,
									curDate, curHour, curMinute), this);
					popupWindow_date_ymdhm.showAtLocation(
							(View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					if (mYmdHmUtil.ymdHmTime.split("-").length == 3
							&& mYmdHmUtil.ymdHmTime.indexOf(" ") != -1
							&& mYmdHmUtil.ymdHmTime.indexOf(":") != -1) {
						popupWindow_date_ymdhm = new DatePopupWindow(
								this,
								mYmdHmUtil.getDataPickYmdHm(
										mYmdHmUtil.ymdHmTime.split("-")[0],
										mYmdHmUtil.ymdHmTime.split("-")[1],
										mYmdHmUtil.ymdHmTime.split("-")[2]
												.split(" ")[0],
										mYmdHmUtil.ymdHmTime.split("-")[2]
												.split(" ")[1].split(":")[0],
										mYmdHmUtil.ymdHmTime.split("-")[2]
												.split(" ")[1].split(":")[1]),
								this);
						popupWindow_date_ymdhm.showAtLocation(
								(View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						popupWindow_date_ymdhm = new DatePopupWindow(this,
								mYmdHmUtil.getDataPickYmdHm(curYear, curMonth,
										curDate, curHour, curMinute), this);
						popupWindow_date_ymdhm.showAtLocation(
								(View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
			break;

		case R.id.cb_jshare_help_type_coin:// 迷币求助
			isHelpCoin = true;
			refreshHelpCoinUI();
			break;
		case R.id.cb_jshare_help_type_normal:// 通用求助
			isHelpCoin = false;
			refreshHelpCoinUI();
			break;

		case R.id.cb_jshare_help_type_other:// 其他
			// Each type box only refreshes when the type actually changes, so tapping the selected
			// box again keeps it checked.
			if (resourceType != 3) {
				resourceType = 3;// 其他
				refreshResourceTypeUI();
			}
			break;
		case R.id.cb_jshare_help_type_music:// 音频
			if (resourceType != 2) {
				resourceType = 2;// 音频
				refreshResourceTypeUI();
			}
			break;
		case R.id.cb_jshare_help_type_video:// 短视频
			if (resourceType != 1) {
				resourceType = 1;// 视频
				refreshResourceTypeUI();
			}
			break;
		case R.id.cb_jshare_help_type_vr:// vr视频
			if (resourceType != 0) {
				resourceType = 0;// vr视频
				refreshResourceTypeUI();
			}
			break;
		case R.id.et_jshare_resource_file:// 选择文件
			startActivityForResult(new Intent(this,
					JSharePublishFileActivity.class), REQUEST_JSHARE_FILE);
			break;
		default:
			break;
		}
	}

	/**
	 * The switch image and the discount panel follow isPromoteFlag; when it is on,
	 * publishShareOther also sends the sale price and count from this panel.
	 */
	private void refreshPromoteUI() {
		if (isPromoteFlag) {
			iv_jshare_promote.setImageResource(R.drawable.switch_checked);
			ll_jshare_extra_promote.setVisibility(View.VISIBLE);
		} else {
			iv_jshare_promote.setImageResource(R.drawable.switch_normal);
			ll_jshare_extra_promote.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks run in order and only the first failure is shown: cover, title, description list,
	 * tag, then the per-type fields; returns true only when all the checks for the type pass.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (Bimp.tempSelectBitmap.size() <= 0) {
			showToast("请上传封面图");
		} else if (StringUtil.isEmpty(et_jshare_title.getText().toString())) {
			showToast("请填写标题");
		} else if (mDataDesc4Show.size() <= 0) {
			showToast("请填写描述");
		} else if (StringUtil.isEmpty(et_jshare_tag.getText().toString())) {
			showToast("请填写标签");
		} else {
			switch (shareType) {
			// Shared, skill and goods posts need a price; an activity needs a price, both times
			// and a place.
			case 0:
			case 2:
			case 3:
				if (StringUtil.isEmpty(et_jshare_price.getText().toString())) {
					showToast("请填写价格");
				} else {
					result = true;
				}
				break;
			case 1:
				result = true;
				break;
			case 4:
				if (StringUtil.isEmpty(et_jshare_price.getText().toString())) {
					showToast("请填写价格");
				} else {
					if (StringUtil.isEmpty(et_jshare_campaign_time_start
							.getText().toString()))
						showToast("请填写活动开始时间");
					else {
						if (StringUtil
								.isEmpty(et_jshare_campaign_time_end.getText()
										.toString()))
							showToast("请填写活动结束时间");
						else {
							if (StringUtil.isEmpty(et_jshare_campaign_location
									.getText().toString()))
								showToast("请填写活动地点");
							else
								result = true;
						}
					}
				}
				break;
			case 8:
				result = true;
				break;
			case 5:
				result = true;
				break;
			case 7:
				// A video post needs either a local file path or a typed link; both are accepted,
				// and the link wins when the request is built.
				if (StringUtil.isEmpty(videoFilePath)
						&& StringUtil.isEmpty(et_jshare_resouce_link.getText()
								.toString()))
					showToast("请填写文件链接或者选择本地文件");
				else
					result = true;
				break;
			case 6:
			default:
				result = true;
				break;
			}
		}
		return result;
	}

	// 去发送了
	private void sendContent() {
		// 根据不同类型，调用不同的发布接口
		switch (shareType) {
		case 7://发布短视频
		case 5:// 5.发布图文
			publishShareArticleResource();
			break;

		case 0:// 0,我要共享
		case 1:// 1,普通信息
		case 2:// 2,技能服务
		case 3:// 3,商品
		case 8:// 8,求助
		case 4:// 4,活动（从服务类型）
			publishShareOther();
			break;
		case 6:// 6,创建直播
		default:
			break;
		}
	}

	// 7,短视频 5,发布图文(统一，仅供此分类用)
	private void publishShareArticleResource() {
		// The upload phase is over, so the publish button is unlocked even if the request below
		// fails.
		isUploading = false;
		// Uses the first picked cover; initUploadUrls set its image path to the saved file, which
		// is the imgUrls key.
		bannerServerPath = imgUrls.get(Bimp.tempSelectBitmap.get(0)
				.getImagePath());

		if (StringUtil.isEmpty(bannerServerPath)) {
			showToast("封面上传失败");
		} else {

			// 图文处理
			if (shareType == 5) {
				// Only image-text posts send an HTML body; video posts send the resource URL as
				// content instead.
				htmlStrNew = createHtmlStr();
				if (StringUtil.isEmpty(htmlStrNew)) {
					showToast("内容图片上传失败");
					return;
				}
			}

			// buildParams supplies the form fields and the two callbacks handle the response;
			// success closes this screen.
			new MyHttpRequest(MyUrl.IP
					+ "shareController.do?saveshare") {

				@Override
				public void onSuccess(String resultStr) {
					cp.hide();
					JsonResult result = MyFunc.jsonParce(resultStr,
							JsonResult.class);
					jsonShowMsg(result);
					if (jsonIsSuccess(result)) {
						showToast("发布成功");
						JSharePublishActivity.this.finish();
					}
				}

				@Override
				public void onFailure(String msg) {
					cp.hide();
					showToast(R.string.toast_connect_fail);
				}

				@Override
				public void buildParams() {
					if (shareType == 5) {// 发布图文
						addParam("type", "article");
						addParam("title", EmojiUtil
								.str2Unicode(et_jshare_title.getText()
										.toString()));//防止表情影响
						addParam("content", htmlStrNew);// 图文内容
						addParam("attachUrls", bannerServerPath);// 封面服务器地址
					} else if (shareType == 7) {// 代表发布短视频
						// A typed link takes precedence; only when it is empty is the uploaded
						// local file's server URL used.
						String resourceUrl = et_jshare_resouce_link.getText()
								.toString();
						if (StringUtil.isEmpty(resourceUrl)) {
							resourceUrl = imgUrls.get(videoFilePath);// 上传后的文件地址
						}
						if (StringUtil.isEmpty(resourceUrl)) {
							showToast("请填写链接地址或者上传文件");
							return;
						} else {
							switch (resourceType) {
							case 0:
								addParam("type", "vr");
								addParam("title", EmojiUtil
										.str2Unicode(et_jshare_title.getText()
												.toString()));
								addParam("content", resourceUrl);// 资源地址
								addParam("attachUrls", bannerServerPath);// 封面服务器地址
								break;
							case 1:
								addParam("type", "video");
								addParam("title", EmojiUtil
										.str2Unicode(et_jshare_title.getText()
												.toString()));
								addParam("content", EmojiUtil
										.str2Unicode(et_jshare_title.getText().toString()));
								// For ordinary video the content is the title and the attachment
								// list is "videoUrl,coverUrl", while the other resource types send
								// the resource URL as content and the cover alone as attachment.
								addParam("attachUrls", resourceUrl + ","
										+ bannerServerPath);// 视频地址+封面服务器地址
								break;
							case 2:
								addParam("type", "music");
								addParam("title", EmojiUtil
										.str2Unicode(et_jshare_title.getText()
												.toString()));
								addParam("content", resourceUrl);// 资源地址
								addParam("attachUrls", bannerServerPath);// 封面服务器地址
								break;
							case 3:
								addParam("type", "other");
								addParam("title", EmojiUtil
										.str2Unicode(et_jshare_title.getText()
												.toString()));
								addParam("content", resourceUrl);// 资源地址
								addParam("attachUrls", bannerServerPath);// 封面服务器地址
								break;
							default:
								addParam("type", "other");
								addParam("title", EmojiUtil
										.str2Unicode(et_jshare_title.getText()
												.toString()));
								addParam("content", resourceUrl);// 资源地址
								addParam("attachUrls", bannerServerPath);// 封面服务器地址
								break;
							}
						}
					} else {
						addParam("type", "article");
					}

					// Coordinates are the application's last fix unless the map picker replaced
					// them; both are 0.0 when the picker returns none.
					addParam("longitude", "" + String.valueOf(lonPostion));
					addParam("latitude", "" + String.valueOf(latPostion));
					addParam("address", addrPostion);

					// 标签
					addParam("biaoqian", et_jshare_tag.getText().toString());
				}
			};
		}

	}

	// 0,我要共享 1,普通信息 2,技能服务 3,商品 4,活动（从服务类型）8,求助 （统一，仅供此分类用）
	private void publishShareOther() {
		isUploading = false;
		bannerServerPath = "";
		// Joins the server URLs of all covers in pick order; for three covers with URLs a, b and c
		// the result is "a,b,c", and covers without a URL are left out.
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			String imageUrl = imgUrls.get(Bimp.tempSelectBitmap.get(i)
					.getImagePath());
			if (!StringUtil.isEmpty(imageUrl)) {
				if ((Bimp.tempSelectBitmap.size() - 1) == i) {
					bannerServerPath += imageUrl;
				} else {
					bannerServerPath += imageUrl + ",";
				}
			}
		}

		// An empty result means no cover got a server URL, so nothing is sent.
		if (StringUtil.isEmpty(bannerServerPath)) {
			showToast("封面上传失败");
		} else {

			htmlStrNew = createHtmlStr();
			if (StringUtil.isEmpty(htmlStrNew)) {
				showToast("内容图片上传失败");
			} else {
				new MyHttpRequest(MyUrl.IP
						+ "serviceMainController.do?addServiceMain") {

					@Override
					public void onSuccess(String resultStr) {
						cp.hide();
						JsonResult result = MyFunc.jsonParce(resultStr,
								JsonResult.class);
						jsonShowMsg(result);
						if (jsonIsSuccess(result)) {
							publishFinish();
						}
					}

					@Override
					public void onFailure(String msg) {
						cp.hide();
						showToast(R.string.toast_connect_fail);
					}

					@Override
					public void buildParams() {
						
						// The title is converted through EmojiUtil.str2Unicode before sending, as
						// the save endpoint for articles also does.
						addParam("name", EmojiUtil
								.str2Unicode(et_jshare_title.getText()
										.toString()));//防止表情影响
						addParam("content", htmlStrNew);
						addParam("tag", et_jshare_tag.getText().toString());
						addParam("longitude", "" + String.valueOf(lonPostion));
						addParam("latitude", "" + String.valueOf(latPostion));
						addParam("address", "" + addrPostion);
						addParam("price", et_jshare_price.getText().toString());
						// -----------------是否促销---------------------------
						if (isPromoteFlag) {
							addParam("isDiscount", "1");
							addParam("costPrice", et_jshare_extra_price_sale
									.getText().toString());
							addParam("everyCount", et_jshare_extra_price_salenum
									.getText().toString());
						} else {
							addParam("isDiscount", "0");
						}
						// -----------------服务方式---------------------------
						if (isServiceOnline) {
							addParam("onlineService", "1");
						} else {
							addParam("onlineService", "0");
						}

						addParam("attachUrls", bannerServerPath);

						// The type string tells the server which kind of item this is; activities
						// add their dates and place, help posts their category.
						switch (shareType) {
						case 0:// 0,我要共享
							addParam("type", "share");
							break;
						case 1:// 1,普通信息
							addParam("type", "publiship");
							break;
						case 2:// 2,技能服务
							addParam("type", "skill");
							break;
						case 3:// 3,商品
							addParam("type", "commodity");
							break;
						case 4:// 4,活动（从服务类型）
							addParam("type", "activity");
							addParam("startDate", ""
									+ et_jshare_campaign_time_start.getText()
											.toString());
							addParam("endDate", ""
									+ et_jshare_campaign_time_end.getText()
											.toString());
							addParam("activityPlace", ""
									+ et_jshare_campaign_location.getText()
											.toString());
							break;
						case 8:// 8,求助
							addParam("type", "seekhelp");
							// category is 1 for a coin-paid help post and 0 for a normal one; the
							// coin amount is sent only in the first case.
							addParam("category", "" + (isHelpCoin ? 1 : 0));// 求助类型
							if (isHelpCoin)
								addParam("sendMibi", et_jshare_help_coinnum
										.getText().toString());
							break;
						default:
							break;
						}

					}
				};
			}

		}

	}

	/**
	 * Reached only when the server reports success; closing the screen triggers onDestroy, which
	 * resets the shared static state.
	 */
	private void publishFinish() {
		int shareType = this.shareType;
		finish();
	}

	// 上传图片
	private void uploadFiles() {
		// Each call handles one file; the chain ends when no imgUrls entry has an empty value, and
		// then publishing starts.
		tmpFilePath = getLocalFilePath();
		if (StringUtil.isEmpty(tmpFilePath)) {// 全部上传完毕
			isUploading = false;
			sendContent();
		} else {
			isUploading = true;
			tmpFile = new File(tmpFilePath);

			UploadUtil uploadUtil = UploadUtil.getInstance();
			uploadUtil
					.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {

						@Override
						public void onUploadDone(int responseCode,
								String message) {
							// A reply that does not start with "{" is treated as a failed upload
							// and stops the chain.
							if (message.trim().startsWith("{")) {
								JsonResult jsonResult = JSON.parseObject(
										message, JsonResult.class);
								if (jsonResult.status != null
										&& jsonResult.status
												.equals("sessionTimeOut")) {
									// On an expired session the app logs in again and retries this
									// same file, which is still pending in imgUrls.
									MyHttpRequest
											.autoLogin(new MyHttpRequest.LoginCallBack() {
												@Override
												public void onSuccess(
														String resultStr) {
													uploadFiles();
												}

												@Override
												public void onFailure(
														String msg) {
													isUploading = false;
													showToast(R.string.toast_connect_fail);
													cp.hide();
												}
											});
								} else {
									// The uploaded file's details are read from the first element
									// of the JSON array in obj; an empty array counts as failure.
									if (jsonObjNotNull(jsonResult)
											&& (!JSON.parseArray(jsonResult.obj)
													.isEmpty())) {
										// 回到主线程记录地址并继续上传下一个文件
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												//上传图片和视频文件，，得做个区分
												if (!imgBannerUrls.containsKey(tmpFilePath)
														&& !(shareType == 7
														&& resourceType ==1
														&& !StringUtil
																.isEmpty(videoFilePath) 
														&& tmpFilePath.equals(videoFilePath))) {// 普通图片类型
													String file_id = JSON
															.parseArray(
																	jsonResult.obj)
															.getJSONObject(0)
															.getString(
																	"remoteShowUrl");

													imgUrls.put(tmpFilePath,
															file_id);
												} else {// 封面或者视频类型
													String file_id = JSON
															.parseArray(
																	jsonResult.obj)
															.getJSONObject(0)
															.getString(
																	"downloadUrl");

													imgUrls.put(tmpFilePath,
															file_id);
												}

												// Recursion continues from the UI thread with the
												// next pending path; tmpFilePath is only replaced
												// inside that call.
												uploadFiles();

											}
										});
									} else {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												isUploading = false;
												showToast(R.string.toast_connect_fail);
												cp.hide();
											}
										});
									}
								}
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cp.hide();
										isUploading = false;
										showToast(R.string.toast_connect_fail);
									}
								});
							}
						}

						@Override
						public void onUploadProcess(int nowSize) {
							int fileSize = 0;
							try {
								FileInputStream fis = new FileInputStream(
										tmpFile);
								fileSize = fis.available();// 可读取的字节数
								fis.close();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void initUpload(int fileSize) {
						}
					});

			// Each file is posted on its own under the form field name inHandCardImg with no extra
			// parameters.
			String url = "http://app.publish-service.example:8080/attachController.do?uploadFiles";
			Map<String, String> params = new HashMap<String, String>();
			uploadUtil.uploadFile(tmpFile, "inHandCardImg", url, params);
		}

	}

	/**
	 * The File for tmpFilePath, kept as a field so the progress callback can open it.
	 */
	File tmpFile = null;

	// 返回一个没有上传的文件路径或者空串
	private String getLocalFilePath() {
		String filePath = "";
		for (Map.Entry<String, String> entry : imgUrls.entrySet()) {
			if (entry != null && StringUtil.isEmpty(entry.getValue()))
				filePath = entry.getKey();
		}
		return filePath;
	}

	/**
	 * Builds a full HTML page: the escaped title in the head, then one centered image and/or one
	 * indented paragraph per description item, in list order.
	 */
	public String createHtmlStr() {
		StringBuilder html = new StringBuilder("");

		// 添加头部

		html.append("<!DOCTYPE html>\n"
				+ "<html>\n"
				+ "\t<head>\n"
				+ "\t\t<meta charset=\"UTF-8\">\n"
				+ "\t\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />\n"
				+ "\t\t<title>" + TextUtils.htmlEncode(et_jshare_title.getText().toString())
				+ "</title>\n"
				+ "\t\t\t<style>\n"
				+ "\t\t\t\t\tbody {\n"
				+ "\t\t\t\t\t\twidth: 100%;\n"
				+ "\t\t\t\t\t\theight: 100%;\n"
				+ "\t\t\t\t\t\tmargin:0px;\n"
				+ "\t\t\t\t\t}\n"
				+ "\t\t\t\t\timg {\n"
				+ "\t\t\t\t\t\tmax-width: 100%;\n"
				+ "\t\t\t\t\t}"
				+ "\t\t</style>\n"
				+ "\t</head>\n\n"
				+ "\t<body>"
				+ "\t\t<div id=\"myarticle\">\t");

		for (int i = 0; i < mDataDesc4Show.size(); i++) {
			ArticleItemBean itemData = mDataDesc4Show.get(i);

			// A picture whose upload produced no server URL is left out of the page rather than
			// linked to a local path.
			if (!StringUtil.isEmpty(itemData.getPicLocalPath())) {
				String serverPath = imgUrls.get(itemData.getPicLocalPath());
				if (!StringUtil.isEmpty(serverPath))
					html.append("<center><img  src='" + serverPath
							+ "' /></center><br/>\n");
			}

			if (!StringUtil.isEmpty(itemData.getContent())) {
				// Text is HTML-escaped first so user input cannot add tags, then each newline
				// becomes a line break.
				String conHtml = TextUtils.htmlEncode(itemData.getContent()).replaceAll("\n", "<br/>");
				html.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;" + conHtml
						+ "</p>\n");
			}
		}

		html.append("</div>\n");
		html.append("</body>\n" + "</html>");
		return html.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 填写描述返回
		if (requestCode == REQUEST_JSHARE_DESC && resultCode == RESULT_OK) {
			// The field shows the first description item's text, or a tap-to-edit prompt when that
			// text is empty.
			String descStr =mDataDesc4Show.get(0).getContent();
			if (StringUtil.isEmpty(descStr))
				et_jshare_desc.setText("点击修改描述");
			else
				et_jshare_desc.setText(descStr);
			// 地址选择返回
		} else if (requestCode == REQUEST_JSHARE_POSITION
				&& resultCode == RESULT_OK) {
			// Missing extras give an empty address and coordinates of 0.0.
			addrPostion = data.getStringExtra("address");
			latPostion = data.getDoubleExtra("latitude", 0);
			lonPostion = data.getDoubleExtra("longitude", 0);
			// 定位返回
			et_jshare_position.setText((StringUtil.isEmpty(addrPostion)) ? "定位失败"
					: addrPostion);
		} else if (requestCode == REQUEST_JSHARE_BANNER
				&& resultCode == RESULT_OK) {// 上传图片返回
			// The banner shows the first picked cover; an empty list or a null bitmap falls back
			// to the default placeholder image.
			if (Bimp.tempSelectBitmap.size() > 0) {
				Bitmap bitmap = (Bitmap) Bimp.tempSelectBitmap.get(0)
						.getBitmap();
				if (bitmap != null)
					iv_jshare_banner.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());
				else
					iv_jshare_banner
							.setImageResource(R.drawable.default_loading_rectangle_img);
			} else {
				iv_jshare_banner
						.setImageResource(R.drawable.default_loading_rectangle_img);
			}
		} else if (requestCode == REQUEST_JSHARE_FILE
				&& resultCode == RESULT_OK) {// 选择文件
			// The file picker sets the static videoFilePath; the field shows it, or a choose
			// prompt when nothing was picked.
			if (StringUtil.isEmpty(videoFilePath))
				et_jshare_resource_file.setText("请选择");
			else
				et_jshare_resource_file.setText(""
						+ videoFilePath);
		}
	}

	/**
	 * Maps shareType to the top bar title; unknown types keep the default publish-share title.
	 */
	private String getTitleByShareType() {
		String titleStr = "发布分享";
		switch (shareType) {
		case 0:// 0,我要共享
			titleStr = "我要共享";
			break;
		case 1:// 1,普通信息
			titleStr = "抢IP";
			break;
		case 2:// 2,技能服务
			titleStr = "技能服务";
			break;
		case 3:// 3,商品
			titleStr = "发布商品";
			break;
		case 4:// 4,活动（从服务类型）
			titleStr = "发布活动";
			break;
		case 5:// 5.发布图文
			titleStr = "发布图文";
			break;
		case 6:// 6,创建直播
			titleStr = "创建直播";
			break;
		case 7:// 7,短视频
			titleStr = "发布短视频";
			break;
		case 8:// 8,我要求助
			titleStr = "我要求助";
			break;
		default:
			break;
		}
		return titleStr;
	}
	
	private void initUploadUrls(){
		// The map is rebuilt on each publish tap, so files uploaded by an earlier tap are uploaded
		// again.
		imgUrls.clear();
		// 封面地址提取
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			// Each picked bitmap is written to IMAGE_DIR as upload_file_<imageId>.jpg and that
			// path becomes both its image path and its key in the two maps.
			String fileName = "upload_file_"
					+ Bimp.tempSelectBitmap.get(i).imageId + ".jpg";
			Bitmap bm = Bimp.tempSelectBitmap.get(i).getBitmap();
			BitmapUtils.BitmapToFile(bm, MyConstant.IMAGE_DIR, fileName);
			Bimp.tempSelectBitmap.get(i).setImagePath(
					MyConstant.IMAGE_DIR + fileName);
			imgUrls.put(MyConstant.IMAGE_DIR + fileName, "");
			imgBannerUrls.put(MyConstant.IMAGE_DIR + fileName, "");
		}
		// 图文地址提取
		for (int i = 0; i < mDataDesc4Show.size(); i++) {
			ArticleItemBean data = mDataDesc4Show.get(i);
			// Description pictures and the video file are added with empty URLs too; a path used
			// twice is one HashMap key and so is uploaded once.
			if (data != null && !StringUtil.isEmpty(data.getPicLocalPath())) {
				imgUrls.put(data.getPicLocalPath(), "");
			}
		}
		// 视频文件地址提取
		if (!StringUtil.isEmpty(videoFilePath)) {
			imgUrls.put(videoFilePath, "");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static lists and paths outlive this activity, so they are emptied here to keep the next
		// publish screen from seeing this post's picks.
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		addrPostion = "";
		latPostion = 0.0;
		lonPostion = 0.0;
		selectTimeFlag = 1;
		isPromoteFlag = false;// 是否推广促销
		imgUrls.clear();
		mDataDesc4Show.clear();
		videoFilePath = "";// 视频文件路径
		imgUrls.clear();
		System.gc();
	}
}
