// Stand-in for the DUI-lite speech SDK (not served): its AILog, with the members the code calls.
package com.quavador.common;

/**
 * Log helper of the TTS classes.
 */
public final class AILog {
    private AILog() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}
