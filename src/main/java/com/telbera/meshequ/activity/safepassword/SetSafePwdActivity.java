/*
 * Sets a new six-digit safe password once the user gives their login password. setSafePwd checks
 * the three fields in order and shows only the first problem. It then posts the login password and
 * the new password to the server, and closes the screen when the reply reports success.
 */
package com.telbera.meshequ.activity.safepassword;

import android.text.TextUtils;
import android.widget.EditText;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

/**
 * 设置安全密码
 */
public class SetSafePwdActivity extends SwipeBackActivity {
    private EditText et_pwd_login, et_pwd, et_pwd_again;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_set_safe_pwd);
        initSwipeBackView();
        titleText("设置安全密码");
        et_pwd_login = (EditText) generateFindViewById(R.id.et_pwd_login);
        et_pwd = (EditText) generateFindViewById(R.id.et_pwd);
        et_pwd_again = (EditText) generateFindViewById(R.id.et_pwd_again);
        // 数字键盘
        et_pwd.setRawInputType(2);
        // Only the two safe-password fields get input type 2, InputType.TYPE_CLASS_NUMBER; the
        // login password keeps its layout's input type.
        et_pwd_again.setRawInputType(2);
        setClickListenerWithNetCheck(findViewById(R.id.btn_change_pwd), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                setSafePwd();
            }
        });
    }

    /**
     * 设置安全密码
     */
    private void setSafePwd() {
        final String pwdLogin = et_pwd_login.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
        final String pwdAgain = et_pwd_again.getText().toString().trim();
        if (TextUtils.isEmpty(pwdLogin)) {
            showToast("请输入登录密码！");
        } else if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
            showToast("请输入6位数字的新密码！");
        } else if (TextUtils.isEmpty(pwdAgain)) {
            showToast("请再次输入新密码！");
        } else if (!pwd.equals(pwdAgain)) {
            showToast("两次密码输入不一致！");
        } else {
            // This method shows no progress dialog while the request is pending.
            new MyHttpRequest(MyUrl.IP + "userController.do?saveUserSafePassword") {
                @Override
                public void onSuccess(String resultStr) {
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    // The server message is shown for both outcomes; only success finishes the
                    // screen.
                    jsonShowMsg(result);
                    if (jsonIsSuccess(result)) {
                        finish();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    showToast(R.string.toast_connect_fail);
                }

                @Override
                public void buildParams() {
                    addParam("password", pwdLogin);
                    addParam("safePassword", pwd);
                }
            };
        }
    }


}
