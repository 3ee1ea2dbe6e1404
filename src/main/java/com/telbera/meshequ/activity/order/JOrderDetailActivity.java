/*
 * Shows one service order fetched from the server and lets the viewer act on it, with different
 * actions depending on whether it was opened from the shop side. launche puts orderId and isShop
 * into the Intent, and initView reads them back, binds the views and calls loadData. When a load
 * succeeds, loadData parses the response into mOrderDetailBean and calls initData, which fills
 * each section and shows or hides it by order status and refund data. onClick then sends taps on
 * to the pay, comment, reply, report, chat or dial screens, and toProcessOrder posts a refund or
 * complaint decision, broadcasts an order-update action and reloads the detail.
 */
package com.telbera.meshequ.activity.order;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.campaign.ReportActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.jshare.JOrderPayActivity;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.adapter.ImageHorizontalAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.JOrderDetailBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import org.json.JSONObject;

public class JOrderDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Request code passed to requestPermissions in showCallDlg and matched in
	 * onRequestPermissionsResult, so both sides must keep using this same field.
	 */
	public static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 100;

	private LinearLayout campaign_layout;
	private ImageView iv_campaign;
	private TextView tv_campaign_name;
	private TextView tv_campaign_des;
	private TextView tv_campaign_price;

	private LinearLayout code_layout;
	private TextView tv_code;
	private ImageView iv_code;

	private TextView tv_pay;// 支付
	private TextView tv_comment;// 评价
	private TextView tv_camplain;// 申诉
	private TextView tv_need_help;//需要帮助

	private LinearLayout order_refund_layout;// 退款布局
	private TextView tv_refund_amount;// 退款金额
	private TextView tv_refund_reason;// 退款理由
	private RecyclerView horizon_listview; // 横向滑动条

	private LinearLayout refuse_refund_reason_layout; // 拒绝退款理由布局
	private TextView tv_refuse_refund_reason;// 拒绝退款理由

	private LinearLayout camplain_reason_layout; // 申诉理由布局
	private TextView tv_camplain_reason;// 申诉理由

	private LinearLayout refuse_camplain_reason_layout; // 拒绝申述理由布局
	private TextView tv_refuse_camplain_reason; // 拒绝申述理由

	private LinearLayout option_refund_layout; // 服务商退款同意与拒绝按钮布局
	private Button btn_agree_refund; // 同意退款
	private Button btn_refuse_refund; // 拒绝退款

	private LinearLayout option_camplain_layout; // 处理申诉布局
	private Button btn_agree_camplain; // 同意申述

	private TextView tv_order_no;
	private TextView tv_order_time;
	private TextView tv_order_count;
	private TextView tv_order_amount;
	private TextView tv_order_status;
	private LinearLayout shop_info_layout;
	private ImageView iv_seller;
	private TextView tv_seller_name;
	private TextView tv_seller_mobile;

	/**
	 * When false, initData shows the user-side action row. When true, that row keeps whatever
	 * visibility the layout declares, and the refund or complaint handling buttons can appear
	 * instead.
	 */
	private boolean isShop = false;

	/**
	 * Fetched lazily by whichever of the three long-press handlers runs first, then reused by all
	 * of them.
	 */
	private ClipboardManager cmb; // 剪切板管理者

	/**
	 * The extra keys "orderId" and "isShop" must match the keys read back in initView.
	 */
	public static void launche(Context ctx, String orderId, boolean isShop) {
		Intent intent = new Intent();
		intent.setClass(ctx, JOrderDetailActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("isShop", isShop);
		ctx.startActivity(intent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_detail);
		initSwipeBackView();
		// Read before loadData runs because buildParams sends this value. If the extra is absent,
		// getStringExtra returns null and replaces the "" default.
		orderId = getIntent().getStringExtra("orderId");
		isShop = getIntent().getBooleanExtra("isShop", false);

		titleText("订单详情");

		campaign_layout = (LinearLayout) findViewById(R.id.campaign_layout);
		iv_campaign = (ImageView) findViewById(R.id.iv_campaign);
		tv_campaign_name = (TextView) findViewById(R.id.tv_campaign_name);
		tv_campaign_des = (TextView) findViewById(R.id.tv_campaign_des);
		tv_campaign_price = (TextView) findViewById(R.id.tv_campaign_price);

		code_layout = (LinearLayout) findViewById(R.id.code_layout);
		tv_code = (TextView) findViewById(R.id.tv_code);
		iv_code = (ImageView) findViewById(R.id.iv_code);

		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_camplain = (TextView) findViewById(R.id.tv_camplain);
		tv_need_help = (TextView) findViewById(R.id.tv_need_help);

		tv_pay.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_camplain.setOnClickListener(this);
		tv_need_help.setOnClickListener(this);
		
		order_refund_layout = (LinearLayout) findViewById(R.id.order_refund_layout);
		tv_refund_amount = (TextView) findViewById(R.id.tv_refund_amount);
		tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason);

		horizon_listview = (RecyclerView) findViewById(R.id.horizon_listview);
		// A horizontal strip for refund attachment images; its adapter is only set in initData
		// when attachments exist.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		horizon_listview.setLayoutManager(linearLayoutManager);
		horizon_listview.setHasFixedSize(true);

		refuse_refund_reason_layout = (LinearLayout) findViewById(R.id.refuse_refund_reason_layout);
		tv_refuse_refund_reason = (TextView) findViewById(R.id.tv_refuse_refund_reason);

		camplain_reason_layout = (LinearLayout) findViewById(R.id.camplain_reason_layout);
		tv_camplain_reason = (TextView) findViewById(R.id.tv_camplain_reason);

		refuse_camplain_reason_layout = (LinearLayout) findViewById(R.id.refuse_camplain_reason_layout);
		tv_refuse_camplain_reason = (TextView) findViewById(R.id.tv_refuse_camplain_reason);

		option_refund_layout = (LinearLayout) findViewById(R.id.option_refund_layout);
		btn_agree_refund = (Button) findViewById(R.id.btn_agree_refund);
		btn_refuse_refund = (Button) findViewById(R.id.btn_refuse_refund);

		option_camplain_layout = (LinearLayout) findViewById(R.id.option_camplain_layout);
		btn_agree_camplain = (Button) findViewById(R.id.btn_agree_camplain);

		btn_agree_refund.setOnClickListener(this);
		btn_refuse_refund.setOnClickListener(this);
		btn_agree_camplain.setOnClickListener(this);

		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_count = (TextView) findViewById(R.id.tv_order_count);
		tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
		tv_order_status = (TextView) findViewById(R.id.tv_order_status);

		shop_info_layout = (LinearLayout) findViewById(R.id.shop_info_layout);
		iv_seller = (ImageView) findViewById(R.id.iv_seller);
		tv_seller_name = (TextView) findViewById(R.id.tv_seller_name);
		tv_seller_mobile = (TextView) findViewById(R.id.tv_seller_mobile);

		shop_info_layout.setOnClickListener(this);
		campaign_layout.setOnClickListener(this);

		// Called last because initData writes into every view bound above.
		loadData();
	}

	/**
	 * Stays null until the first successful load. Each onClick case checks it and shows a
	 * connect-failure toast while it is missing.
	 */
	private JOrderDetailBean mOrderDetailBean;
	private String orderId = "";

	/**
	 * Builds the detail request by constructing the anonymous MyHttpRequest, with buildParams
	 * supplying the "id" parameter. It is also called again after toProcessOrder succeeds, so that
	 * the screen refreshes. onFailure does nothing, so after a failed load the views keep their
	 * layout defaults.
	 */
	private void loadData() {
		new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?getServiceOrderDetails") {
			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					// Skips all view updates when the response arrives while the activity is
					// already finishing.
					if (!isFinishing()) {
						if (jsonObjNotNull(result)) {
							mOrderDetailBean = MyFunc.jsonParce(result.obj, JOrderDetailBean.class);
							if (mOrderDetailBean != null)
								initData();
						}
					}
				}
			}

			@Override
			public void onFailure(String msg) {

			}

			@Override
			public void buildParams() {
				addParam("id", orderId);
			}
		};
	}

	/**
	 * Each section checks its own part of the bean for null, so a partial response still renders
	 * whatever is present. Most visibility toggles are set in both branches, so a reload can hide
	 * a section that an earlier load showed.
	 */
	private void initData() {
		if (mOrderDetailBean.serviceMain != null) {// 服务信息
			// The logo comes from serviceOrder.serviceMainLogo, so the image is only loaded when
			// serviceOrder is also present, even inside this serviceMain block.
			if (mOrderDetailBean.serviceOrder != null)
			MyFunc.displayImage("http://203.0.113.10:8081/" + mOrderDetailBean.serviceOrder.serviceMainLogo, iv_campaign,
					R.drawable.default_banner);
			// The image is forced to a square, with MyConstant.squareOneThirdWidth as both width
			// and height.
			iv_campaign.setLayoutParams(
					new LinearLayout.LayoutParams(MyConstant.squareOneThirdWidth, MyConstant.squareOneThirdWidth));
			tv_campaign_name.setText(mOrderDetailBean.serviceMain.name);
			// An onlineService value of 1 picks the online-service text; any other value,
			// including 0, picks the in-person text.
			tv_campaign_des
					.setText("服务方式：" + (mOrderDetailBean.serviceMain.onlineService == 1 ? "线上服务" : "当面服务"));
			tv_campaign_price.setText("￥" + mOrderDetailBean.serviceMain.getPayPrice());
		}
		if (mOrderDetailBean.serviceOrder != null) {
			// On the user side, tv_need_help is always shown and the order status picks which of
			// pay, comment and complain appear. Only status 1 shows pay, only 4 shows comment and
			// only 8 shows complain. A status that matches no branch, such as 2, 12 or 13, leaves
			// the three views as they were.
			if(!isShop){
				//如果是商家界面入口不显示
				//咨询商家
				tv_need_help.setVisibility(View.VISIBLE);
				if (mOrderDetailBean.serviceOrder.status == 0) { // 未付款
					tv_pay.setVisibility(View.GONE);
					tv_comment.setVisibility(View.GONE);
					tv_camplain.setVisibility(View.GONE);
				} else if (mOrderDetailBean.serviceOrder.status == 1) { // 待付款
					tv_pay.setVisibility(View.VISIBLE);
					tv_comment.setVisibility(View.GONE);
					tv_camplain.setVisibility(View.GONE);
				} else if (mOrderDetailBean.serviceOrder.status == 3) { // 已付款待服务
					tv_pay.setVisibility(View.GONE);
					tv_comment.setVisibility(View.GONE);
					tv_camplain.setVisibility(View.GONE);
				} else if (mOrderDetailBean.serviceOrder.status == 4) { // 服务商已完成服务待用户评价
					tv_pay.setVisibility(View.GONE);
					tv_comment.setVisibility(View.VISIBLE);
					tv_camplain.setVisibility(View.GONE);
				} else if (mOrderDetailBean.serviceOrder.status == 5) { // 用户完成评价交易成功
					tv_pay.setVisibility(View.GONE);
					tv_comment.setVisibility(View.GONE);
					tv_camplain.setVisibility(View.GONE);
				} else if (mOrderDetailBean.serviceOrder.status == 14) { // 服务商拒绝服务
					tv_pay.setVisibility(View.GONE);
					tv_comment.setVisibility(View.GONE);
					tv_camplain.setVisibility(View.GONE);
				} else if (mOrderDetailBean.serviceOrder.status >= 6
						&& mOrderDetailBean.serviceOrder.status <= 11) { // 退款中
					if (mOrderDetailBean.serviceOrder.status == 8) { // 服务商拒绝退款可申诉
						tv_pay.setVisibility(View.GONE);
						tv_comment.setVisibility(View.GONE);
						tv_camplain.setVisibility(View.VISIBLE);
					} else {
						tv_pay.setVisibility(View.GONE);
						tv_comment.setVisibility(View.GONE);
						tv_camplain.setVisibility(View.GONE);
					}
				}
			}
		}
		// The code section needs both a serviceOrder and a non-empty confirmCode; otherwise the
		// else branch hides it.
		if (mOrderDetailBean.serviceOrder != null && !TextUtils.isEmpty(mOrderDetailBean.serviceOrder.confirmCode)) {
			code_layout.setVisibility(View.VISIBLE);
			tv_code.setText("验证码：" + mOrderDetailBean.serviceOrder.confirmCode);
			tv_code.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Reads confirmCode at press time from the current bean, which a later reload
					// may have replaced.
					if (!TextUtils.isEmpty(mOrderDetailBean.serviceOrder.confirmCode)) {
						if (cmb == null) {
							cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						}
						if (cmb != null) {
							cmb.setText(mOrderDetailBean.serviceOrder.confirmCode);
							showToast("复制验证码成功！");
						}
					}
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
			});

			// The QR payload is a JSON object with type 100 and a url of the confirm endpoint with
			// the code appended. For example, code "1234" gives a url ending in
			// "&confirmCode=1234". If building the object throws, jsonStr stays "" and the QR code
			// is generated from that.
			String jsonStr = "";
			try {
				JSONObject jObj = new JSONObject();
				jObj.put("type", 100);
				jObj.put("url",
						MyUrl.IP + "serviceOrderController.do?confirmServiceConsumerCode" + "&confirmCode="
								+ mOrderDetailBean.serviceOrder.confirmCode);
				jsonStr = jObj.toString();
			} catch (Exception e) {
			}
			try {
				// On a WriterException only the image is hidden; code_layout and the code text
				// stay visible.
				Bitmap bm = BitmapUtils.createQRCode(jsonStr, BarcodeFormat.QR_CODE);
				iv_code.setVisibility(View.VISIBLE);
				iv_code.setImageBitmap(bm);
			} catch (WriterException e) {
				e.printStackTrace();
				iv_code.setVisibility(View.GONE);
			}
		} else {
			code_layout.setVisibility(View.GONE);
		}

		// The refund section needs serviceOrderRefund. Inside it, each reason row is toggled on
		// its own by whether its text is empty.
		if (mOrderDetailBean.serviceOrderRefund != null) {
			order_refund_layout.setVisibility(View.VISIBLE);
			tv_refund_amount.setText(mOrderDetailBean.serviceOrderRefund.amount);
			tv_refund_reason.setText(mOrderDetailBean.serviceOrderRefund.reason);

			if (!TextUtils.isEmpty(mOrderDetailBean.serviceOrderRefund.rejecteReason)) {
				refuse_refund_reason_layout.setVisibility(View.VISIBLE);
				tv_refuse_refund_reason.setText(mOrderDetailBean.serviceOrderRefund.rejecteReason);
			} else {
				refuse_refund_reason_layout.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mOrderDetailBean.serviceOrderRefund.complainReason)) {
				camplain_reason_layout.setVisibility(View.VISIBLE);
				tv_camplain_reason.setText(mOrderDetailBean.serviceOrderRefund.complainReason);
			} else {
				camplain_reason_layout.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(mOrderDetailBean.serviceOrderRefund.rejecteComplainReasonreason)) {
				refuse_camplain_reason_layout.setVisibility(View.VISIBLE);
				tv_refuse_camplain_reason.setText(mOrderDetailBean.serviceOrderRefund.rejecteComplainReasonreason);
			} else {
				refuse_camplain_reason_layout.setVisibility(View.GONE);
			}
			// The shop-side agree and refuse refund buttons appear only at status 6, and complaint
			// handling appears only at status 9. Both checks sit inside the refund block, so they
			// also need a refund object.
			if (isShop && mOrderDetailBean.serviceOrder.status == 6) {
				option_refund_layout.setVisibility(View.VISIBLE);
			} else {
				option_refund_layout.setVisibility(View.GONE);
			}
			if (isShop && mOrderDetailBean.serviceOrder.status == 9) {// 用户申述待处理
				option_camplain_layout.setVisibility(View.VISIBLE);
			} else {
				option_camplain_layout.setVisibility(View.GONE);
			}
			// The attachment strip is given a height of squareOneThirdWidth, the same size as the
			// service image, and gets a new adapter on every load.
			if (mOrderDetailBean.serviceOrderRefund.attachs != null
					&& mOrderDetailBean.serviceOrderRefund.attachs.size() > 0) {
				horizon_listview.setVisibility(View.VISIBLE);
				ImageHorizontalAdapter mImageHorizontalAdapter = new ImageHorizontalAdapter(this,
						mOrderDetailBean.serviceOrderRefund.attachs, R.drawable.default_banner);
				horizon_listview.setAdapter(mImageHorizontalAdapter);
				horizon_listview.setLayoutParams(
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MyConstant.squareOneThirdWidth));
			} else {
				horizon_listview.setVisibility(View.GONE);
			}
		} else {
			order_refund_layout.setVisibility(View.GONE);
		}
		if (mOrderDetailBean.serviceOrder != null) {
			// The report button is hidden for statuses 0, 1 and 3 and for every shop-side view.
			// Otherwise this activity becomes its click listener.
			if (mOrderDetailBean.serviceOrder.status == 0 || mOrderDetailBean.serviceOrder.status == 1
					|| mOrderDetailBean.serviceOrder.status == 3 || isShop) {
				setRightBtn(R.drawable.icon_report).setVisibility(View.GONE);
			} else {
				setRightBtn(R.drawable.icon_report).setOnClickListener(this);
			}

			tv_order_no.setText(mOrderDetailBean.serviceOrder.code);
			tv_order_no.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!TextUtils.isEmpty(mOrderDetailBean.serviceOrder.code)) {
						if (cmb == null) {
							cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						}
						if (cmb != null) {
							cmb.setText(mOrderDetailBean.serviceOrder.code);
							showToast("复制订单号成功！");
						}
					}
					return true;
				}
			});

			// Whatever StringToDate returns is turned into a String by concatenating it with "".
			tv_order_time.setText(
					FormatUtil.StringToDate(mOrderDetailBean.serviceOrder.addTime, "yyyy-MM-dd HH:mm:ss") + "");
			tv_order_count.setText(mOrderDetailBean.serviceOrder.campaignCount);
			tv_order_amount.setText("￥" + mOrderDetailBean.serviceOrder.amount);
			// The status label text comes from OrderStatusUtil, keyed by the numeric status.
			tv_order_status.setText(OrderStatusUtil.getStatus(mOrderDetailBean.serviceOrder.status));
		}
		if (mOrderDetailBean.seller != null) {
			MyFunc.displayImage("http://203.0.113.10:8081/" + mOrderDetailBean.seller.avatarUrl, iv_seller,
					R.drawable.default_user_bg_img);
			tv_seller_name.setText(mOrderDetailBean.seller.userName);
			tv_seller_mobile.setText(mOrderDetailBean.seller.mobile);

			// A long press copies the seller's mobile number, while a plain tap goes to the
			// shop_info_layout case in onClick, which offers a call.
			shop_info_layout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!TextUtils.isEmpty(mOrderDetailBean.seller.mobile)) {
						if (cmb == null) {
							cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						}
						if (cmb != null) {
							cmb.setText(mOrderDetailBean.seller.mobile);
							showToast("复制手机号码成功！");
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * Created once, by showCallDlg or by onRequestPermissionsResult, whichever needs it first, and
	 * then reused. Its okClick reads mOrderDetailBean at tap time, so it dials the most recently
	 * loaded number.
	 */
	private TipDialog callDlg;

	@Override
	public void onClick(View v) {
		// Every action case first checks that the needed parts of the bean are loaded. The pay,
		// comment, refund, complaint-agree, report and reply cases also require checkLogin(true);
		// the campaign, complain, shop and help cases do not.
		switch (v.getId()) {
		case R.id.title_right:
			if (checkLogin(true)) {
				if (mOrderDetailBean != null && mOrderDetailBean.serviceOrder != null) {
					// Opens the report screen with type 1 and the service's servicemainId.
					ReportActivity.launche(this, 1, mOrderDetailBean.serviceOrder.servicemainId);
				} else {
					showToast(R.string.toast_connect_fail);
				}
			}
			break;

		case R.id.campaign_layout:// 活动信息
			if (mOrderDetailBean != null && mOrderDetailBean.serviceMain != null) {
				Intent intentAct = new Intent(JOrderDetailActivity.this, JShareMainDetailActivity.class);
				// The numeric service id is passed as a String by concatenating it with "".
				intentAct.putExtra("shareId", "" + mOrderDetailBean.serviceMain.id);
				intentAct.putExtra("shareType", mOrderDetailBean.serviceMain.getShareType());
				startActivity(intentAct);
			} else {
				showToast(R.string.toast_connect_fail);
			}
			break;
		case R.id.tv_campaign:
			if (checkLogin(true)) {
				if (mOrderDetailBean != null && mOrderDetailBean.serviceOrder != null) {
					// Opens the reply screen in mode 1 with the field orderId. The complain case
					// also uses mode 1 but passes serviceOrder.id, and refuse-refund uses mode 0.
					JOrderReplyActivity.launche(this, 1, orderId);
				} else {
					showToast(R.string.toast_connect_fail);
				}
			}
			break;

		case R.id.tv_pay:// 支付
			if (checkLogin(true)) {
				if (mOrderDetailBean != null && mOrderDetailBean.serviceOrder != null) {
					JOrderPayActivity.launche(this, mOrderDetailBean.serviceOrder);
				} else {
					showToast(R.string.toast_connect_fail);
				}
			}
			break;
		case R.id.tv_comment:// 评论
			if (checkLogin(true)) {
				if (mOrderDetailBean != null && mOrderDetailBean.serviceOrder != null) {
					JOrderCommentActivity.launche(this, mOrderDetailBean.serviceOrder);
				} else {
					showToast(R.string.toast_connect_fail);
				}
			}
			break;
		case R.id.tv_camplain:// 申诉
			if (mOrderDetailBean != null && mOrderDetailBean.serviceOrder != null) {
				JOrderReplyActivity.launche(this, 1, mOrderDetailBean.serviceOrder.id);
			} else {
				showToast(R.string.toast_connect_fail);
			}
			break;
		case R.id.btn_agree_refund:// 同意退款
			if (checkLogin(true)) {
				if (mOrderDetailBean != null && mOrderDetailBean.serviceOrder != null) {
					// Only okClick posts anything, sending status 7 through toProcessOrder; cancel
					// leaves the order unchanged.
					new TipDialog(this, new TipDialog.TipInterface() {

						@Override
						public void okClick() {
							toProcessOrder(orderId, 7);
						}

						@Override
						public void cancelClick() {

						}
					}).setTip("确定同意退款吗？").show();
				} else {
					showToast(R.string.toast_connect_fail);
				}
			}
			break;
		case R.id.btn_refuse_refund:// 拒绝退款
			if (checkLogin(true)) {
				if (mOrderDetailBean != null && mOrderDetailBean.serviceOrder != null) {
					JOrderReplyActivity.launche(this, 0, orderId);
				} else {
					showToast(R.string.toast_connect_fail);
				}
			}
			break;
		case R.id.btn_agree_camplain:// 同意申述
			if (checkLogin(true)) {
				if (mOrderDetailBean != null && mOrderDetailBean.serviceOrder != null) {
					// Same confirmation pattern as agree-refund, but okClick posts status 11.
					new TipDialog(this, new TipDialog.TipInterface() {

						@Override
						public void okClick() {
							toProcessOrder(orderId, 11);
						}

						@Override
						public void cancelClick() {

						}
					}).setTip("确定同意该用户的申诉吗？").show();
				} else {
					showToast(R.string.toast_connect_fail);
				}
			}
			break;
		case R.id.shop_info_layout:// 店铺信息

			if (mOrderDetailBean != null && mOrderDetailBean.seller != null) {
				// An empty mobile number does nothing at all, with no toast, unlike a missing
				// seller.
				if (!TextUtils.isEmpty(mOrderDetailBean.seller.mobile)) {
					// 检查拨号权限
					showCallDlg();
				}
			} else {
				showToast(R.string.toast_connect_fail);
			}
			break;
		case R.id.tv_need_help:
			if (mOrderDetailBean != null && mOrderDetailBean.seller != null) {
				// Chat needs the seller id, then copies four seller fields into a FriendBean for
				// GoToFriendUtil.
				if (!TextUtils.isEmpty(mOrderDetailBean.seller.id)) {
					FriendBean mFriendBean = new FriendBean();
					mFriendBean.id = mOrderDetailBean.seller.id;
					mFriendBean.userName = mOrderDetailBean.seller.userName;
					mFriendBean.avatarUrl = mOrderDetailBean.seller.avatarUrl;
					mFriendBean.userType = mOrderDetailBean.seller.userType;
					GoToFriendUtil.goToChat(this, mFriendBean);
				} else {
					showToast(R.string.toast_connect_fail);
				}
			} else {
				showToast(R.string.toast_connect_fail);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Without CALL_PHONE, a dialog first asks the user, and OK starts the permission request. The
	 * result comes back in onRequestPermissionsResult, which opens the same call dialog. With the
	 * permission already granted, the cached callDlg is shown directly.
	 */
	private void showCallDlg() {
		boolean hasPermission = (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED);
		if (!hasPermission) {
			new TipDialog(this, new TipDialog.TipInterface() {

				@Override
				public void okClick() {
					ActivityCompat.requestPermissions(JOrderDetailActivity.this,
							new String[] { Manifest.permission.CALL_PHONE }, MY_PERMISSIONS_REQUEST_CALL_PHONE);
				}

				@Override
				public void cancelClick() {
					showToast("你没有授予拨号权限，请求失败！");
				}
			}).setTip("您没有授予拨号权限喔，进入设置？").show();
		} else {
			if (callDlg == null) {
				callDlg = new TipDialog(this, new TipDialog.TipInterface() {

					@Override
					public void okClick() {
						if (mOrderDetailBean != null && mOrderDetailBean.seller != null) {
							startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mOrderDetailBean.seller.mobile)));
						} else {
							showToast(R.string.toast_connect_fail);
						}
					}

					@Override
					public void cancelClick() {

					}
				});
				callDlg.setTip("确定进行拨打电话？");
			}
			callDlg.show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
			// The length check covers an empty result array, which is treated the same as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (callDlg == null) {
					callDlg = new TipDialog(this, new TipDialog.TipInterface() {

						@Override
						public void okClick() {
							if (mOrderDetailBean != null && mOrderDetailBean.seller != null) {
								startActivity(new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + mOrderDetailBean.seller.mobile)));
							} else {
								showToast(R.string.toast_connect_fail);
							}
						}

						@Override
						public void cancelClick() {

						}
					});
					callDlg.setTip("确定进行拨打电话？");
				}
				callDlg.show();
			} else {
				showToast("你没有授予拨号权限，请求失败！");
			}
		}
	}

	/**
	 * Sends orderId, the fixed text "content" and status as a decimal string, for example 7
	 * becomes "7". The progress dialog is hidden in both callbacks. On success the code broadcasts
	 * the order-update action so listeners can refresh, then reloads this detail. The parameter
	 * shadows the orderId field, and the callers shown pass that field.
	 */
	private void toProcessOrder(final String orderId, final int status) {
		final CommitProgress cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "serviceOrderRefundController.do?doServiceOrderRefundApply") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					// 更新订单列表
					Intent intent = new Intent();
					intent.setAction("com.telbera.meshequ.update.order");
					JOrderDetailActivity.this.sendBroadcast(intent);

					loadData();
				}
			}

			@Override
			public void onFailure(String msg) {
				cp.hide();
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("orderId", orderId);
				addParam("content", "content");
				addParam("status", status + "");
			}
		};
	}
}
