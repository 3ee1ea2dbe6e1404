/*
 * Menu screen for the safe password: onClick opens ChangeSafePwdActivity for tv_change_pwd and
 * FindSafePwdActivity for tv_find_pwd.
 */
package com.telbera.meshequ.activity.safepassword;

import android.view.View;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;

/**
 * 修改安全密码
 */
public class ModifySafePwdActivity extends SwipeBackActivity implements View.OnClickListener{

	@Override
	protected void initView() {
		setContentView(R.layout.activity_modify_safe_pwd);
		initSwipeBackView();
		titleText("修改安全密码");

		findViewById(R.id.tv_change_pwd).setOnClickListener(this);
		findViewById(R.id.tv_find_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Any view other than the two registered here falls through and does nothing.
		switch (view.getId()){
			case R.id.tv_change_pwd:
				openActivity(ChangeSafePwdActivity.class);
				break;
			case R.id.tv_find_pwd:
				openActivity(FindSafePwdActivity.class);
				break;
		}
	}

}
