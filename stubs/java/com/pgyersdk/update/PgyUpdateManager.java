// Stand-in for the Pgyer update SDK's PgyUpdateManager: there is no update server, so a check always
// reports no update (onNoUpdateAvailable on the main thread) unless unregister() came first.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PgyUpdateManager {
    private static UpdateManagerListener current;

    public static void register(Activity activity, final UpdateManagerListener listener) {
        synchronized (PgyUpdateManager.class) {
            current = listener;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (PgyUpdateManager.class) {
                    if (current != listener || listener == null) {
                        return;
                    }
                }
                listener.onNoUpdateAvailable();
            }
        });
    }

    public static void unregister() {
        synchronized (PgyUpdateManager.class) {
            current = null;
        }
    }
}
