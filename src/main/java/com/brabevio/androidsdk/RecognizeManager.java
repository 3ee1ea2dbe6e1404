/*
 * Thin public wrapper that builds one recognizer object from the context, API key and secret, then
 * forwards each cancel, listener, start and stop call to it; startRecognize returns that object's
 * int result unchanged.
 */
package com.brabevio.androidsdk;

import android.content.Context;

import com.brabevio.androidsdk.a.a_2;
import com.brabevio.androidsdk.a.b;

public class RecognizeManager {
    private b recognizer;

    public RecognizeManager(Context context, String apiKey, String secret) {
        this.recognizer = new a_2(context, apiKey, secret);
    }

    public void cancleRecognize() {
        this.recognizer.c();
    }

    public void setVoiceRecognizeListener(RecognizeListener listener) {
        this.recognizer.a(listener);
    }

    public int startRecognize() {
        return this.recognizer.a();
    }

    public void stopRecognize() {
        this.recognizer.b();
    }
}
