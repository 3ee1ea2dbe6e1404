// Part of the stand-in for the iFlytek MSC speech SDK: parameters and main-thread delivery shared by its engines.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

abstract class EngineBase {
    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private final Map<String, String> params = new HashMap<>();

    /** Key "params" with a null value clears all parameters, as the callers expect. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Every engine reports code 0 on the main thread, whereas in the SDK a nonzero code reaches
     * onInit when initialisation fails.
     */
    static void reportInit(final InitListener listener) {
        if (listener != null) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
    }
}
