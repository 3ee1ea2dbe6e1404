/*
 * Runs a voice-driven robot assistant as a started Service: it places a draggable GIF button over
 * other apps and answers broadcasts that start recording, submit typed text, speak text or change
 * settings. onCreate builds the speech synthesizer, the speech and text understanders and a
 * TuringManager client, then registers the receiver, so that broadcasts find these engines already
 * built. Recognized or typed text goes through handleVoiceTextEvent, which may ask through a
 * dialog to switch robot type, and then through continueHandleVoiceTextEvent. That step tries
 * RobotServiceLib, then IFlyServiceLib, then the TuringManager request. Every outcome is added to
 * the shared MyApplication.mRobotChatDatas list, spoken through startSpeak, and announced with a
 * ROBOT_SERVICE_REFRESH_CHATLIST broadcast. POI searches and the song search finish later in
 * callbacks that write to the same shared lists.
 */
package com.telbera.meshequ.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.android.voicedemo.recognization.RecogResult;
import com.baidu.android.voicedemo.recognization.StatusRecogListener;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.cloud.TextUnderstander;
import com.iflytek.cloud.TextUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.sunflower.FlowerCollector;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.HomePageActivity;
import com.telbera.meshequ.activity.homepage.RobotChatActivity;
import com.telbera.meshequ.bean.RegardBean;
import com.telbera.meshequ.bean.RobotChatBean;
import com.telbera.meshequ.bean.RobotMusicBean;
import com.telbera.meshequ.bean.RobotNavBean;
import com.telbera.meshequ.popupwindow.EffectShowPopWindow;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.StringUtil;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.util.robot.BaseServiceLib;
import com.telbera.meshequ.util.robot.IFlyServiceLib;
import com.telbera.meshequ.util.robot.NavMapUtil;
import com.telbera.meshequ.util.robot.RobotServiceLib;
import com.telbera.meshequ.util.robot.TuringServiceUtil;
import com.telbera.meshequ.util.robot.util.LuhanImageUtil;
import com.telbera.meshequ.util.robot.util.RobotRegardUtil;
import com.brabevio.androidsdk.HttpRequestListener;
import com.brabevio.androidsdk.TuringManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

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
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements OnPoiSearchListener so that startNavLocationSearch can pass this service as the
 * callback; search results arrive in onPoiSearched on the service instance.
 */
public class FloatRecordService extends Service implements PoiSearch.OnPoiSearchListener {
    private final static String TAG = "FloatRecordService";
    /**
     * Robot mode that the user confirmed in the switch dialog ("weather", "joke" or "musicX").
     * handleVoiceTextEvent compares each incoming service name against it. While it is null or
     * empty, no switch prompt appears, and nothing in this class sets it outside the dialog's
     * confirm button.
     */
    public static String currentType;
    WindowManager mWindowManager;
    LinearLayout mFloatLayout;
    /**
     * Shared by createFloatView and the touch listener: the listener rewrites x and y on each
     * touch event and passes the same object back to updateViewLayout.
     */
    WindowManager.LayoutParams wmParams;
    private GifImageView mFloatView;
    private LinearLayout mBottomLayout;

    /**
     * One Toast reused by showTip, so a new tip replaces the text of the shown toast instead of
     * queuing a second toast.
     */
    private Toast mToast;

    private RobotServiceReceiver robotServiceReceiver;

    private Context ctx;

    // 语音理解（in）
    private SpeechUnderstander mSpeechUnderstander;
    // 文本（in）
    private TextUnderstander mTextUnderstander;
    // 图灵（in）
    private TuringManager mTuringManager;
    private final String TURING_APIKEY = "YOUR_TURING_API_KEY";
    private final String TURING_SECRET = "YOUR_TURING_SECRET";

    // 讯飞语音合成对象
    private SpeechSynthesizer mTts;

    /**
     * Keeps the recognized text while a TuringManager request is in flight, because onSuccess only
     * receives the reply string. A second request sent before the first reply arrives overwrites
     * this field.
     */
    private String voiceTextTmp = "";

    /**
     * Set from the "todayshare" extra of a SPEAK_CONTENT broadcast. While it is true, startSpeak
     * speaks whatever the isClickInputRobot setting is, and the speaking and standby broadcasts
     * carry the extra. onCompleted resets it to false after one utterance.
     */
    private boolean todayshare = false;

    private int backTrackInMs = 1500;
    /**
     * Recognizer callbacks that only delegate to the base listener, except onAsrFinalResult, which
     * hands the result on for understanding.
     */
    private StatusRecogListener bdRecongnizerListener = new StatusRecogListener() {
        @Override
        public void onAsrReady() {
            super.onAsrReady();
        }

        @Override
        public void onAsrBegin() {
            super.onAsrBegin();
        }

        @Override
        public void onAsrEnd() {
            super.onAsrEnd();
        }

        @Override
        public void onAsrPartialResult(String[] results, RecogResult recogResult) {
            super.onAsrPartialResult(results, recogResult);
        }

        @Override
        public void onAsrFinalResult(String[] results, RecogResult recogResult) {
            super.onAsrFinalResult(results, recogResult);
            String message = "识别结束，结果是”" + results[0] + "”";
            // Passes only the first candidate to text understanding, so recognized speech takes
            // the same path as typed text from the START_TEXT_UNDERSTAND broadcast.
            startTextUnderstander(results[0]);
        }

        @Override
        public void onAsrFinish(RecogResult recogResult) {
            super.onAsrFinish(recogResult);
        }

        @Override
        public void onAsrFinishError(int errorCode, int subErrorCode, String errorMessage, String descMessage, RecogResult recogResult) {
            super.onAsrFinishError(errorCode, subErrorCode, errorMessage, descMessage, recogResult);
        }

        @Override
        public void onAsrLongFinish() {
            super.onAsrLongFinish();
        }

        @Override
        public void onAsrVolume(int volumePercent, int volume) {
            super.onAsrVolume(volumePercent, volume);
        }

        @Override
        public void onAsrAudio(byte[] data, int offset, int length) {
            super.onAsrAudio(data, offset, length);
        }

        @Override
        public void onAsrExit() {
            super.onAsrExit();
        }

        @Override
        public void onAsrOnlineNluResult(String nluResult) {
            super.onAsrOnlineNluResult(nluResult);
        }

        @Override
        public void onOfflineLoaded() {
            super.onOfflineLoaded();
        }

        @Override
        public void onOfflineUnLoaded() {
            super.onOfflineUnLoaded();
        }
    };

    /**
     * Only logs the init code. Unlike mSpeechUdrInitListener, it shows no tip when initialization
     * fails.
     */
    private InitListener textCreateListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "textUnderstanderListener init() code = " + code);
        }
    };

    // 文本理解
    private TextUnderstanderListener textUnderstanderListener = new TextUnderstanderListener() {

        @Override
        public void onResult(final UnderstanderResult result) {
            // A non-empty result string goes on to handleVoiceTextEvent. A null result or an empty
            // string instead triggers the random fallback reply in handleErrorSpeechEvent.
            if (null != result) {
                Log.d(TAG, "understander result：" + result.getResultString());
                final String text = result.getResultString();
                if (!TextUtils.isEmpty(text)) {
                    handleVoiceTextEvent(text);
                } else {
                    handleErrorSpeechEvent();
                }
            } else {
                Log.d(TAG, "understander result:null");
                handleErrorSpeechEvent();
            }
        }

        @Override
        public void onError(SpeechError error) {
            handleErrorSpeechEvent();
        }
    };

    // 语音录取
    private SpeechUnderstanderListener mSpeechUnderstanderListener = new SpeechUnderstanderListener() {

        @Override
        public void onResult(final UnderstanderResult result) {
            // Unlike the text listener, this checks only for null, so an empty result string still
            // reaches handleVoiceTextEvent, where it parses to an empty service and empty voice
            // text.
            if (null != result) {

                Log.d(TAG, result.getResultString());
                final String text = result.getResultString();
                handleVoiceTextEvent(text);
            } else {
                handleErrorSpeechEvent();
            }
        }

        @Override
        public void onVolumeChanged(int v, byte[] data) {
            // Logs the size of each audio buffer passed with a volume update. Volume is not shown
            // anywhere.
            Log.d(TAG, "" + data.length);
        }

        @Override
        public void onEndOfSpeech() {
            // Tells UI listeners that recording has ended and recognition is running.
            Intent robotIntent = new Intent("com.telbera.meshequ.ROBOT_ACTION_RECOGNIZING");
            sendBroadcast(robotIntent);
        }

        @Override
        public void onBeginOfSpeech() {
            // Music playback is stopped first, and only then is the listening state broadcast, so
            // receivers see the music stop before the listening state arrives.
            Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_STOP");
            sendBroadcast(broadIntent);

            Intent robotIntent = new Intent("com.telbera.meshequ.ROBOT_ACTION_LISTENING");
            sendBroadcast(robotIntent);
        }

        @Override
        public void onError(SpeechError error) {
            handleErrorSpeechEvent();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    private InitListener mSpeechUdrInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "speechUnderstanderListener init() code = " + code);
            // Any non-zero code counts as failure and is shown as a toast through the shared
            // mToast.
            if (code != 0) {
                showTip("初始化失败,错误码：" + code);
            }
        }
    };


    // 语音合成
    /**
     * 初始化监听。
     */
    private InitListener mSpeakTtsInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "InitListener init() code = " + code);
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mSpeakTtsListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {
            // Marks the robot UI as speaking. The todayshare extra lets receivers tell a
            // shared-content utterance from a normal reply.
            Intent robotIntent = new Intent("com.telbera.meshequ.ROBOT_ACTION_SPEAKING");
            if (todayshare) {
                robotIntent.putExtra("todayshare", true);
            }
            sendBroadcast(robotIntent);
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
            // 合成进度
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // 播放进度
        }

        @Override
        public void onCompleted(SpeechError error) {
            // Runs when synthesis ends, also when an error is passed in, so the UI goes back to
            // standby either way. Clearing todayshare here makes the next startSpeak follow the
            // isClickInputRobot setting again.
            Intent robotIntent = new Intent("com.telbera.meshequ.ROBOT_ACTION_STANDBY");
            if (todayshare) {
                robotIntent.putExtra("todayshare", true);
                todayshare = false;
            }
            sendBroadcast(robotIntent);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();

        ctx = this;
        mToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        identifySpeak();
        identifyUnderstand();
        textUnderstand();
        turingUnderstand();
        registerReceiver();
        createFloatView();

        if (MyApplication.mRobotChatDatas.size() == 0) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    initRobotChatData();
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Seeds the shared chat list with an opening robot message and then broadcasts a refresh.
     * robotThemeType is the constant 0 here, so the final branch runs: it adds the regard tip with
     * iFlyType 10 and sub-type 1. This method queues the text for display only; it does not call
     * startSpeak.
     */
    private void initRobotChatData() {
        int robotThemeType = 0;
        String speakText = "";

        if (robotThemeType == 1) {
            RobotChatBean dataRobot = new RobotChatBean();
            dataRobot.setiFlyType(0);
            speakText = "你好，我是鹿晗sir，先来给你看几张我的照片吧";
            dataRobot.setContentShow(speakText);
            dataRobot.setFromMe(false);
            MyApplication.mRobotChatDatas.add(dataRobot);

            RobotChatBean dataRobot2 = new RobotChatBean();
            dataRobot2.setContentShow("");
            dataRobot2.setContentShowImage(LuhanImageUtil.getRobotChatImageRandom());
            dataRobot2.setFromMe(false);
            dataRobot2.setiFlyType(9);
            MyApplication.mRobotChatDatas.add(dataRobot2);
        } else if (robotThemeType == 2) {
            RobotChatBean dataRobot = new RobotChatBean();
            dataRobot.setiFlyType(0);
            speakText = "咩咩，我可以跳舞，耍帅，摇头，讲笑话，放音乐哦，你可以对我说，“跳个舞蹈”";
            dataRobot.setContentShow(speakText);
            dataRobot.setFromMe(false);
            MyApplication.mRobotChatDatas.add(dataRobot);
        } else {
            String regardStr = RobotRegardUtil.getRegardTipByDayHour();
            RobotChatBean dataRobot = new RobotChatBean();
            dataRobot.setContentShow(regardStr);
            dataRobot.setFromMe(false);
            dataRobot.setiFlyType(10);
            dataRobot.setiFlyTypeSub(1);
            MyApplication.mRobotChatDatas.add(dataRobot);

            BaseServiceLib baseLib = new BaseServiceLib();
            speakText = baseLib.getRandomReply4Topic();
            if (!Tools.isUnLogin()) {
                String userNick = PrefereUtil.getString(PrefereUtil.USERNAME);
                if (!StringUtil.isEmpty(userNick)) {
                    String s = "你好，" + userNick + "，" + speakText;
                }
            }
        }

        // Chat screens listen for this action and redraw from MyApplication.mRobotChatDatas. Every
        // path in this class that changes the list sends it.
        Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_REFRESH_CHATLIST");
        sendBroadcast(broadIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the overlay window parameters, inflates the floating layout and adds it to the window
     * manager. The start position is derived from the display size: on a 1080x1920 display, x =
     * 1080/2 - 50 = 490 and y = 1920 - 100 = 1820. With LEFT|TOP gravity, that puts the button
     * near the bottom centre of the screen.
     */
    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getApplication().getSystemService(
                getApplication().WINDOW_SERVICE);
        wmParams.type = 2002;
        wmParams.format = 1;
        // Not focusable, so key events and the soft keyboard stay with the app underneath the
        // overlay.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();

        wmParams.x = width / 2 - 50;
        wmParams.y = height - 100;

        mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(
                R.layout.float_record_layout, null);

        mWindowManager.addView(mFloatLayout, wmParams);

        mFloatView = (GifImageView) mFloatLayout.findViewById(R.id.iv_record);
        mBottomLayout = (LinearLayout) mFloatLayout.findViewById(R.id.rl_bottom_robot);

        // Measures with UNSPECIFIED specs so that getMeasuredWidth and getMeasuredHeight are set
        // before the first layout pass; the touch listener needs them to centre the view on the
        // finger.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        // Each touch event moves the window so that the button is centred on the finger, lifted by
        // 25 px. For example, raw (300, 800) with a 100x100 view gives x = 300 - 50 = 250 and y =
        // 800 - 50 - 25 = 725. Returning false leaves the event unconsumed, so the click listener
        // still sees the tap.
        mFloatView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
                wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - 25;

                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                return false;
            }
        });

        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap brings the app's launch activity forward, but not while speech
                // understanding is running. FLAG_ACTIVITY_NEW_TASK is needed because the tap
                // starts the activity from a service context.
                if (!mSpeechUnderstander.isUnderstanding()) {
                    Intent openAPP = MyApplication.applicationContext.getPackageManager().getLaunchIntentForPackage("com.telbera.meshequ");
                    openAPP.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.applicationContext.startActivity(openAPP);
                }
            }
        });
    }


    // 图灵
    private void turingUnderstand() {
        // The reply listener is attached right after construction, so every requestTuring answer
        // arrives in myHttpConnectionListener.
        mTuringManager = new TuringManager(this, TURING_APIKEY, TURING_SECRET);
        mTuringManager.setHttpRequestListener(myHttpConnectionListener);
    }

    /**
     * Creates the synthesizer and applies the voice parameters right away. Any previous reference
     * is dropped before the new instance is assigned.
     */
    private void identifySpeak() {
        if (null != mTts) {
            mTts = null;
        }
        mTts = SpeechSynthesizer.createSynthesizer(ctx, mSpeakTtsInitListener);
        setSpeakParam();
    }


    // 文本
    private void textUnderstand() {
        if (null != mTextUnderstander) {
            mTextUnderstander = null;
        }
        mTextUnderstander = TextUnderstander.createTextUnderstander(ctx, textCreateListener);
    }

    /**
     * Closes any open web view, then sends the text for understanding; the answer comes back in
     * textUnderstanderListener. It is reached from the final recognizer result, the
     * START_TEXT_UNDERSTAND broadcast and the dialog's confirm button.
     */
    private void startTextUnderstander(String text) {
        Intent broadIntent2 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_WEBVIEW_CLOSE");
        sendBroadcast(broadIntent2);

        mTextUnderstander.understandText(text, textUnderstanderListener);
    }

    // 语义
    private void identifyUnderstand() {
        if (null != mSpeechUnderstander) {
            mSpeechUnderstander = null;
        }
        // Recording parameters are applied right after creation and again whenever ROBOT_VOICE_SET
        // is received.
        mSpeechUnderstander = SpeechUnderstander.createUnderstander(ctx, mSpeechUdrInitListener);
        setUnderstandParam();
    }

    // 开始录音理解
    private void startListener2Understand() {
        Intent broadIntent2 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_WEBVIEW_CLOSE");
        sendBroadcast(broadIntent2);

        mSpeechUnderstander.startUnderstanding(mSpeechUnderstanderListener);
    }

    // 解析
    private String parseIFlyVoice2Text(String content) {
        String voiceStr = "";
        try {
            JSONObject jsonObj = new JSONObject(content);
            voiceStr = jsonObj.optString("text");
            if (StringUtil.isEmpty(voiceStr)) {
                JSONObject voiceJson = jsonObj.optJSONObject("text");
                if (voiceJson != null) {
                    voiceStr = voiceJson.optString("text");
                }
            }

            uploadTextData(voiceStr);
        } catch (Exception e) {
        }

        return voiceStr;
    }

    // 数据统计上传
    private void uploadTextData(String voiceText) {
        if (!StringUtil.isEmpty(voiceText)) {
            try {
                FlowerCollector.onEvent(MyApplication.applicationContext, "chat", voiceText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 播报文本
    public void startSpeak(String content) {
        try {
            if (todayshare) {
                mTts.startSpeaking(content, mSpeakTtsListener);
            } else {
                if (!MyApplication.isClickInputRobot) {
                    Intent robotIntent = new Intent("com.telbera.meshequ.ROBOT_ACTION_STANDBY");
                    sendBroadcast(robotIntent);
                } else {
                    mTts.startSpeaking(content, mSpeakTtsListener);
                }
            }
        } catch (Exception e) {

        }
    }

    // 设置录音参数
    public void setUnderstandParam() {
        // 设置领域
        mSpeechUnderstander.setParameter("domain", "iat");

        // 设置语言
        mSpeechUnderstander.setParameter("language", "zh_cn");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mSpeechUnderstander.setParameter("vad_bos", "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mSpeechUnderstander.setParameter("vad_eos", "1000");

        mSpeechUnderstander.setParameter("asr_ptt", "1");

        mSpeechUnderstander.setParameter("nlp_version", "3.0");

        // 设置音频保存格式
        mSpeechUnderstander.setParameter("audio_format", "wav");
        // 设置音频保存路径
        mSpeechUnderstander.setParameter("asr_audio_path",
                Environment.getExternalStorageDirectory() + "/msc/sud.wav");
    }

    /**
     * Resets the synthesizer and reapplies cloud synthesis with the voice saved in preferences. It
     * runs at creation, on ROBOT_VOICE_SET, and on SPEAK_CONTENT without a voicetype extra, which
     * undoes any earlier per-broadcast voice override.
     */
    private void setSpeakParam() {
        // 清空参数
        mTts.setParameter("params", null);
        // 根据合成引擎设置相应参数
        mTts.setParameter("engine_type", "cloud");

        // 设置在线合成发音人
        String voiceKind = PrefereUtil.getString(PrefereUtil.ROBOT_SET_KIND);
        // No saved voice means the first entry of MyConstant.valueArrYYConst is used.
        if (StringUtil.isEmpty(voiceKind)) {
            voiceKind = MyConstant.valueArrYYConst[0];
        }
        mTts.setParameter("voice_name", voiceKind);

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
     * Rebuilt on each list-mode POI result and attached to the newest chat item; it is not read
     * anywhere else in this class.
     */
    List<RobotNavBean> navList = null;

    /**
     * Starts an asynchronous POI keyword search whose results arrive in onPoiSearched. The literal
     * "CURRENT_CITY" is replaced by MyApplication.currentCity. Only the first page of 10 results
     * is requested. If building or starting the query throws, the random error reply is spoken at
     * once.
     */
    public void startNavLocationSearch(String endCity, String endPoi, String poiType, boolean isNear) {
        if (!StringUtil.isEmpty(endCity)) {
            if (endCity.equals("CURRENT_CITY")) {
                endCity = MyApplication.currentCity;
            }
        }
        try {
            PoiSearch.Query mPoiSearchQuery;
            if (!StringUtil.isEmpty(poiType)) {
                mPoiSearchQuery = new PoiSearch.Query(endPoi, poiType, endCity);
            } else {
                mPoiSearchQuery = new PoiSearch.Query(endPoi, "", endCity);
            }

            // Restricts results to the given city instead of letting the search spill into other
            // cities.
            mPoiSearchQuery.setCityLimit(true);
            mPoiSearchQuery.requireSubPois(false);

            mPoiSearchQuery.setPageSize(10);
            mPoiSearchQuery.setPageNum(0);

            PoiSearch poiSearch = new PoiSearch(ctx, mPoiSearchQuery);

            LogUtil.d(TAG, "poiType-----------" + poiType);
            // With isNear set, results are also limited to a circle of radius 1000 around the
            // current position stored in MyApplication.
            if (isNear) {
                poiSearch.setBound(new PoiSearch.SearchBound(
                        new LatLonPoint(MyApplication.curLatitude, MyApplication.curLongitude), 1000));
            }

            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        } catch (Exception e) {
            e.printStackTrace();
            handleErrorSpeechEventNav();
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        if (poiResult != null) {
            try {
                // 取得第一页的poiitem数据，页数从数字0开始
                List<PoiItem> poiItems = poiResult.getPois();

                if (poiItems != null && poiItems.size() > 0) {
                    // Relies on handleSpeechResultExtra having added the requesting item before it
                    // started the search, so the last entry is that request unless something else
                    // was added meanwhile. An empty list throws here; the outer catch turns that
                    // into the error reply.
                    if (MyApplication.mRobotChatDatas.get(MyApplication.mRobotChatDatas.size() - 1).getiFlyType() != 13) {
                        navList = new ArrayList<>();
                        for (int k = 0; k < poiItems.size(); k++) {
                            PoiItem poiItem = poiItems.get(k);

                            RobotNavBean data = new RobotNavBean();
                            data.setTitle("" + poiItem.getTitle());
                            data.setContent("" + poiItem.getSnippet());
                            LatLonPoint llp = poiItem.getLatLonPoint();
                            double lon = llp.getLongitude();
                            double lat = llp.getLatitude();

                            data.setLat(lat);
                            data.setLon(lon);
                            navList.add(data);

                            // Stops after the tenth entry (k == 9), matching the page size
                            // requested in startNavLocationSearch, so navList holds at most 10
                            // places.
                            if (k == 9) {
                                break;
                            }
                        }

                        String speakText = "为您查询到10条目的地附近的位置";
                        startSpeak(speakText);

                        try {
                            if (MyApplication.mRobotChatDatas.size() > 0) {
                                // The chat UI finds the places through the newest item's navList
                                // after the refresh broadcast below.
                                MyApplication.mRobotChatDatas.get(MyApplication.mRobotChatDatas.size() - 1).setNavList(navList);
                            }

                            Intent broadIntent2 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_REFRESH_CHATLIST");
                            sendBroadcast(broadIntent2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        PoiItem poiItem = poiItems.get(0);
                        // 经纬度
                        LatLonPoint llp = poiItem.getLatLonPoint();
                        // 经度
                        double lon = llp.getLongitude();
                        // 纬度
                        double lat = llp.getLatitude();
                        // Navigation mode does not change the chat list: it hands the start point,
                        // the destination and the newest item's showJson to NavMapUtil.
                        NavMapUtil.openBaiduMap(MyApplication.curLatitude, MyApplication.curLongitude, lat, lon,
                                MyApplication.mRobotChatDatas.get(MyApplication.mRobotChatDatas.size() - 1).getShowJson());
                    }
                } else {
                    handleErrorSpeechEventNav();
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleErrorSpeechEventNav();
            }
        } else {
            handleErrorSpeechEventNav();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    /**
     * Reads the "service" name from the understanding JSON and, for joke, musicX or weather,
     * checks it against currentType. A different non-empty currentType opens the switch dialog and
     * stops here; for example, currentType "weather" with service "joke" opens the dialog with
     * type 2. Unparsable JSON leaves the service empty, so handling simply continues.
     */
    private void handleVoiceTextEvent(final String text) {

        String serviceStr = "";
        try {
            JSONObject jsonObject = new JSONObject(text);
            serviceStr = jsonObject.optString("service");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("joke".equals(serviceStr) || "musicX".equals(serviceStr) || "weather".equals(serviceStr)) {
            if (StringUtil.isNotEmpty(FloatRecordService.currentType)) {
                if (!FloatRecordService.currentType.equals(serviceStr)) {
                    String msg = "";
                    int type = 0;
                    if ("joke".equals(serviceStr)) {
                        type = 2;
                        msg = "是否要切换到笑话机器人";
                    } else if ("musicX".equals(serviceStr)) {
                        type = 3;
                        msg = "是否要切换到音乐机器人";
                    } else if ("weather".equals(serviceStr)) {
                        type = 1;
                        msg = "是否要切换到天气机器人";
                    }
                    showDialog(msg, text, type);
                    return;
                }
            }
        }

        continueHandleVoiceTextEvent(text);
    }

    /**
     * Asks whether to switch robot mode. Cancel drops the utterance. Confirm clears the chat list,
     * stores the new currentType, broadcasts the matching ROBOT_CHAT_* action and sends the plain
     * sentence through text understanding again. That new pass re-enters handleVoiceTextEvent with
     * currentType now matching a same-service answer, so it goes straight on.
     */
    private void showDialog(String msg, final String text, final int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String voiceText = parseIFlyVoice2Text(text);
                MyApplication.mRobotChatDatas.clear();

                if (type == 1) {
                    currentType = "weather";
                    Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_CHAT_WEATHER");
                    sendBroadcast(broadIntent);
                }

                if (type == 2) {
                    currentType = "joke";
                    Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_CHAT_JOKE");
                    sendBroadcast(broadIntent);
                }

                if (type == 3) {
                    currentType = "musicX";
                    Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_CHAT_MUSIC");
                    sendBroadcast(broadIntent);
                }

                startTextUnderstander(voiceText);
            }
        });

        AlertDialog dialog = builder.create();
        // A Service has no activity window to attach a dialog to, so the dialog is shown as a
        // system alert window above other apps.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Resolves a reply in order. RobotServiceLib matches the plain sentence against local
     * services; when it returns nothing or no service type, IFlyServiceLib maps the raw
     * understanding JSON instead. Effects and team passwords are checked before the reply goes
     * out. A library result with iFlyType -1 sends the sentence to TuringManager; every other
     * result goes to handleSpeechResult.
     */
    private void continueHandleVoiceTextEvent(final String text) {
        boolean isInnerService = false;
        String voiceText = parseIFlyVoice2Text(text);
        RobotChatBean dataRet = RobotServiceLib.getInstance().handleText2ServiceType(voiceText);

        if (dataRet == null || StringUtil.isEmpty(dataRet.getServiceType())) {
            dataRet = IFlyServiceLib.getInstance().handleText2Action(text);
            isInnerService = false;
        } else {
            isInnerService = true;
        }

        if (dataRet != null) {
            dataRet.setVoiceText("" + voiceText);
        }

        handleEffectAndPacketWords(voiceText, true);

        if (!isInnerService && dataRet.getiFlyType() == -1) {
            // Saved because the TuringManager reply callback only receives the answer text.
            voiceTextTmp = voiceText;
            mTuringManager.requestTuring(voiceText);
        } else {
            handleSpeechResult(dataRet, isInnerService);
        }
    }

    // 处理回馈特效和口令
    private void handleEffectAndPacketWords(String voiceText, boolean isCheckPacket) {
        if (!StringUtil.isEmpty(voiceText)) {
            // 1.判断口令是否为团队口令(broadcast->service)
            if (isCheckPacket && MyApplication.mChatPacketLib.size() > 0) {
                String packetId = "";
                for (Map.Entry<String, String> entry : MyApplication.mChatPacketLib.entrySet()) {
                    String keyWord = entry.getKey();
                    if (voiceText.equals(keyWord)) {
                        packetId = entry.getValue();
                    }
                }

                if (!StringUtil.isEmpty(packetId)) {
                    Intent broadIntent = new Intent("com.telbera.meshequ.PACKET_CHECK_TASK");
                    broadIntent.putExtra("packetId", packetId);
                    sendBroadcast(broadIntent);
                    return;
                }
            }

            // 2.回馈特效
            if (MyApplication.mChatRegardsLib.size() > 0) {
                RegardBean regardDataObj = null;
                for (Map.Entry<String, RegardBean> entry : MyApplication.mChatRegardsLib.entrySet()) {
                    String keyWord = entry.getKey();
                    if (voiceText.contains(keyWord)) {
                        regardDataObj = entry.getValue();
                    }
                }

                // An effect is shown only when it has an image path. Broadcast input
                // (isCheckPacket false) shows it over ChatActivity's view, and voice input shows
                // it over RobotChatActivity's view. Each popup is dismissed after 10000 ms.
                if (regardDataObj != null && regardDataObj != null && !StringUtil.isEmpty(regardDataObj.imgPath)) {
                    if (!isCheckPacket) {
                        final EffectShowPopWindow popEffect = new EffectShowPopWindow(ChatActivity.activityInstance, regardDataObj);
                        popEffect.showAtLocation(ChatActivity.parentView, Gravity.CENTER, 0, 0);
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                popEffect.dismiss();
                            }
                        };
                        handler.postDelayed(runnable, 10000);
                    } else {
                        final EffectShowPopWindow popEffect = new EffectShowPopWindow(HomePageActivity.mInstance, regardDataObj);
                        popEffect.showAtLocation(RobotChatActivity.parentView, Gravity.CENTER, 0, 0);
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                popEffect.dismiss();
                            }
                        };
                        handler.postDelayed(runnable, 10000);
                    }
                }
            }
        }
    }

    /**
     * Builds the reply through the inner or the external handler. An empty reply text is replaced
     * by a random one from BaseServiceLib, so something is always passed to startSpeak. The chat
     * refresh is broadcast last, after both chat bubbles have been added.
     */
    private void handleSpeechResult(RobotChatBean dataRet, boolean isInnerService) {
        String speakText;
        if (isInnerService) {
            speakText = handleSpeechResultInner(dataRet);
        } else {
            speakText = handleSpeechResultExtra(dataRet);
        }

        if (StringUtil.isEmpty(speakText)) {
            BaseServiceLib baseLib = new BaseServiceLib();
            speakText = baseLib.getRandomReply();
        }

        startSpeak(speakText);

        Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_REFRESH_CHATLIST");
        sendBroadcast(broadIntent);
    }

    /**
     * Handles RobotServiceLib matches. It adds the user's sentence as a "from me" bubble, then the
     * robot item, and chooses the follow-up by service type. Returns the item's display text for
     * speaking.
     */
    private String handleSpeechResultInner(RobotChatBean dataRet) {
        String speakText = dataRet.getContentShow();

        RobotChatBean dataMe = new RobotChatBean();
        dataMe.setContentShow("" + dataRet.getVoiceText());
        dataMe.setFromMe(true);
        MyApplication.mRobotChatDatas.add(dataMe);

        if (dataRet.getServiceType().equals("com.telbera.meshequ.ROBOT_SERVICE_CLOUDDESK_NOTINSTALL")) {
            dataRet.setFromMe(false);
            dataRet.setiFlyType(12);
            MyApplication.mRobotChatDatas.add(dataRet);
        } else if (dataRet.getServiceType().equals("com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT")) {
            dataRet.setFromMe(false);
            dataRet.setiFlyType(0);
            MyApplication.mRobotChatDatas.add(dataRet);

            Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT_OPEN");
            sendBroadcast(broadIntent);
        } else {
            dataRet.setFromMe(false);
            MyApplication.mRobotChatDatas.add(dataRet);

            // For other local services, the service type string is the broadcast action itself,
            // with contentAct as the "content" extra, so these service types must match actions
            // that receivers elsewhere listen for.
            Intent broadIntent = new Intent(dataRet.getServiceType());
            broadIntent.putExtra("content", "" + dataRet.getContentAct());
            sendBroadcast(broadIntent);
        }

        return speakText;
    }

    /**
     * Handles library and TuringManager results. A null result adds nothing and returns "", which
     * the caller replaces with a random reply. Otherwise both chat bubbles are added first, and
     * iFlyType then picks a side action: 4 music control, 3 place search, 6 web view, 7 photo
     * picker, 13 navigation search.
     */
    private String handleSpeechResultExtra(RobotChatBean dataRet) {
        String speakText = "";

        if (dataRet != null) {
            RobotChatBean dataMe = new RobotChatBean();
            dataMe.setContentShow("" + dataRet.getVoiceText());
            dataMe.setFromMe(true);
            MyApplication.mRobotChatDatas.add(dataMe);

            dataRet.setFromMe(false);
            MyApplication.mRobotChatDatas.add(dataRet);

            speakText = dataRet.getContentShow();
            if (dataRet.getiFlyType() == 4) {
                switch (dataRet.getiFlyTypeSub()) {
                    case 1:
                        // Music sub-type 1 searches only when an artist or a song is known. The
                        // keyword is the two joined with no separator, so artist "A" and song "B"
                        // give "AB". The search runs in MusicHashCodeGetTask off the main thread.
                        if (!StringUtil.isEmpty(dataRet.getMusicArtist()) || !StringUtil.isEmpty(dataRet.getMusicSong())) {
                            String keyword = "";
                            String artist = dataRet.getMusicArtist();
                            String song = dataRet.getMusicSong();
                            if (!StringUtil.isEmpty(artist)) {
                                keyword += artist;
                            }

                            if (!StringUtil.isEmpty(song)) {
                                keyword += song;
                            }
                            new MusicHashCodeGetTask().execute(keyword);
                        }
                        break;
                    case 2:
                        Intent broadIntent2 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_STOP");
                        sendBroadcast(broadIntent2);
                        break;
                    case 3:
                        Intent broadIntent3 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_REPLAY");
                        sendBroadcast(broadIntent3);
                        break;
                    case 4:
                        Intent broadIntent4 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_PAST");
                        sendBroadcast(broadIntent4);
                        break;
                    case 5:
                        Intent broadIntent5 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_NEXT");
                        sendBroadcast(broadIntent5);
                        break;
                    case 6:
                        Intent broadIntent6 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_CLOSE");
                        sendBroadcast(broadIntent6);
                        break;
                }
            } else if (dataRet.getiFlyType() == 3) {
                // Starts from a generic "searching" phrase, which shortRent keeps. Restaurant
                // names come from "name", then slots.category, then "keyword", then the fixed
                // category. The city is taken from slots.location.city, and a "CURRENT_CITY" value
                // there is resolved by startNavLocationSearch. A missing slots object throws; the
                // catch keeps whatever speakText was set before the throw.
                speakText = "正在查询";
                try {
                    String serviceStr = dataRet.getServiceType();
                    if ("restaurant".equals(serviceStr)) {
                        speakText = "正在查询餐厅";
                        String jsonStr = dataRet.getShowJson();
                        JSONObject jObj = new JSONObject(jsonStr);
                        String name = jObj.optString("name");
                        if (StringUtil.isEmpty(name)) {
                            name = jObj.optJSONObject("slots").optString("category");
                        }

                        if (StringUtil.isEmpty(name)) {
                            name = jObj.optString("keyword");
                        }

                        if (StringUtil.isEmpty(name)) {
                            name = "餐饮服务";
                        }
                        startNavLocationSearch(jObj.optJSONObject("slots").optJSONObject("location").optString("city"),
                                name, "餐饮服务", true);
                    } else if ("hotel".equals(serviceStr)) {
                        speakText = "正在查询酒店";
                        String jsonStr = dataRet.getShowJson();
                        JSONObject jObj = new JSONObject(jsonStr);
                        String name = jObj.optString("name");
                        if (StringUtil.isEmpty(name)) {
                            name = "住宿服务";
                        }
                        startNavLocationSearch(jObj.optJSONObject("slots").optJSONObject("location").optString("city"),
                                name, "住宿服务", true);
                    } else if ("shortRent".equals(serviceStr)) {
                    } else {
                        // Any other place service uses the raw showJson string as the keyword,
                        // with a fixed city and the nearby radius.
                        speakText = "正在查询附近" + dataRet.getShowJson();
                        startNavLocationSearch("广州", dataRet.getShowJson(), "", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (dataRet.getiFlyType() == 6) {
                speakText = "正在搜索";
                Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_WEBVIEW_SHOW");
                sendBroadcast(broadIntent);


            } else if (dataRet.getiFlyType() == 7) {
                speakText = "正在打开手机相册";
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (dataRet.getiFlyType() == 13) {
                try {
                    // Searches the current city without a radius. Because this item has iFlyType
                    // 13 and was added above, onPoiSearched will open navigation to the first
                    // result instead of listing places.
                    startNavLocationSearch(MyApplication.currentCity, dataRet.getShowJson(), "", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return speakText;
    }

    /**
     * Fallback for failed understanding. In demo mode (MyApplication.isDemoShape) nothing happens.
     * Otherwise a random reply is spoken and added as a robot bubble, the chat is refreshed, and
     * ROBOT_ACTION_FREEZE is broadcast.
     */
    private void handleErrorSpeechEvent() {
        if (!MyApplication.isDemoShape) {
            BaseServiceLib baseLib = new BaseServiceLib();

            String randomReply = baseLib.getRandomReply();

            startSpeak(randomReply);

            RobotChatBean dataRobot = new RobotChatBean();
            dataRobot.setContentShow(randomReply);
            dataRobot.setFromMe(false);
            MyApplication.mRobotChatDatas.add(dataRobot);

            Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_REFRESH_CHATLIST");
            sendBroadcast(broadIntent);

            Intent robotIntent = new Intent("com.telbera.meshequ.ROBOT_ACTION_FREEZE");
            sendBroadcast(robotIntent);
        }
    }

    /**
     * Same fallback as handleErrorSpeechEvent, used by the POI search paths.
     */
    private void handleErrorSpeechEventNav() {
        if (!MyApplication.isDemoShape) {
            BaseServiceLib baseLib = new BaseServiceLib();

            String randomReply = baseLib.getRandomReply();

            startSpeak(randomReply);

            RobotChatBean dataRobot = new RobotChatBean();
            dataRobot.setContentShow(randomReply);
            dataRobot.setFromMe(false);
            MyApplication.mRobotChatDatas.add(dataRobot);

            Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_REFRESH_CHATLIST");
            sendBroadcast(broadIntent);

            Intent robotIntent = new Intent("com.telbera.meshequ.ROBOT_ACTION_FREEZE");
            sendBroadcast(robotIntent);
        }
    }

    /**
     * 图灵的智能对话回调
     */
    HttpRequestListener myHttpConnectionListener = new HttpRequestListener() {
        @Override
        public void onSuccess(String result) {
            // A null reply is ignored. Otherwise TuringServiceUtil converts the reply into a chat
            // item, the saved sentence is attached, and the item is handled as an external result.
            // Any exception, including a null item, becomes the random error reply.
            if (result != null) {
                try {
                    Log.d(TAG, "result" + result);
                    RobotChatBean data = null;
                    data = TuringServiceUtil.getInstance().handleText2Action(result);
                    data.setVoiceText("" + voiceTextTmp);
                    handleSpeechResult(data, false);
                } catch (Exception e) {
                    handleErrorSpeechEvent();
                    Log.d(TAG, "JSONException:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFail(int code, String error) {
            Log.d(TAG, "onFail code:" + code + "|error:" + error);
        }
    };

    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }
        unregisterReceiver(robotServiceReceiver);
    }

    /**
     * Flag 0 hides the bottom bar. Any other flag shows it only if the ROBOT_SET_FLOAT preference,
     * which defaults to true, allows it. INVISIBLE keeps the bar's space in the layout.
     */
    private void refreshFloatView(int showFlag) {
        boolean isOpenFloat = PrefereUtil.getBoolean(PrefereUtil.ROBOT_SET_FLOAT, true);
        if (showFlag == 0) {
            mBottomLayout.setVisibility(View.INVISIBLE);
        } else {
            if (isOpenFloat) {
                mBottomLayout.setVisibility(View.VISIBLE);
            } else {
                mBottomLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_OPEN_FLOAT_VIEW");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_CLOSE_FLOAT_VIEW");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_START_RECORD");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_START_TEXT_UNDERSTAND");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_VOICE_SET");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_THEME_CHANGED");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_FLOAT_PERMISSION");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_SPEAK_CONTENT");
        intentFilter.addAction("com.telbera.meshequ.ROBOT_SERVICE_SPEAK_CONTENT_STOP");
        intentFilter.addAction("EFFECT_CONTENT_TASK");
        robotServiceReceiver = new RobotServiceReceiver();
        // From API 33 a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(robotServiceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(robotServiceReceiver, intentFilter);
        }
    }

    class RobotServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string. Branches for actions that are not in the filter and
            // empty branches do nothing.
            if (intent.getAction().equals("com.telbera.meshequ.ROBOT_APP_LISTEN_VOICE_ON_FOREGROUND")) {
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_APP_LISTEN_VOICE_ON_BACKGROUND")) {
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_CLOSE_FLOAT_VIEW")) {
                refreshFloatView(0);
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_OPEN_FLOAT_VIEW")) {
                refreshFloatView(1);
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_START_RECORD")) {
                startListener2Understand();
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_START_TEXT_UNDERSTAND")) {
                String inputText = intent.getStringExtra("content");
                startTextUnderstander(inputText);
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_VOICE_SET")) {
                // Reapplies recording and voice settings from preferences after the user changes
                // them.
                setUnderstandParam();
                setSpeakParam();
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_THEME_CHANGED")) {
                // A theme change discards the whole conversation and rebuilds the opening
                // greeting.
                if (MyApplication.mRobotChatDatas.size() > 0) {
                    MyApplication.mRobotChatDatas.clear();
                }
                initRobotChatData();
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT")) {
                // Adds and speaks a "contacting customer service" message, refreshes the chat,
                // then broadcasts the action that opens the service chat.
                String speakText = "正在为你联系me社区客服人员";
                RobotChatBean dataRobot3 = new RobotChatBean();
                dataRobot3.setContentShow(speakText);
                dataRobot3.setFromMe(false);
                dataRobot3.setiFlyType(0);
                MyApplication.mRobotChatDatas.add(dataRobot3);
                startSpeak(speakText);

                Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_REFRESH_CHATLIST");
                sendBroadcast(broadIntent);

                Intent broadIntent2 = new Intent("com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT_OPEN");
                sendBroadcast(broadIntent2);
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_FLOAT_PERMISSION")) {
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_SPEAK_CONTENT")) {
                String contentStr = intent.getStringExtra("content");
                String parame = intent.getStringExtra("voicetype");
                // todayshare is stored before speaking so that startSpeak and the synthesis
                // callbacks see it. A voicetype extra sets the voice for this utterance and for
                // later ones, until setSpeakParam runs again; without it, the saved voice is
                // restored.
                todayshare = intent.getBooleanExtra("todayshare", false);
                if (!StringUtil.isEmpty(parame)) {
                    mTts.setParameter("voice_name", parame);
                } else {
                    setSpeakParam();
                }
                if (!StringUtil.isEmpty(contentStr)) {
                    startSpeak(contentStr);
                }
            } else if (intent.getAction().equals("com.telbera.meshequ.ROBOT_SERVICE_SPEAK_CONTENT_STOP")) {
                try {
                    // Stops current synthesis; failures are ignored.
                    mTts.stopSpeaking();
                } catch (Exception e) {
                }
            } else if (intent.getAction().equals("EFFECT_CONTENT_TASK")) {
                String content = intent.getStringExtra("content");
                // Text from EFFECT_CONTENT_TASK is checked with isCheckPacket false: the password
                // step is skipped and any effect is shown over ChatActivity.
                handleEffectAndPacketWords(content, false);
            }
        }
    }

    /**
     * Searches songs by keyword over HTTP on a background thread, asking for page 1 with 10
     * results and 30-second connect and read timeouts. On the main thread it rebuilds
     * MyApplication.mRobotMusicDatas and then broadcasts MUSIC_PLAY or speaks an apology.
     */
    private class MusicHashCodeGetTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... param) {
            String result = "";
            String requestR = "http://mobilecdn.kugou.com/api/v3/search/song";
            try {
                List<BasicNameValuePair> baseParams = new LinkedList<>();
                baseParams.add(new BasicNameValuePair("format", "jsonp"));
                baseParams.add(new BasicNameValuePair("format", "json"));
                baseParams.add(new BasicNameValuePair("keyword", param[0]));
                baseParams.add(new BasicNameValuePair("page", "1"));
                baseParams.add(new BasicNameValuePair("pagesize", "10"));
                baseParams.add(new BasicNameValuePair("showtype", "1"));
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Set the default socket timeout (SO_TIMEOUT)
                // in milliseconds which is the timeout for waiting for data.
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                // The parameters are URL-encoded in list order as UTF-8, so a keyword with Chinese
                // characters reaches the server percent-encoded.
                String baseParam = URLEncodedUtils.format(baseParams, "UTF-8");
                HttpGet getMethod = new HttpGet(requestR + "?" + baseParam);
                HttpResponse response = httpClient.execute(getMethod);
                // Any network or read failure leaves result as "", and onPostExecute then only
                // clears the music list.
                result = EntityUtils.toString(response.getEntity(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "onPostExecute(Result result) called");
            // The old results are cleared before parsing, so a failed or empty search also empties
            // the playlist.
            MyApplication.mRobotMusicDatas.clear();
            try {
                if (!StringUtil.isEmpty(result)) {
                    // Songs are read from data.info. A missing level throws, and the silent catch
                    // leaves the list empty with no reply spoken.
                    JSONArray musicArr = new JSONObject(result).optJSONObject("data").optJSONArray("info");
                    for (int i = 0; i < musicArr.length(); i++) {
                        JSONObject songObj = musicArr.optJSONObject(i);

                        String singerName = songObj.optString("singername");
                        String fileName = songObj.optString("filename");
                        String songName = songObj.optString("songname");
                        String songHashCode = songObj.optString("hash");

                        // Entries without a hash are skipped, so only songs with a hash can reach
                        // the player.
                        if (!StringUtil.isEmpty(songHashCode)) {
                            RobotMusicBean musicBean = new RobotMusicBean();
                            musicBean.setSong("" + songName);
                            musicBean.setSinger("" + singerName);
                            musicBean.setSongFileName("" + fileName);
                            musicBean.setSongHashcode("" + songHashCode);

                            MyApplication.mRobotMusicDatas.add(musicBean);
                        }
                    }

                    // Playback is requested only when at least one song survived; otherwise an
                    // apology bubble is added, spoken and shown.
                    if (MyApplication.mRobotMusicDatas.size() > 0) {
                        Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_MUSIC_PLAY");
                        sendBroadcast(broadIntent);
                    } else {
                        RobotChatBean dataRobot3 = new RobotChatBean();
                        dataRobot3.setiFlyType(0);
                        String speakText = "抱歉，没有找到歌曲，换一首好吗";
                        dataRobot3.setContentShow(speakText);
                        dataRobot3.setFromMe(false);
                        MyApplication.mRobotChatDatas.add(dataRobot3);
                        startSpeak(speakText);

                        Intent broadIntent = new Intent("com.telbera.meshequ.ROBOT_SERVICE_REFRESH_CHATLIST");
                        sendBroadcast(broadIntent);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
