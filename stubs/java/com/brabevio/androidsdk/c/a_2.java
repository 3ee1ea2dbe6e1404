// Stand-in for the Turing robot SDK (not served): its a_2, with the members the code calls.
package com.brabevio.androidsdk.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brabevio.androidsdk.TTSListener;

/**
 * The cloud speech synthesizer. No sound is made: a job reports start and then finish on the main thread; a
 * paused job finishes when resumed; stop and cancel end it with onSpeechCancel.
 */
public class a_2 implements c {
    private final Handler main = new Handler(Looper.getMainLooper());

    private TTSListener listener;
    private boolean speaking;
    private boolean paused;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            speaking = false;
            if (listener != null) {
                listener.onSpeechFinish();
            }
        }
    };

    public a_2(Context context, String apiKey, String secret) {
    }

    @Override
    public void a(TTSListener listener) {
        this.listener = listener;
    }

    @Override
    public int a(String text) {
        main.removeCallbacks(finish);
        speaking = true;
        paused = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeechStart();
                }
            }
        });
        main.post(finish);
        return 0;
    }

    @Override
    public void a() {
        b();
    }

    @Override
    public void b() {
        if (speaking) {
            speaking = false;
            paused = false;
            main.removeCallbacks(finish);
            if (listener != null) {
                listener.onSpeechCancel();
            }
        }
    }

    @Override
    public void c() {
        if (speaking && !paused) {
            paused = true;
            main.removeCallbacks(finish);
        }
    }

    @Override
    public void d() {
        if (speaking && paused) {
            paused = false;
            main.post(finish);
        }
    }
}
