/*
 * Lets a signed-in user change their password. initView binds the three password fields and a
 * button, and changePwd checks the trimmed inputs before posting the old and new passwords to
 * saveUserPassword. The server's message is always shown, and the screen closes only when the JSON
 * result reports success.
 */
package com.telbera.meshequ.activity.loginpassword;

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
 * 修改密码
 */
public class ChangePwdActivity extends SwipeBackActivity {

    private EditText et_pwd_old, et_pwd, et_pwd_again;//原密码，新密码，确认密码

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_pwd);
        initSwipeBackView();
        titleText("修改密码");

        et_pwd_old = (EditText) generateFindViewById(R.id.et_pwd_old);
        et_pwd = (EditText) generateFindViewById(R.id.et_pwd);
        et_pwd_again = (EditText) generateFindViewById(R.id.et_pwd_again);

        setClickListenerWithNetCheck(findViewById(R.id.btn_change_pwd), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                changePwd();
            }
        });
    }

    /**
     * 修改密码
     */
    private void changePwd() {
        // Inputs are trimmed before any check, so surrounding spaces never count toward the length
        // rule; for example "  12345 " becomes "12345", five characters, and is rejected below.
        final String pwdOld=et_pwd_old.getText().toString().trim();
        final String pwd=et_pwd.getText().toString().trim();
        String pwdAgain=et_pwd_again.getText().toString().trim();

        // The checks run in order and stop at the first failing rule, so each tap shows at most
        // one toast.
        if (TextUtils.isEmpty(pwdOld)){
            showToast("请输入现用密码！");
        }else if (TextUtils.isEmpty(pwd) || pwd.length()<6){
            showToast("请输入新登录密码（6-20位字母或数字）！");
        }else if(TextUtils.isEmpty(pwdAgain)){
            showToast("请再次输入新登录密码！");
        }else if(!pwd.equals(pwdAgain)){
            showToast("两次密码输入不一致！");
        }else {
            // pwdOld and pwd are final so the anonymous request's buildParams can read them;
            // pwdAgain is only compared here and is never sent.
            new MyHttpRequest(MyUrl.IP + "userController.do?saveUserPassword"){
                @Override
                public void onSuccess(String resultStr) {
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    jsonShowMsg(result);
                    // finish runs only on success; on failure the screen stays open with the
                    // fields as typed, so the user can retry.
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
                    addParam("primaryPassword",pwdOld);
                    addParam("newPassword",pwd);
                }
            };
        }
    }
}
