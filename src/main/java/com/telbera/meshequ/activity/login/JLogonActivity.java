/*
 * Runs the login screen, which offers login by texted code or by account and password. Setup ends
 * any earlier chat session, asks the server to log out, fills in saved credentials and shows the
 * SMS form. A code request goes through SMSSDK, and its listener posts to a Handler that updates
 * the resend link; a Timer drives a 60-second countdown through the same Handler. Both login paths
 * post the credentials, parse the returned User and log into EMClient with it. Only after that
 * succeeds does the code store the account and open the home page.
 */
package com.telbera.meshequ.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.HomePageActivity;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.User;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.popupwindow.JLogonMorePopupWindow;
import com.telbera.meshequ.receiver.SMSReceiver;
import com.telbera.meshequ.util.EmptyUtil;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own OnClickListener, so every view wired in setViews reaches the single
 * onClick switch, which branches on the view id.
 */
public class JLogonActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = JLogonActivity.class.getSimpleName();
    private ImageView iv_logon_close;
    private ImageView iv_logon_more;
    private GifImageView robot_gif_logon;
    private EditText et_sms_phone;
    private EditText et_sms_code;
    private EditText et_normal_phone;
    private EditText et_normal_pwd;
    private Button btn_login;
    private CheckBox agree_checkbox;
    private TextView tv_agreement;
    private TextView tv_sms_get_code;
    private TextView tv_logon_subtitle_code;
    private TextView tv_logon_subtitle_normal;
    private LinearLayout ll_logon_sms;
    private LinearLayout ll_logon_normal;
    private JLogonMorePopupWindow mJLogonMorePopupWindow;
    /**
     * A new Timer is made for each countdown; stopTimer cancels it and sets it to null, and the
     * timer task calls stopTimer itself once time reaches zero.
     */
    private Timer timer;
    /**
     * Seconds left in the resend countdown. setTimer sets it to 60, the Timer thread decrements
     * it, and the Handler reads it on the main thread to build the label.
     */
    private int time;
    /**
     * Only index 1 is read, as the country code passed to SMSSDK.getVerificationCode; loginSMS
     * sends the same literal as its countryCode field.
     */
    private String[] country = {"中国", "86", "42", "46006|46007|46005|46002|46003|46000|46001"};
    /**
     * Built without a Looper argument while the activity is being constructed, so it handles
     * messages on the main thread; the Timer task and the SMSSDK listener post to it by the what
     * code instead of touching views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the seconds left. The link stays disabled from sendCodeSMS, so taps are
                // ignored until case 2 or case 4 enables it again.
                case 1:// 改变发送按钮时间
                    tv_sms_get_code.setText(time + "S可再次发送");
                    tv_sms_get_code.setTextColor(Color.parseColor("#888888"));
                    break;
                case 2:// 重新复原发送按钮
                    tv_sms_get_code.setEnabled(true);
                    tv_sms_get_code.setText("再次发送");
                    tv_sms_get_code.setTextColor(getResources().getColor(R.color.theme));
                    break;
                // The countdown starts only here, so a failed request never starts one.
                case 3:// 获取验证码成功
                    cp.hide();
                    setTimer();// 设置倒计时
                    break;
                // Puts back the link's first label, not the resend label from case 2, so the user
                // can ask for a code again at once.
                case 4:// 获取验证码失败
                    cp.hide();
                    tv_sms_get_code.setEnabled(true);
                    tv_sms_get_code.setText("获取验证码");
                    tv_sms_get_code.setTextColor(getResources().getColor(R.color.theme));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Progress dialog used by sendCodeSMS, by Handler cases 3 and 4, and by loginNormal; each of
     * those paths assigns a new instance.
     */
    private CommitProgress cp;
    /**
     * Starts as true, so the SMS form is shown first; the two subtitle links change it.
     */
    private boolean isCodeLogon = true;
    /**
     * A separate progress dialog for SMS login. It is made non-cancelable, so only the request and
     * chat callbacks close it.
     */
    private CommitProgress cp2;
    /**
     * Kept so that a repeated code request can unregister the previous listener, and so onDestroy
     * can release the last one.
     */
    private EventHandler smsEventHandler;
    @Override
    protected void initView() {
        // The layout must be set before findViews, because every lookup reads it, and setViews
        // needs the views found there.
        setContentView(R.layout.activity_jlogon);
        findViews();
        setViews();
    }

    private void findViews() {
        iv_logon_close = (ImageView) findViewById(R.id.iv_logon_close);
        iv_logon_more = (ImageView) findViewById(R.id.iv_logon_more);
        robot_gif_logon = (GifImageView) findViewById(R.id.robot_gif_logon);
        ll_logon_sms = (LinearLayout) findViewById(R.id.ll_logon_sms);
        ll_logon_normal = (LinearLayout) findViewById(R.id.ll_logon_normal);
        et_sms_phone = (EditText) findViewById(R.id.et_sms_phone);
        et_sms_code = (EditText) findViewById(R.id.et_sms_code);
        et_normal_phone = (EditText) findViewById(R.id.et_normal_phone);
        et_normal_pwd = (EditText) findViewById(R.id.et_normal_pwd);
        tv_sms_get_code = (TextView) findViewById(R.id.tv_sms_get_code);
        btn_login = (Button) findViewById(R.id.btn_login);
        agree_checkbox = (CheckBox) findViewById(R.id.agree_checkbox);
        tv_agreement = (TextView) findViewById(R.id.tv_agreement);
        tv_logon_subtitle_code = (TextView) findViewById(R.id.tv_logon_subtitle_code);
        tv_logon_subtitle_normal = (TextView) findViewById(R.id.tv_logon_subtitle_normal);
    }

    /**
     * Wires the listeners, fills in saved credentials, registers the SMS receiver, ends earlier
     * sessions and then shows the default form.
     */
    private void setViews() {
        iv_logon_close.setOnClickListener(this);
        iv_logon_more.setOnClickListener(this);
        tv_sms_get_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        tv_logon_subtitle_code.setOnClickListener(this);
        tv_logon_subtitle_normal.setOnClickListener(this);
        robot_gif_logon.setImageResource(R.drawable.gif_logon_bg);
        CheckBox cb_eye = generateFindViewById(R.id.cb_eye);
        // changeListener is an instance field initializer, which runs in the constructor, so it is
        // already set here even though it is declared further down.
        cb_eye.setOnCheckedChangeListener(changeListener);

        // The stored account fills both phone fields with the cursor at the end, so switching
        // forms keeps the number. The stored password goes only into the password form.
        if (!StringUtil.isEmpty(PrefereUtil.getString(PrefereUtil.USERACCOUNT))) { // 判断输入用户名
            et_sms_phone.setText("" + PrefereUtil.getString(PrefereUtil.USERACCOUNT));
            et_sms_phone.setSelection(PrefereUtil.getString(PrefereUtil.USERACCOUNT).length());
            et_normal_phone.setText("" + PrefereUtil.getString(PrefereUtil.USERACCOUNT));
            et_normal_phone.setSelection(PrefereUtil.getString(PrefereUtil.USERACCOUNT).length());
        }
        if (!StringUtil.isEmpty(PrefereUtil.getString(PrefereUtil.USERPASSWORD))) { // 判断输入密码
            et_normal_pwd.setText("" + PrefereUtil.getString(PrefereUtil.USERPASSWORD));
        }
        // Hands the code field to SMSReceiver; onDestroy calls unregistReceiver with this same
        // activity.
        SMSReceiver.registReceiver(this, et_sms_code);
        // 退出仍保持登录的环信账号
        if (DemoHelper.getInstance().isLoggedIn()) {
            DemoHelper.getInstance().logout(true, null);
        }
        // Server-side logout request. buildParams adds no fields and both result callbacks are
        // empty, so success and failure alike are ignored.
        new MyHttpRequest(MyUrl.IP + "loginController.do?logout") {
            @Override
            public void onSuccess(String resultStr) {
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void buildParams() {
            }
        };
        // Applies the starting isCodeLogon value, so the SMS layout is the first one shown.
        refreshLogonUI();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement://ME社区登录协议
                CommonWebViewActivity.launche(this, "ME社区登录协议", MyUrl.IP + "loginController.do?regAgree");
                break;
            case R.id.iv_logon_close:
                finish();
                break;
            case R.id.iv_logon_more:
                // A new popup instance is built on every tap and shown at the bottom centre of the
                // root view.
                mJLogonMorePopupWindow = new JLogonMorePopupWindow(this);
                mJLogonMorePopupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                        0, 0);
                break;
            case R.id.tv_sms_get_code://短信获取验证码
                sendCodeSMS();
                break;
            case R.id.tv_logon_subtitle_normal:
                isCodeLogon = false;
                refreshLogonUI();
                break;
            case R.id.tv_logon_subtitle_code:
                isCodeLogon = true;
                refreshLogonUI();
                break;
            case R.id.btn_login:
                // The flag set by the subtitle links decides which checks and which server
                // endpoint run.
                if (isCodeLogon) {
                    loginSMS();
                } else {
                    loginNormal();
                }
                break;
        }
    }

    /**
     * Exactly one of the two layouts is visible at any time; the hidden one is GONE, so it takes
     * up no space.
     */
    private void refreshLogonUI() {
        if (isCodeLogon) {
            ll_logon_sms.setVisibility(View.VISIBLE);
            ll_logon_normal.setVisibility(View.GONE);
        } else {
            ll_logon_sms.setVisibility(View.GONE);
            ll_logon_normal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the number, disables the link and asks SMSSDK for a code. The result comes back
     * through an EventHandler, which forwards it to the Handler as message 3 or 4.
     */
    private void sendCodeSMS() {
        String phone = et_sms_phone.getText().toString().trim();
        // Only the length is checked. Anything under 11 characters after trimming gets a toast;
        // anything longer is sent as is. For example, "138 0000 0000" keeps its inner spaces and
        // passes at 13 characters.
        if (phone != null && phone.length() >= 11) {
            tv_sms_get_code.setEnabled(false);
            tv_sms_get_code.setTextColor(Color.parseColor("#888888"));
            cp = new CommitProgress(this, "正在连接");
            SMSSDK.getVerificationCode(country[1], phone);
            // On a complete result for the code-request event, it shows a toast and posts message
            // 3. Other completed events do nothing.
            EventHandler eh = new EventHandler() {
                public void afterEvent(int event, int result, Object data) {
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            // 验证码发送成功
                            showToast("验证码发送成功，请注意查收");
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        // On failure, data is treated as a Throwable whose message is JSON, and a
                        // non-empty "detail" string is shown; an empty one gets the generic toast.
                        // If the message is not JSON or has no "detail", getString throws and the
                        // catch shows the generic toast. Either way message 4 resets the link.
                        try {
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
            };
            // Removing the earlier listener before registering the new one leaves just one
            // listener, however many times codes are requested.
            if (smsEventHandler != null) {
                SMSSDK.unregisterEventHandler(smsEventHandler);
            }
            smsEventHandler = eh;
            SMSSDK.registerEventHandler(eh);
        } else {
            showToast("请输入完整的手机号码！");
        }
    }

    /**
     * Trace of one countdown: the first run comes at once and drops time to 59; the 59th run shows
     * 1. The 60th run, about 59 seconds after the start, reaches 0, posts message 2 and stops the
     * timer.
     */
    private void setTimer() {
        time = 60;
        // Cancels any countdown still running, so two tasks never decrement the same counter.
        stopTimer();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                time--;
                if (time > 0) {
                    handler.sendEmptyMessage(1);// 改变发送验证码按钮
                } else {
                    handler.sendEmptyMessage(2);// 重新复原发送验证码按钮
                    // Timer.cancel may be called from inside its own task; the current run
                    // finishes and no more are scheduled.
                    stopTimer();// 关闭定时器
                }
            }
        };
        // No initial delay, then a run every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    /**
     * Does nothing when timer is null, so it can be called before a new countdown and again from
     * the task that finishes one.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Checks the network, the number length, the code length and the agreement box, in that order,
     * and shows only the first failure. Once all pass, it posts to noPasswordLogin.
     */
    private void loginSMS() {
        if (!NetUtil.isConnect()) { // 如果网络不可用，提示
            showToast(R.string.toast_no_net);
        } else {
            final String phone = et_sms_phone.getText().toString().trim();
            String code = et_sms_code.getText().toString().trim();
            if (phone != null && phone.length() >= 11) {
                // Codes shorter than 4 characters after trimming are rejected; longer ones pass
                // unchanged.
                if (code != null && code.length() >= 4) {
                    // Of the two login paths, only this one checks the agreement box.
                    if (!agree_checkbox.isChecked()) {
                        showToast("请先已阅读并同意ME社区登录协议！");
                    } else {
                        cp2 = new CommitProgress(this, "正在连接");
                        cp2.setCancelable(false);
                        cp2.setCanceledOnTouchOutside(false);
                        // The request carries the fields from buildParams; onSuccess and onFailure
                        // then close cp2 and run the chat login.
                        new MyHttpRequest(MyUrl.IP + "loginController.do?" +
                                "noPasswordLogin") {
                            public void onSuccess(String resultStr) {
                                cp2.hide();
                                // The server message is shown before success is checked, so it
                                // appears in both outcomes. On success, result.obj is parsed again
                                // as the User.
                                final JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                                jsonShowMsg(result);
                                if (jsonIsSuccess(result)) {
                                    final User user = MyFunc.jsonParce(result.obj, User.class);
                                    //友盟事件统计
                                    MobclickAgent.onEvent(MyApplication.applicationContext, "app_login");
                                    // The database is closed before the current user name changes.
                                    // The name is set to userName here, then replaced with userId
                                    // once the chat login succeeds.
                                    DemoDBManager.getInstance().closeDB();
                                    DemoHelper.getInstance().setCurrentUserName(user.userName);
                                    final long start = System.currentTimeMillis();
                                    // 调用sdk登陆方法登陆聊天服务器
                                    EMClient.getInstance().login(user.userId, user.imPassword, new EMCallBack() {

                                        @Override
                                        public void onSuccess() {
                                            // Groups and conversations are loaded and the nick and
                                            // avatar are set here. All view and navigation work is
                                            // posted through runOnUiThread below.
                                            EMClient.getInstance().groupManager().loadAllGroups();
                                            EMClient.getInstance().chatManager().loadAllConversations();
                                            // 更改当前用户的昵称
                                            EMClient.getInstance().updateCurrentUserNick(user.userName.trim());

                                            // 设置当前用户头像
                                            DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(user.avatarUrl);
                                            //更改当前用户id
                                            DemoHelper.getInstance().setCurrentUserName(user.userId);
                                            // Local state is written only after both logins
                                            // succeed. This path stores only the phone number,
                                            // then saves the user, sets the alias, refreshes data
                                            // and sets the online flag. It opens the home page
                                            // before finishing this screen.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    cp2.hide();
                                                    Toast.makeText(getApplicationContext(),
                                                            "登录成功", Toast.LENGTH_SHORT)
                                                            .show();
                                                    //更新本地存储的用户名
                                                    PrefereUtil.putString(PrefereUtil.USERACCOUNT, phone);
                                                    //保存用户信息，设置别名
                                                    MyApplication.applicationContext.saveUser(user);
                                                    MyApplication.applicationContext.setUserAlias(user);
                                                    //刷新数据
                                                    RefreshDataUtils.updateAllData(JLogonActivity.this);
                                                    //更新用户的在线状态
                                                    PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, true);
                                                    //跳转
                                                    Intent intentTemp = new Intent(JLogonActivity.this,
                                                            HomePageActivity.class);
                                                    startActivity(intentTemp);
                                                    finish();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onProgress(int progress, String status) {
                                            Log.d(TAG, "login: onProgress");
                                        }

                                        // If the chat login fails, the dialog closes and
                                        // Login_failed is shown with the SDK's message. Nothing is
                                        // stored, so the user stays on this screen, but the
                                        // current user name set earlier remains userName.
                                        @Override
                                        public void onError(final int code, final String message) {
                                            Log.d(TAG, "login: onError: " + code);
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    cp2.hide();
                                                    Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    });
                                }
                            }

                            // Runs only when the request itself fails; a server reply that reports
                            // failure arrives in onSuccess instead.
                            public void onFailure(String msg) {
                                cp2.hide();
                                showToast(R.string.toast_connect_fail);
                            }

                            // Reads phone and code from the enclosing method; countryCode and
                            // appType are fixed values.
                            public void buildParams() {
                                addParam("mobile", phone);
                                addParam("verifyCode", code);
                                addParam("countryCode", "86");//国别默认国内
                                addParam("appType", "android");
                            }
                        };
                    }
                } else {
                    showToast("请输入您的验证码！");
                }
            } else {
                showToast("请输入完整的手机号码！");
            }
        }
    }


    /**
     * 正常登录
     */
    public void loginNormal() {

        // Both inputs are trimmed, so a password typed with leading or trailing spaces is sent
        // without them.
        final String userName = et_normal_phone.getText().toString().trim();
        final String pwd = et_normal_pwd.getText().toString().trim();

        // Checks run in order: empty name, empty password, then no network. Only the first failure
        // is reported, and no dialog or request is made.
        if (EmptyUtil.isEmpty(userName)) { // 如果用户名为空，提示
            showToast("请输入用户名或手机号码！");
        } else if (EmptyUtil.isEmpty(pwd)) { // 如果密码为空，提示
            showToast("请输入您的登录密码！");
        } else if (!NetUtil.isConnect()) { // 如果网络不可用，提示
            showToast(R.string.toast_no_net);
        } else {
            // Non-cancelable, so it closes only in onFailure, on a failed server result, or in the
            // chat login callbacks.
            cp = new CommitProgress(this, "正在连接");
            cp.setCancelable(false);
            cp.setCanceledOnTouchOutside(false);
            new MyHttpRequest(MyUrl.IP + "loginController.do?" +
                    "checkuser") {
                public void onSuccess(String resultStr) {
                    final JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                    // Unlike the SMS path, the server message is shown only on failure, and the
                    // analytics event fires after the chat login instead of before it.
                    if (jsonIsSuccess(result)) {
                        final User user = MyFunc.jsonParce(result.obj, User.class);
                        DemoDBManager.getInstance().closeDB();
                        DemoHelper.getInstance().setCurrentUserName(user.userName);

                        final long start = System.currentTimeMillis();
                        // 调用sdk登陆方法登陆聊天服务器
                        LogUtil.d(TAG, "EMClient.getInstance().login");
                        // Logs into chat with the userId and imPassword from the server, not with
                        // the typed credentials.
                        EMClient.getInstance().login(user.userId, user.imPassword, new EMCallBack() {

                            @Override
                            public void onSuccess() {
                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                                // 更改当前用户的昵称
                                EMClient.getInstance().updateCurrentUserNick(user.userName.trim());

                                // 设置当前用户头像
                                DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(user.avatarUrl);
                                //更改当前用户id
                                DemoHelper.getInstance().setCurrentUserName(user.userId);
                                // Stores both userName and pwd; setViews reads them back on the
                                // next visit to fill in both phone fields and the password form.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        cp.hide();
                                        LogUtil.d(TAG, "login: onSuccess");
                                        Toast.makeText(getApplicationContext(),
                                                "登录成功", Toast.LENGTH_SHORT)
                                                .show();
                                        //友盟事件统计
                                        MobclickAgent.onEvent(MyApplication.applicationContext, "app_login");
                                        //更新本地存储的用户名
                                        PrefereUtil.putString(PrefereUtil.USERACCOUNT, userName);
                                        PrefereUtil.putString(PrefereUtil.USERPASSWORD, pwd);
                                        //保存用户信息，设置别名
                                        MyApplication.applicationContext.saveUser(user);
                                        MyApplication.applicationContext.setUserAlias(user);
                                        //刷新数据
                                        RefreshDataUtils.updateAllData(JLogonActivity.this);
                                        //更新用户的在线状态
                                        PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, true);
                                        //跳转
                                        openActivity(HomePageActivity.class);
                                        finish();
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
                                        cp.hide();
                                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    } else {
                        // jsonShowMsg shows the server's reason, then the dialog closes; no chat
                        // login is attempted.
                        jsonShowMsg(result);
                        cp.hide();
                    }
                }

                // Handles request failure: closes the dialog and shows the generic connect-fail
                // toast.
                public void onFailure(String msg) {
                    cp.hide();
                    showToast(R.string.toast_connect_fail);
                }

                // Sends the trimmed name and password read in loginNormal.
                public void buildParams() {
                    addParam("userName", userName);
                    addParam("password", pwd);
                }
            };
        }
    }

    /**选中 显示密码 的监听器 */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows the password as plain text; unchecked masks it again.
            if (isChecked) {
                et_normal_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
            } else {
                et_normal_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
            }
            // After the change the cursor is put back at the end, so further typing is added after
            // the last character.
            Editable etable = et_normal_pwd.getText();// 得到密码输入框的编辑
            int seletionEnd = etable.length();// 光标的位置（即将编辑焦点置于 密码框末端）
            Selection.setSelection(etable, seletionEnd);// 把焦点转到末端
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the receiver and the SMSSDK listener registered earlier. The listener field is
        // set to null so it cannot be unregistered twice.
        SMSReceiver.unregistReceiver(this);
        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
            smsEventHandler = null;
        }
        super.onDestroy();
    }
}
