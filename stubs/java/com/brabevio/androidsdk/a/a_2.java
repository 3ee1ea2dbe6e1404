// Stand-in for the Turing robot SDK (not served): its a_2, with the members the code calls.
package com.brabevio.androidsdk.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brabevio.androidsdk.RecognizeListener;

/**
 * The cloud speech recogniser. No microphone or cloud service is part of this build: a session opened by a()
 * hands back, as its result, the text given to {@link #feedText(String)}.
 */
public class a_2 implements b {
    private static a_2 active;

    private RecognizeListener listener;
    private boolean open;

    public a_2(Context context, String apiKey, String secret) {
    }

    @Override
    public void a(RecognizeListener listener) {
        this.listener = listener;
    }

    @Override
    public int a() {
        synchronized (a_2.class) {
            open = true;
            active = this;
        }
        final RecognizeListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRecordStart();
                }
            }
        });
        return 0;
    }

    @Override
    public void b() {
        final RecognizeListener l = listener;
        if (open) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onRecordEnd();
                    }
                }
            });
        }
    }

    @Override
    public void c() {
        synchronized (a_2.class) {
            open = false;
            if (active == this) {
                active = null;
            }
        }
    }

    /** Hands recognised text to the open session. Returns false when none is open. */
    public static boolean feedText(final String text) {
        final RecognizeListener l;
        synchronized (a_2.class) {
            if (active == null) {
                return false;
            }
            l = active.listener;
            active.open = false;
            active = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRecognizeResult(text);
                }
            }
        });
        return true;
    }
}
