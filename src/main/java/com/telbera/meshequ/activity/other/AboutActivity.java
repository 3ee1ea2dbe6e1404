/*
 * Shows an "about" web page, loaded from the server base address plus "me_app", in a WebView under
 * a loading overlay that is cleared when a page finishes loading. A title-bar button shares a link
 * to an introduce page that carries the stored recommend code. The back key steps back through the
 * WebView's own history and closes the screen only when there is nothing left to go back to. The
 * WebView is paused, resumed and destroyed along with the activity.
 */
package com.telbera.meshequ.activity.other;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.bean.ShareBean;
import com.telbera.meshequ.layoutmanager.LoadingLayoutMgr;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ShareUtil;

public class AboutActivity extends BaseActivity {
	private WebView mWebView;
	private LoadingLayoutMgr ld;
	private RelativeLayout load_layout;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about);
		titleText("关于我们");
		setRightBtn(R.drawable.icon_forward).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The shared link puts the recommend code read from preferences into the
						// code query parameter, so each user shares a link tagged with their own
						// code.
						ShareBean share=new ShareBean(
								"Hi 朋友，送你298元大礼包，me社区请你旅行啦！",
								"享旅游，酒店，美食，景点门票，电影，派对，VR，人工智能等，还有免费电影和咖啡等你来。智慧生活，尽在me社区。",
								MyUrl.IP+ "page/about/introduce.jsp?code="
										+ PrefereUtil
												.getString(PrefereUtil.RECOMMENDCODE),
								R.drawable.ic_logo_share);
						ShareUtil.share(AboutActivity.this, share);
					}
				});
		load_layout = (RelativeLayout) findViewById(R.id.load_layout);
		mWebView = (WebView) generateFindViewById(R.id.wv_about);
		ld = new LoadingLayoutMgr(this, false, "正在加载...");
		// The overlay is added before loading starts and is only taken away by
		// MyWebViewClient.onPageFinished.
		load_layout.addView(ld.getLayout());
		// 设置webView基本属性
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 允许js弹出窗口
		mWebView.getSettings().setUseWideViewPort(true);// 自动适应屏幕
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自动适应屏幕
		mWebView.setWebViewClient(new MyWebViewClient());
		// Loading starts after setWebViewClient, so the first page's finish callback reaches
		// MyWebViewClient and removes the overlay.
		mWebView.loadUrl(MyUrl.IP + "me_app");
	}

	// 按返回键时先在网页内后退，无法后退则退出
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key is handled, so a held key's repeats and the
		// matching ACTION_UP do not trigger extra steps.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (mWebView != null) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();// 返回前一个页面
					// Returning true consumes the event, so the base class does not also treat it
					// as a back press.
					return true;
				} else {
					// After finish() the event still falls through to super.dispatchKeyEvent
					// below.
					finish();
				}
			} else {
				finish();
			}

		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This runs for each page the WebView finishes, and removeAllViews on an already empty
			// layout does nothing.
			load_layout.removeAllViews();
		}
	}
}
