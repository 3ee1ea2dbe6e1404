/*
 * Runs the voice assistant in the background. It listens through the iFly recognizer, turns the
 * recognized text into an answer, speaks the answer through one of two TTS engines, and appends
 * both sides of each exchange to the shared CMApplication.mRobotChatDatas list. Commands arrive as
 * broadcasts handled by RobotServiceReceiver: start, end or cancel recording, text input, speak,
 * stop, and voice settings. Results leave as broadcasts that refresh the chat list or change the
 * robot state. Recognized text passes through handleVoiceTextEvent, which tries local service
 * types, then local commands, then a knowledge-base request, then a chatbot request, and every
 * path ends in handleSpeechResult or handleErrorSpeechEvent. After each utterance, speakCompleted
 * broadcasts a start-record request unless music is playing or errorSpeechEvent or
 * hasOptionSpeakEvent is set; this closes the listen, answer and listen-again loop.
 */
package com.seldania.chat.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quavador.AIError;
import com.quavador.export.engines.AICloudTTSEngine;
import com.quavador.export.listeners.AITTSListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;
import com.seldania.chat.CMApplication;
import com.seldania.chat.bean.CMSeldaNiaKonwLedgeJson;
import com.seldania.chat.bean.CMRobotChatBean;
import com.seldania.chat.bean.CMRobotMusicBean;
import com.seldania.chat.bean.CMRobotNavBean;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.seldania.chat.util.JsonParser;
import com.seldania.chat.util.robot.lib.CMIFlyServiceLib;
import com.seldania.chat.util.robot.lib.CMRobotServiceLib;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.seldania.chat.util.robot.util.CMPlatformServiceUtil;
import com.seldania.chat.util.robot.util.CMTuringServiceUtil;
import com.seldania.xiaome.bean.JsonResponse;
import com.seldania.xiaome.util.TrainConstant;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.UmengUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the POI search listener so that startNavLocationSearch can register this service
 * itself as the callback target that receives onPoiSearched.
 */
public class CMRobotRecordService extends Service implements PoiSearch.OnPoiSearchListener {

    private static final String TAG = CMRobotRecordService.class.getSimpleName();
    // iFly 云语义理解
    private SpeechRecognizer mIat;
    /**
     * Holds partial dictation results keyed by the "sn" field of each JSON chunk. The
     * LinkedHashMap keeps arrival order, so printResult rebuilds the sentence in order. A repeated
     * sn replaces the earlier text instead of appending it again. The map is cleared after the
     * last chunk and on cancel.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    /**
     * The iFly synthesizer, used when the VOICETYPE preference is 1, which is also the default;
     * any other value routes speech to mEngine.
     */
    private SpeechSynthesizer mTts;
    private Context ctx;
    /**
     * Static flag read by speakCompleted to stop recording from restarting automatically. Within
     * this class it is only ever set, to true, by handleErrorSpeechEvent.
     */
    public static boolean errorSpeechEvent = false;
    /**
     * Recomputed on every handleSpeechResult. It is true when the result's iFlyType and
     * iFlyTypeSub are both 0, and while it is true speakCompleted does not reopen the microphone.
     */
    public static boolean hasOptionSpeakEvent = false;
    /**
     * The joined text of one finished dictation session. It is reset to "" once handled or when
     * recording is cancelled.
     */
    private String longClickVoiceText = "";
    /**
     * Copy of the text passed to requestTuringData, read later by that request's buildParams and
     * onSuccess. Because it is a single field, it always holds the text of the most recent call.
     */
    private String voiceTextTmp = "";

    /**
     * Set to true by speakStart and by the cloud engine's onReady, and set back to false on
     * completion. startListenerSpeechUnderstander checks it to stop iFly playback before
     * listening.
     */
    public boolean isSpeaking = false;
    /**
     * True between onBeginOfSpeech and either onEndOfSpeech or onError of the recognizer listener.
     */
    public boolean isRecording = false;

    /**
     * Registered in onCreate through registerReceiver() and unregistered in onDestroy. The two
     * calls must stay paired.
     */
    private RobotServiceReceiver robotServiceReceiver;

    /**
     * Passed to createRecognizer. It only logs the init code, where non-zero means failure;
     * nothing waits on it before listening starts.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                Log.d(TAG, "初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * The order matters. ctx must be assigned before the init methods, because they hand it to the
     * SDK factories. The recognizer must exist before setSpeechUnderstanderParam dereferences
     * mIat. The receiver is registered last, so incoming broadcasts always find both engines
     * created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "onCreate");
        ctx = this;
        initXunfeiSpeechUnderstander();
        // Re-applies the dictation parameters that initXunfeiSpeechUnderstander has already set;
        // the result is the same configuration.
        setSpeechUnderstanderParam();
        initXunfeiTts();
        initDuiTts();
        registerReceiver();

        if (CMApplication.mRobotChatDatas.size() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 500);
        }
    }

    /**
     * Defers to the Service default. All setup happens once in onCreate, so repeated start
     * requests do not re-create the engines or the receiver.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a greeting that includes the stored address and appends it as a robot message. The
     * refresh broadcast carries notScrollBottom=true so the list does not jump to its end for this
     * first item.
     */
    private void initRobotChatData() {
        // 拼成CMRobotChatBean数据
        CMRobotChatBean dataRobot = new CMRobotChatBean();
        dataRobot.setContentShow("您好，我是您的小me助理，当前所在的位置是：" + PrefereUtil.getString(PrefereUtil.ADDRESS) + "。"); // 显示的文字
        dataRobot.setFromMe(false);
        dataRobot.setiFlyType(0);
        dataRobot.setiFlyTypeSub(0);
        CMApplication.mRobotChatDatas.add(dataRobot);
        Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_REFRESH_CHATLIST);
        broadIntent.putExtra("notScrollBottom", true);
        sendBroadcast(broadIntent);
    }

    /**
     * Speaks the text first, then records it as a robot message with type and subtype 0, then asks
     * the UI to redraw the list.
     */
    private void addRobotChatData(String speakStr) {
        startSpeak(speakStr);
        // 拼成CMRobotChatBean数据
        CMRobotChatBean dataRobot = new CMRobotChatBean();
        dataRobot.setContentShow(speakStr); // 显示的文字
        dataRobot.setFromMe(false);
        dataRobot.setiFlyType(0);
        dataRobot.setiFlyTypeSub(0);
        CMApplication.mRobotChatDatas.add(dataRobot);
        Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_REFRESH_CHATLIST);
        sendBroadcast(broadIntent);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    //----------讯飞语音识别-----------
    private void initXunfeiSpeechUnderstander() {

        // Records an analytics event named "iat_recognize" before the recognizer is created.
        FlowerCollector.onEvent(ctx, "iat_recognize");

        // Creation returns immediately; the init outcome arrives later in mInitListener.
        mIat = SpeechRecognizer.createRecognizer(ctx, mInitListener);
        setSpeechUnderstanderParam();
    }

    /**
     * Setting "params" to null first clears any earlier parameters, so calling this repeatedly
     * always yields the same configuration. mIat must already exist, because it is dereferenced
     * here without a null check.
     */
    public void setSpeechUnderstanderParam() {
        //2.设置听写参数
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", "cloud");
        // 设置听写结果格式为json
        mIat.setParameter("result_type", "json");
        // 设置听写语言
        mIat.setParameter("language", "zh_cn");
        // 设置普通话
        mIat.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "10000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "0");
        // 设置音频保存格式，保存在SD卡目录下的/msc目录中。
        mIat.setParameter("audio_format", "wav");
        // Each session's audio goes to a single fixed file under the external storage directory.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    /**
     * 开始监听
     */
    private void startListenerSpeechUnderstander() {

        if (null != mTts && isSpeaking) {
            mTts.stopSpeaking();
        }
        if (null != mIat) {
            // A non-zero return means the session did not start. That is only logged, so the UI
            // keeps whatever state it last received.
            int ret = mIat.startListening(recognizerListener);
            if (ret != 0) {
                LogUtil.d(TAG, "听写失败，错误码" + ret);
            }
        } else {
            LogUtil.d(TAG, "讯飞语音语义没有初始化");
        }
    }


    /**
     * 听写监听器。
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            LogUtil.d("tag", "返回数据大小" + data.length);
            LogUtil.d(TAG, "当前正在说话，音量大小：" + volume);
        }

        @Override
        public void onBeginOfSpeech() {
            LogUtil.d(TAG, "听写开始：onBeginOfSpeech");
            // 开始录音
            isRecording = true;
        }

        @Override
        public void onEndOfSpeech() {
            LogUtil.d(TAG, "听写结束：onEndOfSpeech");
            isRecording = false;
        }

        @Override
        public void onResult(RecognizerResult results, boolean islast) {
            LogUtil.d(TAG, "听写结果：onResult");
            if (null != results) {
                LogUtil.d(TAG, "听写结果：" + results.getResultString());
                // Every partial result is forwarded; printResult accumulates the pieces until
                // islast is true.
                printResult(results, islast);
            }

        }

        @Override
        public void onError(SpeechError error) {
            LogUtil.d(TAG, "讯飞语音语义发生错误：" + error.getPlainDescription(true));
            // 上抛没有录入语音识别结果事件
            handleErrorSpeechEvent("");
            isRecording = false;
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Each chunk's text is stored under its sn, and the full text is rebuilt from all stored
     * chunks on every call. For example, chunks with sn "1" giving "今天" and sn "2" giving "天气"
     * produce "今天天气" on the last call. If the chunk's JSON fails to parse, sn stays null and the
     * text is stored under the map's single null key.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        if (isLast) {
            longClickVoiceText = resultBuffer.toString();

            // The text moves on only when it is non-empty and no cancel broadcast has set
            // cancelRecording. Otherwise the robot is sent back to standby.
            if (!TextUtils.isEmpty(longClickVoiceText) && !MyApplication.applicationContext.cancelRecording) {
                handleVoiceTextEvent(longClickVoiceText);
            } else {
                Intent robotIntent = new Intent(CMRobotServiceType.ROBOT_ACTION_STANDBY);
                sendBroadcast(robotIntent);
            }
            // The buffers are cleared after the final chunk in both branches, so the next session
            // starts empty.
            mIatResults.clear();
            longClickVoiceText = "";
        }
    }
    //-----------------------------------

    //-----------------讯飞语音合成---------------------------
    private void initXunfeiTts() {
        if (null != mTts) {
            mTts.stopSpeaking();
            // 退出时释放连接
            mTts.destroy();
            mTts = null;
        }
        mTts = SpeechSynthesizer.createSynthesizer(ctx, new InitListener() {

            @Override
            public void onInit(int code) {
                if (code == 0) {
                    LogUtil.d(TAG, "讯飞语音合成初始化成功");
                } else {
                    LogUtil.d(TAG, "讯飞语音合成初始化失败 ErrorCode:" + code);
                }
            }
        });
        // 清空参数
        setSpeakParam();
    }

    /**
     * startSpeak calls this before every iFly utterance, so changes to the voice or mute settings
     * apply from the next sentence on. TrainConstant.voiceParame takes precedence over the stored
     * VOICEPARAME preference.
     */
    private void setSpeakParam() {

        // 先清空参数
        if (mTts == null) {
            LogUtil.d(TAG, "讯飞语音合成没有初始化");
            return;
        }

        // 合成参数设置
        mTts.setParameter("params", null);
        // 设置合成
        mTts.setParameter("engine_type", "cloud");
        //设置发音人
        if (!TextUtils.isEmpty(TrainConstant.voiceParame)) {
            mTts.setParameter("voice_name", TrainConstant.voiceParame);//设置发音人
        } else {
            mTts.setParameter("voice_name", PrefereUtil.getString(PrefereUtil.VOICEPARAME));//设置发音人
        }
        // 设置合成语言
        mTts.setParameter("language", "zh_cn");
        // 设置口音
        mTts.setParameter("accent", "mandarin");
        // 设置合成语速
        mTts.setParameter("speed", "50");
        // 设置音调
        mTts.setParameter("pitch", "50");
        // 设置音量
        if (PrefereUtil.getBoolean(PrefereUtil.ROBOT_CHAT_OPEN_VOICE, true)) {
            mTts.setParameter("volume", "80");
        } else {
            mTts.setParameter("volume", "0");
        }

        mTts.setParameter("stream_type", "3");
        mTts.setParameter("request_audio_focus", "true");
    }

    /**
     * Second TTS engine, used whenever the VOICETYPE preference is not 1.
     */
    protected AICloudTTSEngine mEngine;

    /**
     * Parameters are applied before init. Every callback feeds the same speakStart and
     * speakCompleted used by the iFly listener, so the state broadcasts and the automatic
     * re-record behave identically for both engines. onError also calls speakCompleted, so a
     * failed utterance still ends in standby.
     */
    protected void initDuiTts() {
        mEngine = AICloudTTSEngine.createInstance();
        setDuiSpeakParam();
        mEngine.init(new AITTSListener() {
            @Override
            public void onInit(int status) {
                Log.d(TAG, "DUI-onInit()");

                if (status == 0) {
                    LogUtil.d(TAG, "初始化DUI-TTS成功!");
                } else {
                    LogUtil.d(TAG, "DUI-SDK初始化失败!");
                }
            }

            @Override
            public void onError(String utteranceId, AIError error) {
                LogUtil.d(TAG, "DUI-onError: " + utteranceId + "," + error.toString());
                speakCompleted();
            }

            @Override
            public void onReady(String utteranceId) {
                isSpeaking = true;
                LogUtil.d(TAG, "DUI-onReady: " + utteranceId);
                speakStart();
            }

            @Override
            public void onCompletion(String utteranceId) {
                isSpeaking = false;
                speakCompleted();
            }

            @Override
            public void onProgress(int currentTime, int totalTime, boolean isRefTextTTSFinished) {
                LogUtil.d(TAG, "DUI-onProgress: " + currentTime);
                LogUtil.d(TAG, "DUI-当前:" + currentTime + "ms, 总计:" + totalTime + "ms, 可信度:" + isRefTextTTSFinished);
            }
        });
    }

    /**
     * Null-safe counterpart of setSpeakParam. It uses the same speaker precedence and the same
     * 80-or-0 volume rule, so both engines follow the same user settings.
     */
    private void setDuiSpeakParam() {
        if (mEngine != null) {
            // 设置发音人
            if (!TextUtils.isEmpty(TrainConstant.voiceParame)) {
                mEngine.setSpeaker(TrainConstant.voiceParame);
            } else {
                mEngine.setSpeaker(PrefereUtil.getString(PrefereUtil.VOICEPARAME));
            }
            // 设置输入文本的格式 text:文本 plain:SSML合成语法的文本
            mEngine.setTextType("text");
            // 设置后端服务类型 http和https根据系统是否支持。
            mEngine.setServer("http://tts.dui.ai/runtime/v2/synthesize");
            // 在线语音音频流使用何种类型，可以在onCreate中调用，SDK默认使用本设置AudioManager.STREAM_MUSIC播放(媒体音量)，
            // 如果调用该方法发生错误则使用系统默认类型。
            mEngine.setStreamType(AudioManager.STREAM_MUSIC);
            // Turns off the engine's cache, so every utterance is requested from the server.
            mEngine.setUseCache(false);
            // 语音合成的语速，1=正常语速，0.5=半速，大于1，加速放音
            mEngine.setSpeed("1");
            // "text":文本合成 "plain":SSML合成
            mEngine.setTextType("text");


            if (PrefereUtil.getBoolean(PrefereUtil.ROBOT_CHAT_OPEN_VOICE, true)) {
                // 语音合成音量，最小0，最大100
                mEngine.setVolume("80");
            } else {
                mEngine.setVolume("0");
            }
        }
    }

    /**
     * 开始播放语音
     */
    public void startSpeak(String contentTemp) {
        // contentTemp must not be null. ToSBC runs outside the try blocks, so a null input reaches
        // the caller as an exception.
        String content = ToSBC(contentTemp);
        if (PrefereUtil.getInt(PrefereUtil.VOICETYPE, 1) == 1) {
            try {
                if (null != mTts) {
                    // 设置下播放语音参数
                    setSpeakParam();
                    /**
                     * 停止说话
                     */
                    if (mTts != null) {
                        mTts.stopSpeaking();
                    }
                    if (mEngine != null) {
                        mEngine.stop();
                    }
                    // 开始播放
                    mTts.startSpeaking(content, mSpeakTtsListener);
                } else {
                    Toast.makeText(this, "语音合成失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The parameters are applied before the null check; setDuiSpeakParam itself
                // ignores a null engine.
                setDuiSpeakParam();
                if (null != mEngine) {
                    /**
                     * 停止说话
                     */
                    if (mTts != null) {
                        mTts.stopSpeaking();
                    }
                    if (mEngine != null) {
                        mEngine.stop();
                    }

                    mEngine.speak(content);
                } else {
                    Toast.makeText(this, "语音合成失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops both engines regardless of which one is active. The interrupt broadcast and onDestroy
     * use it.
     */
    public void stopSpeak() {
        if (mTts != null) {
            mTts.stopSpeaking();
        }
        if (mEngine != null) {
            mEngine.stop();
        }
    }

    /**
     * 合成回调监听。
     */
    private SynthesizerListener mSpeakTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            speakStart();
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
            speakCompleted();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Every character below 127 except the space is shifted by 65248 into the Unicode full-width
     * forms block, and the space becomes the ideographic space U+3000. For example, 'A' (65)
     * becomes 65313 (full-width A) and '1' (49) becomes 65297. Characters at 127 and above, such
     * as Chinese text, pass through unchanged.
     */
    public String ToSBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] < '\177') {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * Tells the UI that the robot is now talking.
     */
    private void speakStart() {
        // 正在说话
        Intent robotIntent = new Intent(CMRobotServiceType.ROBOT_ACTION_SPEAKING);
        sendBroadcast(robotIntent);
        isSpeaking = true;
    }

    /**
     * Sends the robot to standby, then decides whether to reopen the microphone. START_RECORD is
     * in this service's own receiver filter, so the broadcast comes back to RobotServiceReceiver,
     * which stops music and starts listening. For example, after a reply whose type and subtype
     * are both 0, hasOptionSpeakEvent is true and no record broadcast is sent.
     */
    private void speakCompleted() {
        // 待命
        Intent robotIntent = new Intent(CMRobotServiceType.ROBOT_ACTION_STANDBY);
        sendBroadcast(robotIntent);
        isSpeaking = false;
        // 说话完后发送全文识别广播
        if ((CMApplication.mMediaBinder != null && CMApplication.mMediaBinder.isPlaying()) // 是否正在播放歌曲
                || errorSpeechEvent // 是否发生异常事件
                || hasOptionSpeakEvent) { // 是否有选择项, 如果有选择就自动不录音

        } else {
            Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_START_RECORD);
            ctx.sendBroadcast(broadIntent);
        }
    }

    /**
     * Reads the "text" field and, if it is empty, looks for a nested object that has its own
     * "text". Any parse failure yields "". The method never returns null, and non-empty text is
     * reported through uploadTextData.
     */
    private String parseIFlyVoice2Text(String content) {
        String voiceStr = "";
        try {
            JSONObject jsonObj = new JSONObject(content);
            voiceStr = jsonObj.optString("text");
            if (TextUtils.isEmpty(voiceStr)) {
                JSONObject voiceJson = jsonObj.optJSONObject("text");
                if (voiceJson != null) {
                    voiceStr = voiceJson.optString("text");
                }
            }
            uploadTextData(voiceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(voiceStr)) {
            voiceStr = "";
        }
        return voiceStr;
    }

    /**
     * Sends the text as a "chat" analytics event. Empty text is skipped and any exception is
     * swallowed.
     */
    private void uploadTextData(String voiceText) {
        if (!TextUtils.isEmpty(voiceText)) {
            try {
                FlowerCollector.onEvent(CMApplication.applicationContext, "chat", voiceText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //-------------点播-----------------
    public String currentPoi = "";

    /**
     * An empty city falls back to a fixed default. The query is limited to that city and asks for
     * the first page of at most 10 items. With isNear, results are bounded to a 1000 m circle
     * around the stored latitude and longitude. If either coordinate is 0, a toast appears but the
     * search still runs with the stored values.
     */
    public void startNavLocationSearch(String endCity, String endPoi, String poiType, boolean isNear) {
        if (TextUtils.isEmpty(endCity)) {
            endCity = "广州";
        }
        currentPoi = endPoi;
        try {
            PoiSearch.Query mPoiSearchQuery;
            if (!TextUtils.isEmpty(poiType)) {
                mPoiSearchQuery = new PoiSearch.Query(endPoi, poiType, endCity);
            } else {
                mPoiSearchQuery = new PoiSearch.Query(endPoi, "", endCity);
            }
            mPoiSearchQuery.setCityLimit(true);
            mPoiSearchQuery.requireSubPois(false);
            mPoiSearchQuery.setPageSize(10);// 设置每页最多返回多少条poiitem
            mPoiSearchQuery.setPageNum(0);// 设置查第一页
            PoiSearch poiSearch = new PoiSearch(ctx, mPoiSearchQuery);
            LogUtil.d(TAG, "poiType : " + poiType);
            if (isNear) {
                if (PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0) == 0
                        || PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0) == 0) {
                    Toast.makeText(this, "亲，没有获取到你当前位置信息", Toast.LENGTH_SHORT).show();
                }
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0), PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0)), 1000));
            }
            poiSearch.setOnPoiSearchListener(this);
            // Asynchronous; the results arrive in onPoiSearched on this service.
            poiSearch.searchPOIAsyn();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "很抱歉，搜索数据失败了");
        }
    }

    /**
     * Replaced by a new list on each successful search and attached to the last chat entry.
     */
    List<CMRobotNavBean> navList = null;

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (result != null) {
            try {
                List<PoiItem> poiItems = result.getPois();
                if (poiItems != null && poiItems.size() > 0) {
                    navList = new ArrayList<CMRobotNavBean>();
                    for (int k = 0; k < poiItems.size(); k++) {
                        PoiItem poiItem = poiItems.get(k);
                        CMRobotNavBean data = new CMRobotNavBean();
                        data.setTitle("" + poiItem.getTitle());
                        data.setContent("" + poiItem.getSnippet());
                        if (poiItem.getPhotos() != null && poiItem.getPhotos().size() > 0 && !TextUtils.isEmpty(poiItem.getPhotos().get(0).getUrl())) {
                            data.setLogo("" + poiItem.getPhotos().get(0).getUrl());
                        }
                        data.setDistance("" + poiItem.getDistance());
                        data.setDesc("" + poiItem.getTypeDes());
                        data.setType("" + currentPoi);
                        if (poiItem.getPoiExtension() != null) {
                            data.setRating("" + poiItem.getPoiExtension().getmRating());
                            data.setOpenTime("" + poiItem.getPoiExtension().getOpentime());
                        }
                        LatLonPoint llp = poiItem.getLatLonPoint();
                        double lon = llp.getLongitude();
                        double lat = llp.getLatitude();
                        data.setLat(lat);
                        data.setLon(lon);
                        navList.add(data);
                        // Breaking at index 9 caps the list at 10 items, matching the page size.
                        if(k == 9){
                            break;
                        }
                    }
                    // Nine or more results give the generic phrase. Fewer results give a count:
                    // for example, 5 results are spoken as "为您查询到5条附近的数据".
                    if (poiItems != null && poiItems.size() >= 9) {
                        startSpeak("为您查询到以下数据");
                    } else {
                        startSpeak("为您查询到" + poiItems.size() + "条附近的数据");
                    }
                    try {
                        if (CMApplication.mRobotChatDatas.size() > 0) {
                            // Attaches the list to the last entry. When the search was started
                            // from handleSpeechResultExtra, that entry is normally the navigation
                            // reply appended just before the search.
                            CMApplication.mRobotChatDatas.get(CMApplication.mRobotChatDatas.size() - 1).setNavList(navList);
                        }
                        Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_REFRESH_CHATLIST);
                        sendBroadcast(broadIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty result speaks an apology through handleErrorSpeechEvent, which also
                    // sets errorSpeechEvent, so recording does not restart after it.
                    handleErrorSpeechEvent("很抱歉，没有搜索到相关数据");
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleErrorSpeechEvent("很抱歉，搜索数据失败了");
            }
        } else {
            handleErrorSpeechEvent("很抱歉，没有搜索到相关数据");
        }

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }
    //----------

    private void handleVoiceTextEvent(String voiceText) {
        if (TextUtils.isEmpty(voiceText)) {
            // 上抛没有录入语音识别结果事件
            handleErrorSpeechEvent("");
        } else {
            Intent recognizeIntent = new Intent(CMRobotServiceType.ROBOT_ACTION_RECOGNIZING);
            sendBroadcast(recognizeIntent);
            // 确认下服务类型
            CMRobotChatBean dataRet = CMRobotServiceLib.getInstance().handleText2ServiceType(voiceText);
            if (dataRet != null && !TextUtils.isEmpty(dataRet.getServiceType())) {
                if (dataRet != null) {
                    dataRet.setVoiceText("" + voiceText);
                }
                handleSpeechResult(dataRet, true);
            } else {
                // 分析语句, 是否是本地的语音命令
                dataRet = CMIFlyServiceLib.getInstance().handleText2Action(voiceText);
                if (dataRet != null) {
                    dataRet.setVoiceText("" + voiceText);
                }
                if (dataRet.getiFlyType() != -1) {
                    handleSpeechResult(dataRet, false);
                } else {
                    // 请求后台服务-接口, 抽取出知识库语句
                    new MyHttpRequest("http://203.0.113.10:8092/webadmin/interf/chat/chat.do") {
                        @Override
                        public void buildParams() {
                            addParam("robotid", PrefereUtil.getString(PrefereUtil.ROBOTID));
                            addParam("type", "3");
                            addParam("text", voiceText);
                        }

                        @Override
                        public void onSuccess(String resultStr) {
                            CMSeldaNiaKonwLedgeJson result = MyFunc.jsonParce(resultStr, CMSeldaNiaKonwLedgeJson.class);
                            if (result != null && result.ret != null) {
                                // A ret of "12115", a missing ret, an unparsable body, or a mapped
                                // bean that is null or has iFlyType -1 all fall through to
                                // requestTuringData.
                                if (!result.ret.equals("12115")) {
                                    CMRobotChatBean data = CMPlatformServiceUtil.getInstance().handleTextActionKonwLedge(result);
                                    if (data != null && data.getiFlyType() != -1) {
                                        data.setVoiceText("" + voiceText);
                                        handleSpeechResult(data, false);
                                    } else {
                                        requestTuringData(voiceText);
                                    }
                                } else {
                                    requestTuringData(voiceText);
                                }
                            } else {
                                requestTuringData(voiceText);
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            // A network failure also falls back to the chatbot instead of
                            // reporting an error.
                            requestTuringData(voiceText);
                        }
                    };
                }

            }
        }
    }

    /**
     * The endpoint and key are read from preferences at call time, the user id is fixed at "1",
     * and the stored address is sent as the location. A non-empty response is mapped and shown as
     * an external result. An empty response or a failure takes the silent error path.
     */
    private void requestTuringData(String voiceText) {
        voiceTextTmp = voiceText;
        new MyHttpRequest(PrefereUtil.getString("TURING_HTTP_URL")) {
            @Override
            public void buildParams() {
                addParam("key", PrefereUtil.getString("TURING_HTTP_APIKEY"));
                addParam("info", voiceTextTmp);
                addParam("userid", "1");
                addParam("loc", PrefereUtil.getString(PrefereUtil.ADDRESS));
            }

            @Override
            public void onSuccess(String resultStr) {
                if (!TextUtils.isEmpty(resultStr)) {
                    CMRobotChatBean data = CMTuringServiceUtil.getInstance().handleText2Action(resultStr);
                    data.setVoiceText("" + voiceTextTmp);
                    handleSpeechResult(data, false);
                } else {
                    handleErrorSpeechEvent("");
                }
            }

            @Override
            public void onFailure(String msg) {
                handleErrorSpeechEvent("");
            }
        };
    }

    /**
     * The option flag is set before startSpeak because the completion callback reads it to decide
     * on re-recording. The inner or extra handler appends the chat entries and returns the text to
     * speak. Empty text means nothing is spoken, so no completion callback fires and recording is
     * not reopened from this call. The list refresh always happens last.
     */
    private void handleSpeechResult(CMRobotChatBean dataRet, boolean isInnerService) {
        Intent intent = new Intent();
        intent.setAction(CMRobotServiceType.MAIN_SHOW_ROBOT_RESULT_ACTION);
        CMApplication.applicationContext.sendBroadcast(intent);
        // 此处进行分企业定制内置服务(如天气预报、电台、音乐)和公共外置服务(如点播、文字对话、交通等)的区分
        // 如果是内置服务, 就用广播
        // 如果是公共服务, 就直接写集合来刷新
        if (dataRet.getiFlyType() == 0 && dataRet.getiFlyTypeSub() == 0) { // 回答是否
            hasOptionSpeakEvent = true;
        } else {
            hasOptionSpeakEvent = false;
        }
        String speakText;
        if (isInnerService) {
            speakText = handleSpeechResultInner(dataRet);
        } else {
            speakText = handleSpeechResultExtra(dataRet);
        }
        if (!TextUtils.isEmpty(speakText)) {
            startSpeak(speakText);
        }
        Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_REFRESH_CHATLIST);
        sendBroadcast(broadIntent);
    }

    /**
     * Appends the user's words and then the reply. The bean is then broadcast on an action equal
     * to its own service type, carrying the content and keyword extras, so the module that owns
     * that type handles it. The reply's display text is returned to be spoken.
     */
    private String handleSpeechResultInner(CMRobotChatBean dataRet) {
        // 拼成CMRobotChatBean数据
        CMRobotChatBean dataMe = new CMRobotChatBean();
        dataMe.setContentShow("" + dataRet.getVoiceText());
        dataMe.setFromMe(true);
        CMApplication.mRobotChatDatas.add(dataMe);
        dataRet.setFromMe(false);
        CMApplication.mRobotChatDatas.add(dataRet);
        // 如果是企业定制服务就发送这个内置服务广播
        Intent broadIntent = new Intent(dataRet.getServiceType());
        broadIntent.putExtra("content", "" + dataRet.getContentAct());
        broadIntent.putExtra("mCMResultKeyWordBean", dataRet.getmCMResultKeyWordBean());
        sendBroadcast(broadIntent);
        // 本地Chat语句的提示
        String speakText = dataRet.getContentShow();
        return speakText;
    }
    /**
     * 讯飞语义服务
     * 功能：故事，笑话，天气，闹钟，时间，翻译，百科，彩票，计算器...
     * 音乐点播，个性话训练结果匹配
     */
    private String handleSpeechResultExtra(CMRobotChatBean dataRet) {
        String speakText = "";
        if (dataRet != null) {
            if (dataRet.getiFlyType() == 4) {
                int oldPosition = -1;
                for (int i = 0; i < CMApplication.mRobotChatDatas.size(); i++) {
                    CMRobotChatBean info = CMApplication.mRobotChatDatas.get(i);
                    if (info.getiFlyType() == 4) {
                        oldPosition = i;
                    }
                }
                if (oldPosition != -1) {
                    CMApplication.mRobotChatDatas.remove(oldPosition);
                }
            } else if (dataRet.getiFlyType() == 9) {
                int oldPosition = -1;
                for (int i = 0; i < CMApplication.mRobotChatDatas.size(); i++) {
                    CMRobotChatBean info = CMApplication.mRobotChatDatas.get(i);
                    if (info.getiFlyType() == 9) {
                        oldPosition = i;
                    }
                }
                if (oldPosition != -1) {
                    CMApplication.mRobotChatDatas.remove(oldPosition);
                }
            }
            // 拼成CMRobotChatBean数据
            CMRobotChatBean dataMe = new CMRobotChatBean();
            dataMe.setContentShow("" + dataRet.getVoiceText());
            dataMe.setFromMe(true);
            CMApplication.mRobotChatDatas.add(dataMe);
            dataRet.setFromMe(false);
            CMApplication.mRobotChatDatas.add(dataRet);
            // 本地Chat语句的提示
            speakText = dataRet.getContentShow();

            sendBroadcast(new Intent(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_CLOSE));
            if (dataRet.getiFlyType() == 4) {// media
                // Subtype 1 starts a song search. Subtypes 2 to 6 each forward one player
                // broadcast. Any other subtype does nothing beyond the spoken reply.
                switch (dataRet.getiFlyTypeSub()) {
                    case 1: // 打开音乐
                        // 拼成一个音乐
                        // name=天天 & artist=陈奕迅
                        if (!TextUtils.isEmpty(dataRet.getMusicArtist()) || !TextUtils.isEmpty(dataRet.getMusicSong())) {
                            String keyword = "";
                            String artist = dataRet.getMusicArtist();
                            String song = dataRet.getMusicSong();

                            if (!TextUtils.isEmpty(artist)) {
                                keyword += artist;
                            }
                            if (!TextUtils.isEmpty(song)) {
                                keyword += song;
                            }
                            // The search runs on a background thread; the playlist is filled later
                            // in onPostExecute.
                            new MusicHashCodeGetTask().execute(keyword);
                        }
                        break;
                    case 2:
                        Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_MUSIC_STOP);
                        sendBroadcast(broadIntent);
                        break;
                    case 3:
                        broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_MUSIC_REPLAY);
                        sendBroadcast(broadIntent);
                        break;
                    case 4:
                        broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_MUSIC_PAST);
                        sendBroadcast(broadIntent);
                        break;
                    case 5:
                        broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_MUSIC_NEXT);
                        sendBroadcast(broadIntent);
                        break;
                    case 6:
                        broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_MUSIC_CLOSE);
                        sendBroadcast(broadIntent);
                        break;
                }
            } else if (dataRet.getiFlyType() == 6) {// datetime
                // 本地Chat语句的提示
                speakText = dataRet.getContentShow();
                // showJson is expected to hold a "trains" array of {name, value, instr} objects.
                // The "content" entry gives the event text. The "datetime" entry's instr JSON
                // gives the time, whose T separator becomes a space. The event is created only
                // when both values are non-empty.
                if (!TextUtils.isEmpty(dataRet.getShowJson()) && !dataRet.getShowJson().equals("null")) {
                    try {
                        JSONObject jsonObject = new JSONObject(dataRet.getShowJson());
                        if (jsonObject != null) {
                            // A missing "trains" key throws JSONException, which the catch below
                            // absorbs. No event is created, but the reply is still spoken.
                            JSONArray semanticArr = new JSONArray(jsonObject.getString("trains"));
                            String contentValue = "";
                            String datetimeValue = "";
                            String nameValue = "";
                            for (int i = 0; i < semanticArr.length(); i++) {
                                JSONObject semanticObj = semanticArr.optJSONObject(i);
                                String name = semanticObj.optString("name");
                                if (name.equals("content")) {
                                    contentValue = semanticObj.optString("value");
                                } else if (name.equals("datetime")) {
                                    String value = semanticObj.optString("value");
                                    String instr = semanticObj.optString("instr");
                                    if (!TextUtils.isEmpty(instr)) {
                                        JSONObject jsonObjectInstr = new JSONObject(instr);
                                        if (jsonObjectInstr != null) {
                                            datetimeValue = jsonObjectInstr.getString("datetime");
                                            datetimeValue = datetimeValue.replace("T", " ");
                                        }
                                    }
                                } else if (name.equals("name")) {
                                    nameValue = semanticObj.optString("value");
                                }
                            }

                            if (!TextUtils.isEmpty(contentValue) && !TextUtils.isEmpty(datetimeValue)) {
                                toCreateEvent(contentValue, datetimeValue);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (dataRet.getiFlyType() == 100) {// nav
                // 本地Chat语句的提示
                speakText = dataRet.getContentShow();
                // showJson serves as the POI keyword, with the stored city, no type and a nearby
                // bound. The reply is spoken at once while the search runs. The later summary from
                // onPoiSearched calls startSpeak again, which stops the first utterance if it is
                // still playing.
                startNavLocationSearch(PrefereUtil.getString(PrefereUtil.CITY), dataRet.getShowJson(), "", true);
            } else if (dataRet.getiFlyType() == 101) {// 点一下就去搜索了...
                // 本地Chat语句的提示
                speakText = "正在搜索";
                // The URL and title extras are added only when a web URL exists; otherwise the
                // show broadcast carries no extras.
                Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_WEBVIEW_SHOW);
                if (!TextUtils.isEmpty(dataRet.getWebUrl())) {
                    broadIntent.putExtra("title", "搜索服务");
                    broadIntent.putExtra("url", dataRet.getWebUrl());
                }
                sendBroadcast(broadIntent);
            }
        }
        return speakText;
    }

    // 上抛没有识别事件
    private void handleErrorSpeechEvent(String strContent) {
        errorSpeechEvent = true;
        if (TextUtils.isEmpty(strContent)) {
            if (MyApplication.applicationContext.currentRecording) { // 是否正在点播
                Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_START_RECORD);
                ctx.sendBroadcast(broadIntent);
            } else {
                Intent robotIntent = new Intent(CMRobotServiceType.ROBOT_ACTION_STANDBY);
                sendBroadcast(robotIntent);
            }
        } else {
            // 正在识别
            Intent robotIntent = new Intent(CMRobotServiceType.ROBOT_ACTION_OUTPUT_RESULT);
            sendBroadcast(robotIntent);
            startSpeak(strContent);
            CMRobotChatBean dataRobot = new CMRobotChatBean();
            dataRobot.setContentShow(strContent); // 显示的文字
            dataRobot.setFromMe(false);
            CMApplication.mRobotChatDatas.add(dataRobot);
            Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_REFRESH_CHATLIST);
            sendBroadcast(broadIntent);
        }
    }

    /**
     * Unregisters the receiver registered in onCreate and silences both engines.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        unregisterReceiver(robotServiceReceiver);
        stopSpeak();
    }

    /**
     * Lists the actions this service reacts to, including ones it broadcasts itself, such as
     * STANDBY and START_RECORD. From Android 13 on, the flag form registers the receiver as not
     * exported, so only broadcasts from this app reach it. Older versions use the two-argument
     * form.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CMRobotServiceType.ROBOT_ACTION_STANDBY);
        intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_START_RECORD);
        intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_END_RECORD);
        intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_CANCEL_RECORD);
        intentFilter.addAction(CMRobotServiceType.ROBOT_ACTION_RECOGNIZING);
        intentFilter.addAction(CMRobotServiceType.ROBOT_ACTION_SPEAKING);
        intentFilter.addAction(CMRobotServiceType.ROBOT_ACTION_FREEZE);
        intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_UNDERSTAND);
        intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_SPEAK);
        intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_STOP);
        intentFilter.addAction(CMRobotServiceType.ROBOT_SERVICE_VOICE_SET);
        robotServiceReceiver = new RobotServiceReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(robotServiceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(robotServiceReceiver, intentFilter);
        }
    }

    /**
     * Dispatches on the intent action. The standby, recognizing, speaking and freeze actions are
     * in the filter, but their branches do no work here.
     */
    class RobotServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CMRobotServiceType.ROBOT_ACTION_STANDBY)) { // 待命

            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_START_RECORD)) { // 开始录音
                // 停歌
                Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_MUSIC_STOP);
                sendBroadcast(broadIntent);
                MyApplication.applicationContext.cancelRecording = false;
                startListenerSpeechUnderstander();
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_END_RECORD)) { // 结束录音
                // 恢复可取消录音状态
                MyApplication.applicationContext.cancelRecording = false;
                // Unlike the cancel branch, this keeps mIatResults, so chunks already received are
                // still joined when the last one arrives.
                if (mIat != null) {
                    mIat.stopListening();
                }
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_CANCEL_RECORD)) { // 因上滑页面等事件, 需停止录音
                // 设置可取消录音状态
                MyApplication.applicationContext.cancelRecording = true;
                if (mIat != null) {
                    mIat.cancel();
                }
                mIatResults.clear();
                longClickVoiceText = "";
                Intent robotIntent = new Intent(CMRobotServiceType.ROBOT_ACTION_STANDBY);
                sendBroadcast(robotIntent);
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_ACTION_RECOGNIZING)) { // 正在聆听

            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_ACTION_SPEAKING)) { // 正在说话

            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_ACTION_FREEZE)) { // 没有作用

            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_UNDERSTAND)) { // 输入文字
                UmengUtil.eventById(R.string.app_robot_text); // 统计群控点击文字发送
                String inputText = intent.getStringExtra("content");
                // Typed text enters the same pipeline as recognized speech; empty input is ignored
                // without any state change.
                if (!TextUtils.isEmpty(inputText)) {
                    handleVoiceTextEvent(inputText);
                }
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_SPEAK)) { // 开始讲话
                String inputText = intent.getStringExtra("content");
                // Speaks arbitrary text. When it finishes, speakCompleted may start recording just
                // as it does after a normal reply.
                startSpeak(inputText);
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_START_TEXT_STOP)) { // 打断讲话
                stopSpeak();
            } else if (intent.getAction().equals(CMRobotServiceType.ROBOT_SERVICE_VOICE_SET)) { // 语音参数设置
                // Re-applies parameters only for the active engine. The other engine picks up the
                // settings when startSpeak next calls its parameter setter.
                if (PrefereUtil.getInt(PrefereUtil.VOICETYPE, 1) == 1) {
                    setSpeakParam();
                } else {
                    setDuiSpeakParam();
                }
            }
        }
    }

    /**
     * Sends the event text and alert time together with the stored user id and the application's
     * registrationID. A resultCode of 0 shows a success toast and broadcasts Update_MyEvent_List
     * with an empty id. Any other code, an unparsable body or a network failure shows the
     * connection-failure toast.
     */
    private void toCreateEvent(final String content, final String alertTime) {
        new MyHttpRequest("http://203.0.113.10:8091/robotapp/app/matter/addOrUpdateMatter.do") {

            @Override
            public void buildParams() {
                addParam("userid", PrefereUtil.getString(PrefereUtil.USERID));
                addParam("content", content);
                addParam("alertTime", alertTime);
                addParam("registrationID", MyApplication.applicationContext.registrationID);
            }

            @Override
            public void onSuccess(String resultStr) {
                JsonResponse result = MyFunc.jsonParce(resultStr, JsonResponse.class);
                if (result != null && result.resultCode == 0) {
                    Toast.makeText(CMRobotRecordService.this, "创建事件成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(BroadcastConstant.Update_MyEvent_List);
                    intent.putExtra("id", "");
                    CMRobotRecordService.this.sendBroadcast(intent);
                } else {
                    Toast.makeText(CMRobotRecordService.this, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(CMRobotRecordService.this, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
            }

        };
    }


    /**
     * doInBackground sends a GET to the song search endpoint with the keyword, page 1 and a page
     * size of 20, using 10 s connect and socket timeouts. It returns the body, or "" after any
     * exception. onPostExecute runs on the main thread, rebuilds CMApplication.mRobotMusicDatas
     * from data.info, and either asks the player to start or speaks an apology.
     */
    private class MusicHashCodeGetTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            HttpResponse resp;
            String requestR = "http://mobilecdn.kugou.com/api/v3/search/song";
            try {
                List<BasicNameValuePair> baseParams = new LinkedList<BasicNameValuePair>();
                baseParams.add(new BasicNameValuePair("format", "jsonp"));
                baseParams.add(new BasicNameValuePair("format", "json"));
                baseParams.add(new BasicNameValuePair("keyword", params[0]));
                baseParams.add(new BasicNameValuePair("page", "1"));
                baseParams.add(new BasicNameValuePair("pagesize", "20"));
                baseParams.add(new BasicNameValuePair("showtype", "1"));
                HttpParams httpParameters = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);
                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                // The parameters are URL-encoded as UTF-8, so Chinese keywords survive in the
                // query string.
                String baseParam = URLEncodedUtils.format(baseParams, "UTF-8");
                HttpGet getMethod = new HttpGet(requestR + "?" + baseParam);

                // This is a blocking call, which is why it runs in doInBackground and not on the
                // main thread.
                resp = httpClient.execute(getMethod);
                result = EntityUtils.toString(resp.getEntity(), "utf-8");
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
                    // If "data" or "info" is missing, an exception is thrown and swallowed by the
                    // outer catch before anything is cleared, so the playlist stays unchanged. A
                    // non-empty array resets the play position to 0 and empties the old list
                    // before it is refilled.
                    JSONArray musicArr = new JSONObject(result).optJSONObject("data").optJSONArray("info");
                    if (musicArr != null && musicArr.length() > 0) {
                        CMApplication.currentPosMusic = 0;
                        CMApplication.mRobotMusicDatas.clear();
                    }
                    for (int i = 0; i < musicArr.length(); i++) {
                        JSONObject songObj = musicArr.optJSONObject(i);
                        String singerName = songObj.optString("singername");
                        String fileName = songObj.optString("filename");
                        String songName = songObj.optString("songname");
                        String songHashCode = songObj.optString("hash");
                        // Entries without a hash are skipped, so the list can end up shorter than
                        // the array.
                        if (!TextUtils.isEmpty(songHashCode)) {
                            CMRobotMusicBean musicBean = new CMRobotMusicBean();
                            musicBean.setSong("" + songName);
                            musicBean.setSinger("" + singerName);
                            musicBean.setSongFileName("" + fileName);
                            musicBean.setSongHashcode("" + songHashCode);
                            musicBean.setPlaying(false);
                            CMApplication.mRobotMusicDatas.add(musicBean);
                        }
                    }
                    // The broadcast carries no extras; the songs are shared through
                    // CMApplication.mRobotMusicDatas.
                    if (CMApplication.mRobotMusicDatas.size() > 0) {
                        Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_MUSIC_PLAY);
                        sendBroadcast(broadIntent);
                    } else {
                        // 拼成CMRobotChatBean数据
                        CMRobotChatBean dataRobot = new CMRobotChatBean();
                        // The apology is recorded with type 0 and subtype 1, then spoken and shown
                        // through the usual chat-list refresh.
                        dataRobot.setiFlyType(0);
                        dataRobot.setiFlyTypeSub(1);
                        String speakText = "抱歉，没有找到歌曲，换一首好吗";
                        dataRobot.setContentShow(speakText); // 显示的文字
                        dataRobot.setFromMe(false);
                        CMApplication.mRobotChatDatas.add(dataRobot);
                        startSpeak(speakText);
                        Intent broadIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_REFRESH_CHATLIST);
                        sendBroadcast(broadIntent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
