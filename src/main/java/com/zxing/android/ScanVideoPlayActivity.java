/*
 * Plays an audio or video URL from the "videoUrl" extra, showing a loading GIF until the player is
 * prepared. A music image is shown instead of a picture when the URL ends in .mp3, .MP3 or .wav.
 * Once prepared, the loading layer and top bar are hidden and playback starts. Rotating to
 * portrait shows the bar again, and fullscreen clicks in the controller flip the orientation.
 * Playback is stopped on pause, stop, back and destroy, and nothing here restarts it.
 */
package com.zxing.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseActivity;
import com.telbera.meshequ.util.StringUtil;
import com.video.videoview.MediaController;
import com.video.videoview.VideoView;

/**
 * 扫描二维码活动页面
 * 
 *
 */
public class ScanVideoPlayActivity extends BaseActivity implements MediaController.onClickIsFullScreenListener {

	private RelativeLayout topBarRL;
	private RelativeLayout loadingRL;
	
	private ImageView musicView;
	private VideoView videoView;
	private MediaController controller;

	private String videoUrl;

	/**
	 * The URL is passed under "videoUrl", the key initView reads; ctx should be an Activity
	 * because no task flag is set.
	 */
	public static void launche(Context ctx, String videoUrl) {
        Intent intent = new Intent();
        intent.setClass(ctx, ScanVideoPlayActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        ctx.startActivity(intent);
    }

	@Override
	protected void initView() {
		setContentView(R.layout.activity_scan_video);
		
		videoUrl = getIntent().getStringExtra("videoUrl");
		titleText("扫描结果");
		
		topBarRL = (RelativeLayout) findViewById(R.id.topbar_rl);
		loadingRL = (RelativeLayout) findViewById(R.id.loading_rl);
		musicView = (ImageView) findViewById(R.id.musicView);
		videoView = (VideoView) findViewById(R.id.videoView);
		
		// Only onPrepared hides this layer, so it stays up for an empty URL or for media that
		// never prepares.
		loadingRL.setVisibility(View.VISIBLE);
		GifView gf2 = (GifView)findViewById(R.id.gif_commit_loading);
        gf2.setGifImage(R.drawable.dialog_loading);
		
        if(isVoiceURL(videoUrl)){
        	musicView.setVisibility(View.VISIBLE);
        }else{
        	musicView.setVisibility(View.GONE);
        }
        
		startPlayVideo(0);
	}
	
	private boolean isVoiceURL(String urlStr){
		// A suffix check that ignores case only for MP3: "a.mp3" and "a.MP3" match, while "a.Wav"
		// or "a.mp3?x=1" do not.
		return urlStr != null && (urlStr.endsWith(".mp3") || urlStr.endsWith(".MP3") || urlStr.endsWith(".wav"));
	}
	
	/**
	 * @Description 播放视频  lastVideoIndex：上一次播放的视频播放开始的位置
	 * @param lastVideoIndex
	 */
	private void startPlayVideo(int lastVideoIndex){
		// An empty URL shows a toast and leaves the loading layer visible.
		if(StringUtil.isEmpty(videoUrl)){
			Toast.makeText(getApplicationContext(), "无效的音视频地址信息", Toast.LENGTH_SHORT).show();
		}else{
			try {
				// 创建VideoView和MediaController对象  
				controller = new MediaController(ScanVideoPlayActivity.this);  
				controller.setClickIsFullScreenListener(ScanVideoPlayActivity.this);
				//设置mediaController，能播放/暂停，播放时间点，进度，全屏，小屏按钮。
				videoView.setMediaController(controller);                //设置播放控制对象
				videoView.setVideoURI(Uri.parse(videoUrl));              //设置播放文件路径
				videoView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(!controller.isShowing()){
							
						}
						// Returning false leaves the touch to the VideoView's own handling.
						return false;
					}
				});
				// Seek before preparation; 0 from initView rewinds to the start, and a negative
				// value skips the seek.
				if(lastVideoIndex >= 0){
					videoView.seekTo(lastVideoIndex);
				}
				// Hiding the loading layer and top bar here ties them to the moment playback can
				// begin.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
					@Override
					public void onPrepared(MediaPlayer mp) {
						loadingRL.setVisibility(View.GONE);
						videoView.start();
						topBarRL.setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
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
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK  
                && event.getAction() == KeyEvent.ACTION_DOWN  
                && event.getRepeatCount() == 0) {  
            videoView.stopPlayback();  
        }  
        return super.dispatchKeyEvent(event);  
    }  

	@Override
	public void setOnClickIsFullScreen() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    } else {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape hides the top bar and portrait shows it, so rotating back to portrait brings
        // the bar back even though onPrepared hid it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
        	topBarRL.setVisibility(View.GONE);
        } else {
        	topBarRL.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
        videoView.refreshDrawableState();
    }
    
    @Override  
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
		//监听返回键  
		boolean b;  
		// Back and home both finish the screen and return false; every other key gets the default
		// handling.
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
    
}
