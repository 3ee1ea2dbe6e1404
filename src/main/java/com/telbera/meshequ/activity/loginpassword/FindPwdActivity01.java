/*
 * First step of password recovery. The user enters a phone number, which is checked locally with
 * RegexManager and then sent to the isExit endpoint. If the server answers success, the number is
 * handed to FindPwdActivity02 for SMS verification. Otherwise the server's message, or a generic
 * connection-failure string, is shown in tv_tips rather than as a toast. A CommitProgress dialog
 * covers the request and is hidden on both outcomes.
 */
package com.telbera.meshequ.activity.loginpassword;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.RegexManager;

/**
 * 找回登录密码01
 */
public class FindPwdActivity01 extends SwipeBackActivity {
    private static final String TAG = FindPwdActivity01.class.getSimpleName();
    private TextView tv_tips;
    private EditText et_phone;
    private ImageView iv_delete;
    private Button btn_next;
    private CommitProgress cp;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_pwd_01);
        initSwipeBackView();
        hideTitleBar();

        tv_tips = (TextView) generateFindViewById(R.id.tv_tips);
        et_phone = (EditText) generateFindViewById(R.id.et_phone);
        iv_delete= (ImageView) generateFindViewById(R.id.iv_delete);
        btn_next = (Button) generateFindViewById(R.id.btn_next);

        //清空输入按钮
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_phone.setText("");
            }
        });
        //下一步按钮
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone text is not stored but read again in buildParams and on success, so
                // the value sent and the value passed on are whatever the field holds at those
                // moments.
                if(RegexManager.isPhoneNum(et_phone.getText().toString())){
                    // Each valid tap makes a new progress dialog in cp, which both the success and
                    // failure callbacks hide.
                    cp = new CommitProgress(FindPwdActivity01.this, "正在连接");
                    new MyHttpRequest(MyUrl.IP + "loginController.do?isExit"){

                        @Override
                        public void onSuccess(String resultStr) {
                            cp.hide();
                            JsonResult result= MyFunc.jsonParce(resultStr, JsonResult.class);
                            // There are three outcomes: success moves on, a failed result with a
                            // message shows that message, and a failed result with an empty msg
                            // falls back to the connect-fail text.
                            if (result.success){
                                // This screen is not finished here, so it stays on the back stack
                                // until FindPwdActivity03 closes the recovery screens by class
                                // after a successful reset.
                                FindPwdActivity02.launche(FindPwdActivity01.this, et_phone.getText().toString());
                            }else if(!TextUtils.isEmpty(result.msg)){
                                tv_tips.setVisibility(View.VISIBLE);
                                tv_tips.setText(result.msg);
                            }else{
                                tv_tips.setVisibility(View.VISIBLE);
                                tv_tips.setText(R.string.toast_connect_fail);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            cp.hide();
                            tv_tips.setVisibility(View.VISIBLE);
                            tv_tips.setText(R.string.toast_connect_fail);
                        }

                        @Override
                        public void buildParams() {
                            addParam("phone",et_phone.getText().toString());
                        }
                    };
                }else{
                    // A number that fails the regex never reaches the network; the hint appears in
                    // tv_tips instead.
                    tv_tips.setVisibility(View.VISIBLE);
                    tv_tips.setText("请输入正确的手机号码");
                }
            }
        });
    }

}
