/*
 * Shows a scan result as a web page, an image or plain text, and asks for the text to be read
 * aloud by broadcast. weburl takes priority over imageUrl, which takes priority over content
 * alone. In the web case, the WebView is given a chrome client, a page client, JavaScript and a
 * bridge object before weburl is loaded. onDestroy sends a stop request under the same condition
 * that sent the speak request.
 */
package com.zxing.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.StringUtil;

/**
 * 
 * @ClassName: ScanWebViewActivity
 * @Description: 轻应用扫描结果页面
 *
 */
public class ScanWebViewActivity extends BaseActivity {
	
	private WebView voiceWeb;
	
	private ImageView contentIv;
	private TextView contentTv;

    private String weburl;
    private String content;
    private String imageUrl;

	/**
	 * Any of the three values may be null; initView decides which view to show from whichever are
	 * non-empty.
	 */
	public static void launche(Context ctx, String contentStr, String imageUrl, String weburl) {
        Intent intent = new Intent();
        intent.setClass(ctx, ScanWebViewActivity.class);
        intent.putExtra("content", contentStr);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("weburl", weburl);
        ctx.startActivity(intent);
    }

	@Override
	protected void initView() {
		setContentView(R.layout.activity_scan_webview);
		
		content = getIntent().getStringExtra("content");
        weburl = getIntent().getStringExtra("weburl");
        imageUrl = getIntent().getStringExtra("imageUrl");

		titleText("扫描结果");
        
        contentTv = (TextView) findViewById(R.id.content_tv);
        contentIv = (ImageView) findViewById(R.id.content_iv);
        voiceWeb = (WebView) findViewById(R.id.voice_webview);

        //url地址优先
        if(!StringUtil.isEmpty(weburl)){
        	contentTv.setVisibility(View.GONE);
        	contentIv.setVisibility(View.GONE);
        	voiceWeb.setVisibility(View.VISIBLE);
        	initRobotHeaderWebView();
        }else if(!StringUtil.isEmpty(imageUrl)){
        	contentTv.setVisibility(View.GONE);
        	contentIv.setVisibility(View.VISIBLE);
        	voiceWeb.setVisibility(View.GONE);

			MyFunc.displayImage(imageUrl, contentIv,
					R.drawable.default_share_banner_bg_img);

        	// Under an image, the text is only shown when content is non-empty.
        	if(!StringUtil.isEmpty(content)){
                contentTv.setVisibility(View.VISIBLE);
        		contentTv.setText(""+content);
            }
        }else{
        	contentTv.setVisibility(View.VISIBLE);
        	contentIv.setVisibility(View.GONE);
        	voiceWeb.setVisibility(View.GONE);

        	// Here content may be empty, and concatenating it with "" turns a null into the
        	// displayed text null.
        	contentTv.setText(""+content);
        }

        //语音播报内容
		if(!StringUtil.isEmpty(content)){
			// This broadcast is sent whenever content is non-empty, whichever of the three views
			// is showing.
			Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_SPEAK_CONTENT");
            broadIntent.putExtra("content", content);
            sendBroadcast(broadIntent);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
    private void initRobotHeaderWebView() {
		try {
			voiceWeb.setWebChromeClient(new WebChromeClient() {
	    		@Override
	    		public void onProgressChanged(WebView view, int progress) {
	    		}
	    	});
	    	// onPageFinished resets the page animation with AtlasAni after every load, including
	    	// links followed inside the page.
	    	voiceWeb.setWebViewClient(new WebViewClient(){
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	//加载完成后需要回调的方法
	            	//执行注册到HTML端的js方法
	            	voiceWeb.loadUrl("javascript: new AtlasAni('待机');");
	            }
	        });
	        //----以上处理webView ---//
	        // webView的相关设置
	        WebSettings webSettings = voiceWeb.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setDefaultTextEncodingName("utf-8");
	        Object jsObj = getHtmlObject();
	        //JavaScript注入事件是通过JavascriptInterface设置后，javascript可以获取Java中的Object及它的函数，
	        //这样的话，此object里面的函数就是在Android与js交互中Java要提供的接口
	        //另外Java中含有JavascriptInterface注解的函数才可被js调用
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            // Below JELLY_BEAN_MR1 the bridge is not added, so page scripts on those versions
	            // cannot call jsObj.
	            voiceWeb.addJavascriptInterface(jsObj, "jsObj");
	        }
	        
	        // The URL is loaded last, so the clients and the bridge are already in place for the
	        // first page.
	        voiceWeb.loadUrl(weburl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//JavaScript的内部类
    private Object getHtmlObject(){
        // From JELLY_BEAN_MR1 on, page scripts can only call the methods of this object that carry
        // @JavascriptInterface.
        Object insertObj = new Object() {
            @JavascriptInterface
            public String HtmlcallJava(){
                return "Html call Java";
            }
            @JavascriptInterface
            public String HtmlcallJava2(final String param){
                return "Html call Java : " + param;
            }
            @JavascriptInterface
            public void JavacallHtml(){
                // Bridge calls arrive off the UI thread, so the WebView call is posted through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //注意调用的JS方法名要对应上
                        voiceWeb.loadUrl("javascript: showFromHtml()");
                    }
                });
            }
            @JavascriptInterface
            public void JavacallHtml2(){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        voiceWeb.loadUrl("javascript: showFromHtml2('sample blog')");
                    }
                });
            }

        };
        return insertObj;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		//停止说话
		if(!StringUtil.isEmpty(content)){
			Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_SPEAK_CONTENT_STOP");
            sendBroadcast(broadIntent);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
