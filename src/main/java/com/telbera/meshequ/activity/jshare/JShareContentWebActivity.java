/*
 * Shows an HTML string from the "content" extra in a WebView with JavaScript enabled. A bridge
 * object exposed as "AndroidJSI" lets scripts in that page open another screen through
 * `BannerJumpUtil`, using a share type and id.
 */
package com.telbera.meshequ.activity.jshare;

import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.util.BannerJumpUtil;

public class JShareContentWebActivity extends BaseActivity {
    private WebView wv_content;
    private String content;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jshare_content_web);
        content = getIntent().getStringExtra("content");
        titleText("详情");

        wv_content = (WebView) findViewById(R.id.voice_webview);

        //支持本地javascript接口调用
        wv_content.getSettings().setDefaultTextEncodingName("utf-8");
        wv_content.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge as `window.AndroidJSI`. Only its `@JavascriptInterface`
        // methods are callable.
        wv_content.addJavascriptInterface(new AndroidForJs(), "AndroidJSI");

        // This chrome client only forwards progress to super and adds no behaviour.
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // The HTML is loaded from memory with an empty base URL, so relative links in it have no
        // origin to resolve against.
        wv_content.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
    }

    //定义java与js的接口类
    public class AndroidForJs {
        @JavascriptInterface
        public void webviewJumpUtil(String shareTypeStr, String shareId) {
            // The blank arguments are passed as empty strings. WebView calls bridge methods on its
            // own background thread, not the UI thread.
            BannerJumpUtil.launche(JShareContentWebActivity.this, shareTypeStr, "", shareId, "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();// 系统垃圾收集器清理缓存
    }

    @Override
    public void onBackPressed() {
        // Finishing directly means Back never steps through WebView history inside the page.
        this.finish();
    }
}
