// Stand-in for the iFlytek MSC speech SDK's TextUnderstander (cloud semantics for typed text): the text goes to the
// semantic service's address (Semantics) off the main thread; its answer comes back as the result on the main thread,
// and onError when the service cannot be reached.
package com.iflytek.cloud;

import android.content.Context;

public class TextUnderstander extends EngineBase {

    public static TextUnderstander createTextUnderstander(Context context, InitListener initListener) {
        TextUnderstander understander = new TextUnderstander();
        reportInit(initListener);
        return understander;
    }

    public int understandText(final String text, final TextUnderstanderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = Semantics.understand(text);
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (result == null) {
                            listener.onError(Semantics.networkError());
                        } else {
                            listener.onResult(new UnderstanderResult(result));
                        }
                    }
                });
            }
        }, "text understanding").start();
        // This stub always returns 0, whereas the iFlytek SDK returns a non-zero error code when
        // the request cannot be started; here every failure arrives only later, through onError.
        return 0;
    }
}
