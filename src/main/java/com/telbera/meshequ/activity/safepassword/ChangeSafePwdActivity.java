/*
 * Lets the user change a numeric safe password, using fields for the old password, the new one and
 * a confirmation. The change button calls changeSafePwd, which checks the input locally and sends
 * only the old and new values. The server's message is shown and the screen closes on success. The
 * forgotten-password link opens FindSafePwdActivity.
 */
package com.telbera.meshequ.activity.safepassword;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

public class ChangeSafePwdActivity extends SwipeBackActivity {
	
	private EditText et_pwd_old;
	private EditText et_pwd;
	private EditText et_pwd_again;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_change_safe_pwd);
		initSwipeBackView();
		titleText("修改安全密码");
		
		et_pwd_old = (EditText) generateFindViewById(R.id.et_pwd_old);
		et_pwd = (EditText) generateFindViewById(R.id.et_pwd);
		et_pwd_again = (EditText) generateFindViewById(R.id.et_pwd_again);
		// setRawInputType asks for a numeric keyboard without changing the text transformation, so
		// any password masking set elsewhere stays.
		et_pwd_old.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		et_pwd.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		et_pwd_again.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		
		setClickListenerWithNetCheck(findViewById(R.id.btn_change_pwd), new BaseActivity.MyClickListener(){

			@Override
			public void onClick() {
				changeSafePwd();
			}
		});
		
		findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openActivity(FindSafePwdActivity.class);
			}
		});
	}
	
	/**
	 * 修改安全密码
	 */
	private void changeSafePwd(){
		final String pwdOld = et_pwd_old.getText().toString().trim();
		final String pwd = et_pwd.getText().toString().trim();
		final String pwdAgain = et_pwd_again.getText().toString().trim();
		// The checks run in order and the first failing one shows its toast and stops. The new
		// password is checked only for a length of 6 characters, so "12345" is rejected while
		// "abcdef" passes, and no length check applies to the old password.
		if(TextUtils.isEmpty(pwdOld)){
			showToast("请输入原安全密码！");
		}else if(TextUtils.isEmpty(pwd) || pwd.length() != 6){
			showToast("请输入6位数字的新密码！");
		}else if(TextUtils.isEmpty(pwdAgain)){
			showToast("请再次输入新密码！");
		}else if(!pwd.equals(pwdAgain)){
			showToast("两次密码输入不一致！");
		}else{
			// The three values are final so the anonymous request can read them in buildParams;
			// the confirmation is used only locally.
			new MyHttpRequest(MyUrl.IP+"userController.do?saveUserSafePassword"){

				@Override
				public void onSuccess(String resultStr) {
					JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
					// The server message is shown for every parsed response, and the screen stays
					// open with its input unless the result reports success.
					jsonShowMsg(result);
					if(jsonIsSuccess(result)){
						finish();
					}
				}

				@Override
				public void onFailure(String msg) {
					// A connection failure only shows a toast and keeps the entered values.
					showToast(R.string.toast_connect_fail);
				}

				@Override
				public void buildParams() {
					addParam("primarySafePassword", pwdOld);
					addParam("newSafePassword", pwd);
				}
				
			};
		}
	}
	
}
