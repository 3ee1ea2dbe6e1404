/*
 * Plays the video named by the "videoUrl" extra and shows a web animation page beneath it, whose
 * animation is driven by app broadcasts. initView first stores the URL, raises the shared
 * MyApplication.isDemoShape flag and registers RobotListeningReceiver. It then binds the views,
 * configures the WebView and starts playback. The page is only loaded once the player reports it
 * is prepared, and every finished page load resets the animation with an AtlasAni call. Each
 * recognised broadcast action becomes another AtlasAni call on the page, and pressing voice_iv
 * broadcasts a request to start recording. onDestroy releases the player, unregisters the receiver
 * and lowers the flag again.
 */
package com.zxing.android;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.util.StringUtil;
import com.video.videoview.MediaController;
import com.video.videoview.VideoView;

/**
 * 二维码扫描结果展示
 * 
 *
 */
public class ScanDemoActivity extends BaseActivity implements MediaController.onClickIsFullScreenListener {

	private VideoView videoView;
	private MediaController controller;
	private WebView voiceWeb;
	private ImageView voice_iv;

	private RelativeLayout rl_webview;

	/**
	 * Read once in initView; when empty, startPlayVideo only shows a toast, so neither the video
	 * nor the web page is ever loaded.
	 */
	private String videoUrl;

	/**
	 * The URL travels under the key "videoUrl", the same key initView reads back; no task flag is
	 * added, so ctx is expected to be an Activity.
	 */
	public static void launche(Context ctx, String videoUrl) {
        Intent intent = new Intent();
        intent.setClass(ctx, ScanDemoActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        ctx.startActivity(intent);
    }

	@Override
	protected void initView() {
		setContentView(R.layout.activity_scan_demo);
		titleText("扫描结果");
		
		videoUrl = getIntent().getStringExtra("videoUrl");
		// Stays true for the whole life of this screen, because onDestroy is the only place here
		// that sets it back to false.
		MyApplication.isDemoShape = true;
		
        /*实例化BroadCastReceiver，并注册相关事件*/
        registerRobotListeningReceiver();

		// The receiver is registered before voiceWeb is bound; this works because a receiver
		// registered without a handler runs on the main thread and cannot fire until initView has
		// returned.
		rl_webview= (RelativeLayout) findViewById(R.id.rl_webview);
	    voiceWeb = (WebView) findViewById(R.id.voice_webview);
	    voice_iv = (ImageView) findViewById(R.id.voice_iv);
		videoView = (VideoView) findViewById(R.id.videoView);
		
		// Must run before startPlayVideo, because the prepared callback loads the page into this
		// WebView.
		initRobotHeaderWebView();
		// Zero is the start position; since it is not negative, startPlayVideo also issues
		// seekTo(0).
		startPlayVideo(0);
		
		// The listener consumes every touch on this image and sends one broadcast per press.
		voice_iv.setOnTouchListener(onBottomViewTouch);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
    private void initRobotHeaderWebView() {
		// Any failure while setting up the WebView is printed and swallowed, and the screen
		// carries on without the page bridge.
		try {
			voiceWeb.setWebChromeClient(new WebChromeClient() {
	    		@Override
	    		public void onProgressChanged(WebView view, int progress) {
	    		}
	    	});
	    	// onPageFinished runs after every load, so each newly loaded page starts from the
	    	// standby animation.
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
	        // JavaScript must be on, or the javascript: URLs sent by this class and by the
	        // receiver would do nothing.
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setDefaultTextEncodingName("utf-8");
	        Object jsObj = getHtmlObject();
	        //JavaScript注入事件是通过JavascriptInterface设置后，javascript可以获取Java中的Object及它的函数，
	        //这样的话，此object里面的函数就是在Android与js交互中Java要提供的接口
	        //另外Java中含有JavascriptInterface注解的函数才可被js调用
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            // Below JELLY_BEAN_MR1 the bridge is never added, so page scripts on those
	            // versions cannot reach jsObj at all.
	            voiceWeb.addJavascriptInterface(jsObj, "jsObj");
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//JavaScript的内部类
    private Object getHtmlObject(){
        // From JELLY_BEAN_MR1 on, page scripts can only call the methods of this anonymous object
        // that carry @JavascriptInterface.
        Object insertObj = new Object() {
            @JavascriptInterface
            public String HtmlcallJava(){
                return "Html call Java";
            }
            @JavascriptInterface
            public String HtmlcallJava2(final String param){
                // The parameter is appended as is, so a null from the page comes back as "Html
                // call Java : null".
                return "Html call Java : " + param;
            }
            @JavascriptInterface
            public void JavacallHtml(){
                // Bridge methods are called off the UI thread, so the WebView call is posted to
                // the UI thread with runOnUiThread.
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
	
	/**
	 * @Description 播放视频  lastVideoIndex：上一次播放的视频播放开始的位置
	 * @param lastVideoIndex
	 */
	private void startPlayVideo(int lastVideoIndex){
		if(StringUtil.isEmpty(videoUrl)){
			Toast.makeText(getApplicationContext(), "无效的音视频地址信息", Toast.LENGTH_SHORT).show();
		}else{
			try {
				// 创建VideoView和MediaController对象  
				controller = new MediaController(ScanDemoActivity.this);  
				// Fullscreen clicks in the controller come back to setOnClickIsFullScreen, which
				// flips the screen orientation.
				controller.setClickIsFullScreenListener(ScanDemoActivity.this);
				//设置mediaController，能播放/暂停，播放时间点，进度，全屏，小屏按钮。
				videoView.setMediaController(controller);                //设置播放控制对象
				videoView.setVideoURI(android.net.Uri.parse(videoUrl));
				videoView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(!controller.isShowing()){
							
						}
						// Returning false leaves the touch to the VideoView's own handling.
						return false;
					}
				});
				// The seek is issued before preparation; a negative position skips it, and 0
				// rewinds to the start.
				if(lastVideoIndex >= 0){
					videoView.seekTo(lastVideoIndex);
				}
				// The page is loaded only after the media is prepared, so a URL that never
				// prepares leaves the WebView blank.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
					@Override
					public void onPrepared(MediaPlayer mp) {
						videoView.start();
						voiceWeb.loadUrl("http://shape-host.example/y/index.html");
					}
				});
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						// When playback finishes, the video is hidden and never restarted, leaving
						// only the web page visible.
						videoView.setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Maps each broadcast action to an AtlasAni argument and passes it to the page. Every action
	 * arrives through the filter built in registerRobotListeningReceiver, so getAction() is one of
	 * those strings. ROBOT_ACTION_SPEAKING is also in the filter but matches no branch, so it
	 * changes nothing.
	 */
	class RobotListeningReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.telbera.meshequ.ROBOT_ACTION_STANDBY")){
				voiceWeb.loadUrl("javascript: new AtlasAni('待机');");
			}else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_ACTION_LISTENING")){
				voiceWeb.loadUrl("javascript: new AtlasAni('走');");
			}else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_ACTION_RECOGNIZING")){
				voiceWeb.loadUrl("javascript: new AtlasAni('摇头');");
			}else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_ACTION_FREEZE")){
				voiceWeb.loadUrl("javascript: new AtlasAni('球形化');");
			}else if(intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE")){
				// Takes ShowJson from the last entry of MyApplication.mRobotChatDatas; if that
				// list is empty, get(-1) throws, and the catch below only prints it.
				try {
					//{"ShowType":"1","ShowJson":"二头肌","TtsText":"您好, 图谱正在出来，请稍候！","RelateID":""}
					String actionCMD = MyApplication.mRobotChatDatas.get(MyApplication.mRobotChatDatas.size()-1).getShowJson();
					// 转义后再拼进JS字符串字面量
					String safeCMD = actionCMD == null ? null : actionCMD.replace("\\", "\\\\").replace("'", "\\'");
					// Backslashes are doubled before quotes are escaped, so the backslash added
					// for a quote is not doubled again. For example, a'b\c becomes a\'b\\c. A null
					// ShowJson is concatenated as the text null.
					voiceWeb.loadUrl("javascript: new AtlasAni('"+safeCMD+"');");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * Stays null if registration throws, and onDestroy checks for that before unregistering.
	 */
	private RobotListeningReceiver robotListeningReceiver;
	
	private void registerRobotListeningReceiver(){
		try {
			IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_STANDBY");
	        intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_LISTENING");
	        intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_RECOGNIZING");
	        intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_SPEAKING");
	        intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_FREEZE");
	        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
	        
	        robotListeningReceiver = new RobotListeningReceiver();
	        registerReceiver(robotListeningReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Playback is stopped here and also on pause, back and destroy; startPlayVideo is only called
	 * from initView, so nothing restarts it when the screen returns.
	 */
	@Override  
    protected void onStop() {  
        videoView.stopPlayback();  
        super.onStop();  
    }  
  
    @Override  
    protected void onDestroy() {  
        videoView.stopPlayback();  
        videoView.setMediaController(null);  
        videoView.setVideoURI(null);  
        videoView = null;  
        super.onDestroy();
        // The receiver is unregistered only if registration succeeded earlier.
        if(robotListeningReceiver != null){
        	unregisterReceiver(robotListeningReceiver);
        }
        MyApplication.isDemoShape = false;
    }  
  
    @Override  
    protected void onPause() {  
        videoView.stopPlayback();  
        super.onPause();  
    }  
  
    @Override  
    protected void onResume() {  
        super.onResume();    
    }  
  
    /** 
     * 接受虚拟键的事件 
     */  
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) {  
        // Only the first down event of a back press stops playback; key repeats and the up event
        // pass through untouched.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK  
                && event.getAction() == KeyEvent.ACTION_DOWN  
                && event.getRepeatCount() == 0) {  
            videoView.stopPlayback();  
        }  
        return super.dispatchKeyEvent(event);  
    }  

	@Override
	public void setOnClickIsFullScreen() {
		// Flips the orientation based on the current one: portrait is switched to landscape, and
		// anything else to portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    } else {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoView.refreshDrawableState();
    }
    
    @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		//监听返回键  
		boolean b;  
		// Back and home both finish the screen and report the key as not handled; every other key
		// goes to the default handling.
		if(keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME){  
		    b = super.onKeyDown(keyCode, event);  
		}else{  
		    finish();  
		    b = false;  
		}  
		return b;  
	 } 
    
    @Override
	public void onBackPressed() {
		finish();
	}
	
	/**--机器人回执数据处理  start--*/
	private View.OnTouchListener onBottomViewTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN sends the broadcast, so one press sends exactly one request.
			// Returning true for every action keeps the rest of the gesture on this view.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
                //发送广播启动录音
                Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_START_RECORD");
                sendBroadcast(broadIntent);
				break;
			}
			return true;
		}
	};
    /**--机器人回执数据处理  end--*/
    
    /*--- 机器人延时执行----*/
    private Handler anmiHandler = new Handler();
    
    /**
     * Slides the video up by its own height over 1000 ms and then sets it to GONE; nothing in this
     * class posts it to anmiHandler.
     */
    private Runnable anmiRunnable = new Runnable() {
    	
    	@Override
        public void run() {
    	     TranslateAnimation mHiddenAction = new TranslateAnimation(
    	     Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
    	     Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
    	     mHiddenAction.setDuration(1000);
    	     videoView.startAnimation(mHiddenAction);	    	     
    	     videoView.setVisibility(View.GONE);
        }
    };
	
}
