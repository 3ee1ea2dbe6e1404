/*
 * Lets the user set a gesture password by drawing the same pattern twice, then stores it in a
 * SharedPreferences file kept per user. The callback given to GestureContentView handles each
 * drawn code. Codes that are too short are rejected. The first valid code is kept in
 * mFirstPassword and shown on the indicator, and each later code is compared with it. Only a match
 * writes the code under "drawKey" and closes the screen. The mIsFirstInput and mFirstPassword
 * state lives only in this activity instance.
 */
package com.telbera.meshequ.activity.gesture;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.view.WidgetGesture.GestureContentView;
import com.telbera.meshequ.view.WidgetGesture.GestureDrawLine;
import com.telbera.meshequ.view.WidgetGesture.GestureIndicatorView;

/**
 * 手势编辑界面
 * <p>
 * 可以用来进行设置手势密码
 */
public class GestureEditActivity extends BaseActivity{
    private GestureIndicatorView mLockIndicator;
    private TextView mTextTip;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;
    // 第一次输入
    private boolean mIsFirstInput = true;
    // 保存第一次输入
    private String mFirstPassword = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gesture_edit);
        mLockIndicator = (GestureIndicatorView) generateFindViewById(R.id.lock_indicator);
        mTextTip = (TextView) generateFindViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) generateFindViewById(R.id.gesture_container);
        String userId = PrefereUtil.getString(PrefereUtil.USERID);
        // The file name has the stored user id appended, so each account has its own gesture.
        // GestureMainActivity and GestureVerifyActivity open the same file and read the same
        // "drawKey" key.
        preferences = getSharedPreferences("gesture_config" + userId, 0);
        editor = preferences.edit();
        titleText("设置新手势密码");
        mGestureContentView = new GestureContentView(this, false,
                "", new GestureDrawLine.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {
                // A code shorter than four characters is rejected, and the drawing is cleared at
                // once. mIsFirstInput is left unchanged, so the next attempt still counts as the
                // first.
                if (!isInputPassValidate(inputCode)) {
                    mTextTip.setText("最少连接4个点，请重新输入");
                    mGestureContentView.clearDrawlineState(0L);
                } else {
                    if (mIsFirstInput) {
                        mFirstPassword = inputCode;
                        updateCodeList(inputCode);
                        mGestureContentView.clearDrawlineState(0L);
                    } else {
                        // Every later valid attempt is compared with the first code. A mismatch
                        // keeps mFirstPassword, so the user can retry the confirmation without
                        // drawing the first pattern again.
                        if (inputCode.equals(mFirstPassword)) {
                            showToast("设置成功");
                            mGestureContentView.clearDrawlineState(0L);
                            editor.putString("drawKey", inputCode);
                            // commit writes the key synchronously before finish, so
                            // GestureMainActivity.onResume reads the new value when it comes back.
                            editor.commit();
                            finish();
                        } else {
                            mTextTip.setText("与上一次绘制不一致，请重新绘制");
                            Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.gesture_shake);
                            mTextTip.startAnimation(shakeAnimation);
                            // The one-second delay leaves the wrong pattern visible while the tip
                            // shakes.
                            mGestureContentView.clearDrawlineState(1000L);
                        }
                    }
                    // This runs after both branches, so only the first valid input is stored as
                    // the first. Every valid input after that goes to the comparison.
                    mIsFirstInput = false;
                }
            }
            @Override
            public void checkedSuccess() {}
            @Override
            public void checkedFail() {}
        });
        mGestureContentView.setParentView(mGestureContainer);
        // Starts the indicator with an empty path before anything is drawn.
        updateCodeList("");
    }

    private void updateCodeList(String inputCode) {
        mLockIndicator.setPath(inputCode);
    }

    /**
     * 检查输入的密码是否符合要求
     */
    private boolean isInputPassValidate(String inputPassword) {
        // Null, empty and under-four-character codes all fail.
        if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
            return false;
        }
        return true;
    }
}
