/*
 * Collects a nickname and signature for the robot, then submits them in two chained requests.
 * Tapping next checks that both fields are filled, and createData posts the robot record with a
 * number taken from the current time. Only when that reply parses with resultCode 0 is the user's
 * basic profile posted, reusing the same name, signature and number. Both requests send the gender
 * left in the static TrainConstant.sex by the earlier gender screen. The single progress field cp
 * is hidden before each new dialog and again in every callback.
 */
package com.seldania.xiaome.ui.create;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.ui.main.AiChatActivity;
import com.seldania.xiaome.util.TrainConstant;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

public class CreateNameActivity extends SwipeBackActivity {
    @Override
    protected void initView() {
        // The layout must be set before findView looks up its views, or every findViewById here
        // would return null.
        setContentView(R.layout.cm_activity_create_name);
        initSwipeBackView();
        titleText("激活机器人");
        findView();
    }

    /**
     * Shared by both chained requests: each step hides the previous dialog before assigning a new
     * one, so at most one stays visible.
     */
    public CommitProgress cp;

    // 初始化view
    public ImageView iv_header;
    public EditText et_name;
    public EditText et_signature;
    public TextView tv_next;

    private void findView() {
        iv_header = (ImageView) findViewById(R.id.iv_header);
        et_name = (EditText) findViewById(R.id.et_name);
        et_signature = (EditText) findViewById(R.id.et_signature);
        tv_next = (TextView) findViewById(R.id.tv_next);

        // The avatar URL is the fixed server prefix followed by the relative path saved in
        // preferences under AVATARURL, the same value later sent as figureUrl.
        MyFunc.displayImage("http://203.0.113.1:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL), iv_header, R.drawable.default_user_bg_img);

        // 点击事件
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the signature, so with both empty only the name
                // prompt appears; whitespace-only text passes because TextUtils.isEmpty only tests
                // for zero length.
                if (TextUtils.isEmpty(et_name.getText().toString())) {
                    showToast("请先输入机器人昵称");
                } else if (TextUtils.isEmpty(et_signature.getText().toString())) {
                    showToast("请先输入个性签名");
                } else {
                    createData(et_name.getText().toString(), et_signature.getText().toString());
                }
            }
        });
    }

    private void createData(final String name, final String signature) {
        // The current epoch milliseconds become the robot number, sent as a string in both
        // requests and saved after success; for example 1500000000000 is sent as "1500000000000".
        final long number = System.currentTimeMillis();
        // Hides a dialog left over from an earlier tap before a new one replaces the reference.
        if (cp != null) {
            cp.hide();
        }
        cp = new CommitProgress(CreateNameActivity.this, "正在连接");
        new MyHttpRequest("http://203.0.113.1:8091/robotapp/app/robot/updateRobot.do") {

            @Override
            public void onSuccess(String resultStr) {
                if (cp != null) {
                    cp.hide();
                }
                JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
                // A reply that fails to parse gives null, and any nonzero resultCode also ends
                // here with the connect-fail toast, so the profile request never runs unless the
                // robot record was accepted.
                if (result != null && result.resultCode == 0) {
                    // 机器人创建成功后保存用户基本资料
                    cp = new CommitProgress(CreateNameActivity.this, "正在连接");
                    // The second request reuses the name, signature, gender and number captured by
                    // the outer call, so both server records carry the same robot number.
                    new MyHttpRequest(MyUrl.IP + "userController.do?saveUserBasics") {

                        @Override
                        public void onSuccess(String resultStr) {
                            if (cp != null) {
                                cp.hide();
                            }
                            JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                            // The server message is shown whatever the outcome; the success check
                            // below decides separately whether to continue.
                            jsonShowMsg(result);
                            if (jsonIsSuccess(result)) {
                                PrefereUtil.putString(PrefereUtil.ROBOTNUMBER, "" + number);
                                // The gender is cleared only after both requests succeed, so a
                                // failed attempt keeps it and a retry sends the same value.
                                TrainConstant.sex = ""; //清空数据
                                // The creation screens are closed through AppUtil, keeping
                                // HomePageActivity, before the chat screen is opened.
                                AppUtil.finishAllActivityExecpt(HomePageActivity.class);
                                openActivity(AiChatActivity.class);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            if (cp != null) {
                                cp.hide();
                            }
                            showToast(R.string.toast_connect_fail);
                        }

                        @Override
                        public void buildParams() {
                            addParam("userName", name);
                            addParam("sex", TrainConstant.sex);
                            addParam("signature", signature);
                            addParam("WW", "" + number);
                        }
                    };
                } else {
                    showToast(R.string.toast_connect_fail);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (cp != null) {
                    cp.hide();
                }
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // The user id and phone number come from preferences saved elsewhere; figureid and
                // voiceid are sent as fixed strings.
                addParam("userid", PrefereUtil.getString(PrefereUtil.XIAOMEUSERID));
                addParam("phoneNumber", PrefereUtil.getString(PrefereUtil.PHONENUMBER));
                addParam("gender", TrainConstant.sex);
                addParam("figureid", "6");
                addParam("voiceid", "29");
                addParam("figureUrl", "http://203.0.113.1:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL));
                addParam("nickName", name);
                addParam("robotNumber", "" + number);
            }
        };
    }

}
