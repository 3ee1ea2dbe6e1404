/*
 * Confirms an order for one service item: it loads the item's settlement data by the id passed in
 * the Intent, shows the unit price, and lets the user change the quantity and pick a platform
 * coupon before submitting. Each server call is an anonymous MyHttpRequest whose buildParams
 * supplies the form fields and whose onSuccess/onFailure handle the reply. The coupon popup
 * reports its choice through a broadcast, which Receiver picks up; it is registered in initView
 * and unregistered in onDestroy. Coupon state is kept in fields and read by calculateAmount. The
 * displayed count and subtotal text are parsed back as the current values.
 */
package com.telbera.meshequ.activity.jshare;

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

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.CouponManageBean;
import com.telbera.meshequ.bean.JOrderBean;
import com.telbera.meshequ.bean.JOrderSettlement;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.popupwindow.SelectCouponPopupWindow;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.math.BigDecimal;

/**
 * 提交订单
 */
public class JOrderConfirmActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_subtract;
	private TextView tv_add;
	private TextView tv_name;
	private TextView tv_count;
	private TextView tv_price;
	private LinearLayout plat_coupon_layout;
	private TextView tv_amount_calculate;
	private TextView tv_plat_coupon;
	private TextView tv_total_price;
	private ImageView iv_plat_coupon_arrow;
	private Button btn_submit;
	private CommitProgress cp;
	private JOrderSettlement mCampaignSettlement;
	private String shareId = "";
	/**
	 * Id sent as platformCouponId on submit; it stays empty until Receiver accepts a platform
	 * coupon.
	 */
	private String platformCouponId = "";
	private String plat_coupon_title = "";
	/**
	 * Coupon state written by Receiver and reused by calculateAmount when the quantity changes;
	 * plat_coupon_amount is the deduction in yuan.
	 */
	private boolean plat_coupon_isDiscount = false;
	/**
	 * Fraction of the price still paid, e.g. 0.8; the label multiplies it by 10 to show 8.0折.
	 */
	private double plat_coupon_discount = 0;
	private double plat_coupon_amount = 0;

	private SelectCouponPopupWindow mSelectCouponPopupWindow;
	private Receiver mReceiver;

	/**
	 * Starts the screen with the service item id under the "shareId" extra, which initView reads
	 * back with the same key.
	 */
	public static void launche(Context ctx, String shareId) {
		Intent intent = new Intent();
		intent.setClass(ctx, JOrderConfirmActivity.class);
		intent.putExtra("shareId", shareId);
		ctx.startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		this.unregisterReceiver(mReceiver);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_jorder_confirm);

		shareId = getIntent().getStringExtra("shareId");

		// The action string must match the one the coupon popup broadcasts, or a coupon choice
		// never reaches Receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telbera.meshequ.select.coupon");
		mReceiver = new Receiver();
		this.registerReceiver(mReceiver, intentFilter);

		titleText("提交订单");

		tv_subtract = (TextView) findViewById(R.id.tv_subtract);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_amount_calculate = (TextView) findViewById(R.id.tv_amount_calculate);
		tv_plat_coupon = (TextView) findViewById(R.id.tv_plat_coupon);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		plat_coupon_layout = (LinearLayout) findViewById(R.id.plat_coupon_layout);
		iv_plat_coupon_arrow = (ImageView) findViewById(R.id.iv_plat_coupon_arrow);

		tv_subtract.setOnClickListener(this);
		tv_add.setOnClickListener(this);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		getData();
	}

	/**
	 * Fetches the settlement data for shareId; a failed reply or a screen that is already
	 * finishing shows the server message (or a generic error) and closes the screen.
	 */
	private void getData() { 
		new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?enterServiceOrder") {
			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if (JOrderConfirmActivity.this.isFinishing() || !jsonObjNotNull(result)) {
					if(result != null && !TextUtils.isEmpty(result.msg)){
						jsonShowMsg(result);
					}else {
						showToast(R.string.toast_connect_fail);
					}
					finish();
				} else {
					mCampaignSettlement = MyFunc.jsonParce(result.obj, JOrderSettlement.class);
					// If obj does not parse, the views keep their layout defaults and the quantity
					// and coupon handlers just show a connection error.
					if (mCampaignSettlement != null) {
						initData();
					}
				}
			}

			@Override
			public void onFailure(String msg) {
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams() {
				addParam("servicemainId", shareId);
			}
		};
	}

	/**
	 * Fills the views from the settlement; the subtotal and total both start at one unit's price.
	 */
	private void initData() {

		tv_name.setText(mCampaignSettlement.serviceMain.name + "");

		if (mCampaignSettlement.serviceMain.getPayPrice() == 0) {
			tv_price.setText("￥0.0");
		} else {
			tv_price.setText("￥" + mCampaignSettlement.serviceMain.getPayPrice());
		}

		tv_amount_calculate.setText("￥" + mCampaignSettlement.serviceMain.getPayPrice());
		tv_total_price.setText("￥" + mCampaignSettlement.serviceMain.getPayPrice());

		// With a non-empty coupon list the row becomes clickable and opens the popup through
		// onClick.
		if (mCampaignSettlement != null && mCampaignSettlement.platCouponList != null
				&& mCampaignSettlement.platCouponList.size() > 0) {
			plat_coupon_layout.setOnClickListener(this);
			tv_plat_coupon.setText("请选择");
			iv_plat_coupon_arrow.setVisibility(View.VISIBLE);
		} else {
			plat_coupon_layout.setOnClickListener(null);
			tv_plat_coupon.setText("暂无可抵扣的红包哦");
			iv_plat_coupon_arrow.setVisibility(View.GONE);
		}
		// Reads the subtotal back from the text just set, so it relies on the "￥" + number format.
		double amount_calculate = Double.parseDouble(tv_amount_calculate.getText().toString().replace("￥", ""));
		// Runs after the list check so a free item always disables the coupon row, even when
		// coupons exist.
		if (amount_calculate == 0) {
			plat_coupon_layout.setOnClickListener(null);
			tv_plat_coupon.setText("不需要使用红包哦");
			iv_plat_coupon_arrow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_subtract:
				if (mCampaignSettlement != null && mCampaignSettlement.serviceMain != null) {
					// Quantity never drops below 1: only counts of 2 or more are decremented.
					if (Integer.parseInt(tv_count.getText().toString()) >= 2) {
						int num = Integer.parseInt(tv_count.getText().toString()) - 1;
						calculateAmount(num);
					}
				} else {
					showToast(R.string.toast_connect_fail);
				}
				break;
			case R.id.tv_add:
				if (mCampaignSettlement != null && mCampaignSettlement.serviceMain != null) {
					// An everyCount of 0 means no limit on participants.
					if (mCampaignSettlement.serviceMain.everyCount == 0) {
						int num = Integer.parseInt(tv_count.getText().toString()) + 1;
						calculateAmount(num);
					} else {
						int currentNum = Integer.parseInt(tv_count.getText().toString());
						// Example: everyCount 10, count 7 gives remain 3; at a current count of 3
						// the toast shows 3 and the count is pinned at 3.
						int remain = mCampaignSettlement.serviceMain.everyCount - mCampaignSettlement.serviceMain.count;
						if (currentNum < remain) {
							int num = Integer.parseInt(tv_count.getText().toString()) + 1;
							calculateAmount(num);
						} else {
							showToast("当前剩余参加人数：" + remain);
							tv_count.setText(remain + "");
						}
					}
				} else {
					showToast(R.string.toast_connect_fail);
				}
				break;
			case R.id.plat_coupon_layout:
				// Both the coupon picker and submit require a login first.
				if (checkLogin(true)) {
					if (mCampaignSettlement != null && mCampaignSettlement.platCouponList != null) {
						mSelectCouponPopupWindow = new SelectCouponPopupWindow(this, "红包",
								mCampaignSettlement.platCouponList);
						mSelectCouponPopupWindow.showAtLocation(findViewById(R.id.root),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						showToast(R.string.toast_connect_fail);
					}
				}
				break;
			case R.id.btn_submit:
				if (checkLogin(true)) {
					submitOrder();
				}
				break;
		}
	}

	/**
	 * Recomputes the subtotal for num units and the total after the chosen coupon. Example: 3 ×
	 * 19.9 rounds to 59.7; with an 0.8 discount coupon the deduction is 0.2 × 59.7 = 11.94, so the
	 * total is 47.76.
	 */
	private void calculateAmount(int num) {
		tv_count.setText(num + "");

		BigDecimal bd1 = new BigDecimal(num * mCampaignSettlement.serviceMain.getPayPrice());
		double sumPrice = bd1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		tv_amount_calculate.setText("￥" + sumPrice);

		// Only a discount coupon scales with the subtotal; a fixed coupon keeps its amount from
		// Receiver.
		if (plat_coupon_isDiscount) {
			plat_coupon_amount = (1 - plat_coupon_discount) * sumPrice;
			BigDecimal bdTemp1 = new BigDecimal(plat_coupon_discount * 10);
			BigDecimal bdTemp2 = new BigDecimal(plat_coupon_amount);
			tv_plat_coupon.setText(plat_coupon_title + "  " + bdTemp1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()
					+ "折  －" + bdTemp2.setScale(2, BigDecimal.ROUND_HALF_UP) + "元");
		}

		BigDecimal bd2 = new BigDecimal(sumPrice - plat_coupon_amount);
		double totalPrice = bd2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		// A fixed coupon larger than the subtotal would make the total negative, so it is clamped
		// to 0.
		if (totalPrice < 0) {
			totalPrice = 0;
		}
		tv_total_price.setText("￥" + totalPrice);
	}

	/**
	 * Checks the quantity text, submits the order, and then goes to payment, or to the no-pay path
	 * when the server-side amount is 0.
	 */
	private void submitOrder() {
		if (mCampaignSettlement == null || mCampaignSettlement.serviceMain == null) {
			showToast(R.string.toast_connect_fail);
			return;
		}
		// Rejects an empty count, "0" or a negative number before any request is sent.
		if (TextUtils.isEmpty(tv_count.getText().toString())
				|| tv_count.getText().toString().equals("0")
				|| Integer.parseInt(tv_count.getText().toString()) < 0) {
			showToast("请选择数量");
			return;
		}
		cp = new CommitProgress(this, "正在连接");

		new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?addServiceOrder") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					JOrderBean shareOrder = MyFunc.jsonParce(result.obj, JOrderBean.class);
					if (shareOrder != null) {
						// A nonzero amount means payment is still due, e.g. when a coupon did not
						// cover the price.
						if (shareOrder.amount != 0) {
							JOrderPayActivity.launche(JOrderConfirmActivity.this, shareOrder);
							JOrderConfirmActivity.this.finish();
						} else {
							noPay(shareOrder.code);
						}
					} else {
						showToast(R.string.toast_connect_fail);
					}
				} else {
					if(result != null && !TextUtils.isEmpty(result.msg)){
						jsonShowMsg(result);
					}else {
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
				// platformCouponId is sent as an empty string when no coupon was chosen.
				addParam("servicemainId", shareId);// 主项目id
				addParam("campaignCount", tv_count.getText().toString());// 参加人数
				addParam("platformCouponId", platformCouponId);// 平台抵用券id
			}
		};
	}

	/**
	 * Confirms a zero-amount order by its code so it completes without the payment screen.
	 */
	private void noPay(final String orderCode) {
		cp = new CommitProgress(this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "serviceOrderController.do?doNoPayServiceResult") {
			@Override
			public void onSuccess(String resultStr) {
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result);
				if (jsonIsSuccess(result)) {
					JOrderNoPaySuccessActivity.launche(JOrderConfirmActivity.this);
					 finish();
				} else {
					if(result != null && !TextUtils.isEmpty(result.msg)){
						jsonShowMsg(result);
					}else {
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
				addParam("code", orderCode);
			}
		};
	}

	/**
	 * Looks up the broadcast coupon by id in the server-supplied list and returns that list entry,
	 * so only coupons offered for this settlement are applied. It returns null for a non-coupon
	 * extra, a null id or no match. The caller must ensure mCampaignSettlement is not null.
	 */
	private CouponManageBean findPlatCoupon(Object extra) {
		if (!(extra instanceof CouponManageBean) || mCampaignSettlement.platCouponList == null) {
			return null;
		}
		String id = ((CouponManageBean) extra).id;
		if (id == null) {
			return null;
		}
		for (Object item : mCampaignSettlement.platCouponList) {
			if (item instanceof CouponManageBean && id.equals(((CouponManageBean) item).id)) {
				return (CouponManageBean) item;
			}
		}
		return null;
	}

	/**
	 * Applies a coupon chosen in the popup: it closes the popup, stores the coupon state in the
	 * fields and recomputes the coupon label and total from the current subtotal.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.telbera.meshequ.select.coupon")) {
				if (mSelectCouponPopupWindow != null) {
					mSelectCouponPopupWindow.dismiss();
				}
				if (mCampaignSettlement == null || mCampaignSettlement.serviceMain == null) {
					showToast(R.string.toast_connect_fail);
					return;
				}
				// A zero or negative price leaves no room for a discount, so the selection is
				// refused.
				if (mCampaignSettlement.serviceMain.getPayPrice() <= 0) {
					showToast("抱歉，该项目暂无报价哦");
					return;
				}

				// The subtotal is parsed from the label, so it reflects the latest quantity set by
				// calculateAmount.
				double amount_calculate = Double.parseDouble(tv_amount_calculate.getText().toString().replace("￥", ""));
				if (intent != null && amount_calculate > 0) {
					CouponManageBean coupon = findPlatCoupon(intent.getSerializableExtra("coupon"));
					if (coupon == null) {
						return;
					}

					// Only "platformCoupon" types update the coupon fields; other types fall
					// through and recompute the total with the previous deduction.
					if (coupon.type.equals("platformCoupon")) {

						platformCouponId = coupon.id;

						plat_coupon_title = coupon.title;

						// "rebate" is a percentage coupon whose amount string is the fraction
						// still paid; any other moneyType is treated as a fixed yuan deduction.
						if (coupon.moneyType.equals("rebate")) {
							plat_coupon_isDiscount = true;

							plat_coupon_discount = Double.parseDouble(coupon.amount);

							plat_coupon_amount = (1 - plat_coupon_discount) * amount_calculate;

							BigDecimal bd1 = new BigDecimal(Double.parseDouble(coupon.amount) * 10);
							BigDecimal bd2 = new BigDecimal(plat_coupon_amount);
							tv_plat_coupon.setText(plat_coupon_title + "  "
									+ bd1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "折  －"
									+ bd2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "元");
						} else {
							plat_coupon_isDiscount = false;

							plat_coupon_amount = Double.parseDouble(coupon.amount);

							tv_plat_coupon.setText(plat_coupon_title + "  －" + plat_coupon_amount + "元");
						}
					}

					// Example: subtotal 30 with a fixed 50 yuan coupon gives -20, clamped to a
					// total of 0.
					BigDecimal bd2 = new BigDecimal(amount_calculate - plat_coupon_amount);
					double totalPrice = bd2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					if (totalPrice < 0) {
						totalPrice = 0;
					}
					tv_total_price.setText("￥" + totalPrice);
				}
			}
		}

	}

}
