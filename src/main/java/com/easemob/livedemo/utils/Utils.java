/*
 * Static checks that startLive runs before joining a room: one on the Android version and one on
 * the connection state.
 */
package com.easemob.livedemo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Checks used by the live screens before they (re)connect a stream.
 */
public class Utils {

    /**
     * Whether this device can play or push a live stream: the stream player and the camera
     * pusher need Android 4.1 (API 16) or later.
     */
    public static boolean isLiveStreamingAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Whether a network connection is up. */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing connectivity service or no active network all count as
        // offline, and a network that is still connecting also gives false.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
