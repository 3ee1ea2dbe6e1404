/*
 * Wraps an iFlytek SpeechRecognizer in a dialog. The constructor creates and configures the
 * recognizer and registers a dismiss listener that cancels it, then shows the dialog and starts
 * listening unless the owning Activity is finishing. onCreate binds the views, and the listener
 * callbacks then move the UI from listening to recognising to a result or an error, sharing the
 * mListening flag and the mText buffer. Partial results pile up in mText until the last one ends
 * the session; the view fields stay null until onCreate runs, so the callbacks check them first.
 */
package com.telbera.meshequ.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.telbera.meshequ.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Voice input for a search box: the dialog shows itself on creation and starts dictation at once
 * ("聆听中"). When the user stops talking it shows "正在识别"; the recognised text goes to
 * voiceText(text) and the dialog closes. Recognition errors go to errorTips(message) and stay on
 * the dialog. Tapping the microphone ends the recording early (or, after an error, listens
 * again); closing the dialog cancels it.
 */
public class IdentifyVoiceDiaog extends BaseDialog {

    private static final String TAG = IdentifyVoiceDiaog.class.getSimpleName();
    /**
     * Sent through errorTips when recognition finishes with no text.
     */
    private static final String NOT_UNDERSTOOD = "sorry,我没听懂你说什么";

    private final VoiceInterface mInterface;
    private final SpeechRecognizer mIat;
    /**
     * Collects the partial results of one session; it is cleared whenever a session starts, ends
     * or fails.
     */
    private final StringBuilder mText = new StringBuilder();
    private TextView listen_tv;
    private ImageView listen_iv;
    private TextView result_tv;
    /**
     * True from startListening until end of speech, a result or an error; the microphone tap uses
     * it to choose between stopping and restarting.
     */
    private boolean mListening;

    public IdentifyVoiceDiaog(Context context, VoiceInterface mInterface) {
        super(context, R.style.MyDialogStyle);
        this.mInterface = mInterface;
        mIat = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                // A nonzero code means initialization failed; it is only logged, and later calls
                // still go to the recognizer.
                if (code != 0) {
                    Log.d(TAG, "recognizer init failed, code = " + code);
                }
            }
        });
        setRecognizeParam();
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops any running session whenever the dialog goes away, whether after a result,
                // by the back key or by the caller.
                mIat.cancel();
            }
        });
        // show() runs onCreate first, so the views exist before listening starts; a finishing
        // Activity gets neither.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            show();
            startListening();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_identify_speak_window);
        setScreenSize(0.7f);
        listen_tv = (TextView) findViewById(R.id.listen_tv);
        listen_iv = (ImageView) findViewById(R.id.listen_iv);
        result_tv = (TextView) findViewById(R.id.result_tv);
        listen_tv.setVisibility(View.VISIBLE);
        listen_iv.setVisibility(View.VISIBLE);
        result_tv.setVisibility(View.GONE);
        listen_tv.setText("聆听中");
        listen_iv.setImageResource(R.drawable.speak_voice_full);
        listen_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While listening, a tap ends the recording early and the result still arrives
                // through onResult; otherwise, for example after an error, the tap starts a new
                // session.
                if (mListening) {
                    mIat.stopListening();
                } else {
                    startListening();
                }
            }
        });
    }

    private void startListening() {
        mListening = true;
        // Clearing the buffer first keeps text from an earlier session out of this one.
        mText.setLength(0);
        mIat.startListening(mRecognizerListener);
    }

    private void setRecognizeParam() {
        // Passing null for params clears earlier parameter settings before the ones below are
        // applied.
        mIat.setParameter("params", null);
        mIat.setParameter("engine_type", "cloud");
        mIat.setParameter("result_type", "json");
        mIat.setParameter("language", "zh_cn");
        mIat.setParameter("accent", "mandarin");
        // vad_bos waits 4000 ms for speech to begin; vad_eos ends the session after 1000 ms of
        // silence.
        mIat.setParameter("vad_bos", "4000");
        mIat.setParameter("vad_eos", "1000");
        // No punctuation: the text goes into a search box.
        mIat.setParameter("asr_ptt", "0");
    }

    /** The words of one dictation result ({"ws":[{"cw":[{"w":".."}]}, ..]}, first candidate each). */
    private static String parseResult(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).optJSONArray("ws");
            // The null check sits in the loop condition, so a missing ws array yields an empty
            // string; for example, {"ws":[{"cw":[{"w":"打"}]},{"cw":[{"w":"车"}]}]} gives "打车".
            for (int i = 0; words != null && i < words.length(); i++) {
                JSONArray cw = words.getJSONObject(i).optJSONArray("cw");
                if (cw != null && cw.length() > 0) {
                    sb.append(cw.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            // A malformed result is logged, and any words read before the fault are still
            // returned.
            Log.d(TAG, "bad dictation result: " + json);
        }
        return sb.toString();
    }

    private final RecognizerListener mRecognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
            // A callback can arrive before onCreate has bound the views; in that case the UI
            // update is skipped.
            if (listen_tv == null) {
                return;
            }
            listen_tv.setVisibility(View.VISIBLE);
            result_tv.setVisibility(View.GONE);
            // Removes any rotation left from an earlier recognising phase.
            listen_iv.clearAnimation();
            listen_tv.setText("聆听中");
            listen_iv.setImageResource(R.drawable.speak_voice_full);
        }

        @Override
        public void onEndOfSpeech() {
            // Speech has ended, so a tap now restarts listening instead of stopping it.
            mListening = false;
            if (listen_tv == null) {
                return;
            }
            listen_tv.setText("正在识别");
            listen_iv.setImageResource(R.drawable.speak_waiting);
            // The linear interpolator makes the spin turn at a constant speed; a null animation is
            // skipped.
            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anmi);
            if (rotate != null) {
                rotate.setInterpolator(new LinearInterpolator());
                listen_iv.startAnimation(rotate);
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            if (results != null) {
                // Each partial result is appended; only the call with isLast set finishes the
                // session.
                mText.append(parseResult(results.getResultString()));
            }
            if (!isLast) {
                return;
            }
            mListening = false;
            String text = mText.toString().trim();
            mText.setLength(0);
            if (listen_iv != null) {
                listen_iv.clearAnimation();
            }
            // Dismissing runs before the callback, so the caller gets the text while the dialog
            // closes, and the dismiss listener also cancels the recognizer.
            dismiss();
            // An empty or whitespace-only result becomes the not-understood message instead of an
            // empty text.
            if (text.length() == 0) {
                mInterface.errorTips(NOT_UNDERSTOOD);
            } else {
                mInterface.voiceText(text);
            }
        }

        @Override
        public void onError(SpeechError error) {
            mListening = false;
            mText.setLength(0);
            // The caller gets the description with the error code, while the dialog shows it
            // without the code.
            mInterface.errorTips(error.getPlainDescription(true));
            if (listen_tv == null) {
                return;
            }
            // Unlike a result, an error leaves the dialog open with the warning icon; since
            // mListening is now false, a microphone tap listens again.
            listen_iv.clearAnimation();
            listen_tv.setVisibility(View.INVISIBLE);
            result_tv.setVisibility(View.VISIBLE);
            listen_iv.setImageResource(R.drawable.speak_warning);
            result_tv.setText(error.getPlainDescription(false));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 语音接口
     */
    public interface VoiceInterface {
        /** The recognised text. */
        void voiceText(String text);

        /** A message for a failed or empty recognition. */
        void errorTips(String error);
    }
}
