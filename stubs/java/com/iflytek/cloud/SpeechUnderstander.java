// Stand-in for the iFlytek MSC speech SDK's SpeechUnderstander (speech + cloud semantics): no microphone;
// startUnderstanding opens a session, the text given to feedText() is what was heard, and its understanding comes
// from the semantic service's address (Semantics).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUnderstander extends EngineBase {
    private static SpeechUnderstander active;

    private SpeechUnderstanderListener listener;

    /**
     * The context is ignored and an engine is always returned, unlike the SDK, which gives null
     * until SpeechUtility has been created.
     */
    public static SpeechUnderstander createUnderstander(Context context, InitListener initListener) {
        SpeechUnderstander understander = new SpeechUnderstander();
        reportInit(initListener);
        return understander;
    }

    /** Opens a session; the listener hears onBeginOfSpeech. Returns 0 (success). */
    public int startUnderstanding(final SpeechUnderstanderListener l) {
        // Nothing is recorded and 0 is always returned, unlike the SDK, which listens through the
        // microphone and returns an error code when the session cannot start.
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

    /** Closes the open session without a result. */
    public void cancel() {
        synchronized (SpeechUnderstander.class) {
            listener = null;
            if (active == this) {
                active = null;
            }
        }
    }

    public void destroy() {
        cancel();
    }

    /** True while a session waits for its result. */
    public boolean isUnderstanding() {
        synchronized (SpeechUnderstander.class) {
            return listener != null;
        }
    }

    /**
     * Hands recognised text to the open session: the semantic service is asked now for its understanding, which
     * the session reports as its result (onError when the service cannot be reached). Returns false when no
     * session is open.
     */
    public static boolean feedText(String text) {
        final SpeechUnderstanderListener target;
        synchronized (SpeechUnderstander.class) {
            if (active == null || active.listener == null) {
                return false;
            }
            target = active.listener;
            active.listener = null;
            active = null;
        }
        final String result = Semantics.understand(text);
        main().post(new Runnable() {
            @Override
            public void run() {
                target.onEndOfSpeech();
                if (result == null) {
                    target.onError(Semantics.networkError());
                } else {
                    target.onResult(new UnderstanderResult(result));
                }
            }
        });
        return true;
    }
}
