package com.brabevio.androidsdk;

import android.content.Context;

import com.brabevio.androidsdk.c.a_2;
import com.brabevio.androidsdk.c.c;

/**
 * Every call forwards to the tts object built in the constructor, and startTTS returns its result
 * unchanged.
 */
public class TTSManager {
    private c tts;

    public TTSManager(Context paramContext, String paramString1, String paramString2) {
        this.tts = new a_2(paramContext, paramString1, paramString2);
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

    public void setTTSListener(TTSListener paramTTSListener) {
        this.tts.a(paramTTSListener);
    }

    public int startTTS(String paramString) {
        return this.tts.a(paramString);
    }

    public void stopTTS() {
        this.tts.a();
    }
}
