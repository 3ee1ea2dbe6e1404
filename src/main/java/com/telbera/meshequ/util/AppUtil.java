/*
 * Keeps a static list of activities in the order addActivity received them. currentActivity reads
 * from the end of the list and the finish methods remove from it. exitAccount clears the stored
 * session, starts the login screen and then finishes every other listed activity.
 */
package com.telbera.meshequ.util;

import android.app.Activity;
import android.content.Intent;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.activity.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的 Activity 和登录状态
 */
public class AppUtil {
    /**
     * Entries leave only through finishActivity(Activity); an activity never passed there stays
     * listed.
     */
    private static final List<Activity> activityStack = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** The most recently created activity that is still open, or null. */
    public static Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    /** Takes the activity off the stack and finishes it if it is not finishing already. */
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every open activity of the given class. */
    public static void finishActivity(Class<?> cls) {
        // The loop iterates over a copy because finishActivity removes from activityStack, which
        // would otherwise throw ConcurrentModificationException mid-loop.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // The match is on the exact class: a subclass of cls is not finished.
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /** Finishes every open activity except those of the given class. */
    public static void finishAllActivityExecpt(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /** 打开登录界面 */
    public static void toLogin() {
        Intent intent = new Intent(MyApplication.applicationContext, LoginActivity.class);
        // The new-task flag is required because the start comes from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.applicationContext.startActivity(intent);
    }

    /** 退出账号: forgets the signed-in user and their robot, opens the login screen and closes the others. */
    public static void exitAccount() {
        PrefereUtil.putString(PrefereUtil.USERID, "");
        PrefereUtil.putString(PrefereUtil.USERTOKEN, "");
        PrefereUtil.putBoolean(PrefereUtil.IS_IN_LINE, false);
        // the login and the home store these only when the user has them: the next user starts with none
        PrefereUtil.remove(PrefereUtil.XIAOMEUSERID, PrefereUtil.ROBOTID, PrefereUtil.ROBOTNUMBER,
                PrefereUtil.VOICETYPE, PrefereUtil.VOICEPARAME);
        // Login is started before the others are finished, and the loop skips LoginActivity, so
        // the login screen is already on its way when the rest close.
        toLogin();
        finishAllActivityExecpt(LoginActivity.class);
    }
}
