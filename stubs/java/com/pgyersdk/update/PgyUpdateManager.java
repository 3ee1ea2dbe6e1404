// Stand-in for the Pgyer update SDK's PgyUpdateManager: asks the update service for the app's newest
// version and reports on the main thread: onUpdateAvailable with its JSON when its version code is newer
// than the installed one, else onNoUpdateAvailable (also when the service cannot be reached).
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PgyUpdateManager {
    private static final String CHECK_URL = "http://www.pgyer.com/apiv2/app/check";
    private static UpdateManagerListener current;

    public static void register(Activity activity, final UpdateManagerListener listener) {
        synchronized (PgyUpdateManager.class) {
            current = listener;
        }
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String newer = newerVersion(context);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PgyUpdateManager.class) {
                            if (current != listener || listener == null) {
                                return;
                            }
                        }
                        if (newer != null) {
                            listener.onUpdateAvailable(newer);
                        } else {
                            listener.onNoUpdateAvailable();
                        }
                    }
                });
            }
        }, "update check").start();
    }

    /** The newest version's JSON when it is newer than the installed app, else null. */
    private static String newerVersion(Context context) {
        try {
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            HttpUrl url = HttpUrl.parse(CHECK_URL).newBuilder()
                    .addQueryParameter("packageName", context.getPackageName()).build();
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            String body = response.body().string();
            response.close();
            JSONObject data = new JSONObject(body).optJSONObject("data");
            if (data != null && data.optInt("versionCode") > installed) {
                return body;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static void unregister() {
        synchronized (PgyUpdateManager.class) {
            current = null;
        }
    }
}
