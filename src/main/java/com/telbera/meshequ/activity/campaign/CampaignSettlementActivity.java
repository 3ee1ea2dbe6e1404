/*
 * A checkout screen for one campaign order. It loads the campaign and its platform and business
 * coupon lists for the campaign id in the launching intent, then shows price, quantity, coupons
 * and an optional start time, and posts the order. initView registers a coupon-selection receiver
 * before calling getData, and the server response drives initData. Quantity taps go through
 * calculateAmount and coupon picks arrive in Receiver; both recompute the total from the shared
 * coupon fields. submitOrder sends the order, opening the pay screen for a nonzero amount or
 * calling noPay for a zero one.
 */
package com.telbera.meshequ.activity.campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.datepicker.util.DateDisposeYmdHmUtil;
import com.example.datepicker.view.DatePopupWindow;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.CampaignOrder;
import com.telbera.meshequ.bean.CampaignSettlement;
import com.telbera.meshequ.bean.CouponManageBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.popupwindow.SelectCouponPopupWindow;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.FormatUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 提交订单结算页
 */

public class CampaignSettlementActivity extends SwipeBackActivity implements View.OnClickListener {
	
	/**
	 * Passes the campaign id under the "campaignId" extra, the key initView reads back.
	 */
	public static void launche(Context ctx, String campaignId) {
		Intent intent = new Intent();
		intent.setClass(ctx, CampaignSettlementActivity.class);
		intent.putExtra("campaignId", campaignId);
		ctx.startActivity(intent);
	}
	
	/**
	 * Created and registered in initView and unregistered in onDestroy; it receives
	 * BroadcastConstant.Select_Coupon broadcasts.
	 */
	private Receiver mReceiver;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private String campaignId = "";
	/**
	 * Its ymdHmTime carries the picker text: the start-time row seeds it from the label, and the
	 * tv_ok branch parses it.
	 */
	private DateDisposeYmdHmUtil mYmdHmUtil = new DateDisposeYmdHmUtil(this);

	private CommitProgress cp;

	private TextView tv_name, tv_price, tv_count, tv_add, tv_subtract, tv_amount_calculate, tv_total_price;
	private TextView tv_plat_coupon, tv_coupon, tv_start_time;
	private LinearLayout plat_coupon_layout, coupon_layout, start_time_layout;
	private ImageView iv_plat_coupon_arrow, iv_coupon_arrow;
	/**
	 * The campaign's allowed window in "yyyy-MM-dd HH:mm" form. initData sets both only when the
	 * campaign allows a date, and the tv_ok check refuses to run unless both are non-empty.
	 */
	private String startTime = "", endTime = "";
	/**
	 * Ids of the chosen coupons, sent with the order. Each stays empty until a coupon of that kind
	 * is picked.
	 */
	private String platformCouponId = "", busiCouponId = "";
	private String plat_coupon_title = "", coupon_title = "";
	/**
	 * For each coupon kind, isDiscount marks a "rebate" coupon whose discount is the fraction
	 * still paid and whose amount is derived from the subtotal. Example: discount 0.8 on a
	 * subtotal of 100 gives an amount of 20. A fixed coupon keeps its face value in amount.
	 */
	private boolean plat_coupon_isDiscount = false, coupon_isDiscount = false;
	private double plat_coupon_discount = 0.00, coupon_discount = 0.00;
	private double plat_coupon_amount = 0.00, coupon_amount = 0.00;
	private DatePopupWindow popupWindow_date_ymdhm;

	private Button btn_submit;
	
	private CampaignSettlement mCampaignSettlement;
	private SelectCouponPopupWindow mSelectCouponPopupWindow;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_campaign_settlement);
		initSwipeBackView();
		// getStringExtra returns null when the extra is absent, which replaces the empty default.
		campaignId = getIntent().getStringExtra("campaignId");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BroadcastConstant.Select_Coupon);
		mReceiver = new Receiver();
		// The receiver is registered before getData, so a coupon pick can be received whenever the
		// popup exists.
		registerReceiver(mReceiver, intentFilter);
		
		titleText("提交订单");
		tv_subtract = (TextView) findViewById(R.id.tv_subtract);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_amount_calculate = (TextView) findViewById(R.id.tv_amount_calculate);
		tv_plat_coupon = (TextView) findViewById(R.id.tv_plat_coupon);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		plat_coupon_layout = (LinearLayout) findViewById(R.id.plat_coupon_layout);
		coupon_layout = (LinearLayout) findViewById(R.id.coupon_layout);
		start_time_layout = (LinearLayout) findViewById(R.id.start_time_layout);
		iv_plat_coupon_arrow = (ImageView) findViewById(R.id.iv_plat_coupon_arrow);
		iv_coupon_arrow = (ImageView) findViewById(R.id.iv_coupon_arrow);
		tv_subtract.setOnClickListener(this);
		tv_add.setOnClickListener(this);
		start_time_layout.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		// The fields are filled only when the response arrives, so the click and receiver handlers
		// first check mCampaignSettlement for null.
		getData();
	}
	
	/**
	 * Posts campaignId to enterCampaignOrder and, when the reply has an object, parses it into
	 * mCampaignSettlement and fills the screen. A finishing activity or an empty reply falls to
	 * the else branch, which shows the server message if there is one and otherwise a connection
	 * toast.
	 */
	private void getData(){
		new MyHttpRequest(MyUrl.IP+"campaignOrderController.do?enterCampaignOrder") {

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (!isFinishing() && jsonObjNotNull(result)) {
					mCampaignSettlement = MyFunc.jsonParce(result.obj, CampaignSettlement.class);
					if (mCampaignSettlement != null) {
						initData();
					}
				} else {
					if(result != null && !TextUtils.isEmpty(result.msg)){
						jsonShowMsg(result);
					}else{
						showToast(R.string.toast_connect_fail);
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("campaignId", campaignId);
			}

		};
	}
	
	/**
	 * Sets the unit-price label to one of three states: an empty or literal "null" cost means no
	 * quote, a cost equal to zero means free, and anything else shows the raw cost string.
	 */
	private void initData() {
		tv_name.setText("" + mCampaignSettlement.campaign.name);
		if (TextUtils.isEmpty(mCampaignSettlement.campaign.campaignCost) || mCampaignSettlement.campaign.campaignCost.equals("null")) {
			tv_price.setText("暂无报价");
		} else {
			if (Double.parseDouble(mCampaignSettlement.campaign.campaignCost) == 0.00) {
				tv_price.setText("免费");
			} else {
				tv_price.setText("￥" + mCampaignSettlement.campaign.campaignCost);
			}
		}
		tv_amount_calculate.setText("￥" + mCampaignSettlement.campaign.campaignCost);
		tv_total_price.setText("￥" + mCampaignSettlement.campaign.campaignCost);

		// A coupon row is clickable and shows its arrow only when its list is non-empty. Otherwise
		// its listener is removed, so onClick never sees that row.
		if (mCampaignSettlement != null && mCampaignSettlement.platCouponList != null && mCampaignSettlement.platCouponList.size() > 0) {
			plat_coupon_layout.setOnClickListener(this);
			tv_plat_coupon.setText("请选择");
			iv_plat_coupon_arrow.setVisibility(View.VISIBLE);
		} else {
			plat_coupon_layout.setOnClickListener(null);
			tv_plat_coupon.setText("暂无可抵扣的红包哦");
			iv_plat_coupon_arrow.setVisibility(View.GONE);
		}
		if (mCampaignSettlement != null && mCampaignSettlement.busiCouponList != null && mCampaignSettlement.busiCouponList.size() > 0) {
			coupon_layout.setOnClickListener(this);
			tv_coupon.setText("请选择");
			iv_coupon_arrow.setVisibility(View.VISIBLE);
		} else {
			coupon_layout.setOnClickListener(null);
			tv_coupon.setText("暂无可抵扣的优惠券哦");
			iv_coupon_arrow.setVisibility(View.GONE);
		}

		// Reads back the amount label to override the coupon rows for a free campaign. The quoted
		// guard keeps parseDouble away from "null". Example: cost "0" gives the label "￥0",
		// amountText "0", and both rows disabled.
		String amountText = tv_amount_calculate.getText().toString().replace("￥", "");
		boolean quoted = !TextUtils.isEmpty(amountText) && !amountText.equals("null");
		if (quoted && Double.parseDouble(amountText) == 0.00) {
			plat_coupon_layout.setOnClickListener(null);
			tv_plat_coupon.setText("不需要使用红包哦");
			iv_plat_coupon_arrow.setVisibility(View.GONE);
			coupon_layout.setOnClickListener(null);
			tv_coupon.setText("不需要使用优惠券哦");
			iv_coupon_arrow.setVisibility(View.GONE);
		}
		// Without allowCampaignDate the start-time row is hidden, and submitOrder skips its
		// start-time check.
		if(mCampaignSettlement.campaign.allowCampaignDate){
			startTime = FormatUtil.StringToDate(mCampaignSettlement.campaign.startDate, "yyyy-MM-dd HH:mm");
			endTime = FormatUtil.StringToDate(mCampaignSettlement.campaign.endDate, "yyyy-MM-dd HH:mm");
			start_time_layout.setVisibility(View.VISIBLE);
		}else{
			start_time_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// checkLogin(true) gates submission here, as it does the coupon and start-time rows
			// below.
			if (checkLogin(true)) {
				submitOrder();
			}
			break;
		case R.id.tv_subtract:
			if (mCampaignSettlement == null || mCampaignSettlement.campaign == null) {
				showToast(R.string.toast_connect_fail);
				break;
			}
			if (TextUtils.isEmpty(mCampaignSettlement.campaign.campaignCost) || mCampaignSettlement.campaign.campaignCost.equals("null")) {
				showToast("抱歉，该活动暂无报价哦");
			} else {
				// Decrements only from 2 or more, so the count never drops below 1. Example: 2
				// becomes 1 through calculateAmount, while 1 does nothing.
				if (Integer.parseInt(tv_count.getText().toString()) >= 2) {
					int num = Integer.parseInt(tv_count.getText().toString()) - 1;
					calculateAmount(num);
				}
			}
			break;
		case R.id.tv_add:
			if (mCampaignSettlement == null || mCampaignSettlement.campaign == null) {
				showToast(R.string.toast_connect_fail);
				break;
			}
			if (TextUtils.isEmpty(mCampaignSettlement.campaign.campaignCost) || mCampaignSettlement.campaign.campaignCost.equals("null")) {
				showToast("抱歉，该活动暂无报价哦");
			} else {
				// Caps the count at remain = publishCount − campaignNum. Example: publishCount 10
				// and campaignNum 7 give remain 3, so 2 becomes 3; at 3 the toast shows and the
				// label is set to 3.
				int currentNum2 = Integer.parseInt(tv_count.getText().toString());
				int remain = mCampaignSettlement.campaign.publishCount-mCampaignSettlement.campaign.campaignNum;
				if(currentNum2<remain){
					int num = Integer.parseInt(tv_count.getText().toString()) + 1;
					calculateAmount(num);
				}else{
					showToast("当前活动剩余报名人数："+remain);
					tv_count.setText(""+remain);
				}
			}
			break;
		case R.id.plat_coupon_layout:
			if (checkLogin(true)) {
				if(mCampaignSettlement == null || mCampaignSettlement.platCouponList == null){
					showToast(R.string.toast_connect_fail);
					break;
				}
				// Builds a new popup on each click and keeps it in mSelectCouponPopupWindow so
				// Receiver can dismiss it after a pick.
				mSelectCouponPopupWindow = new SelectCouponPopupWindow(CampaignSettlementActivity.this,"红包",mCampaignSettlement.platCouponList);
				mSelectCouponPopupWindow.showAtLocation(
						findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.coupon_layout:
			if (checkLogin(true)) {
				if(mCampaignSettlement == null || mCampaignSettlement.busiCouponList == null){
					showToast(R.string.toast_connect_fail);
					break;
				}
				mSelectCouponPopupWindow = new SelectCouponPopupWindow(CampaignSettlementActivity.this,"优惠券",mCampaignSettlement.busiCouponList);
				mSelectCouponPopupWindow.showAtLocation(
						findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.start_time_layout:
			if (checkLogin(true)) {
				// Seeds the picker from the current label. An empty label, or one not shaped like
				// Y-M-D H:M (three parts on "-", then a space, then ":"), opens the picker at the
				// current time.
				mYmdHmUtil.ymdHmTime = tv_start_time.getText().toString();
				Calendar c = Calendar.getInstance();
				String curYear = "" + c.get(Calendar.YEAR);
				// One is added because Calendar.MONTH counts from 0.
				String curMonth = "" + String.valueOf(c.get(Calendar.MONTH) + 1);
				String curDate = "" + c.get(Calendar.DAY_OF_MONTH);
				String curHour = "" + c.get(Calendar.HOUR_OF_DAY);
				String curMinute = "" + c.get(Calendar.MINUTE);

				if (TextUtils.isEmpty(mYmdHmUtil.ymdHmTime)) {
					popupWindow_date_ymdhm = new DatePopupWindow(this, mYmdHmUtil.getDataPickYmdHm(curYear,
							curMonth, curDate, curHour, curMinute), this);
					popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					if (mYmdHmUtil.ymdHmTime.split("-").length == 3 && mYmdHmUtil.ymdHmTime.indexOf(" ") != -1
							&& mYmdHmUtil.ymdHmTime.indexOf(":") != -1) {
						// The third part on "-" holds the day and "HH:mm". Splitting it on the
						// space gives the day, and splitting the rest on ":" gives the hour and
						// minute.
						popupWindow_date_ymdhm = new DatePopupWindow(this, mYmdHmUtil.getDataPickYmdHm(
								mYmdHmUtil.ymdHmTime.split("-")[0], mYmdHmUtil.ymdHmTime.split("-")[1],
								mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[0], mYmdHmUtil.ymdHmTime.split("-")[2]
										.split(" ")[1].split(":")[0],
								mYmdHmUtil.ymdHmTime.split("-")[2].split(" ")[1].split(":")[1]), this);
						popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						popupWindow_date_ymdhm = new DatePopupWindow(this, mYmdHmUtil.getDataPickYmdHm(curYear,
								curMonth, curDate, curHour, curMinute), this);
						popupWindow_date_ymdhm.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
			break;
		case R.id.tv_ok:
			// Handles the confirm click only while the date popup is showing. A chosen time is
			// accepted when startTime ≤ time < endTime: equal to the start passes, equal to the
			// end is refused. A refusal shows the bound and leaves the popup open, and a parse
			// failure only prints the trace.
			if (popupWindow_date_ymdhm != null && popupWindow_date_ymdhm.isShowing()) {
				if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)){
					showToast(R.string.toast_connect_fail);
					break;
				}
				// 判断开始时间是否在 startTime 之后
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date d1 = sdf.parse(startTime);
					Date d2 = sdf.parse(mYmdHmUtil.ymdHmTime);
					if (d2.after(d1) || d2.compareTo(d1)==0) {
						try {
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							Date d3 = sdf1.parse(endTime);
							Date d4 = sdf1.parse(mYmdHmUtil.ymdHmTime);
							if (d3.after(d4)) {
								popupWindow_date_ymdhm.dismiss();
								tv_start_time.setText(mYmdHmUtil.ymdHmTime);
							} else {
								showToast("该活动结束时间：" + endTime);
								break;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						showToast("该活动开始时间：" + startTime);
						break;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
	
	/**
	 * Sets the count and computes sumPrice = num × unit cost, rounded half-up to 2 places. Rebate
	 * coupons are re-derived from the new sumPrice, while fixed amounts are kept. Example: cost
	 * "30" and num 3 give 90; a rebate of 0.8 makes 18, shown as "8.0折 －18.00元"; a fixed 5 leaves
	 * a total of 67.0.
	 */
	private void calculateAmount(int num){
		tv_count.setText(""+num);
		
		double sumPrice = new BigDecimal(num*Double.parseDouble(mCampaignSettlement.campaign.campaignCost)).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
		tv_amount_calculate.setText("￥"+sumPrice);
		if(plat_coupon_isDiscount){
			plat_coupon_amount = (1-plat_coupon_discount)*sumPrice;
			BigDecimal bdTemp1 = new BigDecimal(plat_coupon_discount*10);
			BigDecimal bdTemp2 = new BigDecimal(plat_coupon_amount);
			tv_plat_coupon.setText(plat_coupon_title+"  "+bdTemp1.setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue()+"折  －"+bdTemp2.setScale(2, java.math.BigDecimal.ROUND_HALF_UP)+"元");
		}
		if(coupon_isDiscount){
			coupon_amount = (1-coupon_discount)*sumPrice;
			BigDecimal bdTemp1 = new BigDecimal(coupon_discount*10);
			BigDecimal bdTemp2 = new BigDecimal(coupon_amount);
			tv_coupon.setText(coupon_title+"  "+bdTemp1.setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue()+"折  －"+bdTemp2.setScale(2, java.math.BigDecimal.ROUND_HALF_UP)+"元");
		}

		// Both deductions are subtracted, and the total is clamped at 0 when the coupons exceed
		// the subtotal.
		double totalPrice = new BigDecimal(sumPrice-plat_coupon_amount-coupon_amount).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
		if(totalPrice<0.00){
			totalPrice = 0.00;
		}
		
		tv_total_price.setText("￥" + totalPrice);
	}

	/**
	 * Checks in order that the data is loaded, the price is quoted, the count is not empty, "0" or
	 * negative, and a start time is chosen when one is allowed. Only then does it show the
	 * progress dialog and post the order.
	 */
	private void submitOrder() {
		if (mCampaignSettlement == null || mCampaignSettlement.campaign == null) {
			showToast(R.string.toast_connect_fail);
			return;
		}
		if (TextUtils.isEmpty(mCampaignSettlement.campaign.campaignCost) || mCampaignSettlement.campaign.campaignCost.equals("null")) {
			showToast("抱歉，该活动暂无报价哦");
			return;
		}
		if (TextUtils.isEmpty(tv_count.getText().toString()) || tv_count.getText().toString().equals("0") || Integer.parseInt(tv_count.getText().toString())<0) {
			showToast("请选择活动数量");
			return;
		}
		if (mCampaignSettlement.campaign.allowCampaignDate) {
			if (TextUtils.isEmpty(tv_start_time.getText().toString())) {
				showToast("请选择开始活动的时间");
				return;
			}
		}
		// cp is shared with noPay, and each request assigns a fresh dialog. Both callbacks hide it
		// before anything else.
		cp = new CommitProgress(this, "正在连接");

		new MyHttpRequest(MyUrl.IP+"campaignOrderController.do?saveCampaignOrder") {

			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				// A nonzero order amount opens the pay screen and closes this one. A zero amount
				// calls noPay with the order code, which closes the screen only when the server
				// reports success.
				if (jsonIsSuccess(result)) {
					CampaignOrder mCampaignOrder = MyFunc.jsonParce(result.obj, CampaignOrder.class);
					if (mCampaignOrder != null) {
						if(mCampaignOrder.amount!=0.00){
							CampaignPayActivity.launche(CampaignSettlementActivity.this, mCampaignOrder);
							finish();
						}else{
							//订单金额为0时无需支付
							noPay(mCampaignOrder.code);
						}
					} else {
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
				addParam("campaignId", campaignId);
				addParam("campaignCount", tv_count.getText().toString());
				// Shadows the startTime field. The picker has minute precision, so ":00" is
				// appended for seconds; the value is sent empty when no time was chosen.
				String startTime = "";
				if (!TextUtils.isEmpty(tv_start_time.getText().toString())) {
					startTime = tv_start_time.getText().toString() + ":00";
				}
				addParam("campaignStartDate", startTime);
				addParam("platformCouponId", platformCouponId);
				addParam("busiCouponId", busiCouponId);
			}

		};
	}
	
	/**
	 * Posts the order code to doNoPayResult and closes the screen on success. A failure leaves the
	 * screen open with a toast.
	 */
	private void noPay(String orderCode){
		cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP+"campaignOrderController.do?doNoPayResult") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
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
				addParam("code", orderCode);
			}
		};
	}
	
	/**
	 * Handles a coupon pick: it dismisses the popup, rechecks the data and price, and then applies
	 * the coupon to the current subtotal. A pick replaces only the earlier coupon of the same
	 * kind, and the other kind's amount still counts in the total.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastConstant.Select_Coupon)) {
				if(mSelectCouponPopupWindow != null){
					mSelectCouponPopupWindow.dismiss();
				}
				if (mCampaignSettlement == null || mCampaignSettlement.campaign == null) {
					showToast(R.string.toast_connect_fail);
					return;
				}
				if (TextUtils.isEmpty(mCampaignSettlement.campaign.campaignCost) || mCampaignSettlement.campaign.campaignCost.equals("null")) {
					showToast("抱歉，该活动暂无报价哦");
					return;
				}
				// Uses the subtotal already shown, which initData or calculateAmount set for the
				// current quantity. No coupon is applied when that subtotal is zero.
				double amount_calculate = Double.parseDouble(tv_amount_calculate.getText().toString().replace("￥", ""));
				if (intent != null && amount_calculate>0.00) {
					CouponManageBean coupon = (CouponManageBean) intent.getSerializableExtra("coupon");
					// Type "platformCoupon" fills the platform fields, and any other type fills
					// the business fields.
					if (coupon.type.equals("platformCoupon")) {
						platformCouponId = coupon.id;
						plat_coupon_title = coupon.title;
						// For "rebate", coupon.amount is the fraction paid and the deduction is (1
						// − fraction) × subtotal. Any other moneyType deducts coupon.amount as
						// money.
						if (coupon.moneyType.equals("rebate")) {
							plat_coupon_isDiscount = true;
							plat_coupon_discount = Double.parseDouble(coupon.amount);
							plat_coupon_amount = (1-plat_coupon_discount)*amount_calculate;
							BigDecimal bd1 = new BigDecimal(Double.parseDouble(coupon.amount) * 10);
							BigDecimal bd2 = new BigDecimal(plat_coupon_amount);
							tv_plat_coupon.setText(plat_coupon_title+"  "+bd1.setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue()+"折  －"+bd2.setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue()+"元");
						} else {
							plat_coupon_isDiscount = false;
							plat_coupon_amount = Double.parseDouble(coupon.amount);
							tv_plat_coupon.setText(plat_coupon_title+"  －"+plat_coupon_amount+"元");
						}
					} else {
						busiCouponId = coupon.id;
						coupon_title = coupon.title;
						if (coupon.moneyType.equals("rebate")) {
							coupon_isDiscount = true;
							coupon_discount = Double.parseDouble(coupon.amount);
							coupon_amount = (1-coupon_discount)*amount_calculate;
							BigDecimal bd1 = new BigDecimal(Double.parseDouble(coupon.amount) * 10);
							BigDecimal bd2 = new BigDecimal(coupon_amount);
							tv_coupon.setText(coupon_title+"  "+bd1.setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue()+"折  －"+bd2.setScale(2, java.math.BigDecimal.ROUND_HALF_UP)+"元");
						} else {
							coupon_isDiscount = false;
							coupon_amount = Double.parseDouble(coupon.amount);
							tv_coupon.setText(coupon_title+"  －"+coupon_amount+"元");
						}
					}
					
					// Example: a subtotal of 90, a fixed platform coupon of 10 and a business
					// rebate amount of 18 give 62.0, clamped at 0 as in calculateAmount.
					double totalPrice = new BigDecimal(amount_calculate-plat_coupon_amount-coupon_amount).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
					if(totalPrice<0.00){
						totalPrice = 0.00;
					}
					
					tv_total_price.setText("￥" + totalPrice);
				}
			}
		}
	}

}
