// Stand-in for the iFlytek MSC speech SDK's SpeechSynthesizer (cloud TTS). No sound is made: startSpeaking reports
// begin, progress and completion through the listener on the main thread; stopSpeaking drops what is pending.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer extends EngineBase {
    private static final List<String> spoken = new ArrayList<>();

    private final Object token = new Object();
    private final android.os.Handler handler = main();

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        reportInit(initListener);
        return synthesizer;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        handler.removeCallbacksAndMessages(token);
        synchronized (spoken) {
            spoken.add(text);
        }
        final int len = text == null ? 0 : text.length();
        // Both callbacks are posted for the same instant, so progress jumps straight to 100 and
        // onCompleted follows at once with no audio played, unlike the SDK, which reports progress
        // step by step while it speaks.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeakBegin();
                    listener.onBufferProgress(100, 0, len, null);
                }
            }
        }, token, android.os.SystemClock.uptimeMillis());
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeakProgress(100, 0, len);
                    listener.onCompleted(null);
                }
            }
        }, token, android.os.SystemClock.uptimeMillis());
        return 0;
    }

    public void stopSpeaking() {
        handler.removeCallbacksAndMessages(token);
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    /** Texts handed to any synthesizer so far, oldest first (for tests). */
    public static List<String> getSpokenTexts() {
        synchronized (spoken) {
            return new ArrayList<>(spoken);
        }
    }
}
