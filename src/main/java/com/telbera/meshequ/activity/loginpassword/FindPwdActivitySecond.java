/*
 * Finishes password recovery. It takes the phone passed from FindPwdActivityFirst, checks the two
 * new password entries locally, and posts the phone and new password to the findps4 endpoint,
 * closing the screen when the server reports success.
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

public class FindPwdActivitySecond extends SwipeBackActivity {

    /**
     * This value is replaced in initView by the "phone" extra, which FindPwdActivityFirst.next
     * sets before starting this screen.
     */
    private String phone="";
    private EditText et_pwd,et_pwd_again;

    @Override
    protected void initView() {

        setContentView(R.layout.activity_find_pwd_second);
        initSwipeBackView();

        titleText("找回密码");

        phone=getIntent().getStringExtra("phone");

        et_pwd=(EditText) generateFindViewById(R.id.et_pwd);
        et_pwd_again=(EditText) generateFindViewById(R.id.et_pwd_again);

        setClickListenerWithNetCheck(findViewById(R.id.btn_change_pwd), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                findPwd();
            }
        });

    }

    private void findPwd(){
        final String pwd=et_pwd.getText().toString().trim();
        final String pwdAgain=et_pwd_again.getText().toString().trim();
        // Only a minimum of 6 characters is checked here after trimming, so "abc12" is rejected
        // and "abc123" passes.
        if(TextUtils.isEmpty(pwd)||pwd.length()<6){
            showToast("请输入新登录密码（6-20位字母或数字）！");
            return;
        }
        if(TextUtils.isEmpty(pwdAgain)){
            showToast("请再次输入新登录密码！");
            return;
        }
        // The comparison is exact and case-sensitive, made on the trimmed strings.
        if(!pwd.equals(pwdAgain)){
            showToast("两次密码输入不一致！");
            return;
        }

        // No progress dialog is shown for this request; the outcome arrives only through onSuccess
        // or onFailure.
        new MyHttpRequest(MyUrl.IP+"loginController.do?findps4") {
            @Override
            public void onSuccess(String resultStr) {
                JsonResult result= MyFunc.jsonParce(resultStr,JsonResult.class);
                // jsonShowMsg is called for both outcomes, and only a successful result closes the
                // screen.
                jsonShowMsg(result);
                if(jsonIsSuccess(result)){
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // This sends the phone received from the first step rather than any input on this
                // screen.
                addParam("phone",FindPwdActivitySecond.this.phone);
                addParam("password",pwd);
            }
        };

    }

}
