/*
 * Public wrapper that builds one delegate from the context, API key and secret and forwards each
 * cancel, pause, resume, listener, start and stop call to a single method of it; startTTS passes
 * the text through and returns the delegate's int result.
 */
package com.brabevio.androidsdk;

import android.content.Context;

import com.brabevio.androidsdk.c.a_2;
import com.brabevio.androidsdk.c.c;

public class TTSManager {
    private c tts;

    public TTSManager(Context context, String apiKey, String secret) {
        this.tts = new a_2(context, apiKey, secret);
    }

    public void cancelTTS() {
        this.tts.b();
    }

    public void pauseTTS() {
        this.tts.c();
    }

    public void resumeTTS() {
        this.tts.d();
    }

    public void setTTSListener(TTSListener listener) {
        this.tts.a(listener);
    }

    public int startTTS(String text) {
        return this.tts.a(text);
    }

    /**
     * Stopping uses the no-argument a(), a different method from the a(text) overload that starts
     * speech.
     */
    public void stopTTS() {
        this.tts.a();
    }
}
