/*
 * Gates app launch on a fixed set of runtime permissions, then sends the user to the guide, login,
 * gesture check or home screen. initView runs the permission check through PermissionUtils. Its
 * callbacks either go on to toNext, show a dialog that asks again, or reissue the system request.
 * Results come back to onRequestPermissionsResult under REQUEST_MULTIPLE_PERMISSION. A return from
 * the app settings screen arrives under REQUEST_SET_PERMISSION and restarts the whole check. Both
 * dialogs are non-cancelable, so the user must either retry or quit.
 */
package com.telbera.meshequ.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.activity.gesture.GestureVerifyActivity;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.PermissionUtils;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

public class SplashActivity extends BaseActivity {

    /**
     * These request codes separate the system permission prompt (1) from the app settings screen
     * (2). Each is matched in a different callback, so the two values must stay distinct.
     */
    public static final int REQUEST_MULTIPLE_PERMISSION = 1;
    public static final int REQUEST_SET_PERMISSION = 2;

    /**
     * The same array goes to the check, the request and the result evaluation, so adding a
     * permission here places it under all three paths.
     */
    private final String[] permissionArray = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS
    };
    /**
     * This display text is put into the settings dialog. It is not derived from permissionArray,
     * so it does not follow changes to the array.
     */
    private final String permissionName = "存储、位置、相机、电话、麦克风";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
        // The layout is set before the check, so the splash stays visible behind any dialog or
        // system prompt.
        requestMorePermissions();
    }

    /**
     * After an earlier plain refusal, a dialog asks first. After a refusal with don't-ask-again,
     * the system request is issued again directly, and its result arrives in
     * onRequestPermissionsResult.
     */
    private void requestMorePermissions() {
        PermissionUtils.checkMorePermissions(this, permissionArray,
                new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        toNext();
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        showNeedRequestDialog();
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                        PermissionUtils.requestMorePermissions(SplashActivity.this, permissionArray, REQUEST_MULTIPLE_PERMISSION);
                    }
                });
    }

    /**
     * This dialog is offered after a plain refusal. OK reissues the system request, while cancel
     * shows a toast and finishes the activity.
     */
    private void showNeedRequestDialog() {
        TipDialog mTipDialog = new TipDialog(this, new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                PermissionUtils.requestMorePermissions(SplashActivity.this, permissionArray, REQUEST_MULTIPLE_PERMISSION);
            }

            @Override
            public void cancelClick() {
                showToast("你没有授予相关权限，应用已退出");
                finish();
            }
        });
        mTipDialog.setCancelable(false);
        mTipDialog.setTip("你没有授予相关权限，进入设置？")
                .show();
    }

    /**
     * This dialog is shown only from the result handler after a don't-ask-again refusal. OK opens
     * the app settings, and the return is caught in onActivityResult under REQUEST_SET_PERMISSION.
     */
    private void showToAppSettingDialog() {
        TipDialog mTipDialog = new TipDialog(this, new TipDialog.TipInterface() {
            @Override
            public void okClick() {
                PermissionUtils.toAppSetting(SplashActivity.this, REQUEST_SET_PERMISSION);
            }

            @Override
            public void cancelClick() {
                showToast("你没有授予相关权限，应用已退出");
                finish();
            }
        });
        mTipDialog.setCancelable(false);
        mTipDialog.setTip(String.format("软件需要%s等权限，是否去开启应用的相关权限？", permissionName))
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the multi-permission request code is handled here; any other code is ignored.
        switch (requestCode) {
            case REQUEST_MULTIPLE_PERMISSION:
                // grantResults is not passed on; the outcome is judged again from permissionArray.
                PermissionUtils.onRequestMorePermissionsResult(this, permissionArray,
                        new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                //已经有权限
                                toNext();
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                //这里处理某些权限被拒绝
                                showNeedRequestDialog();

                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                //这里处理权限申请被拒绝并且选择了不再提醒
                                showToAppSettingDialog();
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SET_PERMISSION:
                //跳转到应用设置界面返回的code和判断
                requestMorePermissions();
                break;
            default:
                break;
        }
    }


    private void toNext() {
        // SDKs that need the permissions are initialised only once every permission is granted,
        // and again each time toNext is reached.
        MyApplication.applicationContext.initNeedPermissionsSdk();
        // A GUIDE value of 0, which is also the default when unset, opens the guide at once with
        // no delay.
        if (PrefereUtil.getInt(PrefereUtil.GUIDE, 0) == 0) {
            openActivityAndFinishSelf(GuideActivity.class);
        } else {
            // Otherwise the splash stays up for 3000 ms before routing. The Handler posts to the
            // looper of the thread that calls toNext.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToActivity();
                }
            }, 3000);

        }
    }

    private void goToActivity() {
        if (Tools.isUnLogin()) {
            AppUtil.toLogin();
        } else {
            String userId = PrefereUtil.getString(PrefereUtil.USERID);
            // Gesture settings live in a preferences file named after the user id, so each account
            // reads its own drawKey.
            SharedPreferences sp = getSharedPreferences( "gesture_config" + userId, Context.MODE_PRIVATE);
            String key = sp.getString("drawKey", "");
            // A non-empty drawKey means a gesture lock is set, so the gesture screen opens with
            // isEnterMain set to true instead of the home page.
            if (!TextUtils.isEmpty(key)){
                Intent intent = createIntent(GestureVerifyActivity.class);
                intent.putExtra("isEnterMain",true);
                startActivity(intent);
            }else{
                if (Tools.isUnLogin()){
                    AppUtil.toLogin();
                }else{
                    openActivity(HomePageActivity.class);
                }
            }
        }
        // The splash finishes on every routing path, so Back from the next screen does not return
        // here.
        finish();
    }
}
