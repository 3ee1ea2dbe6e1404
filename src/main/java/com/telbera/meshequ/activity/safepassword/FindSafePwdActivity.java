/*
 * Lets a user reset their six-digit safe password through SMS verification of the phone number the
 * server has on record. On start, getData loads that number into the phone field. sendCode first
 * checks the number with the server via isExit, then requests an SMS code through SMSSDK and
 * starts a 60-second resend countdown. The countdown runs on a Timer thread and reaches the views
 * only through messages 1 to 4 sent to handler. findSafePwd validates the inputs and posts the
 * phone, code and new password, closing this screen and ChangeSafePwdActivity on success.
 */
package com.telbera.meshequ.activity.safepassword;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.receiver.SMSReceiver;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回安全密码
 */
public class FindSafePwdActivity extends SwipeBackActivity {
    private EditText et_phone, et_code, et_pwd, et_re_pwd;
    private CommitProgress cp;
    /**
     * Seconds left in the resend countdown; set to 60 by setTimer and decremented on the Timer
     * thread.
     */
    private int time;
    /**
     * Current countdown timer, null when none is running; stopTimer cancels it before a new one is
     * made, so two countdowns never tick together.
     */
    private Timer timer;
    private TextView tv_get_code;
    // 中国,86,42,46006|46007|46005|46002|46003|46000|46001
    private String[] country = {"中国", "86", "42", "46006|46007|46005|46002|46003|46000|46001"};
    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views. Message 1 shows the remaining seconds, 2 re-enables the button when the
     * countdown ends, 3 starts the countdown, and 4 restores the initial enabled state after a
     * failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tv_get_code.setText(time + "S可再次发送");
                    tv_get_code.setTextColor(Color.parseColor("#888888"));
                    break;
                case 2:
                    tv_get_code.setEnabled(true);
                    tv_get_code.setText("再次发送");
                    tv_get_code.setTextColor(getResources().getColor(R.color.theme));
                    break;
                case 3:
                    setTimer();
                    break;
                case 4:
                    tv_get_code.setEnabled(true);
                    tv_get_code.setText("获取验证码");
                    tv_get_code.setTextColor(getResources().getColor(R.color.theme));
                    break;
            }
        }
    };
    /**
     * Progress dialog for the submit request; cp covers the send-code requests.
     */
    private CommitProgress cp2;
    /**
     * sendCode and findSafePwd send this number from the server, not the text in et_phone. It
     * stays empty if getData fails, so both length checks reject it.
     */
    private String phone = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_safe_pwd);
        initSwipeBackView();
        titleText("找回安全密码");
        et_phone = (EditText) generateFindViewById(R.id.et_phone);
        et_code = (EditText) generateFindViewById(R.id.et_code);
        tv_get_code = (TextView) generateFindViewById(R.id.tv_get_code);
        et_pwd = (EditText) generateFindViewById(R.id.et_pwd);
        et_re_pwd = (EditText) generateFindViewById(R.id.et_re_pwd);
        // 数字键盘
        et_pwd.setRawInputType(2);
        // Input type 2 is InputType.TYPE_CLASS_NUMBER.
        et_re_pwd.setRawInputType(2);
        setClickListenerWithNetCheck(findViewById(R.id.tv_get_code), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                sendCode();
            }
        });
        setClickListenerWithNetCheck(findViewById(R.id.btn_submit), new BaseActivity.MyClickListener() {
            @Override
            public void onClick() {
                findSafePwd();
            }
        });
        // Registers SMSReceiver with the code field; onDestroy undoes this.
        SMSReceiver.registReceiver(this, et_code);
        getData();

    }

    private void getData() {

        new MyHttpRequest(MyUrl.IP + "userController.do?getUserCountryAndPhone") {

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // isFinishing keeps a late reply from writing to the views of a closing screen.
                if (!isFinishing() && jsonObjNotNull(result)) {
                    // result.obj is parsed a second time as UserCountryAndPhone, and only mobile
                    // is used.
                    UserCountryAndPhone datas= MyFunc.jsonParce(result.obj,UserCountryAndPhone.class);
                    phone=datas.mobile;
                    et_phone.setText(phone);
                }
            }

            @Override
            public void onFailure(String msg) {
                FindSafePwdActivity.this.showToast(R.string.toast_connect_fail);
                et_phone.setHint("获取失败，请稍后重试");
            }

            @Override
            public void buildParams() {
            }

        };
    }

    public static class UserCountryAndPhone {
        public String countryName;
        public String countryCode;
        public String mobile;
    }

    @Override
    protected void onDestroy() {
        SMSReceiver.unregistReceiver(this);
        super.onDestroy();
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Requires at least 11 characters. For example, an empty phone after a failed getData
        // stops here with a toast, and the button stays enabled.
        if (phone == null || phone.length() < 11) {
            showToast("手机号码获取失败，请稍后重试！");
        } else {
            // Stays disabled until message 2 or 4 re-enables it, which blocks repeat taps while
            // requests are pending or the countdown runs.
            tv_get_code.setEnabled(false);
            tv_get_code.setTextColor(Color.parseColor("#888888"));
            cp = new CommitProgress(FindSafePwdActivity.this, "正在连接");
            // The server check comes first; an SMS is requested only when its result reports
            // success.
            new MyHttpRequest(MyUrl.IP + "loginController.do?isExit") {
                @Override
                public void onSuccess(String resultStr) {
                    cp.hide();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    if (result.success) {
                        // A fresh dialog covers the SMSSDK request and is hidden in afterEvent.
                        cp = new CommitProgress(FindSafePwdActivity.this, "正在连接");
                        // country[1] is the only element of country read here, passed as the
                        // country code.
                        SMSSDK.getVerificationCode(country[1], phone);
                        EventHandler eh = new EventHandler() {
                            @Override
                            public void afterEvent(final int event, final int result, final Object data) {
                                // All UI work in the callback is moved onto the main thread.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        cp.hide();
                                        // Only result -1 with event 2 starts the countdown. Result
                                        // -1 with any other event leaves the button disabled and
                                        // grey.
                                        if (result == -1) {
                                            if (event == 2) {
                                                //验证码发送成功
                                                FindSafePwdActivity.this.showToast("验证码发送成功，请注意查收");
                                                handler.sendEmptyMessage(3);
                                            }
                                        } else {
                                            try {
                                                // On failure, data is cast to Throwable and its
                                                // message is parsed as JSON. If there is no detail
                                                // key, getString throws and the catch shows the
                                                // generic toast instead.
                                                JSONObject jsonTemp = new JSONObject(((Throwable) data).getMessage().toString());
                                                if (!TextUtils.isEmpty(jsonTemp.getString("detail"))) {
                                                    FindSafePwdActivity.this.showToast(jsonTemp.getString("detail"));
                                                } else {
                                                    FindSafePwdActivity.this.showToast(R.string.toast_connect_fail);
                                                }
                                                handler.sendEmptyMessage(4);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                FindSafePwdActivity.this.showToast(R.string.toast_connect_fail);
                                                handler.sendEmptyMessage(4);
                                            }
                                            ((Throwable) data).printStackTrace();
                                        }
                                    }
                                });
                            }

                        };
                        // Clears earlier handlers first, so repeated sends don't leave several
                        // handlers each reacting to the same event.
                        SMSSDK.unregisterAllEventHandler();
                        SMSSDK.registerEventHandler(eh);
                    } else {
                        if (!TextUtils.isEmpty(result.msg)) {
                            FindSafePwdActivity.this.showToast(result.msg);
                        } else {
                            FindSafePwdActivity.this.showToast(R.string.toast_connect_fail);
                        }
                        // Resets the button so the user can try again.
                        handler.sendEmptyMessage(4);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    cp.hide();
                    showToast(R.string.toast_connect_fail);
                    handler.sendEmptyMessage(4);
                }

                @Override
                public void buildParams() {
                    addParam("phone", phone);
                }
            };
        }
    }

    /**
     * 设置定时器
     */
    private void setTimer() {
        // Reset to 60 before any old timer is cancelled, so a restart always counts from the full
        // value.
        time = 60;
        stopTimer();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The decrement comes before the check. The first run, at delay 0, shows 59; the
                // 60th run, about 59 seconds later, reaches 0 and sends message 2.
                time--;
                if (time > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                    // Stops the timer from inside its own task, so no further ticks fire.
                    stopTimer();
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Does nothing when timer is null; clearing the field lets setTimer start a new one.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    /**
     * 找回安全密码
     */
    private void findSafePwd() {
        final String code = et_code.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();
        String repwd = et_re_pwd.getText().toString().trim();
        // The rules run in order and only the first failure is shown. The length must be exactly
        // 6; digits are left to the numeric input type.
        if (TextUtils.isEmpty(pwd) || pwd.length() != 6) {
            showToast("请输入6位数字的新密码！");
        } else if (TextUtils.isEmpty(repwd)) {
            showToast("请再次输入新密码！");
        } else if (!repwd.equals(pwd)) {
            showToast("两次密码输入不一致！");
        } else if (phone == null || phone.length() < 11) {
            showToast("手机号码获取失败，请稍后重试！");
        } else if (code == null || code.length() < 4) {
            showToast("请输入您的验证码！");
        } else {
            cp2 = new CommitProgress(FindSafePwdActivity.this, "正在连接");
            // 保存安全密码，if success finish
            new MyHttpRequest(MyUrl.IP + "userController.do?saveUserSafePassword2") {

                @Override
                public void onSuccess(String resultStr) {
                    cp2.hide();
                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    // The server message is shown whether or not the request succeeded.
                    jsonShowMsg(result);
                    if (jsonIsSuccess(result)) {
                        // Closes ChangeSafePwdActivity by class through AppUtil, then finishes
                        // this one.
                        AppUtil.finishActivity(ChangeSafePwdActivity.class);
                        finish();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    cp2.hide();
                    showToast(R.string.toast_connect_fail);
                }

                @Override
                public void buildParams() {
                    // Country name and code are sent as fixed values that match country[0] and
                    // country[1].
                    addParam("phone", phone);// 验证电话号
                    addParam("verifyCode", code);//验证码
                    addParam("safePassword", pwd);///修改的安全密码
                    addParam("countryName", "中国");//国家名
                    addParam("countryCode", "86");//国家代码
                    addParam("appType", "android");////手机类型
                }
            };

        }
    }

}
