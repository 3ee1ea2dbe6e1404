/*
 * Listens for one spoken request in a centered popup, turns the recognizer's semantic JSON into an
 * answer, speaks the answer aloud and passes it to the caller's VoiceInterface. The constructor
 * sets things up in a fixed order: the synthesizer first, then the understander, which starts
 * listening at once, then the popup, whose views the listener callbacks update. A result without a
 * "service" field gets a fixed apology; one with a service is handed to voiceUtil. Failures go to
 * errorTips. A separate path, startNavLocationSearch, looks up a destination keyword in one city
 * and hands the first hit's coordinates to openBaiduMap, which opens the map app or falls back to
 * a browser.
 */
package com.telbera.meshequ.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.sunflower.FlowerCollector;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements the POI search listener so that the asynchronous search started in
 * startNavLocationSearch reports back to onPoiSearched here.
 */
public class IdentifyVoiceNewDialog implements PoiSearch.OnPoiSearchListener {	
	private static final String TAG = IdentifyVoiceDiaog.class.getSimpleName();
	private PopupWindow popupWindow;
	private Activity ctx;
	View parentView;
	IdentifyVoiceNewUtil voiceUtil;
	private VoiceInterface mInterface;

	private TextView listen_tv;
	private ImageView listen_iv;
	private TextView result_tv;
	
	private Toast mToast;
    private SpeechUnderstander mSpeechUnderstander;
    private SpeechSynthesizer mTts;
    /**
     * Device position taken at construction; it is the route origin in every openBaiduMap call,
     * and also the destination when the search fails.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    
	/**
	 * Until showRecordWindow runs at the end, listen_tv, listen_iv, result_tv and popupWindow are
	 * null, and the listener callbacks touch all of them.
	 */
	public IdentifyVoiceNewDialog(Activity ctx, View viewParent,double currentLat, double currentLon,VoiceInterface mInterface) {
		this.ctx = ctx;
		this.latitude = currentLat;
		this.longitude = currentLon;
		this.parentView = viewParent;
		this.mInterface = mInterface;
		this.voiceUtil = new IdentifyVoiceNewUtil(ctx,this);

		
		//语音
		identifySpeak();
		//语义
		identifyUnderstand();
		
		showRecordWindow();
	}
	
	/**
	 * 初始化语音合成
	 */
	private void identifySpeak() {
		// Readiness is reported to mSpeakTtsInitListener, which only logs the code, so the
		// parameters are set without waiting for it.
		mTts = SpeechSynthesizer.createSynthesizer(ctx, mSpeakTtsInitListener);
		setSpeakParam();
	}
	
	/**
	 * 初始化语义
	 */
	private void identifyUnderstand() {
		FlowerCollector.onEvent(ctx, "iat_recognize");

		// One Toast is kept and reused by showTip, so a new tip replaces the text instead of
		// queuing another toast; it must exist before the understander's init listener can call
		// showTip.
		mToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);

		// 初始化对象
		mSpeechUnderstander = SpeechUnderstander.createUnderstander(ctx,
				mSpeechUdrInitListener);
		// 设置参数
		setUnderstandParam();
		// Listening starts as soon as the dialog is built; there is no separate start method.
		mSpeechUnderstander.startUnderstanding(mSpeechUnderstanderListener);
	}
	
	/**
	 * 识别监听器。
	 */
	private SpeechUnderstanderListener mSpeechUnderstanderListener = new SpeechUnderstanderListener() {

		@Override
		public void onResult(final UnderstanderResult result) {
            // The popup is closed before the result is parsed; its dismiss listener restores the
            // window alpha.
            if(popupWindow!=null){
            	popupWindow.dismiss();
            }
            if (null != result) {
                Log.d(TAG, result.getResultString());
                
                // Example: a body such as {"text":"...","service":"..."} goes to voiceUtil, while
                // one without "service" produces the apology.
                String text = result.getResultString();
				if (!TextUtils.isEmpty(text)) {

					try {
						JSONObject tmpResult = new JSONObject(text);
						//最终识别的语义结果				
						String askText = tmpResult.optString("text");
						String svcString = tmpResult.optString("service");
					
						// Without a service, "text" is also tried as a nested object; if it is
						// one, its inner "text" becomes askText. Both branches speak and report
						// the same apology.
						if (StringUtil.isEmpty(svcString)) {
							JSONObject ansJsonObject = tmpResult
									.optJSONObject("text");
							if (ansJsonObject != null) {
								askText = ansJsonObject.optString("text");

								startSpeak("对不起，我不懂你在说什么。");
								mInterface.voiceTextWithAnswer(askText,"对不起，我不懂你在说什么。");

							} else {
								startSpeak("对不起，我不懂你在说什么。");
								mInterface.voiceTextWithAnswer(askText,"对不起，我不懂你在说什么。");
							}

						} else {
							// An empty answer is replaced by the apology and spoken here; a
							// non-empty answer is only passed to mInterface and is not spoken by
							// this method.
							String answer = voiceUtil.handleUnderstandResult(
									svcString, tmpResult);
							if(StringUtil.isEmpty(answer)){
								answer = "对不起，我不懂你在说什么。";
								startSpeak("对不起，我不懂你在说什么。");
							}									
					      mInterface.voiceTextWithAnswer(askText,answer); 
						}

					} catch (Exception e) {
						mInterface.errorTips("sorry,我没听懂你说什么");
					}

				} else {
					mInterface.errorTips("sorry,我没听懂你说什么");
				}
             }else {
            	 mInterface.errorTips("sorry,我没听懂你说什么");
            }
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Log.d(TAG, ""+data.length);
		}

		@Override
		public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入	
			listen_tv.setVisibility(View.VISIBLE);
			listen_iv.setVisibility(View.VISIBLE);
			result_tv.setVisibility(View.GONE);
			listen_tv.setText("正在识别");
			listen_iv.setImageResource(R.drawable.speak_waiting);
			//加载旋转动画
			Animation operatingAnim = AnimationUtils.loadAnimation(ctx, R.anim.rotate_anmi);
			// A linear interpolator keeps the rotation at constant speed, so the repeating spin
			// shows no easing at each turn.
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			if (operatingAnim != null) {
				listen_iv.startAnimation(operatingAnim);
			}
		}

		@Override
		public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入	
			listen_tv.setVisibility(View.VISIBLE);
			listen_iv.setVisibility(View.VISIBLE);
			result_tv.setVisibility(View.GONE);
			// Stops any spinner left from an earlier state before the listening image is shown.
			listen_iv.clearAnimation();
			listen_tv.setText("聆听中");
			listen_iv.setImageResource(R.drawable.speak_voice_full);
		}

		@Override
		public void onError(SpeechError ioe) {
			// The caller gets the description with its error code and the popup shows the plain
			// one; the popup stays open on error. INVISIBLE keeps listen_tv's space in the layout,
			// unlike GONE.
			mInterface.errorTips(ioe.getPlainDescription(true));
			listen_tv.setVisibility(View.INVISIBLE);
			listen_iv.setVisibility(View.VISIBLE);
			result_tv.setVisibility(View.VISIBLE);
			listen_iv.setImageResource(R.drawable.speak_warning);
			result_tv.setText(ioe.getPlainDescription(false));
			listen_iv.clearAnimation();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 识别Service初始化监听器。
	 */
	private InitListener mSpeechUdrInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "speechUnderstanderListener init() code = " + code);
			// A code of 0 means the understander initialized; any other code is shown as a toast
			// with the number.
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};
	/**
	 * 合成对象初始化监听器。
	 */
	private InitListener mSpeakTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "InitListener init() code = " + code);
			
		}
	};
	/**
	 * All callbacks are empty, so the spoken answer is neither tracked nor its completion acted
	 * on.
	 */
	private SynthesizerListener mSpeakTtsListener = new SynthesizerListener() {

		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	/**
	 * 开始合成语音。
	 * 
	 * @param content
	 */
	public void startSpeak(String content) {
		try {
			// Exceptions from the synthesizer are swallowed so that onResult still reaches
			// mInterface when speaking fails.
			mTts.startSpeaking(content, mSpeakTtsListener);
		} catch (Exception e) {
		}
	}
	/**
	 * 语义识别参数设置。
	 */
	public void setUnderstandParam() {
		mSpeechUnderstander.setParameter("language", "zh_cn");
		// Voice activity limits in milliseconds: up to 4000 of silence before speech begins, and
		// 1000 of silence after speech to end the input.
		mSpeechUnderstander.setParameter("vad_bos", "4000");
		mSpeechUnderstander.setParameter("vad_eos", "1000");
		mSpeechUnderstander.setParameter("asr_ptt", "1");
		mSpeechUnderstander.setParameter("audio_format", "wav");
		// The recorded audio is written as WAV to a fixed file on external storage, so each
		// session overwrites the last.
		mSpeechUnderstander.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+ "/msc/sud.wav");
	}

	/**
	 * 参数设置
	 * 
	 */
	private void setSpeakParam() {
		// Passing null for "params" clears earlier settings before the individual parameters are
		// applied.
		mTts.setParameter("params", null);
		mTts.setParameter("engine_type", "cloud");
		// 设置默认发音人
		mTts.setParameter("voice_name", "xiaoyan");
		// 设置合成语速
		mTts.setParameter("speed", "50");
		// 设置合成音调
		mTts.setParameter("pitch", "50");
		// 设置合成音量
		mTts.setParameter("volume", "50");
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", "3");		
	}
	
	/**
	 * poi搜索目的地
	 * @param startPoi
	 * @param endPoi
	 */
	public void startNavLocationSearch(String startCity,String startPoi,String endCity,String endPoi){
		// The literal "CURRENT_CITY" is replaced with the city the device is in (located, or chosen
		// by the user), because the query below is limited to one city.
		if(!StringUtil.isEmpty(endCity)&&endCity.equals("CURRENT_CITY")){
			// MyApplication.currentCity may be empty; the query is then built with an empty city.
			endCity = MyApplication.currentCity;
		}
			
        try {
       	 // The query uses endPoi as keyword, an empty category and endCity; with a page size of 1
       	 // on page 1, only the best match comes back, which onPoiSearched reads at index 0.
       	 PoiSearch.Query mPoiSearchQuery = new PoiSearch.Query(endPoi, "", endCity);
        	mPoiSearchQuery.setCityLimit(true);
            mPoiSearchQuery.requireSubPois(false);
            mPoiSearchQuery.setPageSize(1);// 设置每页最多返回多少条poiitem
            mPoiSearchQuery.setPageNum(1);// 设置查第一页
	        PoiSearch poiSearch = new PoiSearch(ctx, mPoiSearchQuery);
	        poiSearch.setOnPoiSearchListener(this);
	        poiSearch.searchPOIAsyn();
        } catch (Exception e) {
			e.printStackTrace();
			// If building or starting the search throws, a route is still opened with the current
			// position as both origin and destination.
			openBaiduMap(latitude, longitude, latitude, longitude);
		}
		
	}
	
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {		
		// Each failure path (null result, empty list, exception) falls back to a route from the
		// current position to itself; rCode is not read.
		if (result != null) {
			try {
			List<PoiItem> poiItems = result.getPois();
			if (poiItems != null && poiItems.size() > 0) {
					PoiItem poiItem = poiItems.get(0);
					LatLonPoint llp = poiItem.getLatLonPoint();
					double lon = llp.getLongitude();
					double lat = llp.getLatitude();
					openBaiduMap(latitude, longitude, lat, lon);
			}else{
				openBaiduMap(latitude, longitude, latitude, longitude);
			}
			}catch (Exception e) {
				e.printStackTrace();		
				openBaiduMap(latitude, longitude, latitude, longitude);
			}
		}else{
			openBaiduMap(latitude, longitude, latitude, longitude);
		}
	}
	@Override
	public void onPoiItemSearched(PoiItem arg0, int arg1) {
		
	}
	
	// 调用百度地图
	private void openBaiduMap(double startLat,double startLon,double endLat,double endLon) {
		try {
			// The coordinates are joined as doubles, e.g. origin 39.9,116.4 and destination
			// 40.0,116.3 give "latlng:39.9,116.4" and "destination=40.0,116.3" with driving mode;
			// the intent targets the map package through the bdapp scheme.
			Intent intent = Intent
					.getIntent("intent://map/direction?"

							+ "origin=latlng:"
							+ startLat
							+ ","
							+ startLon
							+ "|name:我的位置&destination="
							+ endLat
							+ ","
							+ endLon
							+ "&mode=driving&"

							+ "src=yourCompanyName|yourAppName"
							+ "#Intent;"
							+ "scheme=bdapp;"
							+ "package=com.baidu.BaiduMap;"
							+ "end");

			// 如果安装了百度地图的app，就跳转到百度地图
			if (isInstallByread("com.baidu.BaiduMap")) {
				// The install check comes first, so starting the intent does not depend on an
				// activity being found; the browser fallback shows only a marker at the
				// destination, not a route.
				ctx.startActivity(intent);
				Log.e("GasStation", "百度地图客户端已经安装");
			} else {
				// 如果没有安装百度地图APP，就用默认的浏览器去打开
				openBrowserBaidu(endLat, endLon);
				Log.e("GasStation", "没有安装百度地图客户端");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 用默认的浏览器去打开
	private void openBrowserBaidu(double endLat, double endLon) {	
					Uri webpage = Uri
							.parse("http://api.map.baidu.com/marker?location=" + endLat + "," + endLon
									+ "&title=目的地&content=" + "天安门"
									+ "&output=html");
					// ACTION_VIEW on the web URI lets the default browser open the marker page.
					Intent webIntent = new Intent(
							Intent.ACTION_VIEW, webpage);
					ctx.startActivity(webIntent);
	}
	// 调用百度地图
		private void openBaiduMapLocation(double endLat,double endLon) {
			try {
				Intent intent = Intent
						.getIntent("intent://map/direction?"

								+ "origin=latlng:"
								+ endLat
								+ ","
								+ endLon
								+ "&mode=driving&"

								+ "src=yourCompanyName|yourAppName"
								+ "#Intent;"
								+ "scheme=bdapp;"
								+ "package=com.baidu.BaiduMap;"
								+ "end");

				// 如果安装了百度地图的app，就跳转到百度地图
				if (isInstallByread("com.baidu.BaiduMap")) {
					ctx.startActivity(intent);
					Log.e("GasStation", "百度地图客户端已经安装");
				} else {
					// 如果没有安装百度地图APP，就用默认的浏览器去打开
					openBrowserBaiduLocation( endLat, endLon);
					Log.e("GasStation", "没有安装百度地图客户端");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 用默认的浏览器去打开
		private void openBrowserBaiduLocation( double endLat, double endLon) {	
						Uri webpage = Uri
								.parse("http://api.map.baidu.com/marker?location=" + endLat + "," + endLon
										+ "&title=目的地&content=" + "天安门"
										+ "&output=html");
						Intent webIntent = new Intent(
								Intent.ACTION_VIEW, webpage);
						ctx.startActivity(webIntent);
		}
		// 看看百度地图是否安装
		private boolean isInstallByread(String packageName) {
			// The package counts as installed when the package manager knows it.
			try {
				// Flags of 0 ask for basic package info only; a missing package throws
				// NameNotFoundException, which maps to false.
				ctx.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		
		/**
		 * 录音提示界面
		 */
	private void showRecordWindow(){
		View popupView = LayoutInflater.from(ctx).inflate(R.layout.pop_identify_speak_window, null);
    	// Focusable popup; the background drawable and outside-touchable flag let a tap outside or
    	// the back key dismiss it.
    	popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
    							
		listen_tv = (TextView) popupView.findViewById(R.id.listen_tv);
		listen_iv = (ImageView) popupView.findViewById(R.id.listen_iv);
		result_tv = (TextView) popupView.findViewById(R.id.result_tv);
		listen_tv.setVisibility(View.VISIBLE);
		listen_iv.setVisibility(View.VISIBLE);
		result_tv.setVisibility(View.GONE);
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		// Dims the activity to 0.7 while the popup shows; the dismiss listener sets it back to 1
		// on every dismissal, including the one in onResult.
		backgroundAlpha(0.7f);
		popupWindow.showAtLocation(parentView,Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
    }
	/**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = ctx.getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		// Changing the fetched attributes has no effect until they are written back with
		// setAttributes.
		ctx.getWindow().setAttributes(lp);
	}

    /**
	 * 百度地理编码回调
	 */
	   class  MyOnGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
	       //获取地理编码结果
	        @Override
	        public void onGetGeoCodeResult(GeoCodeResult result) {
	        	// Only a non-null location opens a route, from the current position to the
	        	// geocoded point; otherwise nothing happens.
	        	LatLng endLatLng =result.getLocation();
				if(endLatLng!=null){
				LatLng startLatLng = new LatLng(latitude,longitude);
				
				openBaiduMap(latitude, longitude, endLatLng.latitude, endLatLng.longitude);
				}
	        }

	        @Override
	        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
	        	
	        }
	    }

	/**
	 * 语音接口
	 */
	public  interface VoiceInterface{
		
		/**
		 * This class calls only voiceTextWithAnswer and errorTips on the interface.
		 */
		void voiceText(String text);
		
		void voiceTextWithAnswer(String ask,String answer);
		
		void errorTips(String error);
		

	}
	private void showTip(final String str) {
		// Depends on mToast, created in identifyUnderstand before the understander whose init
		// listener calls this.
		mToast.setText(str);
		mToast.show();
	}
}
