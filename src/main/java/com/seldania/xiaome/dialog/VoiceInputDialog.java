/*
 * Bottom-anchored dialog that records speech with the iFlytek SpeechUnderstander and shows the
 * recognised text in its own field; OK copies that text into the EditText passed by the caller.
 * onCreate builds the views, creates the recogniser and starts listening at once, with a beep and
 * a recording animation. onStart repeats this only if onStop has already destroyed the recogniser.
 * Recogniser callbacks either parse the JSON result into text or switch the animation back to
 * standby with a tap-to-speak hint. An optional delay closes the dialog on its own.
 */
package com.seldania.xiaome.dialog;

import com.telbera.meshequ.dialog.BaseDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.R;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.sunflower.FlowerCollector;
import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.util.Tools;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 语音输入dialog
 */

public class VoiceInputDialog extends BaseDialog {

    private static final String TAG = VoiceInputDialog.class.getSimpleName();
    private Context context;
    private EditText editText;

    //语音界面
    private EditText et_result;
    private ImageView iv_robot_status;
    private TextView tv_clear;
    private TextView tv_ok;

    //讯飞语音助手
    private SpeechUnderstander mSpeechUnderstander;
    /**
     * Auto-dismiss delay in milliseconds; 0 or less, as with the one-argument constructor, turns
     * the timer off.
     */
    private int milliSecondDissMiss = 0;

    //提示音
    private static final float BEEP_VOLUME = 0.80f;
    /**
     * Created by playBeepSound on first use and reused for later beeps; set back to null if
     * preparing the sound fails.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Leaves editText null, so OK only closes the dialog without copying the text anywhere.
     */
    public VoiceInputDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
    }

    public VoiceInputDialog(Context context, int milliSecondDissMiss, EditText editText) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.milliSecondDissMiss = milliSecondDissMiss;
        this.editText = editText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.telbera.meshequ.R.layout.cm_dialog_voice_input);
        // Full width and 40% of screen height, then bottom gravity with a push animation;
        // setFullScreenAndLayoutBottom sets the width again to the full screen width.
        setScreenSize(1);
        setDialogHeight(0.4f);
        setFullScreenAndLayoutBottom();
        et_result = (EditText) findViewById(com.telbera.meshequ.R.id.et_result);
        iv_robot_status = (ImageView) findViewById(com.telbera.meshequ.R.id.iv_robot_status);
        iv_robot_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startListenerUnderstand();
            }
        });
        tv_clear = (TextView) findViewById(com.telbera.meshequ.R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_result.setText("");
            }
        });
        tv_ok = (TextView) findViewById(com.telbera.meshequ.R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only a non-empty result, so an empty field leaves the caller's text
                // unchanged; the caller's cursor is then moved to the end.
                if (editText!=null&&!TextUtils.isEmpty(et_result.getText().toString())) {
                    editText.setText("" + et_result.getText().toString());
                    editText.setSelection(editText.getText().toString().length());
                }
                dismiss();
            }
        });
        // With e.g. 10000, the dialog closes itself after ten seconds unless it is no longer
        // showing by then.
        if(milliSecondDissMiss > 0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }, milliSecondDissMiss);
        }
        // The recogniser must exist before startListenerUnderstand, which calls into it without a
        // null check.
        initXunFeiUnderstand();
        startListenerUnderstand();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on the first show right after onCreate, when the recogniser already
        // exists, so this branch only restarts listening after onStop has released it.
        if (mSpeechUnderstander == null) {
            initXunFeiUnderstand();
            startListenerUnderstand();
        }
    }

    @Override
    protected void onStop() {
        // Cancels any session in progress and frees the recogniser; nulling it is what lets
        // onStart recreate it when the dialog is shown again.
        if (mSpeechUnderstander != null) {
            mSpeechUnderstander.cancel();
            mSpeechUnderstander.destroy();
            mSpeechUnderstander = null;
        }
        super.onStop();
    }

    private void initXunFeiUnderstand(){
        if(mSpeechUnderstander != null){
            mSpeechUnderstander = null;
        }
        // Uses the application context rather than the dialog's context; the init listener only
        // logs the result code.
        mSpeechUnderstander = SpeechUnderstander.createUnderstander(MyApplication.applicationContext, mSpeechUdrInitListener);
        setUnderstandParam();
    }

    public void setUnderstandParam() {
        // 应用领域 iat	语音听写
        mSpeechUnderstander.setParameter("domain", "iat");
        // 语种 zh_cn 汉语
        mSpeechUnderstander.setParameter("language", "zh_cn");
        // 方言 mandarin 普通话
        mSpeechUnderstander.setParameter("accent", "mandarin");
        // 设置语音前端点: 静音超时时间，即用户多长时间不说话则当做超时处理
        mSpeechUnderstander.setParameter("vad_bos", "5000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mSpeechUnderstander.setParameter("vad_eos", "1000");
        // 语音单字数:0
        mSpeechUnderstander.setParameter("asr_ptt", "0");
        // 设置音频保存格式
        mSpeechUnderstander.setParameter("audio_format", "wav");
        // 设置音频保存路径
        String iFlyVoiceFolder = Environment.getExternalStorageDirectory() + "/" + "msc";
        // The SDK is told to save the recorded audio as sud.wav in the msc folder on external
        // storage.
        mSpeechUnderstander.setParameter("asr_audio_path", iFlyVoiceFolder + "/sud.wav");
    }

    /**
     * 初始化监听器。
     */
    private InitListener mSpeechUdrInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "speechUnderstanderListener init() code = " + code);
        }
    };


    /***********************
     * START 讯飞X语音SDK处理
     ****************/
    private void startListenerUnderstand() {
        // Results and errors arrive on mSpeechUnderstanderListener; the beep and the recording
        // animation start along with the session.
        mSpeechUnderstander.startUnderstanding(mSpeechUnderstanderListener);
        et_result.setHint("请说话...");
        playBeepSound();
        Tools.showAnim(iv_robot_status, com.telbera.meshequ.R.drawable.cm_robot_start_recording);
    }

    private SpeechUnderstanderListener mSpeechUnderstanderListener = new SpeechUnderstanderListener() {

        @Override
        public void onResult(UnderstanderResult result) {
            // A null result is treated like an error: standby animation and the tap-to-speak hint.
            if (null != result) {
                // 显示
                Log.d(TAG, result.getResultString());
                handleSpeechResult(result);
            } else {
                handleErrorSpeechEvent();
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Only the size of the audio buffer is logged; the volume value is not used.
            Log.d(TAG, "" + data.length);
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
        }

        @Override
        public void onError(SpeechError error) {
            // Any reported error resets the view to standby, so the user can tap the robot image
            // to listen again.
            handleErrorSpeechEvent();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 获取与云端的会话id
            if (20001 == eventType) {
                String sid = obj.getString("session_id");
                Log.d(TAG, "session id =" + sid);
            }
        }
    };


    /**
     * 解析结果回来的语音
     *
     * @param content
     * @return
     */
    private String parseIFlyVoice2Text(String content) {
        String voiceStr = "";
        try {
            JSONObject jsonObj = new JSONObject(content);
            // optString gives an empty string rather than an exception when the text key is
            // missing, which leads into the nested lookup.
            voiceStr = jsonObj.optString("text");
            if (TextUtils.isEmpty(voiceStr)) {
                JSONObject voiceJson = jsonObj.optJSONObject("text");
                if (voiceJson != null) {
                    voiceStr = voiceJson.optString("text");
                }
            }
            // The text is reported to FlowerCollector before it is returned; uploadTextData skips
            // empty text.
            uploadTextData(voiceStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller always gets a non-null string; if parsing throws, voiceStr still holds its
        // initial empty value.
        if (TextUtils.isEmpty(voiceStr)) {
            voiceStr = "";
        }
        return voiceStr;
    }


    /**
     * 上传文本描述
     *
     * @param voiceText
     */
    private void uploadTextData(String voiceText) {
        if (!TextUtils.isEmpty(voiceText)) {
            try {
                //这里代表用户语音输入的值
                FlowerCollector.onEvent(MyApplication.applicationContext, "chat", voiceText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理语音结果
     *
     * @param result
     */
    private void handleSpeechResult(UnderstanderResult result) {
        String text = parseIFlyVoice2Text(result.getResultString());
        // An empty result keeps whatever is already in the field; either way the animation goes
        // back to standby.
        if (!TextUtils.isEmpty(text)) {
            et_result.setText("" + text);
            et_result.setSelection(et_result.getText().toString().length());
        }
        Tools.showAnim(iv_robot_status, com.telbera.meshequ.R.drawable.cm_robot_start_standby);
    }


    private void handleErrorSpeechEvent() {
        Tools.showAnim(iv_robot_status, com.telbera.meshequ.R.drawable.cm_robot_start_standby);
        // Earlier text is kept and only the hint changes, telling the user to tap the microphone
        // image, which restarts listening.
        et_result.setHint("请点击话筒后开始说话...");
        et_result.setSelection(et_result.getText().toString().length());
    }


    private void playBeepSound() {
        // The player is set up and prepared once, and later calls only start it again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // The descriptor is closed once setDataSource has its offset and length; on
            // IOException the player is dropped, so no start is attempted.
            AssetFileDescriptor file = context.getResources().openRawResourceFd(com.telbera.meshequ.R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Rewinds after each beep so that the next start plays from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };


}
