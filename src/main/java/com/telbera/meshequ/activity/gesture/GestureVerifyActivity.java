/*
 * Asks for the stored gesture and acts on the result according to intent extras.
 * GestureContentView receives the saved "drawKey", and outcomes arrive in checkedSuccess or
 * checkedFail. On success, "isClose" clears the key, "isModify" opens GestureEditActivity, and
 * otherwise HomePageActivity opens. A reset link checks the account password with the server
 * instead; if that succeeds, the gesture is cleared and the screen either enters the home page or
 * closes. When "isEnterMain" is set, a title button clears the gesture and logs the account out.
 */
package com.telbera.meshequ.activity.gesture;

import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.bean.User;
import com.telbera.meshequ.dialog.PassWordDialog;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.view.WidgetGesture.GestureContentView;
import com.telbera.meshequ.view.WidgetGesture.GestureDrawLine;

/**
 * 手势验证界面
 * <p>
 * 验证手势密码
 */
public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;
    private TextView mTextReset;
    private TextView mTextTip;
    private SharedPreferences.Editor editor;
    private boolean isClose;
    private boolean isModify;
    private ImageView iv_avatar;
    private TextView title_right_txt;
    private boolean isEnterMain;
    private PassWordDialog passDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gesture_verify);
        iv_avatar = (ImageView) generateFindViewById(R.id.iv_avatar);
        mTextTip = (TextView) generateFindViewById(R.id.text_tip);
        mTextReset = (TextView) generateFindViewById(R.id.text_reset);
        mGestureContainer = (FrameLayout) generateFindViewById(R.id.gesture_container);
        title_right_txt = (TextView) generateFindViewById(R.id.title_right_txt);
        titleText("输入手势密码");
        String userId = PrefereUtil.getString(PrefereUtil.USERID);
        // Only the editor is kept as a field, because later steps write "drawKey" but never read
        // it again.
        SharedPreferences preferences = getSharedPreferences("gesture_config" + userId, 0);
        editor = preferences.edit();
        isClose = getIntent().getBooleanExtra("isClose", false);
        isModify = getIntent().getBooleanExtra("isModify", false);
        // checkedSuccess tests isClose before isModify, so if both extras are set the gesture is
        // removed rather than changed.
        isEnterMain = getIntent().getBooleanExtra("isEnterMain", false);
        MyFunc.displayImage("http://203.0.113.1:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL), iv_avatar, R.drawable.default_user_bg_img);
        if (isEnterMain) {
            title_right_txt.setText("退出账号");
            title_right_txt.setVisibility(View.VISIBLE);
        } else {
            title_right_txt.setVisibility(View.GONE);
        }
        // true and the stored code are passed to the view. onGestureCodeInput does nothing here,
        // because results are handled in checkedSuccess and checkedFail.
        mGestureContentView = new GestureContentView(this, true, preferences.getString("drawKey", ""), new GestureDrawLine.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {

            }

            @Override
            public void checkedSuccess() {
                mGestureContentView.clearDrawlineState(0L);
                if (isClose) {
                    // An empty string means "off": GestureMainActivity treats an empty "drawKey"
                    // as no gesture set.
                    editor.putString("drawKey", "");
                    editor.commit();
                    finish();
                } else if (isModify) {
                    openActivityAndFinishSelf(GestureEditActivity.class);
                } else {
                    openActivityAndFinishSelf(HomePageActivity.class);
                }
            }

            @Override
            public void checkedFail() {
                // The 1300 ms delay keeps the wrong drawing on screen while the tip shakes. The
                // activity stays open for another try, and no attempt count is kept here.
                mGestureContentView.clearDrawlineState(1300L);
                mTextTip.setVisibility(View.VISIBLE);
                mTextTip.setText("手势密码错误");
                Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.gesture_shake);
                mTextTip.startAnimation(shakeAnimation);
            }
        });
        mGestureContentView.setParentView(mGestureContainer);
        mTextReset.setOnClickListener(this);
        title_right_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_reset:
                // The dialog and its callback are built on the first tap and reused on later taps.
                // okClick looks up the password field on the dialog each time it is pressed.
                if (passDialog == null) {
                    passDialog = new PassWordDialog(this, new PassWordDialog.TipInterface() {
                        @Override
                        public void cancelClick() {
                        }

                        @Override
                        public void okClick() {
                            // 点击确定
                            final EditText passEdit = (EditText) passDialog.findViewById(R.id.password);
                            // Creating the request object is the whole step. buildParams supplies
                            // the stored user name and the trimmed password the user typed.
                            new MyHttpRequest(MyUrl.IP + "loginController.do?checkuser") {
                                @Override
                                public void onSuccess(String resultStr) {
                                    JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
                                    // After a successful check, the returned user is saved and the
                                    // gesture is removed, so the account password serves as the
                                    // way back in when the gesture is forgotten.
                                    if (jsonIsSuccess(result)) {
                                        User user = MyFunc.jsonParce(result.obj, User.class);
                                        MyApplication.applicationContext.saveUser(user);
                                        editor.putString("drawKey", "");
                                        editor.commit();
                                        // When launched with isEnterMain, the user goes on to the
                                        // home page. Otherwise the screen simply closes.
                                        if (isEnterMain) {
                                            openActivityAndFinishSelf(HomePageActivity.class);
                                        } else {
                                            finish();
                                        }
                                    } else {
                                        jsonShowMsg(result);
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    showToast(R.string.toast_connect_fail);
                                }

                                @Override
                                public void buildParams() {
                                    addParam("userName", PrefereUtil.getString(PrefereUtil.USERNAME));
                                    addParam("password", passEdit.getText().toString().trim());
                                }
                            };
                        }
                    });
                }
                passDialog.show();
                break;
            case R.id.title_right_txt:
                // The stored gesture for this user is cleared before AppUtil.exitAccount is
                // called.
                editor.putString("drawKey", "");
                editor.commit();
               AppUtil.exitAccount();
        }
    }
}
