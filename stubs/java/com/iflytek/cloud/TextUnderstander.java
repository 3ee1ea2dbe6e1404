// Stand-in for the iFlytek MSC speech SDK's TextUnderstander (cloud semantics for typed text): no semantic service
// is behind it, so every text comes back as {"rc":4,"text":text} (nothing understood) and callers fall back.
package com.iflytek.cloud;

import android.content.Context;

public class TextUnderstander extends EngineBase {

    public static TextUnderstander createTextUnderstander(Context context, InitListener initListener) {
        TextUnderstander understander = new TextUnderstander();
        reportInit(initListener);
        return understander;
    }

    public int understandText(String text, final TextUnderstanderListener listener) {
        final UnderstanderResult result = new UnderstanderResult(SpeechUnderstander.plainResult(text));
        main().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
        return 0;
    }
}
