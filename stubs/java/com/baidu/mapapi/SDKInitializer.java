// Stand-in for the Baidu map SDK's SDKInitializer: remembers the application context; there is no engine to start.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static Context context;

    private SDKInitializer() {
    }

    public static void initialize(Context applicationContext) {
        context = applicationContext;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
