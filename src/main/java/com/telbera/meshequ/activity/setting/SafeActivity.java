/*
 * Account-security screen with rows for the login password, the safety password and the gesture
 * password. Each onResume refreshes two labels. The safety-password label comes from a server call
 * whose success callback sets both the row text and hasSafePwd. The gesture label comes from a
 * per-user SharedPreferences file holding a drawKey. onClick then uses hasSafePwd to choose
 * between the modify screen and the set screen.
 */
package com.telbera.meshequ.activity.setting;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.gesture.GestureMainActivity;
import com.telbera.meshequ.activity.loginpassword.FindPwdActivity01;
import com.telbera.meshequ.activity.safepassword.ModifySafePwdActivity;
import com.telbera.meshequ.activity.safepassword.SetSafePwdActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

/** 账号安全*/
public class SafeActivity extends SwipeBackActivity implements View.OnClickListener {

	private TextView tv_change_pwd,tv_safe_pwd,tv_gesture_pwd;
	/**
	 * Stays false until a reply is judged successful, so before that the safety-password row opens
	 * the set screen.
	 */
	private boolean hasSafePwd;
    @Override
    public void onResume() {
        super.onResume();
		//多次设置手势密码，修改得更新UI
		getData();
		// The preference file name carries the user id, e.g. user 7 reads "gesture_config7", so
		// each account keeps its own gesture.
		String userId = PrefereUtil.getString(PrefereUtil.USERID);
		SharedPreferences preferences = getSharedPreferences("gesture_config" + userId, MODE_PRIVATE);
		String key = preferences.getString("drawKey", "");
		// A non-empty drawKey means a gesture is already stored, so the row offers to change it
		// rather than set it.
		if(!TextUtils.isEmpty(key))
		tv_gesture_pwd.setText("修改手势密码");
		else
		tv_gesture_pwd.setText("设置手势密码");
    }

	@Override
	protected void initView() {
		setContentView(R.layout.activity_safe);
		initSwipeBackView();
		titleText("账号安全");
		
		tv_change_pwd = (TextView) generateFindViewById(R.id.tv_change_pwd);
		tv_safe_pwd = (TextView) generateFindViewById(R.id.tv_safe_pwd);
		tv_gesture_pwd = (TextView) generateFindViewById(R.id.tv_gesture_pwd);
		tv_change_pwd.setOnClickListener(this);
		tv_safe_pwd.setOnClickListener(this);
		tv_gesture_pwd.setOnClickListener(this);

	}

	/**
	 * Runs on every onResume, so coming back from the set or modify screen refreshes the label and
	 * flag.
	 */
	private void getData() {
		new MyHttpRequest(MyUrl.IP + "userController.do?isSetSafePAssword") {

			@Override
			public void onSuccess(String resultStr) {
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				// Any reply that jsonIsSuccess rejects is treated as no safety password set.
				if (!SafeActivity.this.jsonIsSuccess(result)) {
					tv_safe_pwd.setText("设置安全密码");
					hasSafePwd = false;
				} else {
					tv_safe_pwd.setText("修改安全密码");
					hasSafePwd = true;
				}
			}

			// A failed request leaves the label and hasSafePwd as they were.
			@Override
			public void onFailure(String msg) {

			}

			@Override
			public void buildParams() {

			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_pwd:
			openActivity(FindPwdActivity01.class);
			break;
		case R.id.tv_safe_pwd:
			// The target depends on the last reply received, not on a fresh check at tap time.
			openActivity(hasSafePwd?ModifySafePwdActivity.class:SetSafePwdActivity.class);
			break;
		case R.id.tv_gesture_pwd:
			openActivity(GestureMainActivity.class);
			break;
		}
	}

}
