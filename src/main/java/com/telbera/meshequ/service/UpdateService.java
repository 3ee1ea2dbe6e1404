/*
 * Started service that downloads an APK with FinalHttp and reports progress in one notification,
 * id notifyID. onStartCommand takes the url and file name from the Intent, sets up the channel and
 * builder, posts a 0% notification and starts the download. onLoading replaces the notification
 * content with a progress layout. Success or failure then rewrites the same builder through
 * downloadSuccess or downloadFail, and both call stopSelf. MyApplication's isRemindUpdate is false
 * while a download runs and is set back to true on either outcome.
 */
package com.telbera.meshequ.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.util.LogUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.Tools;

import java.io.File;
import java.math.BigDecimal;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getSimpleName();
    /**
     * url and saveFileName are static, so a start Intent without these extras reuses the values
     * from an earlier start.
     */
    public static String url = "";
    public static String saveFileName = "meshequ.apk";
    /**
     * Read when the class loads, so MyApplication.applicationContext must already be set before
     * UpdateService is first touched.
     */
    public static String appeName = MyApplication.applicationContext.getString(R.string.app_name);
    public static String savePath = MyConstant.APK_DIR;
    /**
     * One fixed id means progress, success and failure all update the same notification instead of
     * stacking new ones.
     */
    protected static int notifyID = 112233;
    protected static String channelID = "1";
    public String apkPath = "";
    private File apkFileDir = null;
    public File apkFile = null;
    private NotificationManager updateNotificationManager = null;
    private NotificationCompat.Builder builder;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    private RemoteViews contentView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, hence the null checks
        // before reading extras.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("saveFileName"))) {
            saveFileName = intent.getStringExtra("saveFileName");
        }

        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("url"))) {
            url = intent.getStringExtra("url");
        }

        //下载路径
        apkPath = savePath + saveFileName;
        apkFileDir = new File(savePath);
        // apkFile is the path later used for the install Intent and Tools.installApk.
        apkFile = new File(apkPath);

        updateNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on; creating a channel with an existing id again
            // does not add a second one.
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelID, "版本升级", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            updateNotificationManager.createNotificationChannel(notificationChannel);
        }

        updateIntent = new Intent(this, HomePageActivity.class);
        // Until the download succeeds, tapping the notification opens HomePageActivity.
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, channelID)
                    .setOnlyAlertOnce(true)
                    .setTicker("开始下载")
                    .setContentTitle(appeName)
                    .setContentText("0%")
                    .setContentIntent(updatePendingIntent)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setWhen(System.currentTimeMillis())
            ;
        } else {
            builder = new NotificationCompat.Builder(this)
                    .setOnlyAlertOnce(true)
                    .setTicker("开始下载")
                    .setContentTitle(appeName)
                    .setContentText("0%")
                    .setContentIntent(updatePendingIntent)
                    .setSmallIcon(R.drawable.ic_logo)
                    .setWhen(System.currentTimeMillis())
            ;
        }
        updateNotificationManager.notify(notifyID, builder.build());
        // Cleared while the download runs; both downloadSuccess and downloadFail set it back to
        // true.
        MyApplication.applicationContext.isRemindUpdate = false;
        if (!TextUtils.isEmpty(url)) {
            if (!apkFileDir.exists()) {
                apkFileDir.mkdirs();
            }

            FinalHttp mFinalHttp = new FinalHttp();
            // The target path comes from Tools.createApkPath(saveFileName), and the directory at
            // savePath is created first if it is missing.
            mFinalHttp.download(url, Tools.createApkPath(saveFileName),
                    new AjaxCallBack<File>() {
                        @Override
                        public void onLoading(long count, long current) {
                            super.onLoading(count, current);
                            // Rounded half-up to two decimals before scaling: 512 of 2048 gives
                            // 0.25, so 25%, and 1 of 3 gives 0.33, so 33%. count must be nonzero,
                            // because BigDecimal division by zero throws ArithmeticException.
                            double bigDecimal = BigDecimal.valueOf(current).divide(BigDecimal.valueOf(count), 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            int progress = (int) (bigDecimal * 100);
                            LogUtil.d(TAG, "下载的count：" + count + "，current：" + current + "，progress：" + progress);

                            // A fresh RemoteViews is built on every progress callback, and
                            // setContent replaces the standard title and text with this custom
                            // layout.
                            contentView = new RemoteViews(getPackageName(), R.layout.notification_update_layout);
                            contentView.setTextViewText(R.id.tv_name, saveFileName + "正在下载到/" + MyConstant.APK_DIR_NAME);
                            contentView.setTextViewText(R.id.tv_progress, "" + progress + "%");
                            //指定个性化视图中的进度条
                            contentView.setProgressBar(R.id.progressbar, 100, progress, false);

                            builder.setContent(contentView)
                                    .setContentIntent(updatePendingIntent)
                            ;
                            updateNotificationManager.notify(notifyID, builder.build());
                        }

                        @Override
                        public void onSuccess(File file) {
                            super.onSuccess(file);
                            downloadSuccess();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            downloadFail();
                        }
                    });
        } else {
            // An empty url goes straight to the failure notification without starting any request.
            downloadFail();
        }

        LogUtil.d(TAG, "onStartCommand");
        // The return value is whatever Service's default onStartCommand gives; this method does
        // not choose its own restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    public void downloadSuccess() {
        Intent it = new Intent(Intent.ACTION_VIEW);
        // The data Uri comes from Tools.getUriFromFile, and the MIME type marks it as a package
        // archive for the installer.
        it.setDataAndType(Tools.getUriFromFile(apkFile),
                "application/vnd.android.package-archive");

        // From Android N on a content Uri is expected, so the receiving app needs the grant flags
        // to read the file.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            //判读版本是否在7.0以上 content://的Uri
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The pending intent is replaced, so tapping the finished notification opens the install
        // screen instead of the home page.
        updatePendingIntent = PendingIntent.getActivity(this, 0, it, 0);

        // setContent(null) drops the progress layout, so the standard title and text show again,
        // this time with a sound.
        builder.setTicker("下载完成")
                .setContentTitle(appeName)
                .setContent(null)
                .setContentText("下载完成，点击安装。")
				.setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(updatePendingIntent)
                .setWhen(System.currentTimeMillis())
                .build();

        updateNotificationManager.notify(notifyID, builder.build());
        MyApplication.applicationContext.isRemindUpdate = true;

        // Installation is also started at once through Tools.installApk, and the service then
        // stops itself.
        Tools.installApk(this, apkFile);

        this.stopSelf();
    }

    public void downloadFail() {
        // The failure notice keeps the earlier pending intent, which is the home page one unless
        // downloadSuccess already ran.
        builder.setTicker("下载失败")
                .setContentTitle(appeName)
                .setContent(null)
                .setContentText(appeName + "新版本下载失败。")
                .setContentIntent(updatePendingIntent)
                .setWhen(System.currentTimeMillis())
                .build();

        updateNotificationManager.notify(notifyID, builder.build());
        MyApplication.applicationContext.isRemindUpdate = true;
        // After failure the service also stops, and a new start is needed to try the download
        // again.
        this.stopSelf();
    }
}
