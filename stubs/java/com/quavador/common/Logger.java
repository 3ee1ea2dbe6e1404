// Stand-in for the DUI-lite speech SDK (not served): its Logger, with the members the code calls.
package com.quavador.common;

/**
 * Log helper of the engine processors.
 */
public final class Logger {
    private Logger() {
    }

    public static void debug(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
