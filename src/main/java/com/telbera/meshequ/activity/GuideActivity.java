/*
 * Marks the first-start guide as seen when the enter button is pressed and hands control back to
 * the splash screen.
 */
package com.telbera.meshequ.activity;

import android.view.View;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.util.PrefereUtil;

/**
 * 首次启动的引导页. Entering marks the guide as seen and goes back through the splash, which then
 * opens the login screen or the home.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is written before the splash opens, so the splash already finds the guide
                // done and does not show it again.
                PrefereUtil.putInt(PrefereUtil.GUIDE, 1);
                // The guide finishes itself, so Back from the next screen does not return to it.
                openActivityAndFinishSelf(SplashActivity.class);
            }
        });
    }
}
