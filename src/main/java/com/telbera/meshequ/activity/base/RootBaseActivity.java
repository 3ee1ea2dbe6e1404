/*
 * Lowest base activity for the app. onCreate registers the instance with AppUtil, calls the
 * subclass's initView and colours the status bar. onResume and onPause report to UmengUtil and
 * FlowerCollector, and onDestroy passes the instance to AppUtil.finishActivity.
 */
package com.telbera.meshequ.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.hyphenate.easeui.utils.EaseStatusBarUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.UmengUtil;

public abstract class RootBaseActivity  extends FragmentActivity {
    private static final String TAG = RootBaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.addActivity(this);
        // initView runs inside onCreate, so subclass code after its own super.onCreate call
        // already sees the views built here.
        initView();
        //状态栏颜色
        EaseStatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.top_bar_normal_bg));
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResume(this);
        FlowerCollector.onResume(this);
        // TAG is this class's own name, not the subclass's, so every screen reports the same page
        // name.
        FlowerCollector.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPause(this);
        FlowerCollector.onPageEnd(TAG);
        FlowerCollector.onPause(this);
    }

    /** 初始化视图 */
    protected abstract void initView();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.finishActivity(this);

    }

}
