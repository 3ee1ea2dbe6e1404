/*
 * Base activity for the app's screens, adding title-bar helpers, toasts, shortcuts for opening
 * activities, JSON result checks and soft-keyboard handling on top of RootBaseActivity. onCreate
 * wires the title-bar back button and registers a connectivity receiver. That receiver shows a
 * no-network dialog on disconnect and dismisses it on reconnect, and onDestroy unregisters it. Two
 * server checks, one for a safety password and one for certification status, prompt the user with
 * TipDialogs whose cancel button or back key finishes the activity. Touch dispatch is overridden
 * so that pressing outside the focused EditText hides the keyboard.
 */
package com.telbera.meshequ.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.login.LoginActivity;
import com.telbera.meshequ.activity.login.QuickLoginActivity;
import com.telbera.meshequ.activity.other.CompanyAuthActivity;
import com.telbera.meshequ.activity.other.PersonalAuthActivity;
import com.telbera.meshequ.activity.safepassword.SetSafePwdActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.UserInfoBean;
import com.telbera.meshequ.dialog.MenuCenterDialog;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.Tools;

import java.util.ArrayList;

public abstract class BaseActivity extends RootBaseActivity{

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Callback pair that netReceiver picks from on each connectivity broadcast, based on
     * NetUtil.isConnect() at that moment.
     */
    public interface NetChangeInterface {
        void netConnected();

        void netDisConnected();
    }

    /**
     * Set by registNetStateReceiver. netReceiver calls it without a null check, so it must be
     * assigned before any broadcast reaches that receiver.
     */
    private NetChangeInterface ncInterface;

    /**
     * Created lazily by showConnectFailTipDialog and then reused, so repeated request failures
     * show the same dialog instance.
     */
    private TipDialog connectFailTipDialog;
    /**
     * Created lazily by showNoNetTipDialog and set back to null after dismissal on reconnect, so
     * the next disconnect builds a fresh dialog.
     */
    private TipDialog noNetTipDialog;

    /**
     * Holds every receiver registered through registerReceiverWithActions; onDestroy uses its size
     * to decide whether netReceiver was registered.
     */
    private ArrayList<BroadcastReceiver> receiverArrayList = new ArrayList<BroadcastReceiver>();

    public BaseActivity() {

    }

    /**
     * Builds one IntentFilter from all the given actions, so a single receiver gets each of them.
     * With no actions the filter matches nothing, but the receiver is still registered and
     * recorded.
     */
    public void registerReceiverWithActions(BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        registerReceiver(receiver, filter);
        receiverArrayList.add(receiver);
    }

    /**
     * Runs for every CONNECTIVITY_ACTION broadcast and re-reads the current state instead of
     * parsing the intent. That broadcast is sticky, so this also runs once just after
     * registration, and a screen opened while offline shows the dialog at once.
     */
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetUtil.isConnect()) {
                ncInterface.netConnected();
            } else {
                ncInterface.netDisConnected();
            }
        }
    };

    /**
     * Each call registers the same netReceiver instance and replaces the listener. Only the last
     * listener passed is notified.
     */
    public void registNetStateReceiver(NetChangeInterface listener) {
        registerReceiverWithActions(netReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
        ncInterface = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate calls initView, so any views the subclass sets up there already exist for
        // the title_left lookup below.
        super.onCreate(savedInstanceState);

        // Layouts without a title_left view skip the back-button wiring instead of throwing.
        if (findViewById(R.id.title_left) != null) {
            findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        //监听网络状态变化
        registNetStateReceiver(new NetChangeInterface() {
            @Override
            public void netConnected() {
                // Dismisses only a dialog that is still showing, then drops it so
                // showNoNetTipDialog recreates it later.
                if (noNetTipDialog != null && noNetTipDialog.isShowing()) {
                    noNetTipDialog.dismiss();
                    noNetTipDialog = null;
                }
            }

            @Override
            public void netDisConnected() {
                showNoNetTipDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregisters netReceiver whenever the list is non-empty. onCreate always registers
        // netReceiver, so in practice the list holds at least that receiver.
        if (receiverArrayList != null && receiverArrayList.size() > 0) {
            unregisterReceiver(netReceiver);
        }

    }

    /**
     * 判断obj1是否跟obj2相等
     */
    public boolean objIsEqual(Object obj1, Object obj2) {
        // Two nulls give false, not true, because either argument being null short-circuits to
        // false. For example, objIsEqual(null, null) is false and objIsEqual("a", "a") is true.
        boolean ret = false;
        if (obj1 != null && obj2 != null) {
            ret = obj1.equals(obj2);
        }
        return ret;
    }

    /**
     * A null result, which can come from an unparsable response, counts as failure.
     */
    public boolean jsonIsSuccess(JsonResult json) {
        boolean ret = false;
        if (json != null && json.success) {
            ret = true;
        }
        return ret;
    }

    /**
     * 判断json.obj不为null也不是空的对象
     */
    public boolean jsonObjNotNull(JsonResult json) {
        // Treats null, the empty string, the literal text "null" and "[null]" as no payload. For
        // example, "{}" or "[]" still returns true.
        boolean ret = false;
        if (json != null && json.obj != null && !TextUtils.isEmpty(json.obj)
                && !json.obj.equals("null")
                && !json.obj.equals("[null]")) {
            ret = true;
        }

        return ret;
    }

    public void jsonShowMsg(JsonResult json) {

        // Suppresses missing and "null" messages so the server's placeholder text is never shown
        // as a toast.
        if (json != null && json.msg != null && !TextUtils.isEmpty(json.msg)
                && !json.msg.equals("null")) {
            showToast(json.msg);
        }

    }

    /**
     * The cast is unchecked: asking for the wrong view type throws ClassCastException where the
     * result is assigned, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T generateFindViewById(int paramInt) {
        return (T) findViewById(paramInt);
    }

    /**
     * Requires the current layout to contain tv_title. Unlike hideTitleBar, there is no null check
     * here.
     */
    public void titleText(String text) {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(text);
    }

    public void hideTitleBar() {
        if (findViewById(R.id.title_bar) != null) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        }

    }

    /**
     * 隐藏标题栏左边按钮
     */
    public void hideLeftBtn() {
        if (findViewById(R.id.title_left) != null) {
            findViewById(R.id.title_left).setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题栏左边按钮的图标
     *
     * @param imgResId (int)图片的id
     */
    public ImageButton setLeftBtnImg(int imgResId) {
        // Like the right-button setters below, this assumes the view exists and is an ImageButton.
        // It returns the button so callers can attach a click listener.
        ImageButton leftBtn = (ImageButton) findViewById(R.id.title_left);
        leftBtn.setImageResource(imgResId);
        return leftBtn;
    }

    /**
     * 设置右边按钮且显示
     *
     * @param imgResId (int) 图片的id
     */
    public ImageButton setRightBtnImg01(int imgResId) {
        // Makes the first right image button visible as well as setting its image, because the
        // layout may start with it hidden.
        ImageButton rightBtn = (ImageButton) findViewById(R.id.title_right_img_01);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(imgResId);
        return rightBtn;
    }

    public ImageButton setRightBtnImg02(int imgResId) {
        ImageButton rightBtn = (ImageButton) findViewById(R.id.title_right_img_02);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(imgResId);
        return rightBtn;
    }

    /**
     * 设置标题栏右边的文本
     *
     * @param text 文本的内容
     */
    public TextView setRightText(String text) {
        TextView tvRight = (TextView) findViewById(R.id.title_right_txt);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(text);
        return tvRight;
    }


    /**
     * 设置标题栏右边的文字按钮且显示
     */
    public TextView setRightBtn(String text) {
        // The text overload shares the title_right_txt view with setRightText. The image overload
        // below uses a separate title_right view, distinct from the two numbered image buttons.
        return setRightText(text);
    }

    /**
     * 设置标题栏右边的图片按钮且显示
     */
    public ImageButton setRightBtn(int imgResId) {
        ImageButton rightBtn = (ImageButton) findViewById(R.id.title_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(imgResId);
        return rightBtn;
    }

    /**
     * Returns an explicit intent without starting it, so callers can add extras before launching.
     */
    public Intent createIntent(Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls);
        return intent;
    }

    public void openActivity(Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void openActivityForResult(Class<? extends Activity> cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The activity is started before finish(), so the new screen opens as this one closes.
     */
    public void openActivityAndFinishSelf(Class<? extends Activity> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        finish();
    }

    /**
     * Posts through runOnUiThread so these toast helpers can be called from background threads,
     * such as HTTP callbacks.
     */
    public void showToast(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void showToast(final int srcId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, srcId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToastLong(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, str, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showToastLong(final int srcId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, srcId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setText(int viewId, String content) {
        TextView tv = generateFindViewById(viewId);
        tv.setText(content);
    }

    public static interface MyClickListener {
        void onClick();
    }

    /**
     * The connection is checked at click time, not when the listener is set. Offline clicks show a
     * toast and never reach mListener.
     */
    public void setClickListenerWithNetCheck(View view, final MyClickListener mListener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtil.isConnect()) {
                    showToast(R.string.toast_no_net);
                } else {
                    mListener.onClick();
                }
            }
        });
    }

    //点击输入框以外区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN goes through super. Later events in the gesture are routed to the
        // window's views first, then to onTouchEvent if none consumes them.
        boolean ret = false;
        //代表用户按下屏幕
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获取当前焦点视图
            View view = getCurrentFocus();

            // The focused view is read before the event is dispatched, so the keyboard is hidden
            // for the EditText that had focus when the press began.
            if (isShouldHideInput(view, ev)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Because only these two dispatch steps run, the activity's default dispatch hook is
            // skipped for non-down events.
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     * Returns true only when an EditText has focus and the touch falls outside its on-window
     * rectangle; any other focused view, or none, gives false.
     */
    public boolean isShouldHideInput(View view, MotionEvent ev) {
        boolean ret = false;
        if (view != null && (view instanceof EditText)) {
            int[] loc = {0, 0};
            view.getLocationInWindow(loc);
            int left = loc[0], top = loc[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. For
            // example, an EditText at (40,100) sized 200x50 spans x 40–240 and y 100–150: a touch
            // at (50,120) keeps the keyboard, while one at (50,200) or at x=40 hides it.
            if (ev.getX() > left && ev.getX() < right &&
                    ev.getY() > top && ev.getY() < bottom) {
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Nothing is hidden when no view has focus, because the window token comes from the
        // focused view.
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示或者隐藏输入法
     */
    public void showKeyboard() {
        InputMethodManager m = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the keyboard rather than forcing it open, so calling this while the keyboard is
        // already visible hides it.
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Asks the server whether a safety password is set. Any non-success answer, including a
     * response that fails to parse, prompts the user to set one.
     */
    public void checkHasSafePwd() {
        new MyHttpRequest(MyUrl.IP + "userController.do?isSetSafePAssword") {
            @Override
            public void onSuccess(String result) {
                JsonResult jr = MyFunc.jsonParce(result, JsonResult.class);
                // The prompt's OK opens SetSafePwdActivity and leaves this screen open, while
                // cancel finishes this screen.
                if (!jsonIsSuccess(jr)) {
                    TipDialog d = new TipDialog(BaseActivity.this, new TipDialog.TipInterface() {
                        @Override
                        public void okClick() {
                            openActivity(SetSafePwdActivity.class);
                        }

                        @Override
                        public void cancelClick() {
                            finish();
                        }
                    });
                    d.setTip("您还未设置安全密码，马上设置？").show();
                    // The key listener makes the back key finish the activity instead of only
                    // dismissing the dialog. It returns true so the key is not handled again.
                    d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean ret = false;
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                                finish();
                                ret = true;
                            }
                            return ret;
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A failed request shows the shared connection-failure dialog, whose OK finishes
                // this activity.
                showConnectFailTipDialog();
            }

            @Override
            public void buildParams() {

            }
        };
    }

    public void toLogin() {
    }

    /** 打开快捷登录 */
    public void toLogin(Context ctx) {
        Intent intent = new Intent(ctx, QuickLoginActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Set on the first redirect made by checkLogin(true); a later checkLogin(true) with the user
     * still logged out then finishes this activity.
     */
    public boolean toLogin = false;

    /**
     * 检查是否已登录，未登录时跳转到登录页
     */
    public boolean checkLogin(boolean isFinishSlefIfToLogin) {
        // With the flag argument true, the first call opens LoginActivity, and a repeat call while
        // still logged out finishes the activity. For example, if the user backs out of login and
        // the check runs again, the screen closes. With false, every call opens LoginActivity. The
        // method returns false whenever the user is logged out.
        boolean ret = true;
        if (Tools.isUnLogin()) {
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            if (isFinishSlefIfToLogin) {
                if (toLogin) {
                    finish();
                } else {
                    toLogin = true;
                    startActivity(intent);
                }
            } else {
                startActivity(intent);
            }
            ret = false;
        }
        return ret;
    }

    public void checkHasCertificate() {
        // Fetches the user's info and, unless certificateStatus is 1, shows a dialog chosen by
        // userType and certificateStatus. The dialog's OK routes to the matching certification
        // screen.
        new MyHttpRequest(MyUrl.IP + "userController.do?myInfo2ForApp") {
            @Override
            public void onSuccess(String result) {
                JsonResult jr = MyFunc.jsonParce(result, JsonResult.class);
                // Skips all UI when the activity is already finishing or the response has no
                // usable payload.
                if (!isFinishing() && jsonObjNotNull(jr)) {
                    UserInfoBean myInfo = MyFunc.jsonParce(jr.obj, UserInfoBean.class);

                    final Integer userType = myInfo.userType;
                    // 0 未认证 2 认证中  1认证成功 3 认证失败
                    final Integer certificateStatus = myInfo.certificateStatus;
                    // The inline codes give 0 as not certified, 2 as in review, 1 as certified and
                    // 3 as failed. Only status 1 shows no dialog.
                    if (certificateStatus != 1) {
                        TipDialog mTipDialog = new TipDialog(BaseActivity.this, new TipDialog.TipInterface() {
                            @Override
                            public void okClick() {
                                // userType 0 has not picked a type yet, so OK offers a choice
                                // between the two certification paths instead of opening one
                                // directly.
                                if (userType == 0) {
                                    ArrayList<MenuCenterDialog.DlgItem> menuItems = new ArrayList<MenuCenterDialog.DlgItem>();
                                    menuItems.add(new MenuCenterDialog.DlgItem("1", "达人认证"));
                                    menuItems.add(new MenuCenterDialog.DlgItem("2", "商家认证"));
                                    MenuCenterDialog mMenuCenterDialog = new MenuCenterDialog(BaseActivity.this, new MenuCenterDialog.ItemClickInterface() {
                                        @Override
                                        public void onClick(String value) {
                                            // Menu values "1" and "2" match the items added above.
                                            // Both open their certification screen with mode 0,
                                            // the same mode used below for the not-yet-certified
                                            // state.
                                            if (value.equals("1")) {
                                                PersonalAuthActivity.launche(BaseActivity.this, 0, false);
                                            }
                                            if (value.equals("2")) {
                                                CompanyAuthActivity.launche(BaseActivity.this, 0, false);
                                            }

                                        }
                                    }, menuItems, "请选择");
                                    // The dialog is shown only while the activity is not
                                    // finishing, but the back-key listener is attached either way.
                                    if (!isFinishing()) {
                                        mMenuCenterDialog.show();
                                    }
                                    mMenuCenterDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            boolean ret = false;
                                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                                                finish();
                                                ret = true;
                                            }
                                            return ret;
                                        }
                                    });
                                } else if (userType == 1) {
                                    // For userType 1, status 0 opens the personal screen with mode
                                    // 0 and status 3 reopens it with mode 3. Status 2, in review,
                                    // has nothing to edit, so OK just finishes.
                                    if (certificateStatus == 0) {
                                        PersonalAuthActivity.launche(BaseActivity.this, 0, false);
                                    }
                                    if (certificateStatus == 2) {
                                        finish();
                                    }
                                    if (certificateStatus == 3) {
                                        PersonalAuthActivity.launche(BaseActivity.this, 3, false);
                                    }


                                } else if (userType == 2) {
                                    if (certificateStatus == 0) {
                                        CompanyAuthActivity.launche(BaseActivity.this, 0, false);
                                    }
                                    if (certificateStatus == 2) {
                                        finish();
                                    }
                                    if (certificateStatus == 3) {
                                        CompanyAuthActivity.launche(BaseActivity.this, 3, false);
                                    }

                                }
                            }

                            @Override
                            public void cancelClick() {
                                finish();
                            }
                        });

                        // The default prompt covers userType 1 or 2 with status 0, and userType 0
                        // gets wording that names both paths. userType 1 or 2 with status 2 or 3
                        // overrides it below.
                        String tipStr = "您还未进行认证，马上认证？";
                        if (userType == 0) {
                            tipStr = "您还未进行达人或商家认证，马上认证？";
                        }


                        // && binds tighter than ||, so this reads as (type 1 and status 2) or
                        // (type 2 and status 2). The else-if that follows groups status 3 the same
                        // way.
                        if (userType == 1 && (certificateStatus == 2)
                                || (userType == 2 && certificateStatus == 2)) {

                            if (userType == 1) {
                                tipStr = "达人信息认证中，请耐心等待";
                            } else {
                                tipStr = "商家信息认证中，请耐心等待";
                            }
                        } else if (userType == 1 && certificateStatus == 3 ||
                                userType == 2 && certificateStatus == 3
                                ) {
                            if (userType == 1) {
                                tipStr = "达人信息认证失败，请修改资料重新申请";
                            } else {
                                tipStr = "商家信息认证失败，请修改资料重新申请";
                            }
                        }

                        // As with the other prompts, back finishes the activity instead of leaving
                        // it open without the dialog.
                        mTipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean ret = false;
                                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                                    finish();
                                    ret = true;
                                }
                                return ret;
                            }
                        });
                        // The isFinishing guard is needed because showing a dialog on a finishing
                        // activity's window can throw.
                        if (!isFinishing()) {
                            mTipDialog.setTip(tipStr).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                showConnectFailTipDialog();
            }

            @Override
            public void buildParams() {

            }
        };

    }


    /**
     * Shared by both server checks. It is not cancelable and hides its cancel button, so OK, which
     * finishes the activity, is the only way out.
     */
    private void showConnectFailTipDialog() {
        if (connectFailTipDialog == null) {
            connectFailTipDialog = new TipDialog(BaseActivity.this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    finish();
                }

                @Override
                public void cancelClick() {
                }
            });
            connectFailTipDialog.setTip("网络连接中断！").setBtnOkTxt("确定").hideCancelBtn();
        }
        // setCancelable is applied on every call, including when the cached dialog is reused.
        connectFailTipDialog.setCancelable(false);
        if (!isFinishing()) {
            connectFailTipDialog.show();
        }
    }


    /**
     * Shown when netReceiver reports a disconnect. Its OK opens system Settings, and its cancel
     * button just closes it.
     */
    private void showNoNetTipDialog() {
        if (noNetTipDialog == null) {
            // Both buttons leave the activity open, so the user can keep browsing offline.
            noNetTipDialog = new TipDialog(BaseActivity.this, new TipDialog.TipInterface() {
                @Override
                public void okClick() {
                    Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(mIntent);
                }

                @Override
                public void cancelClick() {

                }
            });
            noNetTipDialog.setTip("网络已断开，无法连接服务器哦！").setBtnOkTxt("设置网络").setBtnCancelTxt("稍后再说");
        }
        // Not cancelable, so the back key and outside taps do not dismiss it. Only a button or a
        // reconnect removes it.
        noNetTipDialog.setCancelable(false);
        if (!isFinishing()) {
            noNetTipDialog.show();
        }
    }
}
