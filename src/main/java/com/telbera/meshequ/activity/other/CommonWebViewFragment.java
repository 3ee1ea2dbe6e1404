/*
 * Shows one web page in an X5WebView inside a pull-to-refresh scroll view. The page address and
 * the refresh switch are read from the fragment arguments in onCreate, before onCreateView builds
 * the views and starts loading. Pulling reloads the page; MyWebViewClient then hides the loading
 * indicator and ends the refresh animation. The lifecycle callbacks pass resume, pause and destroy
 * on to the web view.
 */
package com.telbera.meshequ.activity.other;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.example.x5.X5WebView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.layoutmanager.LoadingLayoutMgr;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.util.Tools;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class CommonWebViewFragment extends BaseFragment {

	private View mView;
	private X5WebView mWebView;

	private PullToRefreshScrollView pull_refresh_scrollview;
	private LoadingLayoutMgr ld;
	private RelativeLayout load_layout;

	private String weburl;
	private boolean disableRefresh = false;// 是否禁用下拉刷新功能

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle, because a null getArguments()
		// throws here. A missing "disableRefresh" key reads as false, so refresh stays enabled.
		weburl = getArguments().getString("weburl");
		disableRefresh = getArguments().getBoolean("disableRefresh");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_common_webview, null);
		initView();
		return mView;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
	private void initView() {

		load_layout = (RelativeLayout) mView.findViewById(R.id.load_layout);
		pull_refresh_scrollview = (PullToRefreshScrollView) mView.findViewById(R.id.pull_refresh_scrollview);
		mWebView = (X5WebView) mView.findViewById(R.id.mWebView);

		// The loading indicator needs an activity context, so no indicator is added while the
		// fragment is detached.
		if (getActivity() != null) {
			ld = new LoadingLayoutMgr(getActivity(), false, "正在加载...");
			load_layout.addView(ld.getLayout());
		}

		if (disableRefresh) {
			pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// Pulling from either end does the same thing. With no network the refresh
				// animation is stopped here, because no page-finished callback will come to end
				// it.
				if (refreshView.isHeaderShown()) {
					if (NetUtil.isConnect()) {
						mWebView.reload();
					} else {
						pull_refresh_scrollview.onRefreshComplete();
						if (getActivity() != null) {
							showToast(R.string.toast_no_net);
						}
					}
				} else {
					if (NetUtil.isConnect()) {
						mWebView.reload();
					} else {
						pull_refresh_scrollview.onRefreshComplete();
						if (getActivity() != null) {
							showToast(R.string.toast_no_net);
						}
					}
				}
			}
		});

		Tools.commonWebSetting(mWebView.getSettings());

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.loadUrl(weburl);
	}

	/**
	 * Returns true when the web view stepped back one page. Returns false when there is no history
	 * or the view was never built, leaving the back press to the caller.
	 */
	public boolean onBackPressed() {

		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}

		return false;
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
		public void onPageFinished(WebView webView, String s) {

			super.onPageFinished(webView, s);

			// This runs after the first load and after every reload. Because removeAllViews drops
			// the indicator, it is not shown again on later refreshes.
			pull_refresh_scrollview.onRefreshComplete();
			load_layout.removeAllViews();
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
		                               SslError sslError) {

			super.onReceivedSslError(webView, sslErrorHandler, sslError);
			// Cancelling stops the page from loading over a connection that has a certificate
			// error.
			sslErrorHandler.cancel();
		}
	}
}
