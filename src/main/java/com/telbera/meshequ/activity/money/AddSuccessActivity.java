/*
 * Confirmation screen shown after a payment account is added; a "type" extra of "bankcard" picks
 * the bank-card title, any other value the third-party one, and the right button closes it.
 */
package com.telbera.meshequ.activity.money;

import android.view.View;
import android.view.View.OnClickListener;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;

public class AddSuccessActivity extends SwipeBackActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_add_success);
		initSwipeBackView();
		String type=getIntent().getStringExtra("type");
		titleText("bankcard".equals(type)?"添加银行卡成功":"添加第三方支付成功");
		setRightText("完成").setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
