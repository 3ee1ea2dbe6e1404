/*
 * Hosts CommonWebViewFragment under a title bar. launche passes a title and a url, initView sets
 * the title, and onCreate adds the fragment once with the url and refresh turned off. Back presses
 * go to the fragment first, and the activity closes only when the fragment does not handle them.
 */
package com.telbera.meshequ.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;

/**
 * A web page under a title (agreements, about us, banner links). The page itself is shown by
 * CommonWebViewFragment; back steps back in the page history first.
 */
public class CommonWebViewActivity extends SwipeBackActivity {

    private CommonWebViewFragment mWebViewFragment;

    public static void launche(Context ctx, String title, String url) {
        Intent intent = new Intent();
        intent.setClass(ctx, CommonWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Starting an activity from a non-Activity context, such as the application or a service,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_common_webview);
        initSwipeBackView();
        String title = getIntent().getStringExtra("title");
        titleText(title == null ? "" : title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment, so it is looked up first
        // and created only when absent; otherwise a second copy would be added to web_content.
        mWebViewFragment = (CommonWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.web_content);
        if (mWebViewFragment == null) {
            Bundle args = new Bundle();
            args.putString("weburl", getIntent().getStringExtra("url"));
            // The fragment reads "weburl", a different key from this activity's own "url" extra.
            args.putBoolean("disableRefresh", true);
            mWebViewFragment = new CommonWebViewFragment();
            mWebViewFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.web_content, mWebViewFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment used the press; only false falls through to closing the
        // activity.
        if (mWebViewFragment != null && mWebViewFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
