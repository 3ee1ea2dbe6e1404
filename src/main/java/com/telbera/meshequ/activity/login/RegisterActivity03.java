/*
 * Completes registration after the phone is verified: the user sets and confirms a password, the
 * account is registered with the server, and the same credentials then log in. Control runs
 * toConnect, the register request, login, the checkuser request, a robot lookup by mobile,
 * toLoginHuanXin, the EMClient login and finally the home page, and each step starts only inside
 * the previous step's success callback. cp covers the register request, while cp2 covers the whole
 * login chain and is hidden only at its final success or at a failure. The robot lookup never
 * blocks the chain, and its result is stored in preferences only when a record comes back.
 */
package com.telbera.meshequ.activity.login;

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
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.seldania.xiaome.bean.RobotInfo;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.User;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UmengUtil;

/**
 * 完善登录信息
 */
public class RegisterActivity03 extends SwipeBackActivity {
    private static final String TAG = RegisterActivity03.class.getSimpleName();
    private EditText et_pwd_01, et_pwd_02;
    private CheckBox cb_eye_01, cb_eye_02;
    private Button btn_next;
    private CommitProgress cp, cp2;
    private LinearLayout xieyi_layout;
    private String phone = "";

    /**
     * Puts the phone under the "phone" extra, which initView needs or the screen closes
     * immediately.
     */
    public static void launche(Context ctx, String phone) {
        Intent intent = new Intent();
        intent.setClass(ctx, RegisterActivity03.class);
        intent.putExtra("phone", phone);
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register_03);
        initSwipeBackView();
        hideTitleBar();

        // An empty extra finishes the activity before any views are looked up or listeners set.
        phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入正确的手机号码");
            finish();
            return;
        }

        et_pwd_01 = (EditText) generateFindViewById(R.id.et_pwd_01);
        et_pwd_02 = (EditText) generateFindViewById(R.id.et_pwd_02);
        cb_eye_01 = (CheckBox) generateFindViewById(R.id.cb_eye_01);
        cb_eye_02 = (CheckBox) generateFindViewById(R.id.cb_eye_02);
        btn_next = (Button) generateFindViewById(R.id.btn_next);
        xieyi_layout = (LinearLayout) generateFindViewById(R.id.xieyi_layout);

        // Checked shows the password as plain text and unchecked masks it; setSelection keeps the
        // cursor at the end after the switch.
        cb_eye_01.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_pwd_01.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_pwd_01.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_pwd_01.setSelection(et_pwd_01.getText().length());
            }
        });

        cb_eye_02.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_pwd_02.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    et_pwd_02.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                et_pwd_02.setSelection(et_pwd_02.getText().length());
            }
        });

        // setClickListenerWithNetCheck gates the tap, and toConnect still checks the network again
        // itself.
        setClickListenerWithNetCheck(findViewById(R.id.btn_next), new MyClickListener() {
            @Override
            public void onClick() {
                toConnect();
            }
        });

        setClickListenerWithNetCheck(findViewById(R.id.xieyi_layout), new MyClickListener() {
            @Override
            public void onClick() {
                CommonWebViewActivity.launche(RegisterActivity03.this, "用户协议协议", MyUrl.IP + "loginController.do?regAgree");
            }
        });
    }

    private void toConnect() {
        // Checks run in order: network, phone length, password length, confirmation present,
        // match. Passwords are trimmed first, so "  abc12  " becomes "abc12", five characters, and
        // is rejected.
        if (!NetUtil.isConnect()) {
            showToast(R.string.toast_no_net);
            return;
        }
        final String pwd_set = et_pwd_01.getText().toString().trim();
        final String pwd_again = et_pwd_02.getText().toString().trim();

        if (phone == null || phone.length() < 11) {
            showToast("请输入完整的手机号码！");
            return;
        } else if (TextUtils.isEmpty(pwd_set)
                || pwd_set.length() < 6 || pwd_set.length() > 20) {
            showToast("请设置6-20位的登录密码！");
            return;
        } else if (TextUtils.isEmpty(pwd_again)) {
            showToast("请确认登录密码！");
            return;
        } else if (!pwd_again.equals(pwd_set)) {
            showToast("两次密码输入不一致！");
            return;
        }

        // Not cancelable, so the dialog stays until one of the callbacks hides it.
        cp = new CommitProgress(RegisterActivity03.this, "正在连接");
        cp.setCancelable(false);
        // Constructing the anonymous request is all this code does to send it; buildParams
        // supplies the form fields.
        new MyHttpRequest(MyUrl.IP + "loginController.do?register") {
            @Override
            public void onSuccess(String resultStr) {
                cp.hide();
                // The server's message is shown whatever the outcome; only a successful result
                // logs in, with the same phone and trimmed password.
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                jsonShowMsg(result);
                if (jsonIsSuccess(result)) {
                    UmengUtil.eventById(R.string.app_register);
                    login(phone, pwd_set);
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                // The phone serves as both userName and mobile, and the country fields match the
                // code used in the SMS step.
                addParam("userName", phone);
                addParam("mobile", phone);
                addParam("password", pwd_set);
                addParam("rePassword", pwd_again);
                addParam("verifyCode", "1234");
                addParam("countryName", "中国");
                addParam("countryCode", "86");
                addParam("appType", "android");
            }
        };
    }

    /**
     * cp2 is created here and must stay up until the chat login finishes, so only the failure
     * paths below hide it early.
     */
    private void login(final String phone, final String pwd) {
        cp2 = new CommitProgress(RegisterActivity03.this, "正在登录");
        cp2.setCancelable(false);
        new MyHttpRequest(MyUrl.IP + "loginController.do?checkuser") {
            @Override
            public void onSuccess(String resultStr) {
                // On success result.obj is parsed into a User whose mobile, userId, imPassword and
                // userName drive every later step.
                final JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                if (jsonIsSuccess(result)) {
                    final User user = MyFunc.jsonParce(result.obj, User.class);
                    // Robot lookup by the user's mobile; success, failure and an empty result all
                    // end in toLoginHuanXin, so it never stops the login.
                    new MyHttpRequest("http://203.0.113.10:8091/robotapp/app/robot/loginByPhoneNumber.do") {
                        @Override
                        public void onSuccess(String resultStr) {
                            com.seldania.xiaome.bean.JsonResponse result = MyFunc.jsonParce(resultStr, com.seldania.xiaome.bean.JsonResponse.class);
                            // A record counts only when resultCode is 0 and obj is neither empty
                            // nor the literal text "null"; its ids are stored before the chat
                            // login starts.
                            if (result != null && result.resultCode == 0 && !TextUtils.isEmpty(result.obj) && !result.obj.equals("null")) {
                                RobotInfo mRobotInfo = MyFunc.jsonParce(result.obj, RobotInfo.class);
                                PrefereUtil.putString(PrefereUtil.XIAOMEUSERID, mRobotInfo.userid);
                                PrefereUtil.putString(PrefereUtil.ROBOTID, mRobotInfo.robotid);
                                PrefereUtil.putString(PrefereUtil.ROBOTNUMBER, mRobotInfo.robotNumber);
                                toLoginHuanXin(user, true);
                            } else {
                                toLoginHuanXin(user, false);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            toLoginHuanXin(user, false);
                        }

                        @Override
                        public void buildParams() {
                            addParam("phoneNumber", user.mobile);
                        }
                    };
                } else {
                    // A rejected checkuser ends the chain here, with the server's message shown.
                    cp2.hide();
                    jsonShowMsg(result);
                }
            }

            @Override
            public void onFailure(String msg) {
                cp2.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("userName", phone);
                addParam("password", pwd);
            }
        };
    }

    /**
     * 用户登录HuanXin
     */
    public void toLoginHuanXin(final User user, boolean loginXiaoMeZhuLiSuccess) {
        // The DemoDBManager database is closed before switching users; the name set next is
        // userName, and it is replaced by userId once login succeeds.
        DemoDBManager.getInstance().closeDB();
        // reset current user name before login
        DemoHelper.getInstance().setCurrentUserName(user.userName);
        LogUtil.d(TAG, "EMClient.getInstance().login");
        // 调用sdk登陆方法登陆聊天服务器
        EMClient.getInstance().login(user.userId, user.imPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                // ** manually load all local groups and conversation
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                // update current user's display name
                EMClient.getInstance().updateCurrentUserNick(user.userName.trim());
                // After a successful login the current user name becomes userId, overriding the
                // userName set before the call.
                DemoHelper.getInstance().setCurrentUserName(user.userId);
                // get user's info

                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                runOnUiThread(new Runnable() {
                    public void run() {
                        cp2.hide();
                        LogUtil.d(TAG, "login: onSuccess");
                        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        // 保存用户信息
                        MyApplication.applicationContext.saveUser(user);
                        PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, true);

                        RefreshDataUtils.updateAllData(RegisterActivity03.this);

                        // Opens the home page, then finishes every other activity, which also
                        // closes the registration screens behind it.
                        openActivity(HomePageActivity.class);
                        AppUtil.finishAllActivityExecpt(HomePageActivity.class);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
                LogUtil.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                // On error only cp2 is hidden and the SDK message shown; the user stays on this
                // screen.
                LogUtil.d(TAG, "login: onError: " + code);
                runOnUiThread(new Runnable() {
                    public void run() {
                        cp2.hide();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
