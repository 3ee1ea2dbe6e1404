// Stand-in for the DUI-lite speech SDK (not served): its Log, with the members the code calls.
package com.quavador.common;

/**
 * Log helper of the auth classes.
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
