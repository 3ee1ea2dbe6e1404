package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.telbera.meshequ.activity.login.LoginActivity;
import com.telbera.meshequ.activity.setting.UpdateDialogActivity;
import com.telbera.meshequ.util.PrefereUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Area 1: the update service offers a newer version, which is downloaded and offered for install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static StandInServer server;
    /**
     * A fresh driver for each test, created in setup after the server data is seeded.
     */
    private AppDriver app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newVersion() {
        JSONObject v2 = new JSONObject();
        v2.put("versionName", "2.0");
        v2.put("versionCode", 2);
        v2.put("downloadURL", "http://files.example/meshequ-2.0.apk");
        v2.put("releaseNote", "新增语音助理");
        server.add("appVersion", v2);
        JSONObject apk = new JSONObject();
        // This path matches the path of the version's downloadURL. failedDownloadIsReported
        // removes this record, so the same download finds nothing and fails.
        apk.put("path", "/meshequ-2.0.apk");
        apk.put("content", "apk 2.0");
        server.add("file", apk);
        app = new AppDriver();
    }

    @After
    public void forget() {
        // The static server keeps its records between tests, so both seeded collections are
        // emptied here. Other collections are left as they are.
        server.records("appVersion").clear();
        server.records("file").clear();
    }

    /** Starts the app for a returning user: the login screen checks for an update. */
    private void openLoginScreen() {
        // Marks the guide as seen before launching, so the start goes to login rather than to
        // GuideActivity as it does on a first run.
        PrefereUtil.putInt(PrefereUtil.GUIDE, 1);
        try {
            app.launch();
        } catch (ClassNotFoundException e) {
            // launch declares a checked ClassNotFoundException. It is rethrown unchecked so that
            // this helper needs no throws clause.
            throw new IllegalStateException(e);
        }
        app.answerPermissions(true);
        // The extra idle lets the timed splash pass before follow reads the screen.
        app.idleFor(3000);
        app.follow();
    }

    private Notification updateNotification() {
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null while no notification has been posted. Otherwise it reads only the first
        // notification, so the update notification must be the earliest one posted.
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    private void waitForNotification(final String text) throws Exception {
        app.waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Services are started on every check, so work handed to a service can run and
                // post its notification between checks.
                app.startServices();
                Notification n = updateNotification();
                // The notification's text must equal the expected message exactly, so a progress
                // or different message keeps the wait going.
                return n != null && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
        });
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        openLoginScreen();
        app.waitFor("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof UpdateDialogActivity;
            }
        });
        // The offer shows the seeded version name and release note, joined by a blank line.
        assertTrue(app.texts().contains("最新版本：2.0\n\n新增语音助理"));
        app.tapText("立即更新");
        waitForNotification("下载完成，点击安装。");
        // After the download-complete notification, the next intent the app started must be a view
        // of an APK, recognised by the package-archive MIME type.
        Intent install = app.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        // The file record seeded in setup is removed before launch, leaving a version to offer but
        // nothing to download, so the download fails.
        server.records("file").clear();
        openLoginScreen();
        app.waitFor("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof UpdateDialogActivity;
            }
        });
        app.tapText("立即更新");
        waitForNotification("me社区新版本下载失败。");
    }

    @Test
    public void ignoredVersionIsNotOfferedAgain() throws Exception {
        openLoginScreen();
        app.waitFor("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof UpdateDialogActivity;
            }
        });
        // The ignore box is ticked before cancelling, so the choice is stored when the offer
        // closes.
        app.tap("cb_ignore_update");
        app.tap("btn_cancel");
        // The offer screen is finished by hand so the second launch below begins with no update
        // screen still open.
        app.current().finish();

        openLoginScreen();
        // The extra three seconds give a repeated offer time to appear. The login screen staying
        // in front shows that the ignored version is not offered again.
        app.idleFor(3000);
        assertEquals(LoginActivity.class, app.follow().getClass());
    }
}
