/*
 * Builds a home tab with a robot character area, an animated header page in a WebView, entry
 * points into RobotChatActivity, and a bubble drop-down of features behind the scan button.
 * onCreateView reads the saved theme type, registers a broadcast receiver for robot service
 * actions, then finds views and wires listeners. Tapping the input area, robot frame or item opens
 * the chat screen; the voice icon and the touch-handled views open it with a "voice" extra. The
 * header page runs JavaScript, is given a "jsObj" bridge, and is told to play its standby
 * animation after each load; onDestroy unregisters the receiver.
 */
package com.telbera.meshequ.activity.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bubble.popupwindow.BubblePopupWindow;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.BaseFragment;
import com.telbera.meshequ.activity.contacts.NewFriendsActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.live.CreateLiveActivity;
import com.telbera.meshequ.adapter.PopWindowFunctionSelectAdapter;
import com.telbera.meshequ.adapter.RobotMainAdapter;
import com.telbera.meshequ.ar.ARScanActivity;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.PopWindowFunctionUtils;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;
import com.zxing.android.CaptureActivity;

import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class HomeFragment03New extends  BaseFragment  implements View.OnClickListener {
	
	private static final String TAG = HomeFragment03New.class.getSimpleName();
	private View main;
	
	private TextView homeTopScanTv;
	private TextView robotChatmeTv;
	private ImageView robotGifBeauty;
	private RelativeLayout robotContentRl;
	private FrameLayout ll_robot_gif_beauty;
	private GifImageView robotGifEyes;
	private GifImageView robotGifEarch;
	private TextView tvMain;
	private RelativeLayout rl_robot_item;
	private RelativeLayout edittextLayout;
	private LinearLayout ll_robot_header;

	private EditText robotChatEditText;
	private GifImageView etInputRobotGif;
	private PopWindowFunctionSelectAdapter dropDownAdapter;
	private RobotMainAdapter robotChatAdapter;
    private RobotListeningReceiver robotListeningReceiver;
	private BubblePopupWindow topMorePopView;
	/**
	 * Read from preferences in onCreateView, defaulting to 3 when nothing is stored.
	 */
	private int robotThemeType = 0;
	
	/**
	 * Context for inflating, building the popup and registering the receiver; onCreateView falls
	 * back to the host activity when it is null.
	 */
	private Context ctx;

	public HomeFragment03New(){
	}

	public HomeFragment03New(Context context){
		ctx = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (ctx == null) {
			ctx = getActivity();
		}
		main = View.inflate(ctx, R.layout.fragment_03_new, null);
		robotThemeType = PrefereUtil.getInt(PrefereUtil.ROBOT_THEME_TYPE, 3);

		registerRobotListeningReceiver();
		findViews();
		setViews();

		return main;
	}

	private void findViews() {
        homeTopScanTv = (TextView) main.findViewById(R.id.home_bar_scan_tv);
		ll_robot_header = (LinearLayout) main.findViewById(R.id.ll_robot_header);

		// The header height comes from MyConstant.robotBgHeightPad rather than the layout file,
		// with params of the LinearLayout parent's type.
		ll_robot_header.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, MyConstant.robotBgHeightPad));
        robotChatEditText = (EditText) main.findViewById(R.id.robot_input_et);
        etInputRobotGif = (GifImageView) main.findViewById(R.id.et_input_robot_voice_gif);
        robotChatmeTv = (TextView) main.findViewById(R.id.tv_robot_dialog );
        robotContentRl = (RelativeLayout) main.findViewById(R.id.robot_content_layout);
        robotGifBeauty = (ImageView) main.findViewById(R.id.robot_gif_beauty_new);
		mainBackground = (ImageView) main.findViewById(R.id.main_background);
		robotGifEarch = (GifImageView) main.findViewById(R.id.robot_gif_earth);
		robotGifEyes = (GifImageView) main.findViewById(R.id.robot_gif_loading);
		ll_robot_gif_beauty = (FrameLayout) main.findViewById(R.id.ll_robot_gif_beauty);
		rl_robot_item = (RelativeLayout) main.findViewById(R.id.rl_robot_item);
		// The earth and loading GIFs take their heights from MyConstant, replacing the layout's
		// values, with params of their RelativeLayout parents' type.
		robotGifEarch.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, MyConstant.robotEarthHeight));
		robotGifEyes.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, MyConstant.robotEarthBgHeight));
		playerCloseIv = (ImageView) main.findViewById(R.id.player_close_iv);
		iv_robot_mid_chat_close = (ImageView) main.findViewById(R.id.iv_robot_mid_chat_close);
		robotHeaderWeb = (WebView) main.findViewById(R.id.robot_platform_header_webview);
		robotHeaderWebThemeIv = (ImageView) main.findViewById(R.id.iv_robot_theme);
		tvMain = (TextView) main.findViewById(R.id.tv_main);
		edittextLayout = (RelativeLayout) main.findViewById(R.id.edittext_layout);
	}

	private void setViews() {
		initRobotHeaderWebView();
		homeTopScanTv.setOnClickListener(this);
		rl_robot_item.setOnClickListener(this);
		robotChatmeTv.setOnClickListener(this);
		robotGifEyes.setOnClickListener(this);
		robotGifBeauty.setOnClickListener(this);
		robotHeaderWebThemeIv.setOnClickListener(this);
		iv_robot_mid_chat_close.setOnClickListener(this);
		robotGifBeauty.setImageResource(R.drawable.robot_standby_girl_03);
		// Because onViewTouch returns true, touches on these three views go to it and never reach
		// their click listeners; a press opens voice chat.
		robotGifBeauty.setOnTouchListener(onViewTouch);
		robotGifEyes.setOnTouchListener(onViewTouch);
		robotChatmeTv.setOnTouchListener(onViewTouch);
		etInputRobotGif.setOnClickListener(this);
		edittextLayout.setOnClickListener(this);
		// The text field stays disabled and hidden; tvMain shows in its place, and taps on
		// edittextLayout open the chat screen instead.
		robotChatEditText.setEnabled(false);
		robotChatEditText.setVisibility(View.GONE);
		tvMain.setVisibility(View.VISIBLE);
		playerCloseIv.setOnClickListener(this);
		ll_robot_gif_beauty.setOnClickListener(this);

	}

	/**
	 * Chrome client ignores progress; every finished page load triggers the standby animation;
	 * JavaScript is enabled and the bridge from getHtmlObject is attached. An exception is printed
	 * and ends setup at that step, so later steps such as attaching the bridge are skipped.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initRobotHeaderWebView() {
		try {
			robotHeaderWeb.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                }
            });
			robotHeaderWeb.setWebViewClient(new WebViewClient(){

				@Override
				public void onPageFinished(WebView view, String url) {
                    // Runs after each page load and calls the page's AtlasAni with the same
                    // command text as ACTION_CMD_STANDBY.
                    robotHeaderWeb.loadUrl("javascript: new AtlasAni('待机');");
                }
			});

			WebSettings webSettings = robotHeaderWeb.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			Object jsObj = getHtmlObject();
			robotHeaderWeb.addJavascriptInterface(jsObj, "jsObj");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	// Object exposed to the page script as "jsObj"
	private Object getHtmlObject(){
		// Only the @JavascriptInterface methods can be called from the page. The two HtmlcallJava
		// methods return strings to the script; the two JavacallHtml methods post loadUrl to the
		// UI thread, because bridge calls arrive on a WebView thread while the WebView must be
		// used from the UI thread.
		Object insertObj = new Object(){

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
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						robotHeaderWeb.loadUrl("javascript: showFromHtml()");
					}
				});
			}

			@JavascriptInterface
			public void JavacallHtml2(){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						robotHeaderWeb.loadUrl("javascript: showFromHtml2('demo-user blog')");
					}
				});

			}
		};

		return insertObj;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Ids not listed here, such as the theme and close icons, do nothing in this method.
		switch (v.getId()) {
		case R.id.home_bar_scan_tv:
			// Builds a new popup listing the entries from PopWindowFunctionUtils, anchored to the
			// scan button.
			initPopView(homeTopScanTv, PopWindowFunctionUtils.getMainFunction(ctx));
			break;
		case R.id.edittext_layout:
			intent = new Intent(getActivity(), RobotChatActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.ll_robot_gif_beauty:
		case R.id.rl_robot_item:
			intent = new Intent(getActivity(), RobotChatActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.et_input_robot_voice_gif:
			// Same chat screen, with the "voice" extra set to true.
			intent = new Intent(getActivity(), RobotChatActivity.class).putExtra("voice", true);
			getActivity().startActivity(intent);
			break;
		}
	}

	/**
	 * Shows a 150dp-wide list of function entries in a bubble popup by the anchor. An item click
	 * dismisses the popup and dispatches on the entry's "name" value; the group, live and
	 * add-friend entries open only if checkLogin(false) passes. A popup still showing from an
	 * earlier call is dismissed before the new one replaces it in topMorePopView.
	 */
	private void initPopView(View view, final List<HashMap<String, Object>> list) {

		dropDownAdapter = new PopWindowFunctionSelectAdapter(ctx, list);
		int listViewWidthPx = ScreenUtil.dipToPx(ctx, 150);
		ListView listView = new ListView(ctx);
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setSelector(getResources().getDrawable(R.drawable.listview_item_selecter));
		listView.setDividerHeight(1);
		listView.setLayoutParams(new LinearLayout.LayoutParams(listViewWidthPx,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setAdapter(dropDownAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				topMorePopView.dismiss();
				// Names are compared exactly; a name matching no branch only closes the popup.
				if (list.get(position).get("name").equals("二维码扫描")) {
					openActivity(CaptureActivity.class);
				} else if (list.get(position).get("name").equals("AR扫一扫")) {
					openActivity(ARScanActivity.class);
				} else if (list.get(position).get("name").equals("发起群聊")) {
					if (checkLogin(false)) {
						openActivity(CreateGroupActivity.class);
					}
				} else if (list.get(position).get("name").equals("发布直播")) {
					if (checkLogin(false)) {
						openActivity(CreateLiveActivity.class);
					}
				} else if (list.get(position).get("name").equals("添加朋友")) {
					if (checkLogin(false)) {
						openActivity(NewFriendsActivity.class);
					}
				}
			}
		});

		if (topMorePopView != null && topMorePopView.isShowing()) {
			topMorePopView.dismiss();
		}

		topMorePopView = new BubblePopupWindow(ctx);
		topMorePopView.setBubbleView(listView);
		topMorePopView.setFocusable(true);
		topMorePopView.setOutsideTouchable(true);
		// Offsets are in pixels: the third argument is dipToPx(138) minus the 150dp list width,
		// about -12dp.
		topMorePopView.showDown(view, ScreenUtil.dipToPx(ctx, 25f), -listViewWidthPx + ScreenUtil.dipToPx(ctx, 138f), 0);
	}

	/**
	 * 机器人动作指令
	 */
	public static final String ACTION_CMD_STANDBY = "待机"; // 待机
	public static final String ACTION_CMD_RUN = "跑"; //  跑
	public static final String ACTION_CMD_WALK = "走"; // 走
	public static final String ACTION_CMD_CHANGE_1= "耍帅";	// 3个舞姿动画
	public static final String ACTION_CMD_CHANGE_2 = "跳舞3";
	public static final String ACTION_CMD_CHANGE_3 = "跳舞4";
	public static final String ACTION_CMD_SHAKE = "摇头";	// 机器人摇头
	public static final String ACTION_CMD_CIRCLE = "球形化"; // 球形


	/**
	 * Found in findViews like the other views.
	 */
	public ImageView mainBackground;
	private ImageView playerCloseIv;
	private ImageView iv_robot_mid_chat_close;
	private WebView robotHeaderWeb;
	private ImageView robotHeaderWebThemeIv;

	/**
	 * Listens for the app's robot service and robot action broadcasts. From API 33 (TIRAMISU) the
	 * receiver is registered as not exported, so other apps' broadcasts do not reach it; older
	 * versions use the plain overload. An exception is printed and leaves registration undone.
	 */
	private void registerRobotListeningReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_REFRESH_CHATLIST");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_PLAY");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_NEXT");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_PAST");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_REPLAY");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_STOP");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_CLOSE");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_WEBVIEW_SHOW");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_WEBVIEW_CLOSE");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_STANDBY");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_LISTENING");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_RECOGNIZING");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_SPEAKING");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_ACTION_FREEZE");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_THEME_CHANGED");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_ANS_LUHAN_QUERY");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_CMD_MSG");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_CHAT_FRIEND");
            intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_ANS_SHAPE");
            robotListeningReceiver = new RobotListeningReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ctx.registerReceiver(robotListeningReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ctx.registerReceiver(robotListeningReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class RobotListeningReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    }

	/**
	 * Shared by robotGifBeauty, robotGifEyes and robotChatmeTv: opens voice chat on the press and
	 * returns true for every event, consuming the whole gesture.
	 */
	private View.OnTouchListener onViewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
					Intent intent = new Intent(getActivity(), RobotChatActivity.class).putExtra("voice", true);
					getActivity().startActivity(intent);
                    break;
            }
            return true;
        }
    };

	private void clearHeaderWebView() {
		robotHeaderWeb.clearHistory();
		robotHeaderWeb.clearCache(true);
		robotHeaderWeb.loadUrl("about:blank");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Unregisters through the host activity, and only when a receiver object was created.
        if(robotListeningReceiver != null){
            getActivity().unregisterReceiver(robotListeningReceiver);
        }
	}
}
