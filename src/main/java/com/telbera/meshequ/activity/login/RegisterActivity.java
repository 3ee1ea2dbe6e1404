/*
 * Registers a new account on one screen, then signs the user straight in. sendCode first asks the
 * server whether the phone may be used; only when that check returns success false does it request
 * an SMS code through SMSSDK, and a Handler drives the get-code button through its countdown and
 * reset states. register validates every field, posts the registration, and on success calls
 * login. login checks the credentials, tries the robot-account login, and always ends in
 * toLoginHuanXin. That method signs in to EMClient, saves the user and moves to HomePageActivity.
 */
package com.telbera.meshequ.activity.login;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.bean.RobotInfo;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.User;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.receiver.SMSReceiver;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UmengUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each progress dialog field belongs to one phase, and that phase's callbacks hide it on every
 * exit path.
 */
public class RegisterActivity extends SwipeBackActivity {
    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Only country[1] is read, as the zone argument to SMSSDK.getVerificationCode; the other
     * entries are not used here.
     */
    private String[] country = {"中国", "86", "42", "46006|46007|46005|46002|46003|46000|46001"};

    private EditText et_user_name;
    private EditText et_phone;
    private TextView tv_get_code;
    private EditText et_code;
    private EditText et_pwd_set;
    private EditText et_pwd_again;
    private CheckBox agree_checkbox;

    /**
     * cp covers the existence check and then the SMS request, cp2 covers registration, and cp3
     * stays open from the credential check until the IM login finishes.
     */
    private CommitProgress cp;
    private CommitProgress cp2;
    private CommitProgress cp3;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        initSwipeBackView();

        titleText("个人注册");

        et_user_name = (EditText) generateFindViewById(R.id.et_user_name);
        et_phone = (EditText) generateFindViewById(R.id.et_phone);
        tv_get_code = (TextView) generateFindViewById(R.id.tv_get_code);
        et_code = (EditText) generateFindViewById(R.id.et_code);
        et_pwd_set = (EditText) generateFindViewById(R.id.et_pwd_set);
        et_pwd_again = (EditText) generateFindViewById(R.id.et_pwd_again);
        agree_checkbox = (CheckBox) generateFindViewById(R.id.agree_checkbox);

        setClickListenerWithNetCheck(tv_get_code, new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                sendCode();
            }
        });

        setClickListenerWithNetCheck(findViewById(R.id.btn_register), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                register();
            }
        });

        setClickListenerWithNetCheck(findViewById(R.id.tv_agreement), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                // Opens the registration agreement in the shared web view, using a page under
                // MyUrl.IP.
                CommonWebViewActivity.launche(RegisterActivity.this, "本平台注册协议", MyUrl.IP + "loginController.do?regAgree");
            }
        });

        // Hands et_code to the SMS receiver; it is unregistered in onDestroy so the receiver does
        // not outlive the activity.
        SMSReceiver.registReceiver(this, et_code);
    }


    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy releases the receiver while the activity is still
        // intact.
        SMSReceiver.unregistReceiver(this);
        super.onDestroy();
    }

    /**
     * Works in two requests: the existence check over MyHttpRequest, then the SMS code request.
     * Whatever the outcome, the button ends up either counting down (message 3) or reset (message
     * 4).
     */
    private void sendCode() {
        final String phone = et_phone.getText().toString().trim();
        // trim never returns null, so only the length matters: a 10-character entry is rejected,
        // while 11 or more characters pass.
        if (phone != null && phone.length() >= 11) {
            // The button is disabled at once so repeated taps cannot start parallel checks; only
            // handler messages 2 and 4 enable it again.
            tv_get_code.setEnabled(false);
            tv_get_code.setTextColor(Color.parseColor("#888888"));
            cp = new CommitProgress(this, "正在连接");
            new MyHttpRequest(MyUrl.IP + "loginController.do?isExit") {
                @Override
                public void buildParams() {
                    addParam("phone", phone);
                }

                @Override
                public void onSuccess(String resultStr) {
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    // The code continues to the SMS step only when success is false; success true
                    // takes the else branch, which reports result.msg.
                    if (!result.success) {
                        // The connect dialog is swapped for a new one covering the SMS request,
                        // and the event handler hides it.
                        cp.hide();
                        cp = new CommitProgress(RegisterActivity.this, "正在连接");
                        SMSSDK.getVerificationCode(country[1], phone);
                        // The callback switches to the UI thread before it touches cp, views or
                        // the handler. Before this handler is registered, every earlier handler is
                        // removed, so repeated sends leave a single listener.
                        EventHandler eh = new EventHandler() {
                            @Override
                            public void afterEvent(final int event, final int result, final Object data) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cp.hide();
                                        // Only result -1 together with event 2 starts the
                                        // countdown. Result -1 with any other event just hides the
                                        // dialog and leaves the button disabled.
                                        if (result == -1) {
                                            // 处理成功得到验证码的结果
                                            if (event == 2) {
                                                showToast("验证码发送成功，请注意查收");
                                                handler.sendEmptyMessage(3);
                                            }
                                        } else {
                                            try {
                                                // 处理错误的结果
                                                JSONObject jsonTemp = new JSONObject(((Throwable) data).getMessage().toString());
                                                if (!TextUtils.isEmpty(jsonTemp.getString("detail"))) {
                                                    showToast(jsonTemp.getString("detail"));
                                                } else {
                                                    showToast(R.string.toast_connect_fail);
                                                }
                                                handler.sendEmptyMessage(4);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                showToast(R.string.toast_connect_fail);
                                                handler.sendEmptyMessage(4);
                                            }
                                            ((Throwable) data).printStackTrace();
                                        }
                                    }
                                });
                            }
                        };
                        //  Clean up  SMSSDK
                        SMSSDK.unregisterAllEventHandler();
                        //  注册事件回调
                        SMSSDK.registerEventHandler(eh);
                    } else {
                        // Here the server reported success, so the message it sent is shown and no
                        // SMS is requested.
                        cp.hide();
                        if (!TextUtils.isEmpty(result.msg)) {
                            showToast(result.msg);
                        } else {
                            showToast(R.string.toast_connect_fail);
                        }
                        handler.sendEmptyMessage(4);
                    }

                }

                @Override
                public void onFailure(String msg) {
                    // A network failure on the existence check resets the button so the user can
                    // try again.
                    cp.hide();
                    showToast(R.string.toast_connect_fail);
                    handler.sendEmptyMessage(4);
                }
            };
        } else {
            showToast("请输入完整的手机号码！");
        }
    }

    /**
     * Seconds left in the countdown. The timer thread decrements it, and the handler reads it when
     * showing the label.
     */
    private int time;
    private Timer timer;
    /**
     * Created with the activity, so it runs on the main looper. This lets the timer thread update
     * the button through messages: 1 is a tick, 2 is the end of the countdown, 3 starts it, and 4
     * resets after a failure.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Shows the remaining seconds and keeps the button grey while it stays
                    // disabled.
                    tv_get_code.setText(time + "S可再次发送");
                    tv_get_code.setTextColor(Color.parseColor("#888888"));
                    break;

                case 2:
                    // Countdown over: the button is enabled again with resend wording.
                    tv_get_code.setEnabled(true);
                    tv_get_code.setText("再次发送");
                    tv_get_code.setTextColor(getResources().getColor(R.color.theme));
                    break;

                case 3:
                    setTimer();
                    break;

                case 4:
                    // Returns the button to its initial, enabled state after any failed attempt.
                    tv_get_code.setEnabled(true);
                    tv_get_code.setText("获取验证码");
                    tv_get_code.setTextColor(getResources().getColor(R.color.theme));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Worked example: time starts at 60, and the first run comes at once, so the label shows 59.
     * Each second after that subtracts one, so after 59 runs time is 0. Message 2 is then sent and
     * the timer stops, about 59 seconds after the start.
     */
    private void setTimer() {
        time = 60;
        // Cancelling any running timer first keeps two tasks from decrementing the same counter.
        stopTimer();
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                time--;
                if (time > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                    // Cancelling from inside the task ends the schedule once the countdown reaches
                    // zero.
                    stopTimer();
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Checks connectivity first, then validates the fields in a fixed order; only the first
     * failing check shows its toast, and only when all pass is the request sent.
     */
    private void register() {
        if (!NetUtil.isConnect()) {
            showToast(R.string.toast_no_net);
        } else {
            final String user_name = et_user_name.getText().toString().trim();
            final String phone = et_phone.getText().toString().trim();
            final String code = et_code.getText().toString().trim();
            final String pwd_set = et_pwd_set.getText().toString().trim();
            final String pwd_again = et_pwd_again.getText().toString().trim();

            if (TextUtils.isEmpty(user_name)) {
                showToast("请输入您的用户名！");
            } else if (phone == null || phone.length() < 11) {
                showToast("请输入完整的手机号码！");
            } else if (code == null || code.length() < 4) {
                showToast("请输入您的验证码！");
            } else if (TextUtils.isEmpty(pwd_set) || pwd_set.length() < 6) {
                showToast("请设置6-20位的登录密码！");
            } else if (TextUtils.isEmpty(pwd_again)) {
                showToast("请确认登录密码！");
            } else if (!pwd_again.equals(pwd_set)) {
                showToast("两次密码输入不一致！");
            } else if (!agree_checkbox.isChecked()) {
                showToast("请先已阅读并同意本平台注册协议！");
            } else {
                cp2 = new CommitProgress(this, "正在连接");
                // The dialog cannot be cancelled, so the user cannot dismiss it while the request
                // is pending.
                cp2.setCancelable(false);
                new MyHttpRequest(MyUrl.IP + "loginController.do?register") {
                    @Override
                    public void buildParams() {
                        addParam("userName", user_name);
                        addParam("mobile", phone);
                        addParam("password", pwd_set);
                        addParam("rePassword", pwd_again);
                        addParam("verifyCode", code);
                        // Country name and code are sent as literals; they equal the first two
                        // entries of country.
                        addParam("countryName", "中国");
                        addParam("countryCode", "86");
                        addParam("appType", "android");
                    }

                    @Override
                    public void onSuccess(String resultStr) {
                        cp2.hide();
                        JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                        // The server message is passed to jsonShowMsg before the outcome is
                        // checked, so both success and failure go through it.
                        jsonShowMsg(result);
                        if (jsonIsSuccess(result)) {
                            UmengUtil.eventById(R.string.app_register);
                            // The phone number is reused as the login name, and the password just
                            // set is reused as the password.
                            login(phone, pwd_set);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        cp2.hide();
                        showToast(R.string.toast_connect_fail);
                    }
                };
            }
        }
    }

    /**
     * Chains three steps: a credential check, a robot-account login and toLoginHuanXin. cp3 stays
     * open until the last step hides it.
     */
    private void login(final String phone, final String pwd) {
        cp3 = new CommitProgress(this, "正在登录");
        cp3.setCancelable(false);
        new MyHttpRequest(MyUrl.IP + "loginController.do?checkuser") {
            @Override
            public void buildParams() {
                addParam("userName", phone);
                addParam("password", pwd);
            }

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // On success cp3 is left open, and the IM callbacks hide it later; only this
                // failure branch hides it here.
                if (jsonIsSuccess(result)) {
                    // The User is parsed from result.obj, and its mobile, userName, userId and
                    // imPassword drive the rest of the chain.
                    final User user = MyFunc.jsonParce(result.obj, User.class);
                    // 登录机器人账号，结果随环信登录一并传递
                    new MyHttpRequest("http://203.0.113.10:8091/robotapp/app/robot/loginByPhoneNumber.do") {
                        @Override
                        public void onSuccess(String resultStr) {
                            JsonResponse response = MyFunc.jsonParce(resultStr, JsonResponse.class);
                            // A null response, a non-zero resultCode, or an obj that is empty or
                            // the literal "null" all count as no robot account.
                            if (response != null && response.resultCode == 0 && !TextUtils.isEmpty(response.obj)
                                    && !response.obj.equals("null")) {
                                RobotInfo mRobotInfo = MyFunc.jsonParce(response.obj, RobotInfo.class);
                                // The three robot identifiers are saved to preferences before the
                                // IM login starts.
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
                    cp3.hide();
                    jsonShowMsg(result);
                }
            }

            @Override
            public void onFailure(String msg) {
                // The credential request itself failed, so the dialog is hidden and the chain
                // stops here.
                cp3.hide();
                showToast(R.string.toast_connect_fail);
            }
        };
    }

    /**
     * 登录
     */
    public void toLoginHuanXin(final User user, final boolean loginXiaoMeZhuLiSuccess) {
        // The demo database is closed before a different user signs in.
        DemoDBManager.getInstance().closeDB();
        // reset current user name before login
        DemoHelper.getInstance().setCurrentUserName(user.userName);
        LogUtil.d(TAG, "EMClient.getInstance().login");
        // The IM login uses userId and imPassword from the server, not the phone and password
        // entered on this screen.
        EMClient.getInstance().login(user.userId, user.imPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                // Groups and conversations are loaded on the callback thread before control
                // returns to the UI.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                EMClient.getInstance().updateCurrentUserNick(user.userName.trim());


                // This replaces the current user name set before login, switching it from userName
                // to userId.
                DemoHelper.getInstance().setCurrentUserName(user.userId);

                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                // The callback may run off the main thread, so dialog, toast and navigation work
                // is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        cp3.hide();

                        LogUtil.d(TAG, "login: onSuccess");
                        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();

                        // The user is saved and marked online before the data refresh, which runs
                        // next.
                        MyApplication.applicationContext.saveUser(user);
                        PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, true);


                        RefreshDataUtils.updateAllData(RegisterActivity.this);
                        // The home page is opened first, and then every other activity is
                        // finished, which closes this screen and the earlier login screens.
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
                LogUtil.d(TAG, "login: onError: " + code);
                runOnUiThread(new Runnable() {
                    public void run() {
                        cp3.hide();
                        // A login error keeps the user on this screen and appends the library's
                        // message to the failure text.
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
