/*
 * Runs the assistant chat screen and coordinates five parts of it. The first is a text and voice
 * input bar. The second is a chat list backed by the application-wide
 * CMApplication.mRobotChatDatas. The third is a small music player driven by a bound media
 * service, the fourth an embedded web view, and the fifth two map and route panels. Most actions
 * travel as broadcasts. Input and skill taps send ROBOT_SERVICE_START_TEXT_UNDERSTAND, and
 * RobotMainReceiver reacts to the robot's result, music, web, map and detail actions by switching
 * which layer is visible. Playback state lives in static CMApplication fields (mMediaBinder,
 * mRobotMusicDatas, currentPosMusic), which the adapter and service share. A Handler ticks once
 * per second to refresh the seek bar while a song plays.
 */
package com.seldania.xiaome.ui.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.example.x5.X5WebView;
import com.seldania.chat.CMApplication;
import com.seldania.chat.adapter.CMRobotMainAdapter;
import com.seldania.chat.bean.CMResultKeyWordBean;
import com.seldania.chat.bean.CMRobotChatBean;
import com.seldania.chat.map.CMDriveRouteDetailFragment;
import com.seldania.chat.map.CMMapFragment;
import com.seldania.chat.map.CMRouteFragment;
import com.seldania.chat.map.CMWalkRouteDetailFragment;
import com.seldania.chat.service.CMMediaService;
import com.seldania.chat.service.CMOnMediaChangeListener;
import com.telbera.meshequ.util.LogUtil;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.seldania.xiaome.bean.FuncBean;
import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.ui.event.MyEventActivity;
import com.seldania.xiaome.ui.robot.FuncDetailListActivity;
import com.seldania.xiaome.view.other.CMEaseVoiceRecorderView;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.namecard.NameCardActivity;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.UmengUtil;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.smtt.utils.TbsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Implements three callbacks that form the player's feedback loop: SeekBar drags seek the service,
 * CMOnMediaChangeListener events from the service resync the buttons, and Handler.Callback runs
 * the one-second progress tick.
 */
public class AiChatActivity extends SwipeBackActivity implements SeekBar.OnSeekBarChangeListener,
        CMOnMediaChangeListener, Handler.Callback {
    private static final String TAG = AiChatActivity.class.getSimpleName();

    /**
     * Banner image at the top of the screen. initUiView sizes it to MyConstant.bannerHeight, and
     * refreshRobotData fills it from the stored background path.
     */
    private ImageView mOneImageView;

    /**
     * Two avatar slots, of which refreshRobotData shows exactly one, chosen by the FIGURETYPE
     * preference.
     */
    private ImageView iv_header, iv_system_figure;

    /**
     * The map/route panel and the route-detail panel. Their visibility is toggled together with
     * robot_layout_main, and dispatchKeyEvent reads them to decide what the back key closes.
     */
    private FrameLayout inner_content_layout_bg, inner_content_layout_bg_detail;

    /**
     * Created in initMusicPlayer with this activity as its callback; message code 0 is the only
     * message used, and it drives the progress tick.
     */
    public Handler mHandler;

    private LinearLayout robot_layout_player, top_layout;

    private RecyclerView robot_chat_listview;
    private CMRobotMainAdapter robotChatAdapter;

    private LinearLayout robot_webview_layout, title_bar_webview;
    private X5WebView robot_webview_wb;

    private ImageButton ib_left_content, ib_left_detail, ib_left_webview;
    private TextView tv_title_content, tv_title_detail, tv_title_webview;

    private ImageView playerPlayIv, playerNextIv, playerCloseIv;
    private SeekBar playerSeekbar;
    /**
     * Set while the user drags the seek bar, so changeProgress does not pull the thumb back to the
     * playing position mid-drag.
     */
    public boolean isTrackingTouch = false;
    private TextView playerTimeTv, playerInfoTv;
    private CMMapFragment mCMMapFragment;
    private CMRouteFragment mCMRouteFragment;
    private FragmentManager mFragmentManager;
    /**
     * Route objects copied from the last MAIN_SHOW_CONTENT_DETAIL_ACTION intent and kept here
     * until showContentDetail hands them to a detail fragment.
     */
    private DrivePath drive_path;
    private DriveRouteResult drive_result;
    private WalkPath walk_path;
    private WalkRouteResult walk_result;

    private EditText editText;

    private RelativeLayout edittext_layout;

    private CMEaseVoiceRecorderView voiceRecorderView;

    private View buttonSend, buttonFunc, buttonSetModeVoice, buttonSetModeKeyboard;
    private View buttonPressToSpeak;

    /**
     * Created and registered in registerReceiver; onDestroy unregisters it.
     */
    private RobotMainReceiver robotMainReceiver;
    private FrameLayout robot_layout_main;

    /**
     * Skills shown in the chat list, refilled by loadFuncData and passed to the chat entry whose
     * iFlyType is -99.
     */
    private List<FuncBean> mFuncBeanList = new ArrayList<>();

    /**
     * setContentView must come first so every later findViewById resolves. initEditLayout runs
     * before setOnClick because setOnClick attaches listeners to the views it looks up.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.cm_activity_ai_chat);
        initSwipeBackView();
        titleText("小me助手");
        // The right title button opens the current user's own name card, using the user id and
        // user type read from preferences, with 0 as the default type.
        setRightBtnImg01(R.drawable.icon_zhuye_wode).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NameCardActivity.launche(AiChatActivity.this, PrefereUtil
                                        .getString(PrefereUtil.USERID),
                                PrefereUtil.getInt(PrefereUtil.USERTYPE, 0), 0);
                    }
                });
        initEditLayout();
        setOnClick();
        initUiView();

        UmengUtil.eventById(R.string.app_robot_chat);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the push registration ID on every resume and stores it on the application
        // object so other code can read the current value.
        MyApplication.applicationContext.registrationID = JPushInterface
                .getRegistrationID(getApplicationContext());
        LogUtil.d(TAG, "JPush-registrationID:" + MyApplication.applicationContext.registrationID);
        JPushInterface.onResume(this);
        // Reloads the preference-driven banner and avatar each time the screen returns, so changes
        // saved on another screen are shown. The adapter is also redrawn because its data list is
        // shared application-wide.
        refreshRobotData();
        if (robotChatAdapter != null) {
            robotChatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(robotMainReceiver);
        disconnectMediaService();
    }

    /**
     * Each image URL is a fixed server base plus a relative path stored in preferences, with a
     * placeholder drawable as fallback. Both avatar branches load AVATARURL; FIGURETYPE only picks
     * which view shows it, 0 for iv_header and anything else for iv_system_figure.
     */
    private void refreshRobotData() {
        MyFunc.displayImage("http://203.0.113.10:8080/" + PrefereUtil.getString(PrefereUtil.BACKGROUNDURL),
                mOneImageView, R.drawable.default_robot_platform_background);
        if(PrefereUtil.getInt(PrefereUtil.FIGURETYPE,0)==0){
            iv_header.setVisibility(View.VISIBLE);
            iv_system_figure.setVisibility(View.GONE);
            MyFunc.displayImage("http://203.0.113.10:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL),
                    iv_header, R.drawable.default_user_bg_img);
        }else{
            iv_header.setVisibility(View.GONE);
            iv_system_figure.setVisibility(View.VISIBLE);
            MyFunc.displayImage("http://203.0.113.10:8080/" + PrefereUtil.getString(PrefereUtil.AVATARURL),
                    iv_system_figure, R.drawable.default_user_bg_img);
        }
    }

    /**
     * Looks up the input bar views. The buttons are cast to their concrete types but kept in View
     * fields, so only visibility and listeners are used on them.
     */
    private void initEditLayout() {
        voiceRecorderView = (CMEaseVoiceRecorderView) findViewById(R.id.voice_recorder);

        editText = (EditText) findViewById(R.id.et_sendmessage);

        buttonSetModeKeyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);
        edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);

        buttonSetModeVoice = (Button) findViewById(R.id.btn_set_mode_voice);
        buttonSend = (Button) findViewById(R.id.btn_send);
        buttonFunc = (Button) findViewById(R.id.btn_func);
        buttonPressToSpeak = (LinearLayout) findViewById(R.id.btn_press_to_speak);
    }

    /**
     * Voice mode hides the keyboard and text box and shows the press-to-speak area. The function
     * button replaces the send button, so the skill list can only be opened in this mode.
     */
    protected void setModeVoice() {
        hideKeyboard();
        edittext_layout.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.GONE);
        buttonSetModeKeyboard.setVisibility(View.VISIBLE);
        buttonSend.setVisibility(View.GONE);
        buttonFunc.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.VISIBLE);
    }

    /**
     * Keyboard mode mirrors setModeVoice: the text box is shown and focused, and the send button
     * replaces the function button.
     */
    protected void setModeKeyboard() {
        edittext_layout.setVisibility(View.VISIBLE);
        buttonSetModeKeyboard.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.VISIBLE);
        editText.requestFocus();
        buttonPressToSpeak.setVisibility(View.GONE);
        buttonSend.setVisibility(View.VISIBLE);
        buttonFunc.setVisibility(View.GONE);
    }

    private void setOnClick() {
        // Empty input shows a toast asking for chat content. Otherwise the text goes out as a
        // text-understanding broadcast under the "content" extra, and the box is cleared. The text
        // is not trimmed, so input made only of spaces is still sent.
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    showToast("亲，请先输入聊天内容");
                } else {
                    Intent textbroadIntent = new Intent(
                            CMRobotServiceType.ROBOT_SERVICE_START_TEXT_UNDERSTAND);
                    textbroadIntent.putExtra("content", editText.getText().toString());
                    sendBroadcast(textbroadIntent);
                    editText.setText("");
                }
            }
        });
        buttonFunc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(FuncDetailListActivity.class);
            }
        });
        buttonSetModeKeyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setModeKeyboard();
            }
        });

        buttonSetModeVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setModeVoice();
            }
        });

        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Touches on the press-to-speak area go straight to the recorder view, and its return
        // value decides whether the touch is consumed.
        buttonPressToSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return voiceRecorderView.onPressToSpeakBtnTouch(view,
                        motionEvent);
            }
        });
    }

    /**
     * The order of steps matters here. The avatar and banner views are looked up before
     * refreshRobotData uses them, and the receiver is registered before the list and web view
     * exist, which works because broadcasts arrive later on the main thread. connectMediaService
     * returns at once and onServiceConnected runs after this method, so the player views set by
     * initMusicView are ready when the binder arrives.
     */
    private void initUiView() {
        iv_header = (ImageView) findViewById(R.id.iv_header);
        iv_system_figure= (ImageView) findViewById(R.id.iv_system_figure);

        mOneImageView = (ImageView) findViewById(R.id.mOneImageView);
                mOneImageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                MyConstant.bannerHeight));
        refreshRobotData();
        mFragmentManager = getSupportFragmentManager();
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        robot_layout_main = (FrameLayout) findViewById(R.id.robot_layout_main);
        inner_content_layout_bg = (FrameLayout) findViewById(R.id.inner_content_layout_bg);
        inner_content_layout_bg_detail = (FrameLayout) findViewById(R.id.inner_content_layout_bg_detail);
        ib_left_content = (ImageButton) findViewById(R.id.ib_left_content);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        // The panel back buttons send broadcasts instead of changing visibility directly. This
        // activity's own receiver handles them, so a button press and a broadcast from elsewhere
        // take the same path.
        ib_left_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(CMRobotServiceType.MAIN_SHOW_ROBOT_RESULT_ACTION);
                sendBroadcast(intent);
            }
        });
        ib_left_detail = (ImageButton) findViewById(R.id.ib_left_detail);
        tv_title_detail = (TextView) findViewById(R.id.tv_title_detail);
        ib_left_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(CMRobotServiceType.MAIN_CLOSE_CONTENT_DETAIL_ACTION);
                sendBroadcast(intent);
            }
        });

        title_bar_webview = (LinearLayout) findViewById(R.id.title_bar_webview);
        ib_left_webview = (ImageButton) findViewById(R.id.ib_left_webview);
        tv_title_webview = (TextView) findViewById(R.id.tv_title_webview);
        ib_left_webview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_CLOSE);
                sendBroadcast(intent);
            }
        });

        registerReceiver();

        robot_chat_listview = (RecyclerView) findViewById(R.id.robot_chat_listview);
        robot_webview_layout = (LinearLayout) findViewById(R.id.robot_webview_layout);
        robot_webview_wb = (X5WebView) findViewById(R.id.robot_webview_wb);

        // The adapter reads the shared static chat list directly. Code that changes that list
        // redraws it by sending ROBOT_SERVICE_REFRESH_CHATLIST, which ends in refreshAdapter.
        robotChatAdapter = new CMRobotMainAdapter(AiChatActivity.this,
                CMApplication.mRobotChatDatas);
        robot_chat_listview.setAdapter(robotChatAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        robot_chat_listview.setLayoutManager(mLayoutManager);

        initWebview();
        initEditLayout();
        connectMediaService();
        initMusicView();
        initMusicPlayer();

        // Loads the user's skills in the background; on success they are added to the chat list as
        // a single entry.
        loadFuncData();
    }

    /**
     * Sends the skill name instead of its greeting when the greeting is empty, equals the literal
     * text "null", or the skill is the task-list or taxi skill. For example, a skill named "音乐"
     * whose greeting is "null" reaches funcClickEvent as "音乐", and that becomes "播放音乐".
     */
    public void funcItemClick(FuncBean mFuncBean) {
        if (TextUtils.isEmpty(mFuncBean.greetings) || mFuncBean.greetings.equals("null") ||mFuncBean.skillName.equals("事务清单")
                ||mFuncBean.skillName.equals("打车")) {
            funcClickEvent(mFuncBean.skillName);
        } else {
            funcClickEvent(mFuncBean.greetings);
        }

    }

    /**
     * Requests page 0 with a limit of 10 for the stored XIAOMEUSERID, so at most the first ten
     * skills are asked for. Nothing happens on failure, on a non-zero resultCode or on an empty
     * array, and the previous list stays in place. If every returned skill is filtered out, the
     * list is cleared but no chat entry is touched and no refresh is sent.
     */
    private void loadFuncData() {
        new MyHttpRequest("http://203.0.113.10:8091/robotapp/app/skill/getMySkillList.do") {

            @Override
            public void onSuccess(String resultStr) {
                JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
                if (result != null && result.resultCode == 0) {
                    FuncBean[] datas = MyFunc.jsonParce(result.obj, FuncBean[].class);
                    if (datas != null && datas.length > 0) {
                        List<FuncBean> mFuncBeanListTemp = new ArrayList<>();
                        mFuncBeanListTemp.addAll(Arrays.asList(datas));
                        mFuncBeanList.clear();
                        // Drops skills with an empty name and the task-list skill ("事务清单"),
                        // keeping the server's order for the rest.
                        for (int i = 0; i < mFuncBeanListTemp.size(); i++) {
                            if (!TextUtils.isEmpty(mFuncBeanListTemp.get(i).skillName)
                                    && !mFuncBeanListTemp.get(i).skillName.equals("事务清单")) {
                                mFuncBeanList.add(mFuncBeanListTemp.get(i));
                            }
                        }
                        if (mFuncBeanList.size() > 0) {
                            // Keeps a single skill entry in the chat data: the first entry with
                            // iFlyType -99 gets the new list. A new entry is appended only when
                            // none exists, so repeated loads never add duplicates.
                            boolean alreadyInit = false;
                            for (int i = 0; i < CMApplication.mRobotChatDatas
                                    .size(); i++) {
                                if (CMApplication.mRobotChatDatas.get(i)
                                        .getiFlyType() == -99) {
                                    alreadyInit = true;
                                    CMApplication.mRobotChatDatas.get(
                                            i).setmFuncBeanList(mFuncBeanList);
                                    break;
                                }
                            }
                            if (!alreadyInit) {
                                CMRobotChatBean dataRobot = new CMRobotChatBean();
                                dataRobot.setFromMe(false);
                                dataRobot.setiFlyType(-99);
                                dataRobot.setmFuncBeanList(mFuncBeanList);
                                CMApplication.mRobotChatDatas
                                        .add(dataRobot);
                            }
                            Intent broadIntent = new Intent(
                                    CMRobotServiceType.ROBOT_SERVICE_REFRESH_CHATLIST);
                            // notScrollBottom stops refreshAdapter from jumping to the end of the
                            // chat when only the skill list changed.
                            broadIntent.putExtra("notScrollBottom", true);
                            sendBroadcast(broadIntent);
                        }
                    }
                }
            }

            @Override
            public void buildParams() {
                addParam("userid", PrefereUtil.getString(PrefereUtil.XIAOMEUSERID));
                addParam("page", "0");
                addParam("limit", "10");
            }

            @Override
            public void onFailure(String msg) {

            }
        };
    }

    /**
     * Expands short skill names into full commands before sending them. Music and song become
     * "播放…" (play), news becomes "播放新闻", and the seven place categories get the "附近的" (nearby)
     * prefix. For example, "酒店" is sent as "附近的酒店". The taxi skill matches none of these rewrites.
     * It opens the in-app web view on a fixed taxi page with the title "打车服务"; every other string
     * is sent as a text-understanding request.
     */
    private void funcClickEvent(String funcStr) {
        if (funcStr.equals("音乐") || funcStr.equals("歌曲")) {
            funcStr = "播放" + funcStr;
        }
        if (funcStr.equals("新闻")) {
            funcStr = "播放" + funcStr;
        }
        if (funcStr.equals("美食")||funcStr.equals("公交站")||funcStr.equals("停车场")||funcStr.equals("酒店")
                ||funcStr.equals("景点")||funcStr.equals("购物")||funcStr.equals("洗手间")) {
            funcStr = "附近的" + funcStr;
        }
        if(funcStr.equals("打车")){
            Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_SHOW);
            broadIntent.putExtra("title", "打车服务");
            broadIntent.putExtra("url", "https://common.diditaxi.com.cn/general/webEntry");
            AiChatActivity.this.sendBroadcast(broadIntent);
        }else{
            Intent textbroadIntent = new Intent(
                    CMRobotServiceType.ROBOT_SERVICE_START_TEXT_UNDERSTAND);
            textbroadIntent.putExtra("content", funcStr);
            sendBroadcast(textbroadIntent);
        }
    }

    /**
     * 音乐
     */
    private void initMusicView() {
        // Looks up the player bar views. The close button hides the bar, pauses through the shared
        // binder and shows the play icon, but it leaves the playlist in place.
        robot_layout_player = (LinearLayout) findViewById(R.id.robot_layout_player);
        playerPlayIv = (ImageView) findViewById(R.id.player_play_iv);
        playerNextIv = (ImageView) findViewById(R.id.player_next_iv);
        playerSeekbar = (SeekBar) findViewById(R.id.music_seekbar);
        playerTimeTv = (TextView) findViewById(R.id.time_total);
        playerInfoTv = (TextView) findViewById(R.id.player_info_tv);
        playerCloseIv = (ImageView) findViewById(R.id.player_close_iv);
        playerCloseIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                robot_layout_player.setVisibility(View.GONE);
                CMApplication.mMediaBinder.pauseMusic(robotChatAdapter);
                playerPlayIv.setImageResource(R.drawable.cm_player_noti_play);
            }
        });
    }

    /**
     * The play button toggles on the binder's current state. The stop icon is shown while playing
     * and the play icon while paused, and the service's callbacks keep the icon in step through
     * changeButton.
     */
    private void initMusicPlayer() {
        mHandler = new Handler(this);
        playerSeekbar.setOnSeekBarChangeListener(this);
        playerPlayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CMApplication.mMediaBinder != null) {
                    if (CMApplication.mMediaBinder.isPlaying()) {
                        CMApplication.mMediaBinder.pauseMusic(robotChatAdapter);
                        playerPlayIv.setImageResource(R.drawable.cm_player_noti_play);
                    } else {
                        CMApplication.mMediaBinder.playMusic(robotChatAdapter);
                        playerPlayIv.setImageResource(R.drawable.cm_player_noti_stop);
                    }
                }
            }
        });
        // Advances with wrap-around. For example, with three songs, index 2 becomes 3, which is
        // greater than 2, so it resets to 0. A song that already has a URL plays directly;
        // otherwise MusicUrlGetTask fetches one by hash and starts playback when the response
        // arrives. The title text is updated at once either way.
        playerNextIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CMApplication.mMediaBinder != null) {
                    CMApplication.currentPosMusic++;
                    if (CMApplication.currentPosMusic > CMApplication.mRobotMusicDatas
                            .size() - 1) {
                        CMApplication.currentPosMusic = 0;
                    }

                    if (CMApplication.mRobotMusicDatas.size() > 0 && !TextUtils.isEmpty(
                            CMApplication.mRobotMusicDatas.get(CMApplication.currentPosMusic)
                                    .getSongUrl())) {
                        CMApplication.mMediaBinder.playMusicBean(
                                robotChatAdapter, CMApplication.mRobotMusicDatas
                                        .get(CMApplication.currentPosMusic));
                    } else {
                        new MusicUrlGetTask().execute(CMApplication.mRobotMusicDatas
                                .get(CMApplication.currentPosMusic).getSongHashcode());
                    }
                    playerInfoTv.setText(CMApplication.mRobotMusicDatas
                            .get(CMApplication.currentPosMusic).getSongFileName());
                }
            }
        });
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. The binder arrives asynchronously in
     * mConnection, so CMApplication.mMediaBinder stays null until then.
     */
    private void connectMediaService() {
        Intent intent = new Intent(AiChatActivity.this, CMMediaService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears the shared playlist and index, then stops playback and nulls the static binder so
     * other code sees no player. Finally it unbinds; mConnection is assigned when the activity is
     * created, so it is never null here.
     */
    private void disconnectMediaService() {
        CMApplication.currentPosMusic = 0;
        CMApplication.mRobotMusicDatas.clear();
        if (CMApplication.mMediaBinder != null) {
            CMApplication.mMediaBinder.stopMusic(robotChatAdapter);
            CMApplication.mMediaBinder = null;
        }
        if (mConnection != null) {
            unbindService(mConnection);
        }
    }

    /**
     * On connect, stores the binder in the shared static field and registers this activity for
     * media events. It then resets the seek bar, syncs the icon and time, and starts the tick if
     * music is already playing. A disconnect is only logged, and the static binder is left as it
     * was.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(TAG, "<-----onServiceDisconnected---->");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(TAG, "onServiceConnected---->");
            CMApplication.mMediaBinder = (CMMediaService.MediaBinder) service;
            CMApplication.mMediaBinder.addOnMediaChangeListener(AiChatActivity.this);
            playerSeekbar.setProgress(0);
            changeInfo();
            startHandlerProgress();
        }
    };

    /**
     * Only drags update the time label here. Ticks go through changeCurrent, which writes the
     * label itself.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            playerTimeTv.setText(getStrTime(seekBar.getProgress()));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogUtil.d(TAG, "onStartTrackingTouch--->");
        // Pauses thumb updates from changeProgress until the drag ends.
        isTrackingTouch = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.d(TAG, "onStopTrackingTouch");
        isTrackingTouch = false;
        // Seeks to the released position. The seek bar's max was set to the duration, so progress
        // is in the same milliseconds that getStrTime formats.
        CMApplication.mMediaBinder.seek(seekBar.getProgress());
    }

    /**
     * On each tick this writes the total time first. When no drag is active, changeCurrent
     * immediately replaces it with the elapsed time, so the label normally shows the playing
     * position.
     */
    public void changeDuration(int duration) {
        playerTimeTv.setText(getStrTime(duration));
        playerSeekbar.setMax(duration);
    }

    public void changeCurrent(int current) {
        playerTimeTv.setText(getStrTime(current));
        playerSeekbar.setProgress(current);
    }

    @Override
    public void onMediaPlay() {
        changeInfo();
        startHandlerProgress();
    }

    @Override
    public void onMediaPause() {
        changeInfo();
        stopHandlerProgress();
    }

    @Override
    public void onMediaStop() {
        changeInfo();
        stopHandlerProgress();
    }

    /**
     * Moves on only when the position is above 0 and has reached the duration, so a completion
     * reported at position 0 does not skip a track. The next track is requested by broadcasting
     * MUSIC_NEXT to this activity's receiver. The tick then stops, and the button and bar reset to
     * 0.
     */
    @Override
    public void onMediaCompletion() {
        if (CMApplication.mMediaBinder != null) {
            if (CMApplication.mMediaBinder.getCurrentPosition() > 0
                    && CMApplication.mMediaBinder.getCurrentPosition() >= CMApplication.mMediaBinder.getDuration()) {
                Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_MUSIC_NEXT);
                AiChatActivity.this.sendBroadcast(broadIntent);
            }
            stopHandlerProgress();
            changeButton();
            changeCurrent(0);
        }
    }

    /**
     * Starts the tick only while playing, posting message 0 at once. handleMessage reposts it
     * every second until stopHandlerProgress removes message 0.
     */
    private void startHandlerProgress() {
        if (CMApplication.mMediaBinder != null && CMApplication.mMediaBinder.isPlaying()) {
            mHandler.sendEmptyMessage(0);
        }
    }

    private void stopHandlerProgress() {
        mHandler.removeMessages(0);
    }

    /**
     * Ignores msg.what. Each message schedules the next one 1000 ms later, so the loop keeps
     * running until removeMessages(0) is called.
     */
    @Override
    public boolean handleMessage(Message msg) {
        changeProgress();
        mHandler.sendEmptyMessageDelayed(0, 1000);
        return true;
    }

    /**
     * Formats milliseconds as mm:ss, with minutes not capped. For example, 125000 ms gives sec
     * 125, min 2 and sec 5, so "02:05". 45000 ms takes the under-a-minute branch and gives
     * "00:45". 6000 s gives "100:00".
     */
    public String getStrTime(int time) {
        String strTime = "";
        int sec = time / 1000;// 总秒

        int min = 0;
        if (sec < 60) {
            min = 0;
        } else {
            min = sec / 60;// 总分
            sec = sec % 60;// 剩余的秒
        }
        if (min < 10) {
            strTime += "0" + min + ":";
        } else {
            strTime += min + ":";
        }
        if (sec < 10) {
            strTime += "0" + sec;
        } else {
            strTime += sec;
        }
        return strTime;
    }

    /**
     * Brings both the play/pause icon and the seek bar in line with the service's current state.
     */
    private void changeInfo() {
        changeButton();
        changeProgress();
    }

    private void changeButton() {
        if (CMApplication.mMediaBinder != null) {
            if (CMApplication.mMediaBinder.isPlaying()) {
                playerPlayIv.setImageResource(R.drawable.cm_player_noti_stop);
            } else {
                playerPlayIv.setImageResource(R.drawable.cm_player_noti_play);
            }
        }
    }

    /**
     * Reads the duration and position from the binder and does nothing while no binder is bound.
     * The position is skipped during a drag.
     */
    private void changeProgress() {
        if (CMApplication.mMediaBinder != null) {
            changeDuration(CMApplication.mMediaBinder.getDuration());
            if (!isTrackingTouch) {
                changeCurrent(CMApplication.mMediaBinder.getCurrentPosition());
            }
        }
    }

    /**
     * Looks up a playable URL for a song by its hash. doInBackground sends a GET with "hash" and
     * "cmd=playInfo" and 30-second connect and read timeouts. It returns the raw body, or an empty
     * string on any exception.
     */
    private class MusicUrlGetTask extends AsyncTask<String, Integer, String> {
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            String requestR = "http://m.kugou.com/app/i/getSongInfo.php";
            try {
                List<BasicNameValuePair> baseParams = new LinkedList<BasicNameValuePair>();
                baseParams.add(new BasicNameValuePair("hash", params[0]));
                baseParams.add(new BasicNameValuePair("cmd", "playInfo"));
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);
                // URLEncodedUtils escapes the hash and command into a UTF-8 query string that is
                // appended after "?".
                String baseParam = URLEncodedUtils.format(baseParams, "UTF-8");
                HttpGet getMethod = new HttpGet(requestR + "?" + baseParam);
                HttpResponse response = httpClient.execute(getMethod);
                result = EntityUtils.toString(response.getEntity(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtil.d(TAG, "onPostExecute(Result result) called");
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject mJSONObject = new JSONObject(result);
                    String singerUrl = mJSONObject.optString("url");
                    if (!TextUtils.isEmpty(singerUrl) && CMApplication.mRobotMusicDatas.size() > 0) {
                        CMApplication.mRobotMusicDatas.get(CMApplication.currentPosMusic)
                                .setSongUrl(singerUrl);
                        CMApplication.mMediaBinder.playMusicBean(robotChatAdapter,
                                CMApplication.mRobotMusicDatas
                                        .get(CMApplication.currentPosMusic));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Full close used by MUSIC_CLOSE: hides the player bar, clears the adapter's musicPlay flag
     * and pauses. All of this only happens while a binder is bound.
     */
    private void closeMusicMp3() {
        //隐藏音乐播放器并暂停播放
        if (CMApplication.mMediaBinder != null) {
            robot_layout_player.setVisibility(View.GONE);
            if (null != robotChatAdapter) {
                robotChatAdapter.musicPlay = false;
            }
            try {
                if (null != CMApplication.mMediaBinder) {
                    CMApplication.mMediaBinder.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Light pause used before switching tracks. Unlike closeMusicMp3, it leaves the bar and the
     * adapter flag alone.
     */
    private void closeMusicMore() {
        if (CMApplication.mMediaBinder != null) {
            try {
                if (null != CMApplication.mMediaBinder) {
                     CMApplication.mMediaBinder.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up the embedded web view. Link clicks stay inside it because shouldOverrideUrlLoading
     * returns false, and each resource request is logged. Downloads are only logged, and
     * Tools.commonWebSetting applies shared settings.
     */
    private void initWebview() {
        robot_webview_wb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Log.e(TAG, "request.getUrl().toString() is " + request.getUrl().toString());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        robot_webview_wb.setWebChromeClient(new WebChromeClient() {
            View myVideoView;
            View myNormalView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public boolean onJsConfirm(WebView arg0, String arg1, String arg2, JsResult arg3) {
                return super.onJsConfirm(arg0, arg1, arg2, arg3);
            }


            // For full-screen video, swaps the layout's web_filechooser frame out of its parent
            // and puts the video view in its place. It keeps both views and the callback so
            // onHideCustomView can reverse the swap.
            @Override
            public void onShowCustomView(View view,
                                         IX5WebChromeClient.CustomViewCallback customViewCallback) {
                FrameLayout normalView = (FrameLayout) findViewById(R.id.web_filechooser);
                ViewGroup viewGroup = (ViewGroup) normalView.getParent();
                viewGroup.removeView(normalView);
                viewGroup.addView(view);
                myVideoView = view;
                myNormalView = normalView;
                callback = customViewCallback;
            }
            @Override
            public void onHideCustomView() {
                // Notifies the web view that the custom view is gone and drops the callback so the
                // notice is sent only once. It then puts the saved normal view back where the
                // video view was.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }
            @Override
            public boolean onShowFileChooser(WebView arg0, ValueCallback<Uri[]> arg1,
                                             FileChooserParams arg2) {
                Log.e(TAG, "onShowFileChooser");
                return super.onShowFileChooser(arg0, arg1, arg2);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                                        String captureType) {
            }

            @Override
            public boolean onJsAlert(WebView arg0, String arg1, String arg2, JsResult arg3) {
                Log.i(TAG, "setX5webview = null");
                return super.onJsAlert(null, "www.baidu.com", "aa", arg3);
            }

            @Override
            public void onReceivedTitle(WebView arg0, final String arg1) {
                super.onReceivedTitle(arg0, arg1);
                Log.i(TAG, "webpage title is " + arg1);
            }
        });

        robot_webview_wb.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String arg0, String arg1, String arg2, String arg3,
                                        long arg4) {
                TbsLog.d(TAG, "url: " + arg0);
            }
        });

        Tools.commonWebSetting(robot_webview_wb.getSettings());
    }

    /**
     * Registers one receiver for every robot action this screen handles. From API 33 (TIRAMISU)
     * the RECEIVER_NOT_EXPORTED flag is passed, so broadcasts from other apps are not delivered;
     * older versions use plain registration. Any exception is printed and swallowed.
     */
    private void registerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_MAP);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_FIND_ROUTE);
            intentFilter.addAction(CMRobotServiceType.MAIN_SHOW_ROBOT_RESULT_ACTION);
            intentFilter.addAction(CMRobotServiceType.MAIN_SHOW_CONTENT_DETAIL_ACTION);
            intentFilter.addAction(CMRobotServiceType.MAIN_CLOSE_CONTENT_DETAIL_ACTION);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_REFRESH_CHATLIST);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_MUSIC_PLAY);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_MUSIC_PAST);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_MUSIC_NEXT);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_MUSIC_STOP);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_MUSIC_REPLAY);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_MUSIC_CLOSE);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_NEWS_PLAY);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_SHOW);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_CLOSE);
            intentFilter.addAction(CMRobotServiceType.ROBOT_ACTION_STANDBY);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_START_RECORD);
            intentFilter.addAction(CMRobotServiceType.ROBOT_ACTION_RECOGNIZING);
            intentFilter.addAction(CMRobotServiceType.ROBOT_ACTION_OUTPUT_RESULT);
            intentFilter.addAction(CMRobotServiceType.ROBOT_ACTION_SPEAKING);
            intentFilter.addAction(CMRobotServiceType.ROBOT_ACTION_FREEZE);
            intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_EVENT_LIST);
            robotMainReceiver = new RobotMainReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(robotMainReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(robotMainReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each broadcast by action across several independent if-chains. The optional keyword
     * bean is only used by the map and route branches.
     */
    class RobotMainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CMResultKeyWordBean mCMResultKeyWordBean = null;
            if (intent != null) {
                mCMResultKeyWordBean = (CMResultKeyWordBean) intent
                        .getSerializableExtra("mCMResultKeyWordBean");
            }
            // Redraws the chat list, and scrolls to the end unless the sender set notScrollBottom.
            if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_REFRESH_CHATLIST)) {
                boolean notScrollBottom = false;
                notScrollBottom = intent.getBooleanExtra("notScrollBottom", false);
                refreshAdapter(notScrollBottom);
            }

            // Pauses whatever is playing, then after 500 ms shows the bar and starts the first
            // song (index 0), fetching its URL first if it has none. currentPosMusic is not
            // changed here.
            if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_MUSIC_PLAY)) {
                if (CMApplication.mRobotMusicDatas.size() > 0) {
                    closeMusicMore();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            robot_layout_player.setVisibility(View.VISIBLE);
                            playerPlayIv.setImageResource(R.drawable.cm_player_noti_stop);

                            if (CMApplication.mRobotMusicDatas.size() > 0 && !TextUtils.isEmpty(
                                    CMApplication.mRobotMusicDatas.get(0).getSongUrl())) {
                                CMApplication.mMediaBinder.playMusicBean(robotChatAdapter,
                                        CMApplication.mRobotMusicDatas.get(0));
                            } else {
                                new MusicUrlGetTask().execute(CMApplication.mRobotMusicDatas
                                        .get(0).getSongHashcode());
                            }

                            playerInfoTv.setText(CMApplication.mRobotMusicDatas.get(0)
                                    .getSongFileName());
                        }
                    }, 500);
                }
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_MUSIC_NEXT)) {
                if (CMApplication.mRobotMusicDatas.size() > 0) {
                    closeMusicMore();
                    robot_layout_player.setVisibility(View.VISIBLE);
                    playerPlayIv.setImageResource(R.drawable.cm_player_noti_stop);
                    CMApplication.currentPosMusic++;
                    if (CMApplication.currentPosMusic > CMApplication.mRobotMusicDatas.size() - 1) {
                        CMApplication.currentPosMusic = 0;
                    }
                    if (!TextUtils.isEmpty(CMApplication.mRobotMusicDatas
                            .get(CMApplication.currentPosMusic).getSongUrl())) {
                        CMApplication.mMediaBinder.playMusicBean(robotChatAdapter,
                                CMApplication.mRobotMusicDatas.get(CMApplication.currentPosMusic));
                    } else {
                        new MusicUrlGetTask().execute(CMApplication.mRobotMusicDatas
                                .get(CMApplication.currentPosMusic).getSongHashcode());
                    }
                    playerInfoTv.setText(CMApplication.mRobotMusicDatas
                            .get(CMApplication.currentPosMusic).getSongFileName());
                }
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_MUSIC_PAST)) {
                if (CMApplication.mRobotMusicDatas.size() > 0) {
                    closeMusicMore();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            robot_layout_player.setVisibility(View.VISIBLE);
                            playerPlayIv.setImageResource(R.drawable.cm_player_noti_stop);
                            CMApplication.currentPosMusic--;
                            if (CMApplication.currentPosMusic < 0) {
                                CMApplication.currentPosMusic = 0;
                            }
                            if (!TextUtils.isEmpty(CMApplication.mRobotMusicDatas
                                    .get(CMApplication.currentPosMusic).getSongUrl())) {
                                CMApplication.mMediaBinder.playMusicBean(robotChatAdapter,
                                        CMApplication.mRobotMusicDatas
                                                .get(CMApplication.currentPosMusic));
                            } else {
                                new MusicUrlGetTask().execute(CMApplication.mRobotMusicDatas
                                        .get(CMApplication.currentPosMusic).getSongHashcode());
                            }
                            playerInfoTv.setText(CMApplication.mRobotMusicDatas
                                    .get(CMApplication.currentPosMusic).getSongFileName());
                        }
                    }, 500);
                }
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_MUSIC_REPLAY)) {
                if (CMApplication.mRobotMusicDatas.size() > 0) {
                    closeMusicMore();
                    robot_layout_player.setVisibility(View.VISIBLE);
                    playerPlayIv.setImageResource(R.drawable.cm_player_noti_stop);
                    CMApplication.mMediaBinder.playMusic(robotChatAdapter);
                }
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_MUSIC_STOP)) {
                if (CMApplication.mRobotMusicDatas.size() > 0) {
                    closeMusicMore();
                    robot_layout_player.setVisibility(View.VISIBLE);
                    playerPlayIv.setImageResource(R.drawable.cm_player_noti_play);
                    if (CMApplication.mMediaBinder.isPlaying()) {
                        CMApplication.mMediaBinder.pauseMusic(robotChatAdapter);
                    }
                }
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_MUSIC_CLOSE)) {
                CMApplication.currentPosMusic = 0;
                CMApplication.mRobotMusicDatas.clear();
                closeMusicMp3();
                closeMusicMore();
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_NEWS_PLAY)) {
                if (robotChatAdapter != null) {
                    if (robotChatAdapter.currentPlayPositionMap != null) {
                        robotChatAdapter.currentPlayPositionMap.clear();
                    }
                }
            }

            if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_MAP)) {
                replaceMapFragment(mCMResultKeyWordBean);
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_FIND_ROUTE)) {
                replaceRouteFragment(mCMResultKeyWordBean);
            }

            // Returns to the chat layer. The map and route fragments get onDestroy and their
            // references are dropped only if they are visible at this moment.
            if (intent.getAction().equals(CMRobotServiceType.MAIN_SHOW_ROBOT_RESULT_ACTION)) {
                showRobotResultView();
                if (mCMRouteFragment != null && mCMRouteFragment.isVisible()) {
                    mCMRouteFragment.onDestroy();
                    mCMRouteFragment = null;
                }
                if (mCMMapFragment != null && mCMMapFragment.isVisible()) {
                    mCMMapFragment.onDestroy();
                    mCMMapFragment = null;
                }
            } else if (intent.getAction().equals(CMRobotServiceType.MAIN_SHOW_CONTENT_DETAIL_ACTION)) {
                int type = 0;
                int userType = 0;
                String id = "";
                if (intent != null) {
                    type = intent.getIntExtra("type", 0);
                    userType = intent.getIntExtra("userType", 0);
                    id = intent.getStringExtra("id");
                    drive_path = intent.getParcelableExtra("drive_path");
                    drive_result = intent.getParcelableExtra("drive_result");
                    walk_path = intent.getParcelableExtra("walk_path");
                    walk_result = intent.getParcelableExtra("walk_result");
                }

                showContentDetail(type, userType, id);
            } else if (intent.getAction().equals(CMRobotServiceType.MAIN_CLOSE_CONTENT_DETAIL_ACTION)) {
                inner_content_layout_bg.setVisibility(View.VISIBLE);
                inner_content_layout_bg_detail.setVisibility(View.GONE);
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_ACTION_STANDBY)) {
                editText.setHint("在这里输入聊天内容...");
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_START_RECORD)) {
                // Pauses music when recording starts, provided a playlist exists and a song is
                // playing.
                editText.setHint("请进行说话");
                if (CMApplication.mRobotMusicDatas.size() > 0 && CMApplication.mMediaBinder.isPlaying()) {
                    CMApplication.mMediaBinder.pauseMusic(robotChatAdapter);
                }
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_ACTION_RECOGNIZING)) {
                editText.setHint("小me正在回复中...");
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_ACTION_OUTPUT_RESULT)) {
                String lastStr = "";
                if (CMApplication.mRobotChatDatas.size() > 0) {
                    lastStr = CMApplication.mRobotChatDatas
                            .get(CMApplication.mRobotChatDatas.size() - 1).getContentShow();
                    if (TextUtils.isEmpty(lastStr)) {
                        lastStr = "";
                    }
                }
                if (!lastStr.contains("网页搜索")) {
                    Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_CLOSE);
                    AiChatActivity.this.sendBroadcast(broadIntent);
                }
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_ACTION_SPEAKING)) {
                editText.setHint("小me正在说话...");
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_ACTION_FREEZE)) {
                editText.setHint("小me听不懂");
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_SHOW)) {
                String title = "网页浏览";
                String url = "";
                if (intent != null) {
                    title = intent.getStringExtra("title");
                    url = intent.getStringExtra("url");
                }
                if (!TextUtils.isEmpty(title)) {
                    tv_title_webview.setText(title);
                }
                try {
                    robot_webview_layout.setVisibility(View.VISIBLE);
                    String searchKeyword = CMApplication.mRobotChatDatas.get(
                            CMApplication.mRobotChatDatas.size() - 1).getShowJson();
                    if (!TextUtils.isEmpty(url)) {
                        robot_webview_wb.loadUrl(url);
                    } else if (!TextUtils.isEmpty(searchKeyword)) {
                        robot_webview_wb.loadUrl("http://www.baidu.com/s?wd=" + Uri.encode(searchKeyword));
                    } else {
                        robot_webview_wb.loadUrl("http://www.baidu.com");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    robot_webview_layout.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_CLOSE)) {
                // Loading about:blank before hiding stops the previous page from running or
                // playing in the hidden view.
                robot_webview_wb.loadUrl("about:blank");
                robot_webview_layout.setVisibility(View.GONE);
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_EVENT_LIST)) {
                openActivity(MyEventActivity.class);
            }
        }

    }

    /**
     * Only type 3 (drive) and type 4 (walk) have detail fragments. Any other type still switches
     * the panels but leaves the detail area unchanged. commitAllowingStateLoss lets this run from
     * a broadcast after state is saved, and executePendingTransactions applies it right away.
     */
    private void showContentDetail(int type, int userType, String id) {
        robot_layout_main.setVisibility(View.GONE);
        inner_content_layout_bg.setVisibility(View.GONE);
        inner_content_layout_bg_detail.setVisibility(View.VISIBLE);
        if (type == 3) {
            tv_title_detail.setText("驾车路线详情");
            mFragmentManager
                    .beginTransaction()
                    .replace(R.id.inner_content_layout_detail,
                            new CMDriveRouteDetailFragment(AiChatActivity.this, drive_path,
                                    drive_result)).commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        } else if (type == 4) {
            tv_title_detail.setText("步行路线详情");
            mFragmentManager
                    .beginTransaction()
                    .replace(R.id.inner_content_layout_detail,
                            new CMWalkRouteDetailFragment(AiChatActivity.this, walk_path,
                                    walk_result)).commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Shows the chat layer and hides both content panels.
     */
    private void showRobotResultView() {
        robot_layout_main.setVisibility(View.VISIBLE);
        inner_content_layout_bg.setVisibility(View.GONE);
        inner_content_layout_bg_detail.setVisibility(View.GONE);
    }

    /**
     * If another activity is in front, every other activity is finished so this screen comes back
     * to the top. Any previous map fragment is destroyed before a fresh one replaces the content
     * area.
     */
    private void replaceMapFragment(CMResultKeyWordBean mCMResultKeyWordBean) {
        if (!(AppUtil.currentActivity() instanceof AiChatActivity)) {
            AppUtil.finishAllActivityExecpt(AiChatActivity.class);
        }
        tv_title_content.setText("地图");
        if (null != mCMMapFragment) {
            mCMMapFragment.onDestroy();
            mCMMapFragment = null;
        }
        mCMMapFragment = new CMMapFragment(AiChatActivity.this);
        robot_layout_main.setVisibility(View.GONE);
        inner_content_layout_bg.setVisibility(View.VISIBLE);
        inner_content_layout_bg_detail.setVisibility(View.GONE);
        mFragmentManager.beginTransaction()
                .replace(R.id.inner_content_layout, mCMMapFragment).commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }

    /**
     * Does nothing without a keyword bean. Null action and keyword are replaced with empty
     * strings, and the route fragment gets the stored city, the keyword and the bean's place data.
     */
    private void replaceRouteFragment(CMResultKeyWordBean mCMResultKeyWordBean) {
        if (mCMResultKeyWordBean != null) {
            if (!(AppUtil.currentActivity() instanceof AiChatActivity)) {
                AppUtil.finishAllActivityExecpt(AiChatActivity.class);
            }
            tv_title_content.setText("路线规划");
            if (null == mCMResultKeyWordBean.action) {
                mCMResultKeyWordBean.action = "";
            }
            if (null == mCMResultKeyWordBean.keyword) {
                mCMResultKeyWordBean.keyword = "";
            }
            if (null != mCMRouteFragment) {
                mCMRouteFragment.onDestroy();
                mCMRouteFragment = null;
            }
            mCMRouteFragment = new CMRouteFragment(AiChatActivity.this,
                    PrefereUtil.getString(PrefereUtil.CITY), mCMResultKeyWordBean.keyword, "",
                    false, mCMResultKeyWordBean.mCMRobotNavBeanPlace);
            robot_layout_main.setVisibility(View.GONE);
            inner_content_layout_bg.setVisibility(View.VISIBLE);
            inner_content_layout_bg_detail.setVisibility(View.GONE);
            mFragmentManager.beginTransaction()
                    .replace(R.id.inner_content_layout, mCMRouteFragment).commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Scrolls to the last item 500 ms later, which gives the list time to lay out the new data.
     * The scroll only happens when there are at least two entries and the sender did not ask to
     * stay put. The player bar is visible exactly when the shared playlist is non-empty.
     */
    private void refreshAdapter(boolean notScrollBottom) {
        if (robotChatAdapter != null) {
            robotChatAdapter.notifyDataSetChanged();
            if (CMApplication.mRobotChatDatas.size() >= 2 && !notScrollBottom) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        robot_chat_listview.scrollToPosition(
                                robotChatAdapter.getItemCount() - 1);
                    }
                }, 500);
            }
        }
        if (CMApplication.mRobotMusicDatas.size() > 0) {
            robot_layout_player.setVisibility(View.VISIBLE);
        } else {
            robot_layout_player.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only the first back press (ACTION_DOWN with repeat count 0). It closes the innermost
     * visible layer in this order: detail panel, map/route panel, web view. A closed panel returns
     * straight to the chat, unlike ib_left_detail, which returns to the map/route panel. With
     * nothing open, the activity finishes, and the event is still passed to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            if (inner_content_layout_bg_detail.getVisibility() == View.VISIBLE) {
                inner_content_layout_bg_detail.setVisibility(View.GONE);
                robot_layout_main.setVisibility(View.VISIBLE);
                return true;
            } else if (inner_content_layout_bg.getVisibility() == View.VISIBLE) {
                inner_content_layout_bg.setVisibility(View.GONE);
                robot_layout_main.setVisibility(View.VISIBLE);
                return true;
            } else if (robot_webview_layout.getVisibility() == View.VISIBLE) {
                robot_webview_layout.setVisibility(View.GONE);
                return true;
            } else {
                finish();
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
