/*
 * Sorts a set of runtime permissions into one of three callback outcomes. checkMorePermissions and
 * onRequestMorePermissionsResult both run judge, which re-reads the current grant state rather
 * than a grant-results array. requestMorePermissions asks the system, and toAppSetting opens this
 * app's settings page, where the user can grant what the app can no longer request.
 */
package com.telbera.meshequ.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtils {

    public interface PermissionCheckCallBack {
        /** 所有权限都已授予 */
        void onHasPermission();

        /** 有权限被拒绝过（可以再次申请） */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** 有权限没有授予，且系统不再给出申请说明（第一次申请或选了不再提醒） */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * Keeps the input order and returns an empty array when every permission is granted.
     */
    private static String[] notGranted(Activity activity, String[] permissions) {
        List<String> list = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    private static void judge(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        String[] need = notGranted(activity, permissions);
        if (need.length == 0) {
            callBack.onHasPermission();
            return;
        }
        // One missing permission with a rationale is enough to send all missing ones to
        // onUserHasAlreadyTurnedDown. Example: CAMERA denied once and RECORD_AUDIO never asked
        // gives onUserHasAlreadyTurnedDown(CAMERA, RECORD_AUDIO).
        for (String p : need) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                callBack.onUserHasAlreadyTurnedDown(need);
                return;
            }
        }
        callBack.onUserHasAlreadyTurnedDownAndDontAsk(need);
    }

    /** 检查多个权限 */
    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        judge(activity, permissions, callBack);
    }

    /** 申请多个权限 */
    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        // The answer comes back to the activity's onRequestPermissionsResult with this
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** 处理多个权限的申请结果 */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {
        judge(activity, permissions, callBack);
    }

    /** 打开本应用的设置界面 */
    public static void toAppSetting(Activity activity, int requestCode) {
        // The package uri selects this app's details page; returning from it reaches
        // onActivityResult with requestCode.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
