package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.telbera.meshequ.activity.GuideActivity;
import com.telbera.meshequ.activity.SplashActivity;
import com.telbera.meshequ.activity.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/** Area 1: the start, its permissions, and the no-network dialog that every screen has. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void firstRunShowsGuideThenLoginScreen() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        // Only the last permission request is inspected, and RECORD_AUDIO must be among the
        // permissions it asked for.
        assertTrue(Arrays.asList(shadowOf(app.current()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        app.answerPermissions(true);
        // A fresh install has not seen the guide, so granting the permissions leads to
        // GuideActivity rather than to login.
        assertEquals(GuideActivity.class, app.follow().getClass());

        app.tap("btn_enter");
        assertEquals(SplashActivity.class, app.follow().getClass());
        // The splash moves on by itself, so three idle seconds pass before the login screen is
        // expected.
        app.idleFor(3000);
        assertEquals(LoginActivity.class, app.follow().getClass());
        assertTrue(app.texts().toString(), app.texts().contains("登录"));
    }

    @Test
    public void refusedPermissionsOfferRetryOrExit() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        // Every requested permission is marked as needing a rationale, which makes the refusal
        // look reversible and leads to the retry-or-exit dialog. The next test leaves this flag
        // off and gets the settings prompt instead.
        for (String p : shadowOf(app.current()).getLastRequestedPermission().requestedPermissions) {
            shadowOf(app.app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        app.answerPermissions(false);
        assertTrue(app.texts().contains("你没有授予相关权限，进入设置？"));

        app.tap("btn_cancel");
        assertEquals("你没有授予相关权限，应用已退出", ShadowToast.getTextOfLatestToast());
        // Cancelling is checked by the exit toast and by the activity finishing, not by any screen
        // change.
        assertTrue(app.current().isFinishing());
    }

    @Test
    public void permissionsRefusedForGoodOpenAppSettings() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        app.answerPermissions(false);
        assertTrue(app.texts().toString(), app.texts().contains("软件需要存储、位置、相机、电话、麦克风等权限，是否去开启应用的相关权限？"));

        app.tap("btn_ok");
        // The button's effect is read from the next intent the app started, not from a screen in
        // front.
        Intent settings = app.nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must carry this app's own "package:" URI, so the details page is the
        // one for this app.
        assertEquals("package:" + app.app.getPackageName(), settings.getDataString());
    }

    @Test
    public void lostNetworkShowsDialogUntilItReturns() throws Exception {
        AppDriver app = new AppDriver();
        app.launch();
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is saved before it is cleared, so that the same object can be
        // restored to bring the connection back.
        NetworkInfo online = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.idle();
        // The dialog is kept in a local variable because, once the network returns, the test
        // checks that this same instance is hidden, not whichever dialog is latest at that point.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(app.texts().contains("网络已断开，无法连接服务器哦！"));

        shadowOf(cm).setActiveNetworkInfo(online);
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.idle();
        assertFalse(dialog.isShowing());

        // A second loss is needed because the step before it dismissed the dialog. This time the
        // dialog's button must open the general settings screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.idle();
        app.tapText("设置网络");
        assertEquals(Settings.ACTION_SETTINGS, app.nextStarted().getAction());
    }
}
