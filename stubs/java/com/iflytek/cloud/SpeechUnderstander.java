// Stand-in for the iFlytek MSC speech SDK's SpeechUnderstander (speech + cloud semantics): no microphone or cloud;
// startUnderstanding opens a session and the text (or result JSON) given to feedText()/feedResult() comes back.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechUnderstander extends EngineBase {
    private static SpeechUnderstander active;

    private SpeechUnderstanderListener listener;

    public static SpeechUnderstander createUnderstander(Context context, InitListener initListener) {
        SpeechUnderstander understander = new SpeechUnderstander();
        reportInit(initListener);
        return understander;
    }

    /** Opens a session; the listener hears onBeginOfSpeech. Returns 0 (success). */
    public int startUnderstanding(final SpeechUnderstanderListener l) {
        synchronized (SpeechUnderstander.class) {
            listener = l;
            active = this;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onBeginOfSpeech();
                }
            }
        });
        return 0;
    }

    /** True while a session waits for its result. */
    public boolean isUnderstanding() {
        synchronized (SpeechUnderstander.class) {
            return listener != null;
        }
    }

    /**
     * Hands recognised text to the open session. No semantic service is behind it, so the result is the text
     * with rc 4 (nothing understood): {"rc":4,"text":text}. Returns false when no session is open.
     */
    public static boolean feedText(String text) {
        return feedResult(plainResult(text));
    }

    /** Hands a complete understanding result JSON to the open session. Returns false when no session is open. */
    public static boolean feedResult(String resultJson) {
        final SpeechUnderstanderListener target;
        synchronized (SpeechUnderstander.class) {
            if (active == null || active.listener == null) {
                return false;
            }
            target = active.listener;
            active.listener = null;
            active = null;
        }
        final UnderstanderResult result = new UnderstanderResult(resultJson);
        main().post(new Runnable() {
            @Override
            public void run() {
                target.onEndOfSpeech();
                target.onResult(result);
            }
        });
        return true;
    }

    static String plainResult(String text) {
        try {
            return new JSONObject().put("rc", 4).put("text", text == null ? "" : text).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
