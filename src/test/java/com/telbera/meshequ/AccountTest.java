/*
 * Drives the app's account screens end to end under Robolectric, against one StandInServer that
 * the whole class shares. The server starts once, is cleared and reloaded from account.json before
 * every test, and stops after the last test. Each test builds its own AppDriver and taps and types
 * by view id or by visible text. It then checks three places: the toast or tip the screen shows,
 * the values PrefereUtil holds together with the chat user EMClient reports, and the user records
 * the server now stores. Asynchronous steps are awaited through the Callable conditions at the
 * bottom (opened, started, toast, shows), which are handed to waitFor, and SMS codes are read back
 * from SMSSDK rather than typed as fixed values.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.activity.login.FirstLogonActivity;
import com.telbera.meshequ.activity.login.JLogonActivity;
import com.telbera.meshequ.activity.login.LoginActivity;
import com.telbera.meshequ.activity.login.QuickLoginActivity;
import com.telbera.meshequ.activity.login.RegisterActivity;
import com.telbera.meshequ.activity.login.RegisterActivity01;
import com.telbera.meshequ.activity.login.RegisterActivity02;
import com.telbera.meshequ.activity.login.RegisterActivity03;
import com.telbera.meshequ.activity.loginpassword.ChangePwdActivity;
import com.telbera.meshequ.activity.loginpassword.FindPwdActivity01;
import com.telbera.meshequ.activity.loginpassword.FindPwdActivity02;
import com.telbera.meshequ.activity.loginpassword.FindPwdActivity03;
import com.telbera.meshequ.activity.loginpassword.FindPwdActivityFirst;
import com.telbera.meshequ.activity.loginpassword.FindPwdActivitySecond;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.util.DateUtils;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.smssdk.SMSSDK;
import standin.StandInServer;

/** Area 2: signing in, registering and the login passwords, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Compared as a plain class name string against the component of intents the app started, so
     * the J-version tests can check this target without opening it.
     */
    private static final String LEGACY_HOME = "com.telbera.meshequ.activity.HomePageActivity";
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; isolation between tests comes from loadData, not from
        // restarting the server.
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing before loading keeps records made by an earlier test out of this one; without
        // it, the phone registered in registerInThreeStepsThenHome would already be taken when
        // registrationRefusesTakenPhoneWrongCodeAndUnequalPasswords uses the same number.
        server.clear();
        // Relative path, so the tests depend on running with the module directory as the working
        // directory.
        server.load(new java.io.File("src/test/resources/data/account.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // ---- log in with user name or phone and password (LoginActivity) ----

    @Test
    public void signInWithPhoneAndPasswordSignsInTheRobotAndChatAndReachesHome() throws Exception {
        AppDriver app = new AppDriver();
        // The signIn helper must end on HomePageActivity; the asserts after it show that one
        // password sign-in fills user, robot and chat ids into PrefereUtil.
        assertEquals(HomePageActivity.class, app.signIn("13800000001", "secret1").getClass());
        assertEquals("u-alice", PrefereUtil.getString(PrefereUtil.USERID));
        assertEquals("alice", PrefereUtil.getString(PrefereUtil.USERNAME));
        assertEquals("r-alice", PrefereUtil.getString(PrefereUtil.ROBOTID));
        assertEquals("x-alice", PrefereUtil.getString(PrefereUtil.XIAOMEUSERID));
        assertEquals("R-1001", PrefereUtil.getString(PrefereUtil.ROBOTNUMBER));
        // The chat client is logged in under the user id, not under the phone or the user name
        // that was typed.
        assertEquals("u-alice", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void signInChecksItsFieldsAndShowsTheServersRefusal() throws Exception {
        AppDriver app = new AppDriver();
        // Both empty-field checks run on the login screen before anything is sent: the user field
        // is checked first, then the password, and each result is read at once from the latest
        // toast.
        toLogin(app);
        app.tapText("登录");
        assertEquals("请输入用户名或手机号码！", ShadowToast.getTextOfLatestToast());
        app.type("et_user", "alice");
        app.tapText("登录");
        assertEquals("请输入您的登录密码！", ShadowToast.getTextOfLatestToast());

        // Two refusals the server answers with the same message: a wrong password for a known
        // user, and an unknown user. Both must leave LoginActivity on top.
        for (String[] attempt : new String[][]{{"alice", "wrong"}, {"nobody", "secret1"}}) {
            // Needed because the toast condition accepts any toast shown since the last reset, and
            // the previous attempt showed the same text.
            ShadowToast.reset();
            app.type("et_user", attempt[0]);
            app.type("et_pwd", attempt[1]);
            app.tapText("登录");
            app.waitFor("the refusal", toast("用户名或密码错误"));
            assertEquals(LoginActivity.class, app.follow().getClass());
        }
        // After both refusals no chat user is logged in, so a refused password sign-in leaves
        // EMClient logged out.
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void userWithoutRobotStillReachesHome() throws Exception {
        AppDriver app = new AppDriver();
        // This user's record has no robot; sign-in still reaches home, and the stored ROBOTID
        // reads back as an empty string rather than null.
        assertEquals(HomePageActivity.class, app.signIn("bob", "secret2").getClass());
        assertEquals("u-bob", PrefereUtil.getString(PrefereUtil.USERID));
        assertEquals("", PrefereUtil.getString(PrefereUtil.ROBOTID));
    }

    // ---- register in three steps, reading the agreement on the way ----

    @Test
    public void registerInThreeStepsThenHome() throws Exception {
        AppDriver app = new AppDriver();
        toLogin(app);
        app.tapText("马上注册");
        assertEquals(RegisterActivity01.class, app.follow().getClass());
        app.type("et_phone", "13900000009");
        app.tap("btn_next");
        // The code step opens only after the send completes, so the success tip is checked after
        // the wait, not right after the tap.
        app.waitFor("the code step", opened(app, RegisterActivity02.class));
        assertTrue(app.texts().contains("验证码发送成功，请注意查收"));
        // The code is read back from SMSSDK by country code "86" and phone. Typing it into the
        // first field is enough to move on, since no button is tapped before waiting for
        // RegisterActivity03.
        app.typeInFirstField(SMSSDK.getSentCodeForTests("86", "13900000009"));
        app.waitFor("the password step", opened(app, RegisterActivity03.class));

        // The agreement is opened from the password step; the test checks its title and the URL
        // its WebView loaded, then goes back so the password fields are on top again.
        app.tap("xieyi_layout");
        Activity agreement = app.follow();
        assertEquals(CommonWebViewActivity.class, agreement.getClass());
        assertTrue(app.texts().contains("用户协议协议"));
        // The WebView is located by walking the decor view tree (findWebView), not by an id.
        android.webkit.WebView web = findWebView(agreement.getWindow().getDecorView());
        assertEquals(MyUrl.IP + "loginController.do?regAgree", shadowOf(web).getLastLoadedUrl());
        app.back();

        app.type("et_pwd_01", "newpass1");
        app.type("et_pwd_02", "newpass1");
        app.tap("btn_next");
        app.waitFor("the home", opened(app, HomePageActivity.class));
        // The new user is found by phone. Its password and userId must match what was typed and
        // what PrefereUtil and EMClient hold, which shows that registering also signs the user in.
        JSONObject user = server.find("user", "mobile", "13900000009");
        assertEquals("newpass1", user.getString("password"));
        assertEquals(user.getString("userId"), PrefereUtil.getString(PrefereUtil.USERID));
        assertEquals(user.getString("userId"), EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void registrationRefusesTakenPhoneWrongCodeAndUnequalPasswords() throws Exception {
        AppDriver app = new AppDriver();
        toLogin(app);
        app.tapText("马上注册");
        app.follow();
        app.type("et_phone", "13800000001");
        app.tap("btn_next");
        // A taken phone is reported in tv_tips on step one, not by a toast, and the screen stays
        // RegisterActivity01.
        app.waitFor("the taken phone's tip", shows(app, "tv_tips", "该手机号码已注册"));
        assertEquals(RegisterActivity01.class, app.follow().getClass());

        app.type("et_phone", "13900000009");
        app.tap("btn_next");
        app.waitFor("the code step", opened(app, RegisterActivity02.class));
        String code = SMSSDK.getSentCodeForTests("86", "13900000009");
        // Picks a code that always differs from the sent one: 2222 if the sent code is 1111,
        // otherwise 1111.
        app.typeInFirstField(code.equals("1111") ? "2222" : "1111");
        app.waitFor("the wrong code's tip", shows(app, "tv_tips", "验证码错误"));
        // The right code typed after a wrong one still advances, so a wrong code does not end the
        // step.
        app.typeInFirstField(code);
        app.waitFor("the password step", opened(app, RegisterActivity03.class));

        app.type("et_pwd_01", "newpass1");
        app.type("et_pwd_02", "newpass2");
        app.tap("btn_next");
        // newpass1 and newpass2 have equal length, so only the equality check can fail here.
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        // Now et_pwd_01 is "short" (5 characters) and still differs from et_pwd_02, yet the length
        // message is shown, so the length rule is checked before equality.
        app.type("et_pwd_01", "short");
        app.tap("btn_next");
        assertEquals("请设置6-20位的登录密码！", ShadowToast.getTextOfLatestToast());
        // Neither refusal created a user, so registration writes nothing until both passwords
        // pass.
        assertNull(server.find("user", "mobile", "13900000009"));
    }

    // ---- reset a forgotten password by SMS ----

    @Test
    public void forgottenPasswordIsResetBySmsAndSignsIn() throws Exception {
        AppDriver app = new AppDriver();
        toLogin(app);
        app.tapText("忘记密码");
        assertEquals(FindPwdActivity01.class, app.follow().getClass());
        app.type("et_phone", "13800000001");
        app.tap("btn_next");
        app.waitFor("the code step", opened(app, FindPwdActivity02.class));
        app.typeInFirstField(SMSSDK.getSentCodeForTests("86", "13800000001"));
        app.waitFor("the new password step", opened(app, FindPwdActivity03.class));
        app.type("et_pwd_01", "renewed1");
        app.type("et_pwd_02", "renewed1");
        app.tap("btn_next");
        app.waitFor("the reset", toast("密码修改成功"));
        // On success the reset screen finishes itself instead of opening another screen.
        assertTrue(app.current().isFinishing());
        assertEquals("renewed1", server.find("user", "mobile", "13800000001").getString("password"));

        // Two backs must lead to LoginActivity: the first leaves the finishing reset screen, and
        // the second must then land on the login screen.
        app.back();
        assertEquals(LoginActivity.class, app.back().getClass());
        // Signing in by user name with the new password proves the server record changed, not just
        // the screen's message.
        app.type("et_user", "alice");
        app.type("et_pwd", "renewed1");
        app.tapText("登录");
        app.waitFor("the home", opened(app, HomePageActivity.class));
    }

    @Test
    public void passwordResetNeedsARegisteredWellFormedPhone() throws Exception {
        AppDriver app = new AppDriver();
        toLogin(app);
        app.tapText("忘记密码");
        app.follow();
        // Seven digits fail the format check, which answers synchronously: the tip is read right
        // after the tap, with no wait.
        app.type("et_phone", "1380000");
        app.tap("btn_next");
        assertEquals("请输入正确的手机号码", ((TextView) app.view("tv_tips")).getText().toString());
        // A well-formed but unregistered number needs the server, so its tip in the same view is
        // awaited.
        app.type("et_phone", "13900000077");
        app.tap("btn_next");
        app.waitFor("the unknown phone's tip", shows(app, "tv_tips", "该手机号码未注册"));
        assertEquals(FindPwdActivity01.class, app.follow().getClass());
    }

    // ---- log in with phone and SMS code (QuickLoginActivity, started by screens nothing reaches) ----

    @Test
    public void quickLoginWithSmsCodeReachesHome() throws Exception {
        AppDriver app = new AppDriver();
        // start opens the screen directly, because no reachable screen leads to it.
        app.start(QuickLoginActivity.class);
        app.type("et_phone", "13800000001");
        app.tap("tv_get_code");
        // The success toast is read synchronously right after the tap, so the send result is
        // already on screen when the tap returns.
        assertEquals("验证码发送成功，请注意查收", ShadowToast.getTextOfLatestToast());
        app.type("et_code", SMSSDK.getSentCodeForTests("86", "13800000001"));
        // The agreement box is ticked before login; quickLoginNeedsTheAgreementAndTheSentCode
        // shows that login is refused without it.
        app.tap("agree_checkbox");
        app.tap("btn_login");
        app.waitFor("the home", opened(app, HomePageActivity.class));
        assertEquals("u-alice", PrefereUtil.getString(PrefereUtil.USERID));
        assertEquals("r-alice", PrefereUtil.getString(PrefereUtil.ROBOTID));
        // USERACCOUNT holds the phone number that was typed on this screen.
        assertEquals("13800000001", PrefereUtil.getString(PrefereUtil.USERACCOUNT));
    }

    @Test
    public void quickLoginNeedsTheAgreementAndTheSentCode() throws Exception {
        AppDriver app = new AppDriver();
        app.start(QuickLoginActivity.class);
        app.type("et_phone", "13800000001");
        app.tap("tv_get_code");
        String code = SMSSDK.getSentCodeForTests("86", "13800000001");
        app.type("et_code", code);
        // The correct code is refused on the device while the box is unticked. The code is then
        // swapped for a wrong one, so the next refusal can only come from checking the code.
        app.tap("btn_login");
        assertEquals("请先已阅读并同意本平台登录协议！", ShadowToast.getTextOfLatestToast());
        app.tap("agree_checkbox");
        app.type("et_code", code.equals("1111") ? "2222" : "1111");
        app.tap("btn_login");
        app.waitFor("the refusal", toast("验证码错误"));
        // A wrong code keeps QuickLoginActivity on top.
        assertEquals(QuickLoginActivity.class, app.follow().getClass());
    }

    // ---- the J version: first-run registration, its login, single-page registration, reset ----

    @Test
    public void firstRunRegistrationSavesNameSexAndRobotAndOpensTheRobotHome() throws Exception {
        AppDriver app = new AppDriver();
        app.start(FirstLogonActivity.class);
        app.type("et_nickname", "小明");
        app.type("et_age", "20");
        // The male choice is stored as sex "0", as the record check below shows.
        app.tap("tv_sex_male");
        app.type("et_account", "13900000011");
        app.tap("tv_code");
        // The send confirmation is read at once, like on the quick login screen.
        assertEquals("验证码发送成功，请注意查收", ShadowToast.getTextOfLatestToast());
        app.type("et_code", SMSSDK.getSentCodeForTests("86", "13900000011"));
        app.tap("agree_checkbox");
        app.tap("tv_submit");
        // The robot home is only checked as started: started() scans the intents the app sent for
        // the LEGACY_HOME class name.
        app.waitFor("the robot home", started(app, LEGACY_HOME));
        JSONObject user = server.find("user", "mobile", "13900000011");
        assertEquals("小明", user.getString("userName"));
        assertEquals("0", user.getString("sex"));
        // The expected birthday is computed by DateUtils.getBirthDay from the typed age of 20, so
        // the assertion follows the current date instead of a fixed one.
        assertEquals(DateUtils.getBirthDay(20), user.getString("birthday"));
        // Registration also creates a configuration record under the new user id.
        assertNotNull(server.find("configuration", "userId", user.getString("userId")));
        assertEquals(user.getString("userId"), PrefereUtil.getString(PrefereUtil.USERID));
    }

    @Test
    public void firstRunRegistrationNeedsAgreementAndNickname() throws Exception {
        AppDriver app = new AppDriver();
        app.start(FirstLogonActivity.class);
        // With every field empty, the agreement is checked first, and the nickname only once the
        // box is ticked.
        app.tap("tv_submit");
        assertEquals("请先同意注册协议", ShadowToast.getTextOfLatestToast());
        app.tap("agree_checkbox");
        app.tap("tv_submit");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstRunRegistrationWithAWrongCodeIsRefusedAndCanBeSubmittedAgain() throws Exception {
        AppDriver app = new AppDriver();
        app.start(FirstLogonActivity.class);
        app.type("et_nickname", "小明");
        app.type("et_age", "20");
        app.type("et_account", "13900000011");
        app.tap("tv_code");
        // A fixed wrong code; the refusal must come back from the check, not from a missing field.
        app.type("et_code", "0000");
        app.tap("agree_checkbox");
        app.tap("tv_submit");
        app.waitFor("the refusal", toast("验证码错误"));
        // Idling lets the refusal's handling run to the end before the dialog text is looked for.
        app.idle();
        assertFalse("the progress dialog is gone", app.texts().contains("正在连接"));
        // Only the code changes; the other fields and the ticked box carry over from the first
        // submission.
        app.type("et_code", SMSSDK.getSentCodeForTests("86", "13900000011"));
        app.tap("tv_submit");
        app.waitFor("the robot home", started(app, LEGACY_HOME));
    }

    @Test
    public void alreadyRegisteredUserSignsInWithPasswordOnTheJLogonScreen() throws Exception {
        AppDriver app = new AppDriver();
        app.start(FirstLogonActivity.class);
        app.tapText("已有账号");
        assertEquals(JLogonActivity.class, app.follow().getClass());
        // Switches to the password tab, whose phone field also accepts a user name.
        app.tapText("密码登录");
        app.type("et_normal_phone", "alice");
        app.type("et_normal_pwd", "secret1");
        app.tap("btn_login");
        app.waitFor("the robot home", started(app, LEGACY_HOME));
        assertEquals("u-alice", PrefereUtil.getString(PrefereUtil.USERID));
        assertEquals("u-alice", EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void jLogonSmsTabNeedsTheAgreementThenSignsIn() throws Exception {
        AppDriver app = new AppDriver();
        app.start(JLogonActivity.class);
        app.type("et_sms_phone", "13800000002");
        app.tap("tv_sms_get_code");
        app.type("et_sms_code", SMSSDK.getSentCodeForTests("86", "13800000002"));
        app.tap("btn_login");
        // Only the start of the message is compared, because this screen's text goes on past the
        // shared prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请先已阅读并同意"));
        app.tap("agree_checkbox");
        app.tap("btn_login");
        app.waitFor("the robot home", started(app, LEGACY_HOME));
        // The SMS tab signs in the user who owns 13800000002 (u-bob), so the login is looked up by
        // phone.
        assertEquals("u-bob", PrefereUtil.getString(PrefereUtil.USERID));
    }

    @Test
    public void registerOnOnePageFromTheJLogonMenu() throws Exception {
        AppDriver app = new AppDriver();
        app.start(JLogonActivity.class);
        // The overflow menu holds both the register and the forgotten-password entries, reached by
        // their visible text.
        app.tap("iv_logon_more");
        app.tapText("注册");
        assertEquals(RegisterActivity.class, app.follow().getClass());
        app.type("et_user_name", "carol");
        app.type("et_phone", "13900000021");
        app.tap("tv_get_code");
        app.waitFor("the code", toast("验证码发送成功，请注意查收"));
        app.type("et_code", SMSSDK.getSentCodeForTests("86", "13900000021"));
        app.type("et_pwd_set", "carol123");
        app.type("et_pwd_again", "carol123");
        app.tap("agree_checkbox");
        app.tap("btn_register");
        app.waitFor("the home", opened(app, HomePageActivity.class));
        // The single-page registration stores the typed user name, and the user is found by it
        // here.
        JSONObject user = server.find("user", "userName", "carol");
        assertEquals("13900000021", user.getString("mobile"));
        assertEquals(user.getString("userId"), PrefereUtil.getString(PrefereUtil.USERID));
    }

    @Test
    public void resetPasswordFromTheJLogonMenu() throws Exception {
        AppDriver app = new AppDriver();
        app.start(JLogonActivity.class);
        app.tap("iv_logon_more");
        app.tapText("忘记密码");
        assertEquals(FindPwdActivityFirst.class, app.follow().getClass());
        app.type("et_phone", "13800000002");
        app.tap("tv_get_code");
        app.waitFor("the code", toast("验证码发送成功，请注意查收"));
        app.type("et_code", SMSSDK.getSentCodeForTests("86", "13800000002"));
        app.tap("btn_next");
        app.waitFor("the new password step", opened(app, FindPwdActivitySecond.class));
        app.type("et_pwd", "bobnew12");
        app.type("et_pwd_again", "bobnew12");
        app.tap("btn_change_pwd");
        app.waitFor("the reset", toast("密码修改成功"));
        // As in the SMS reset, the screen finishes itself once the password is changed.
        assertTrue(app.current().isFinishing());
        assertEquals("bobnew12", server.find("user", "userName", "bob").getString("password"));
    }

    @Test
    public void jResetRefusesUnknownPhoneAndWrongCode() throws Exception {
        AppDriver app = new AppDriver();
        app.start(FindPwdActivityFirst.class);
        app.type("et_phone", "13900000077");
        app.tap("tv_get_code");
        // An unknown phone is refused when the code is requested, before any code is sent.
        app.waitFor("the unknown phone's refusal", toast("该手机号码未注册"));
        app.type("et_phone", "13800000002");
        app.tap("tv_get_code");
        app.waitFor("the code", toast("验证码发送成功，请注意查收"));
        String code = SMSSDK.getSentCodeForTests("86", "13800000002");
        // Same choice of a code that differs from the sent one as in the registration test.
        app.type("et_code", code.equals("1111") ? "2222" : "1111");
        app.tap("btn_next");
        app.waitFor("the wrong code's refusal", toast("验证码错误"));
        assertEquals(FindPwdActivityFirst.class, app.follow().getClass());
    }

    // ---- change the login password with the old one (ChangePwdActivity: nothing starts it) ----

    @Test
    public void signedInUserChangesPasswordWithTheOldOne() throws Exception {
        AppDriver app = new AppDriver();
        // Signs in first so the change screen has a current user; the screen is then started
        // directly.
        app.signIn("alice", "secret1");
        app.start(ChangePwdActivity.class);
        app.type("et_pwd_old", "wrong1");
        app.type("et_pwd", "secret9");
        app.type("et_pwd_again", "secret9");
        app.tap("btn_change_pwd");
        app.waitFor("the refusal", toast("原密码错误"));
        // A wrong old password leaves the stored password unchanged.
        assertEquals("secret1", server.find("user", "userName", "alice").getString("password"));

        // Only the old password is retyped; both new fields keep secret9 from the refused attempt.
        app.type("et_pwd_old", "secret1");
        app.tap("btn_change_pwd");
        app.waitFor("the change", toast("密码修改成功"));
        assertTrue(app.current().isFinishing());
        assertEquals("secret9", server.find("user", "userName", "alice").getString("password"));
    }

    // ---- helpers ----

    /** Starts the app as a returning user who has seen the guide and stops on the login screen. */
    private static void toLogin(AppDriver app) throws Exception {
        // GUIDE is set to 1 before launch, so start-up skips the guide. After permissions are
        // granted and 3000 ms of idling, the login screen must be on top.
        PrefereUtil.putInt(PrefereUtil.GUIDE, 1);
        app.launch();
        app.answerPermissions(true);
        app.idleFor(3000);
        assertEquals(LoginActivity.class, app.follow().getClass());
    }

    /**
     * Condition for waitFor that re-follows the app each time it is called; isInstance also
     * accepts subclasses of the screen.
     */
    private static Callable<Boolean> opened(final AppDriver app, final Class<? extends Activity> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(app.follow());
            }
        };
    }

    /** The app asked to start that screen (one the test does not open). */
    private static Callable<Boolean> started(final AppDriver app, final String screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Pulls started intents one by one until one names the screen. Intents passed over
                // are consumed, so a later call sees only intents started afterwards; running out
                // (null) gives false.
                Intent next = app.nextStarted();
                while (next != null && !screen.equals(next.getComponent().getClassName())) {
                    next = app.nextStarted();
                }
                return next != null;
            }
        };
    }

    /**
     * ShadowToast.showedToast matches any toast with exactly this text shown since the last reset,
     * not only the latest one.
     */
    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }

    /**
     * Exact match on the current text of the view with that id, which must be a TextView.
     */
    private static Callable<Boolean> shows(final AppDriver app, final String id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) app.view(id)).getText().toString());
            }
        };
    }

    /**
     * Depth-first search that returns the first WebView found in child order, or null when the
     * tree has none.
     */
    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
