/*
 * Fragment version of BaseActivity's helpers, offering the same JSON result checks, toasts,
 * shortcuts for opening activities and login check, each working through the host activity from
 * getActivity(). The launch and toast helpers do nothing while the fragment is detached and
 * getActivity() is null. onResume and onPause report page start and end to UmengUtil.
 */
package com.telbera.meshequ.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.telbera.meshequ.activity.login.LoginActivity;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UmengUtil;

public class BaseFragment extends Fragment {

    public BaseFragment() {

    }

    /**
     * 判断obj1是否跟obj2相等
     */
    public boolean objIsEqual(Object obj1, Object obj2) {
        // Two nulls give false, because either argument being null short-circuits the comparison.
        boolean ret = false;
        if (obj1 != null && obj2 != null) {
            ret = obj1.equals(obj2);
        }
        return ret;
    }

    /**
     * json是否处理成功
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
        // Null, the empty string, "null" and "[null]" all count as no payload. For example, "{}"
        // returns true.
        boolean ret = false;
        if (json != null && json.obj != null && !TextUtils.isEmpty(json.obj)
                && !json.obj.equals("null")
                && !json.obj.equals("[null]")) {
            ret = true;
        }

        return ret;
    }

    public void jsonShowMsg(JsonResult json) {

        if (json != null && json.msg != null && !TextUtils.isEmpty(json.msg)
                && !json.msg.equals("null")) {
            showToast(json.msg);
        }

    }


    /**
     * Unlike openActivity, this has no null check: a detached fragment builds an intent with a
     * null context.
     */
    public Intent createIntent(Class<? extends Activity> cls) {
        Intent intent = new Intent(getActivity(), cls);
        return intent;
    }

    public void openActivity(Class<? extends Activity> cls) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), cls);
            startActivity(intent);
        }
    }

    public void openActivityForResult(Class<? extends Activity> cls, int requestCode) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), cls);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The activity is captured once, so the posted toast uses that instance even if the fragment
     * detaches before it runs.
     */
    public void showToast(final String str) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showToast(final int srcId) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, srcId, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showToastLong(final String str) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void showToastLong(final int srcId) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, srcId, Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    public boolean toLogin=false;
    /**
     * With the flag true, only the first logged-out call opens LoginActivity; unlike BaseActivity,
     * repeat calls neither reopen it nor finish anything. With false, every logged-out call opens
     * it. The method returns false whenever the user is logged out.
     */
    public boolean checkLogin(boolean isFinishSlefIfToLogin) {
        boolean ret = true;
        if (Tools.isUnLogin()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            if (isFinishSlefIfToLogin) {
                if (!toLogin) {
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

@Override
public void onResume() {
    super.onResume();
    // Page start and end are reported on each resume and pause, so a fragment shown several times
    // is reported as several page views.
    UmengUtil.onPageStart();
}

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPageEnd();
    }
}
