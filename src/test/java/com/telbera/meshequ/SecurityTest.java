/*
 * Exercises the gesture lock and the safe password end to end under Robolectric. Each test drives
 * real activities through an AppDriver, draws gestures by dispatching synthetic touch events onto
 * the gesture pad, and checks what the screen shows, what sits in shared preferences and what the
 * server records hold. One server is started for the whole class and is reloaded from the security
 * data file before every test, so server state never carries from one test to the next. Gesture
 * state is kept per user in a preferences file named after the user id: lockedAtStart writes into
 * it directly, and the gesture helper reads it back.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.telbera.meshequ.activity.gesture.GestureEditActivity;
import com.telbera.meshequ.activity.gesture.GestureMainActivity;
import com.telbera.meshequ.activity.gesture.GestureVerifyActivity;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.activity.money.RechargeActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;
import com.telbera.meshequ.activity.safepassword.ChangeSafePwdActivity;
import com.telbera.meshequ.activity.safepassword.FindSafePwdActivity;
import com.telbera.meshequ.activity.safepassword.ModifySafePwdActivity;
import com.telbera.meshequ.activity.safepassword.SetSafePwdActivity;
import com.telbera.meshequ.activity.setting.SafeActivity;
import com.telbera.meshequ.activity.setting.SettingActivity;
import com.telbera.meshequ.view.WidgetGesture.GestureDrawLine;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import cn.smssdk.SMSSDK;
import standin.StandInServer;

/** Area 3: the gesture lock and the safe (payment) password. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * Created once in startServer and stopped in stopServer; between tests its contents come only
     * from loadData.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing first drops records written by the previous test, such as a newly set safe
        // password, so every test starts from the same accounts.
        server.clear();
        server.load(new File("src/test/resources/data/security.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void storedGestureUnlocksTheAppAtStart() throws Exception {
        // The stored key is the point numbers in drawing order, so the drawing below has to
        // produce exactly this string to unlock.
        AppDriver app = lockedAtStart("alice", "secret1", "1235789");
        assertTrue(app.texts().contains("退出账号"));
        draw(app, 1, 2, 3, 5, 7, 8, 9);
        assertEquals(HomePageActivity.class, app.follow().getClass());
    }

    @Test
    public void forgottenGestureIsBypassedWithTheLoginPassword() throws Exception {
        AppDriver app = lockedAtStart("alice", "secret1", "14789");
        // text_reset opens the login-password prompt, and a correct password both opens the home
        // screen and erases the stored gesture, as the final assertion checks.
        app.tap("text_reset");
        app.type("password", "secret1");
        app.tapText("确定");
        // Home is reached only after the password is checked by the server, so the test polls
        // rather than asserting at once.
        app.waitFor("the home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof HomePageActivity;
            }
        });
        // The gesture helper also returns an empty string when drawKey is absent, so this holds
        // whether the key was removed or emptied.
        assertEquals("", gesture(app, "u-alice"));
    }

    @Test
    public void lockScreenStaysLockedOnAWrongGestureOrLoginPassword() throws Exception {
        AppDriver app = lockedAtStart("alice", "secret1", "14789");
        // Four points pass the length rule but do not match 14789, so an error shows and no new
        // screen is started.
        draw(app, 1, 2, 3, 6);
        assertTrue(app.texts().contains("手势密码错误"));
        assertNull(app.nextStarted());

        app.tap("text_reset");
        app.type("password", "wrong");
        app.tapText("确定");
        // A refused login password must leave the stored gesture and the verify screen exactly as
        // they were.
        app.waitFor("the refusal", toast("用户名或密码错误"));
        assertEquals("14789", gesture(app, "u-alice"));
        assertEquals(GestureVerifyActivity.class, app.follow().getClass());

        // Advances the clock by 1300 ms before the retry, so delayed work queued by the failed
        // attempts has run before the correct drawing.
        app.idleFor(1300);
        draw(app, 1, 4, 7, 8, 9);
        assertEquals(HomePageActivity.class, app.follow().getClass());
    }

    @Test
    public void gestureLockIsTurnedOnChangedAndOffFromTheSettings() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openAccountSecurity(app);
        assertTrue(app.texts().contains("设置手势密码"));
        app.tap("tv_gesture_pwd");
        assertEquals(GestureMainActivity.class, app.follow().getClass());
        // With no gesture stored, the checkbox starts unchecked and the modify row is hidden.
        assertFalse(((CheckBox) app.view("checkbox")).isChecked());
        assertEquals(View.GONE, app.view("modify_gesture").getVisibility());

        // on: draw the new gesture twice
        app.tap("checkbox");
        assertEquals(GestureEditActivity.class, app.follow().getClass());
        // The first drawing is recorded and the second, identical one confirms it; only then is
        // the key saved.
        draw(app, 1, 4, 7, 8, 9);
        draw(app, 1, 4, 7, 8, 9);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The edit screen finishes itself after saving, so back returns to the main gesture
        // screen, which then shows the checkbox ticked.
        assertTrue(app.current().isFinishing());
        app.back();
        assertTrue(((CheckBox) app.view("checkbox")).isChecked());
        assertEquals("14789", gesture(app, "u-alice"));

        // change: the old gesture first, then the new one twice
        app.tap("modify_gesture");
        // Changing the gesture needs the current one verified first; a match then opens the edit
        // screen.
        assertEquals(GestureVerifyActivity.class, app.follow().getClass());
        draw(app, 1, 4, 7, 8, 9);
        assertEquals(GestureEditActivity.class, app.follow().getClass());
        // Four points is the smallest gesture accepted, stored as "3578".
        draw(app, 3, 5, 7, 8);
        draw(app, 3, 5, 7, 8);
        app.back();
        assertEquals("3578", gesture(app, "u-alice"));

        // off: the current gesture clears the lock
        app.tap("checkbox");
        // Turning the lock off also goes through verification, and drawing the current gesture
        // clears the stored key.
        assertEquals(GestureVerifyActivity.class, app.follow().getClass());
        draw(app, 3, 5, 7, 8);
        app.back();
        assertFalse(((CheckBox) app.view("checkbox")).isChecked());
        assertEquals("", gesture(app, "u-alice"));
        app.back();
        assertTrue(app.texts().contains("设置手势密码"));
    }

    @Test
    public void newGestureNeedsFourPointsAndTheSameSecondDrawing() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(GestureMainActivity.class);
        app.tap("checkbox");
        app.follow();
        // Three points are refused with the minimum-length message and are not kept as a first
        // drawing, so 1,2,3,6 becomes the first drawing and 1,2,3,6,9 the mismatching second.
        draw(app, 1, 2, 3);
        assertTrue(app.texts().contains("最少连接4个点，请重新输入"));
        draw(app, 1, 2, 3, 6);
        draw(app, 1, 2, 3, 6, 9);
        assertTrue(app.texts().contains("与上一次绘制不一致，请重新绘制"));
        assertFalse(app.current().isFinishing());
        // A mismatch saves nothing.
        assertEquals("", gesture(app, "u-alice"));

        // After this 1000 ms pause, drawing 1,2,3,6 alone finishes the setup, which shows the
        // mismatch kept the first drawing rather than resetting it.
        app.idleFor(1000);
        draw(app, 1, 2, 3, 6);
        assertTrue(app.current().isFinishing());
        assertEquals("1236", gesture(app, "u-alice"));
    }

    @Test
    public void safePasswordIsSetFromAccountSecurity() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openAccountSecurity(app);
        app.tap("tv_safe_pwd");
        assertEquals(SetSafePwdActivity.class, app.follow().getClass());
        // The form needs the login password plus the new six-digit password typed twice.
        app.type("et_pwd_login", "secret1");
        app.type("et_pwd", "246810");
        app.type("et_pwd_again", "246810");
        app.tap("btn_change_pwd");
        app.waitFor("the screen closing", app.finishing());
        assertEquals("246810", server.find("user", "userId", "u-alice").getString("safePassword"));
        app.back();
        // Back on account security, the entry is relabelled and now opens the modify screen
        // instead of the set screen.
        app.waitFor("the new label", app.showing("修改安全密码"));
        app.tap("tv_safe_pwd");
        assertEquals(ModifySafePwdActivity.class, app.follow().getClass());
    }

    @Test
    public void safePasswordFormChecksItsFieldsAndTheLoginPassword() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(SetSafePwdActivity.class);
        // Each row holds the login password, new password, repeat and expected toast; each row
        // breaks exactly one rule, so only that rule's message can appear.
        String[][] cases = {
                {"", "246810", "246810", "请输入登录密码！"},
                {"secret1", "24681", "24681", "请输入6位数字的新密码！"},
                {"secret1", "246810", "", "请再次输入新密码！"},
                {"secret1", "246810", "246811", "两次密码输入不一致！"}};
        for (String[] c : cases) {
            app.type("et_pwd_login", c[0]);
            app.type("et_pwd", c[1]);
            app.type("et_pwd_again", c[2]);
            app.tap("btn_change_pwd");
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // et_pwd still holds 246810 from the last row, so after these two fields every local check
        // passes and only the server can refuse the wrong login password.
        app.type("et_pwd_login", "secret9");
        app.type("et_pwd_again", "246810");
        app.tap("btn_change_pwd");
        app.waitFor("the refusal", toast("登录密码错误"));
        assertFalse(app.current().isFinishing());
        // Null shows the refusal left no safe password on the record.
        assertNull(server.find("user", "userId", "u-alice").getString("safePassword"));
    }

    @Test
    public void screensThatNeedASafePasswordAskForOneUntilItIsSet() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(RechargeActivity.class);
        // With no safe password set yet, the recharge screen asks the user to set one before
        // anything else.
        app.waitFor("the question", app.showing("您还未设置安全密码，马上设置？"));
        // Declining finishes the recharge screen.
        app.tapText("取消");
        assertTrue(app.current().isFinishing());
        app.back();

        app.start(RechargeActivity.class);
        app.waitFor("the question", app.showing("您还未设置安全密码，马上设置？"));
        app.tapText("确定");
        assertEquals(SetSafePwdActivity.class, app.follow().getClass());
        app.type("et_pwd_login", "secret1");
        app.type("et_pwd", "246810");
        app.type("et_pwd_again", "246810");
        app.tap("btn_change_pwd");
        app.waitFor("the screen closing", app.finishing());
        // Remembers the log size so the wait below looks only at requests made after returning.
        int asked = server.requestLog().size();
        app.back();
        app.waitFor("the check on return", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches the string form of the newer requests for the endpoint name exactly as
                // the app spells it, meaning the screen checked the password state again on
                // return.
                return server.requestLog().subList(asked, server.requestLog().size()).toString().contains("isSetSafePAssword");
            }
        });
        app.idle();
        // Once the server reports a password set, the question does not come back.
        assertFalse(app.texts().contains("您还未设置安全密码，马上设置？"));
    }

    @Test
    public void safePasswordIsChangedWithTheOldOne() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        openAccountSecurity(app);
        app.waitFor("the label", app.showing("修改安全密码"));
        app.tap("tv_safe_pwd");
        assertEquals(ModifySafePwdActivity.class, app.follow().getClass());
        app.tap("tv_change_pwd");
        assertEquals(ChangeSafePwdActivity.class, app.follow().getClass());
        // The account's seeded safe password has to be given as the old one.
        app.type("et_pwd_old", "135790");
        app.type("et_pwd", "112233");
        app.type("et_pwd_again", "112233");
        app.tap("btn_change_pwd");
        app.waitFor("the screen closing", app.finishing());
        assertEquals("112233", server.find("user", "userId", "u-bob").getString("safePassword"));
    }

    @Test
    public void wrongOldSafePasswordChangesNothing() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        app.start(ChangeSafePwdActivity.class);
        app.type("et_pwd_old", "000000");
        app.type("et_pwd", "112233");
        app.type("et_pwd_again", "112233");
        app.tap("btn_change_pwd");
        // The server refuses the wrong old password; the screen stays open and the record keeps
        // its seeded value.
        app.waitFor("the refusal", toast("原安全密码错误"));
        assertFalse(app.current().isFinishing());
        assertEquals("135790", server.find("user", "userId", "u-bob").getString("safePassword"));
    }

    @Test
    public void forgottenSafePasswordIsReplacedWithAnSmsCode() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        openAccountSecurity(app);
        app.waitFor("the label", app.showing("修改安全密码"));
        app.tap("tv_safe_pwd");
        app.follow();
        app.tap("tv_change_pwd");
        // Kept so the test can check that a successful reset also closes the change screen
        // underneath.
        final Activity change = app.follow();
        app.tap("tv_forget_pwd");
        assertEquals(FindSafePwdActivity.class, app.follow().getClass());
        // The reset screen loads the bound phone number from the server before a code can be
        // requested.
        app.waitFor("the bound phone", app.showing("13800000002"));
        app.tap("tv_get_code");
        app.waitFor("the code sent", toast("验证码发送成功，请注意查收"));
        // In tests the SMS library exposes the code it sent to country code 86 and this number, so
        // the real code is typed.
        app.type("et_code", SMSSDK.getSentCodeForTests("86", "13800000002"));
        app.type("et_pwd", "445566");
        app.type("et_re_pwd", "445566");
        app.tap("btn_submit");
        app.waitFor("the screen closing", app.finishing());
        assertTrue(change.isFinishing());
        assertEquals("445566", server.find("user", "userId", "u-bob").getString("safePassword"));
    }

    @Test
    public void wrongSmsCodeChangesNothing() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        app.start(FindSafePwdActivity.class);
        app.waitFor("the bound phone", app.showing("13800000002"));
        app.type("et_pwd", "445566");
        app.type("et_re_pwd", "445566");
        app.tap("btn_submit");
        // Submitting without a code is caught with a toast before any result from the server is
        // awaited.
        assertEquals("请输入您的验证码！", ShadowToast.getTextOfLatestToast());

        app.tap("tv_get_code");
        app.waitFor("the code sent", toast("验证码发送成功，请注意查收"));
        String sent = SMSSDK.getSentCodeForTests("86", "13800000002");
        // Picks a code that is sure to differ from the one sent, whatever that is.
        app.type("et_code", sent.equals("1234") ? "4321" : "1234");
        app.tap("btn_submit");
        app.waitFor("the refusal", toast("验证码错误"));
        assertFalse(app.current().isFinishing());
        assertEquals("135790", server.find("user", "userId", "u-bob").getString("safePassword"));
    }

    // ---- host helpers ----

    /** Signs in, leaves a gesture stored as the set-up screen stores it, and starts the app again. */
    private static AppDriver lockedAtStart(String account, String password, String gesture) throws Exception {
        // The first driver signs in and writes the gesture; a second driver then starts the app
        // from scratch.
        AppDriver first = new AppDriver();
        first.signIn(account, password);
        // The preferences file is keyed by user id, so the id is looked up from the account name.
        String userId = server.find("user", "userName", account).getString("userId");
        // commit writes synchronously, so the next launch already sees the key.
        first.app.getSharedPreferences("gesture_config" + userId, 0).edit().putString("drawKey", gesture).commit();
        AppDriver app = new AppDriver();
        app.launch();
        // Grants the runtime permissions and advances 3000 ms through start-up, which has to end
        // on the verify screen for any test built on it.
        app.answerPermissions(true);
        app.idleFor(3000);
        assertEquals(GestureVerifyActivity.class, app.follow().getClass());
        return app;
    }

    /** Home -> 设置 (my page) -> 设置 -> 账号安全. */
    private static void openAccountSecurity(AppDriver app) {
        app.tap("ll_robot_mid_setting_layout");
        assertEquals(PersonSettingActivity.class, app.follow().getClass());
        app.tap("tv_set");
        assertEquals(SettingActivity.class, app.follow().getClass());
        app.tap("tv_safe_set");
        assertEquals(SafeActivity.class, app.follow().getClass());
    }

    /**
     * Returns an empty string when no gesture is stored, which the tests read as the lock being
     * off.
     */
    private static String gesture(AppDriver app, String userId) {
        return app.app.getSharedPreferences("gesture_config" + userId, 0).getString("drawKey", "");
    }

    /**
     * Draws on the gesture pad of the screen on top as a finger would: down on the first point,
     * moving through the others (numbered 1 top-left to 9 bottom-right), up on the last.
     */
    private static void draw(AppDriver app, int... points) {
        // The pad's drawing square is its shorter side split into three cells and centred in the
        // view; point n sits at column (n-1)%3 and row (n-1)/3, and the touch lands on the cell's
        // centre. Example: a 900x1200 pad at (0,200) gives cell 300, left 0, top 350, so point 5
        // lands at (450, 800).
        Activity screen = app.current();
        GestureDrawLine pad = find(screen.getWindow().getDecorView(), GestureDrawLine.class);
        // Fails early if the pad is missing or not yet measured, since a zero size would put every
        // point in the same place.
        assertTrue("the pad is laid out", pad != null && pad.getWidth() > 0);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        float left = at[0] + (pad.getWidth() - cell * 3) / 2f;
        float top = at[1] + (pad.getHeight() - cell * 3) / 2f;
        // Every event shares this down time, so the pad sees one continuous gesture.
        long down = SystemClock.uptimeMillis();
        float x = left + cell * ((points[0] - 1) % 3 + 0.5f);
        float y = top + cell * ((points[0] - 1) / 3 + 0.5f);
        touch(screen, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i < points.length; i++) {
            float toX = left + cell * ((points[i] - 1) % 3 + 0.5f);
            float toY = top + cell * ((points[i] - 1) / 3 + 0.5f);
            // Eight evenly spaced moves per segment stand in for a finger's path instead of one
            // jump, and the eighth step lands exactly on the target centre.
            for (int step = 1; step <= 8; step++) {
                touch(screen, down, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 8, y + (toY - y) * step / 8);
            }
            x = toX;
            y = toY;
        }
        touch(screen, down, MotionEvent.ACTION_UP, x, y);
        // Runs queued UI work so the screen's reaction is visible to the assertions that follow.
        app.idle();
    }

    private static void touch(Activity screen, long down, int action, float x, float y) {
        // Down time is shared and the event time is now; the event is recycled once dispatched.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        screen.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * Depth-first search in child order that returns the first view of the class, or null if there
     * is none.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a waitFor condition that becomes true once the latest toast has exactly this text.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
