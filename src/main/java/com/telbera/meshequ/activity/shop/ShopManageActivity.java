/*
 * A menu screen that opens management pages for the account kind chosen by the caller. launche
 * puts an int "type" into the intent. initView reads it to pick the title and the info label, and
 * onClick routes each of the eight entries to its own screen. Types 0 and 1 share one set of
 * labels and type 2 uses the other; any other value shows a toast and closes the screen.
 */
package com.telbera.meshequ.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.coupon.CouponManageActivity;
import com.zxing.android.CaptureActivity;

public class ShopManageActivity extends SwipeBackActivity implements View.OnClickListener {

	private TextView tv_input_verify;
	private TextView tv_scan_verify;
	private TextView tv_my_publish;
	private TextView tv_order_manage;
	private TextView tv_praise_manage;
	private TextView tv_shop_info;
	private TextView tv_coupon_manage;
	private TextView tv_user_manage;

	/**
	 * A missing extra reads as 0 in initView, which is handled the same as type 1.
	 */
	public static void launche(Context ctx, int type) {
		Intent intent = new Intent();
		intent.setClass(ctx, ShopManageActivity.class);
		intent.putExtra("type", type);
		ctx.startActivity(intent);
	}

	private int type = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_shop_manage);
		initSwipeBackView();

		type = getIntent().getIntExtra("type", 0);

		tv_input_verify = (TextView) findViewById(R.id.tv_input_verify);
		tv_scan_verify = (TextView) findViewById(R.id.tv_scan_verify);
		tv_my_publish = (TextView) findViewById(R.id.tv_my_publish);
		tv_order_manage = (TextView) findViewById(R.id.tv_order_manage);
		tv_praise_manage = (TextView) findViewById(R.id.tv_praise_manage);
		tv_shop_info = (TextView) findViewById(R.id.tv_shop_info);
		tv_coupon_manage = (TextView) findViewById(R.id.tv_coupon_manage);
		tv_user_manage = (TextView) findViewById(R.id.tv_user_manage);

		if (type == 0 || type == 1) {
			titleText("达人管理");
			tv_shop_info.setText("达人信息");
		} else if (type == 2) {
			titleText("商家管理");
			tv_shop_info.setText("商家信息");
		} else {
			// finish does not return from initView, so the listeners below are still attached
			// before the activity closes.
			showToast(R.string.toast_connect_fail);
			finish();
		}

		tv_input_verify.setOnClickListener(this);
		tv_scan_verify.setOnClickListener(this);
		tv_my_publish.setOnClickListener(this);
		tv_order_manage.setOnClickListener(this);
		tv_praise_manage.setOnClickListener(this);
		tv_shop_info.setOnClickListener(this);
		tv_coupon_manage.setOnClickListener(this);
		tv_user_manage.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_input_verify:
				InputVerifyActivity.launche(ShopManageActivity.this);
				break;
			case R.id.tv_scan_verify:
				// Verification by scanning a code through CaptureActivity; the entry above covers
				// manual input.
				CaptureActivity.launche(ShopManageActivity.this);
				break;
			case R.id.tv_my_publish:
				openActivity(MyPublishCampaignActivity.class);
				break;
			case R.id.tv_order_manage:
				openActivity(OrderManageActivity.class);
				break;
			case R.id.tv_praise_manage:
				openActivity(CampaignCommentManageActivity.class);
				break;
			case R.id.tv_shop_info:
				// The type is passed on so the info editor matches the account kind shown in the
				// title.
				EditTalentOrShopInfoActivity.launche(this, type);
				break;
			case R.id.tv_coupon_manage:
				openActivity(CouponManageActivity.class);
				break;
			case R.id.tv_user_manage:
				openActivity(AttentionShopUserActivity.class);
				break;
			default:
				break;
		}
	}
}
