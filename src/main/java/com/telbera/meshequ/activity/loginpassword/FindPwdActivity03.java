/*
 * Final step of recovery. The user sets a new password twice for the phone number verified
 * earlier, with eye toggles that show or mask each field. toConnect checks the length and the
 * match, then posts the phone and password to findps4 behind a progress dialog that cannot be
 * dismissed. On success it closes the recovery screens by class; on failure the user stays on this
 * screen to retry.
 */
package com.telbera.meshequ.activity.loginpassword;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;

/**
 * 找回登录密码03
 */
public class FindPwdActivity03 extends SwipeBackActivity {
    private static final String TAG = FindPwdActivity03.class.getSimpleName();
    private EditText et_pwd_01 , et_pwd_02;
    private CheckBox cb_eye_01,cb_eye_02;
    private Button btn_next;
    private LinearLayout xieyi_layout;
    private CommitProgress cp;
    /**
     * Filled from the "phone" extra set by launche; the screen closes at once if it is empty.
     */
    private String phone="";

    public static void launche(Context ctx, String phone){
        Intent intent=new Intent();
        intent.setClass(ctx, FindPwdActivity03.class);
        intent.putExtra("phone",phone);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_pwd_03);
        initSwipeBackView();
        hideTitleBar();

        phone=getIntent().getStringExtra("phone");
        if(TextUtils.isEmpty(phone)){
            showToast("请输入正确的手机号码");
            finish();
        }else{
            et_pwd_01 = (EditText) generateFindViewById(R.id.et_pwd_01);
            et_pwd_02 = (EditText) generateFindViewById(R.id.et_pwd_02);
            cb_eye_01 = (CheckBox) generateFindViewById(R.id.cb_eye_01);
            cb_eye_02 = (CheckBox) generateFindViewById(R.id.cb_eye_02);
            btn_next = (Button) generateFindViewById(R.id.btn_next);
            xieyi_layout = (LinearLayout) generateFindViewById(R.id.xieyi_layout);

            //密码可见不可见
            cb_eye_01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // HideReturnsTransformationMethod shows plain text and
                    // PasswordTransformationMethod masks it; afterwards the selection is set to
                    // the end so typing continues after the existing text.
                    if (isChecked) {
                        //如果选中，显示密码
                        et_pwd_01.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        //否则隐藏密码
                        et_pwd_01.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    //光标移动到结尾
                    et_pwd_01.setSelection(et_pwd_01.getText().length());
                }
            });
            // Same toggle for the confirmation field; each checkbox controls only its own field.
            cb_eye_02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        //如果选中，显示密码
                        et_pwd_02.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        //否则隐藏密码
                        et_pwd_02.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    //光标移动到结尾
                    et_pwd_02.setSelection(et_pwd_02.getText().length());
                }
            });

            // The click is bound through findViewById on the same id as btn_next, so the btn_next
            // field itself is never used for this.
            setClickListenerWithNetCheck(findViewById(R.id.btn_next), new BaseActivity.MyClickListener() {
                @Override
                public void onClick() {
                    toConnect();
                }
            });
        }
    }

    /**
     * 确定按钮
     */
    private void toConnect() {
        // Connectivity is checked again inside the click, and the no-net toast is shown instead of
        // sending.
        if(!NetUtil.isConnect()){
            showToast(R.string.toast_no_net);
        }else{
            // Both fields are trimmed before checking, so length ignores surrounding spaces; for
            // example " abc123 " counts 6 and passes, while "abc12" counts 5 and fails.
            final String pwd_set = et_pwd_01.getText().toString().trim();
            String pwd_again = et_pwd_02.getText().toString().trim();

            // Checks stop at the first failing rule; the allowed password length is 6 to 20
            // inclusive after trimming.
            if (phone==null || phone.length()<11) {
                showToast("请输入完整的手机号码！");
            } else if (TextUtils.isEmpty(pwd_set) || pwd_set.length()<6 || pwd_set.length() > 20) {
                showToast("请设置6-20位的登录密码！");
            } else if (TextUtils.isEmpty(pwd_again)) {
                showToast("请确认登录密码！");
            } else if (!pwd_again.equals(pwd_set)) {
                showToast("两次密码输入不一致！");
            } else {
                cp = new CommitProgress(FindPwdActivity03.this, "正在连接");
                // Made non-cancelable so it stays up while the reset request is in flight; both
                // callbacks hide it.
                cp.setCancelable(false);
                new MyHttpRequest(MyUrl.IP + "loginController.do?findps4"){
                    @Override
                    public void onSuccess(String resultStr) {
                        cp.hide();
                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        // jsonShowMsg runs first, so the server's message appears whether or not
                        // the reset succeeded.
                        jsonShowMsg(result);
                        if (jsonIsSuccess(result)) {
                            // Closes every recovery screen by class, this one included;
                            // FindPwdActivity02 already finished itself when it launched this
                            // screen.
                            AppUtil.finishActivity(FindPwdActivity01.class);
                            AppUtil.finishActivity(FindPwdActivity02.class);
                            AppUtil.finishActivity(FindPwdActivity03.class);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        cp.hide();
                        showToast(R.string.toast_connect_fail);
                    }
                    @Override
                    public void buildParams() {
                        // pwd_set is final so the anonymous request can read it, and phone is the
                        // field read from the intent.
                        addParam("phone",phone);
                        addParam("password",pwd_set);
                    }
                };
            }
        }
    }
}
