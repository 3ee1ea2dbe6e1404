/*
 * Shows the login screen and signs the user in through a chain of three asynchronous steps.
 * loginClick checks the fields and posts the credentials to the checkuser endpoint, then looks up
 * robot data by the returned user's mobile number, and in every outcome of that lookup hands over
 * to toLoginHuanXin for the EMClient chat login. Only after that chat login succeeds are the user
 * and credentials saved and the home page opened. The cp progress dialog is shared state:
 * loginClick creates it and every final success or failure path hides it. On creation the screen
 * also checks for an app update, restores saved credentials and logs out any earlier chat and
 * server session.
 */
package com.telbera.meshequ.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.bean.RobotInfo;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.activity.loginpassword.FindPwdActivity01;
import com.telbera.meshequ.activity.setting.UpdateDialogActivity;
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
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UmengUtil;

/**
 * 概要:<br> 作用：登陆界面<br>
 */
public class LoginActivity extends SwipeBackActivity {
    private EditText et_user;
    private EditText et_pwd;
    private static final String TAG = LoginActivity.class.getSimpleName();
    private CommitProgress cp;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        super.initSwipeBackView();
        hideTitleBar();
        noticeUpdate();
        // Views are looked up only after setContentView, and the fields must be set before the
        // listener and the prefill below use them.
        et_user = (EditText) generateFindViewById(R.id.et_user);
        et_pwd = (EditText) generateFindViewById(R.id.et_pwd);
        // 设置上次的用户账号
        if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.USERACCOUNT))) {
            et_user.setText("" + PrefereUtil.getString(PrefereUtil.USERACCOUNT));
            // Puts the caret after the restored account text instead of at its start.
            et_user.setSelection(PrefereUtil.getString(PrefereUtil.USERACCOUNT).length());
        }
        // 设置上次的用户密码
        if (!TextUtils.isEmpty(PrefereUtil.getString(PrefereUtil.USERPASSWORD))) {
            et_pwd.setText("" + PrefereUtil.getString(PrefereUtil.USERPASSWORD));
        }

        CheckBox cb_eye = (CheckBox) generateFindViewById(R.id.cb_eye);
        cb_eye.setOnCheckedChangeListener(changeListener);

        // Ends any chat session left from an earlier user, so the login below always starts from a
        // logged-out state.
        if (DemoHelper.getInstance().isLoggedIn()) {
            DemoHelper.getInstance().logout(true,null);
        }

        clearToken();

    }

    /** 通知服务器注销 */
    private void clearToken() {
        // The anonymous MyHttpRequest is only constructed with empty callbacks and no parameters,
        // so neither a reply nor a failure of this logout call changes anything on screen.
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
    }

    /** 清除账号 */
    public void deleteClick(View v) {
        // 清除用户名
        et_user.setText("");
    }

    /** 登录 */
    public void loginClick(View v) {
        // Both values are trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        final String userName = et_user.getText().toString().trim();
        final String userPwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入用户名或手机号码！");
            return;
        }
        if (TextUtils.isEmpty(userPwd)) {
            showToast("请输入您的登录密码！");
            return;
        }
        // Checks happen in order (user name, then password, then network), and each failure shows
        // one toast and returns before any dialog or request is created.
        if (!NetUtil.isConnect()) {
            showToast(R.string.toast_no_net);
            return;
        }
        cp = new CommitProgress(LoginActivity.this, "正在连接");
        // The dialog cannot be dismissed by the user; each terminal branch below calls cp.hide()
        // instead.
        cp.setCancelable(false);
        new MyHttpRequest(MyUrl.IP + "loginController.do?checkuser") {

            @Override
            public void onSuccess(String resultStr) {
                JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                // Only a successful check yields a User; its mobile number keys the robot lookup
                // and its ids drive the chat login.
                if (jsonIsSuccess(result)) {// 登陆成功
                    final User user = MyFunc.jsonParce(result.obj, User.class);
                    new  MyHttpRequest("http://203.0.113.10:8091/robotapp/app/robot/loginByPhoneNumber.do"){

                        @Override
                        public void onSuccess(String resultStr) {
                            JsonResponse result=MyFunc.jsonParce(resultStr,JsonResponse.class);
                            // Robot data is taken only when the response parsed, resultCode is 0
                            // and obj is neither empty nor the literal text "null"; any other
                            // reply, or a network failure, still continues to the chat login, just
                            // with the flag set to false.
                            if(result!=null&&result.resultCode==0&&!TextUtils.isEmpty(result.obj)&&!result.obj.equals("null")){
                                RobotInfo mRobotInfo= MyFunc.jsonParce(result.obj,RobotInfo.class);
                                // Stores the three robot identifiers before the chat login, so
                                // they are saved even if that login later fails.
                                PrefereUtil.putString(PrefereUtil.XIAOMEUSERID,mRobotInfo.userid);
                                PrefereUtil.putString(PrefereUtil.ROBOTID,mRobotInfo.robotid);
                                PrefereUtil.putString(PrefereUtil.ROBOTNUMBER,mRobotInfo.robotNumber);
                                toLoginHuanXin(user,userName,  userPwd,true);
                            }else{
                                toLoginHuanXin(user,userName,  userPwd,false);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            toLoginHuanXin(user,userName,  userPwd,false);
                        }

                        @Override
                        public void buildParams() {
                            addParam("phoneNumber", user.mobile);
                        }
                    };

                } else {
                    // A rejected check ends the flow here; jsonShowMsg reports the server's
                    // message for the result.
                    cp.hide();
                    // 登陆不成功
                    jsonShowMsg(result);
                }
            }

            @Override
            public void onFailure(String msg) {
                cp.hide();
                showToast(R.string.toast_connect_fail);
            }

            @Override
            public void buildParams() {
                addParam("userName", userName);
                addParam("password", userPwd);
            }

        };
    }


    /**
     * Called only from loginClick's callbacks, after cp has been created, which every branch here
     * relies on when it hides the dialog.
     */
    public void toLoginHuanXin(final User user,final String userName,final String userPwd,boolean loginXiaoMeZhuLiSuccess){
        // The database is closed before the current user name is switched below.
        DemoDBManager.getInstance().closeDB();
        DemoHelper.getInstance().setCurrentUserName(user.userName);
        LogUtil.d(TAG, "EMClient.getInstance().login");

        // Signs in to the chat service with userId and imPassword from the server's User, not with
        // the name and password typed on screen.
        EMClient.getInstance().login(user.userId, user.imPassword, new EMCallBack() {

            @Override
            public void onSuccess() {
                //加载所有群组信息
                EMClient.getInstance().groupManager().loadAllGroups();
                //加载所有会话到内存
                EMClient.getInstance().chatManager().loadAllConversations();
                //更新昵称
                EMClient.getInstance().updateCurrentUserNick(user.userName.trim());

                // After a successful login the current user name is changed from user.userName to
                // user.userId.
                DemoHelper.getInstance().setCurrentUserName(user.userId);
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();

                // The callback is not assumed to run on the main thread, so the dialog, toast and
                // navigation are posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cp.hide();
                        LogUtil.d(TAG, "login: onSuccess");
                        Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        MyApplication.applicationContext.saveUser(user);
                        //登录成功保存登录信息
                        PrefereUtil.putString(PrefereUtil.USERACCOUNT, userName);
                        PrefereUtil.putString(PrefereUtil.USERPASSWORD, userPwd);
                        PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, true);
                        RefreshDataUtils.updateAllData(LoginActivity.this);
                        // 主页activity
                        openActivity(HomePageActivity.class);
                        // Clears the back stack except HomePageActivity, so Back from the home
                        // page does not return to this screen.
                        AppUtil.finishAllActivityExecpt(HomePageActivity.class);
                        UmengUtil.eventById(R.string.app_login);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
                LogUtil.d(TAG, "login: onProgress");
            }

            @Override
            public void onError(final int code, final String message) {
                // A chat login failure leaves the earlier saved preferences untouched and shows
                // the error code's message to the user.
                LogUtil.d(TAG, "login: onError: "+code);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cp.hide();
                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) +message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }




    // 忘记密码
    public void forgetPwdClick(View v) {
        openActivity(FindPwdActivity01.class);
    }

    // 马上注册
    public void registerClick(View v) {
        Intent intent = createIntent(RegisterActivity01.class);
        startActivity(intent);
    }

    /** 密码可见设置 */
    private android.widget.CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // Checked shows the password as plain text; unchecked masks it again.
            if (isChecked) {
                et_pwd.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            } else {
                et_pwd.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            }
            // Changing the transformation moves the caret, so it is put back at the end of the
            // password.
            et_pwd.setSelection(et_pwd.getText().length());
        }
    };

    /** 是否提示更新 */
    private void noticeUpdate() {
        // Update checks run only while the application's isRemindUpdate flag is set.
        if (MyApplication.applicationContext.isRemindUpdate) {
            PgyUpdateManager.register(this, new UpdateManagerListener() {
                @Override
                public void onUpdateAvailable(String result) {
                    // 注销
                    PgyUpdateManager.unregister();
                    final AppBean appBean = getAppBeanFromString(result);
                    // Holds version name, version code, download URL and release notes, in the
                    // order UpdateDialogActivity receives as "appBean".
                    String[] appInfo = new String[] {
                            appBean.getVersionName(), appBean.getVersionCode(),
                            appBean.getDownloadURL(), appBean.getReleaseNote() };
                    if (appInfo != null) {
                        // 当前版本
                        String currentVersion = Tools.getVersion();
                        if (!PrefereUtil.getBoolean(
                                PrefereUtil.IGNORE_UPDATE, false)) {
                            // Without the ignore flag, any server version name that differs from
                            // the installed one opens the dialog.
                            if (!currentVersion.equals(appBean.getVersionName())) {
                                // 弹出更新提示框
                                Intent intent = new Intent(getBaseContext(),
                                        UpdateDialogActivity.class);
                                intent.putExtra("appBean", appInfo);
                                startActivity(intent);
                            }
                        } else {
                            // With the ignore flag set, the dialog reappears only for a release
                            // whose name differs from the one last seen. For example, with 2.1
                            // stored and 2.0 installed, a server answer of 2.1 stays silent, while
                            // 2.2 clears the flag and prompts.
                            if (!appInfo[0].equals(PrefereUtil
                                    .getString(PrefereUtil.VERSION_NAME))
                                    && !currentVersion.equals(appBean
                                            .getVersionName())) {
                                // 新版本更新，将标记重置
                                PrefereUtil.putBoolean(
                                        PrefereUtil.IGNORE_UPDATE, false);
                                // 弹出更新提示框
                                Intent intent = new Intent(getBaseContext(),
                                        UpdateDialogActivity.class);
                                intent.putExtra("appBean", appInfo);
                                startActivity(intent);
                            }
                        }
                        // The server's version name is always recorded, whether or not a dialog
                        // was shown, so that the next answer is compared with it.
                        PrefereUtil.putString(PrefereUtil.VERSION_NAME,
                                appInfo[0]);
                    }
                }

                @Override
                public void onNoUpdateAvailable() {
                    // Also unregisters when no update exists, so the listener is released on both
                    // outcomes.
                    PgyUpdateManager.unregister();
                }
            });
        }

    }
}
