/*
 * Runs app-package downloads as a started service. onStartCommand checks the extras, counts the
 * download as running and starts a worker thread. That thread streams the body into a .part file
 * while updating a progress notification, then posts the result to the main thread. There,
 * finished shows the final notification, opens the installer or shows a toast, and stops the
 * service once no download is left. The start id doubles as the notification id, so parallel
 * downloads show separately.
 */
package com.telbera.meshequ.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.telbera.meshequ.R;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an app package into the apk folder and opens the installer for it. Started with the
 * extras "url" (what to download) and "saveFileName" (the file name in MyConstant.APK_DIR);
 * progress shows in a notification. Each start downloads on its own thread.
 */
public class CommonDownloadService extends Service {

    private static final String TAG = CommonDownloadService.class.getSimpleName();
    private static final String CHANNEL_ID = "common_download";

    private NotificationManager notificationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts the downloads still in progress. It is read and changed only on the main thread (in
     * onStartCommand and in the posted finished), so no locking is needed.
     */
    private int running;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra("url");
        String name = intent == null ? null : intent.getStringExtra("saveFileName");
        // A start without a url still has to call stopIfIdle, or a service started only for it
        // would stay alive.
        if (TextUtils.isEmpty(url)) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        if (TextUtils.isEmpty(name)) {
            // With no name given, the last path segment is used: …/files/app.apk saves as app.apk.
            // A url ending in / leaves the name empty, so download.apk is used.
            name = url.substring(url.lastIndexOf('/') + 1);
            if (TextUtils.isEmpty(name)) {
                name = "download.apk";
            }
        }
        final String fileName = name;
        running++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(url, fileName, startId);
                // Posting to the main looper keeps the final notification, the installer, the
                // Toast calls and the counter off the worker thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finished(file, fileName, startId);
                    }
                });
            }
        }, "CommonDownload").start();
        return START_NOT_STICKY;
    }

    /** Downloads url to the apk folder; the file, or null when the download failed. */
    private File download(String url, String fileName, int notifyId) {
        File file = new File(Tools.createApkPath(fileName));
        // Bytes go to a .part sibling first, so the final name never holds a half-written package.
        File part = new File(file.getAbsolutePath() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            // Any status outside 2xx, such as a 404 page, yields null and the failure notice
            // instead of saving an error body as a package.
            if (code < 200 || code >= 300) {
                LogUtil.e(TAG, url + " answered " + code);
                return null;
            }
            // getContentLength gives -1 when the server sends no length, which turns the
            // notification into an indeterminate bar.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                int lastPercent = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // The long arithmetic keeps done * 100 from overflowing on large files; for
                    // example, 2,600,000 of 5,000,000 bytes gives 52.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a change in whole percent reaches the notification, so a known size
                    // posts at most 101 updates and an unknown size posts only one.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notifyProgress(notifyId, fileName, percent, total > 0);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // The older copy is removed first because renameTo does not replace an existing file
            // on every platform.
            if (file.exists()) {
                file.delete();
            }
            return part.renameTo(file) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // This runs on every path: after a successful rename the .part file is gone; otherwise
            // the leftover partial file is removed.
            if (part.exists()) {
                part.delete();
            }
        }
    }

    private void notifyProgress(int id, String fileName, int percent, boolean known) {
        if (notificationManager == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(fileName)
                .setContentText(known ? "正在下载 " + percent + "%" : "正在下载")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, percent, !known);
        notificationManager.notify(id, builder.build());
    }

    private void finished(File file, String fileName, int id) {
        if (notificationManager != null) {
            // Using the same id as the progress notification makes this replace it. It is not
            // ongoing and is auto-cancelled, so the user can dismiss it.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setContentTitle(fileName)
                    .setContentText(file != null ? "下载完成" : "下载失败")
                    .setAutoCancel(true);
            notificationManager.notify(id, builder.build());
        }
        if (file != null) {
            try {
                Tools.installApk(this, file);
            } catch (RuntimeException e) {
                e.printStackTrace();
                // If the installer cannot be opened the file stays where it is, and the toast
                // names the folder that holds it.
                Toast.makeText(this, fileName + "已下载到" + file.getParent(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, fileName + "下载失败", Toast.LENGTH_SHORT).show();
        }
        // The counter is lowered only here, once for each worker started, so the service stops
        // after the last download ends.
        running--;
        stopIfIdle();
    }

    private void stopIfIdle() {
        if (running <= 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
