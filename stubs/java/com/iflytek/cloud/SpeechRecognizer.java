// Stand-in for the iFlytek MSC speech SDK's SpeechRecognizer (cloud dictation). There is no microphone or cloud:
// a session is opened by startListening and the text a test hands to feedText() comes back as the dictation result.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer extends EngineBase {
    private static SpeechRecognizer active;

    private RecognizerListener listener;
    private boolean listening;
    private int sn;

    /**
     * The context is ignored and an engine is always returned, unlike the SDK, which gives null
     * until SpeechUtility has been created.
     */
    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        reportInit(initListener);
        return recognizer;
    }

    /** Opens a session; the listener hears onBeginOfSpeech. Returns 0 (success). */
    public int startListening(RecognizerListener l) {
        // No audio is captured here, so onVolumeChanged is never called and 0 is returned every
        // time, unlike the SDK, which records from the microphone and returns an error code when a
        // session cannot start.
        synchronized (SpeechRecognizer.class) {
            listener = l;
            listening = true;
            active = this;
        }
        final RecognizerListener target = l;
        main().post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onBeginOfSpeech();
                }
            }
        });
        return 0;
    }

    /** Ends the recording; the session stays open until its result has been fed. */
    public void stopListening() {
        final RecognizerListener target;
        synchronized (SpeechRecognizer.class) {
            if (!listening) {
                return;
            }
            listening = false;
            target = listener;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onEndOfSpeech();
                }
            }
        });
    }

    /** Drops the session without any callback. */
    public void cancel() {
        synchronized (SpeechRecognizer.class) {
            listening = false;
            listener = null;
            if (active == this) {
                active = null;
            }
        }
    }

    /**
     * Hands recognised text to the open session, which reports it as its last result in the dictation JSON
     * shape ({"sn":..,"ls":true,"ws":[{"cw":[{"w":text}]}]}). Returns false when no session is open.
     */
    public static boolean feedText(String text) {
        final SpeechRecognizer recognizer;
        final RecognizerListener target;
        final boolean wasListening;
        synchronized (SpeechRecognizer.class) {
            recognizer = active;
            if (recognizer == null || recognizer.listener == null) {
                return false;
            }
            target = recognizer.listener;
            wasListening = recognizer.listening;
            recognizer.listening = false;
            recognizer.listener = null;
            active = null;
            recognizer.sn++;
        }
        // The whole text arrives as a single result with isLast true, whereas the SDK can deliver
        // dictation as several partial results before the last one.
        final RecognizerResult result = new RecognizerResult(dictationJson(text, recognizer.sn));
        main().post(new Runnable() {
            @Override
            public void run() {
                if (wasListening) {
                    target.onEndOfSpeech();
                }
                target.onResult(result, true);
            }
        });
        return true;
    }

    static String dictationJson(String text, int sn) {
        try {
            JSONObject word = new JSONObject().put("sc", 0).put("w", text == null ? "" : text);
            JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
            return new JSONObject().put("sn", sn).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", new JSONArray().put(ws)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
