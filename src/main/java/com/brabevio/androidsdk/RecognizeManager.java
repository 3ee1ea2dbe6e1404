package com.brabevio.androidsdk;

import android.content.Context;

import com.brabevio.androidsdk.a.a_2;
import com.brabevio.androidsdk.a.b;

/**
 * Every method forwards to the one recognizer created in the constructor; the two strings go to it
 * as given.
 */
public class RecognizeManager {
    private b recognizer;

    public RecognizeManager(Context paramContext, String paramString1, String paramString2) {
        this.recognizer = new a_2(paramContext, paramString1, paramString2);
    }

    public void cancleRecognize() {
        this.recognizer.c();
    }

    public void setVoiceRecognizeListener(RecognizeListener paramRecognizeListener) {
        this.recognizer.a(paramRecognizeListener);
    }

    public int startRecognize() {
        return this.recognizer.a();
    }

    public void stopRecognize() {
        this.recognizer.b();
    }
}
