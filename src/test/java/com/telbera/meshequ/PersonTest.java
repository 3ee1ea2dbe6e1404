/*
 * Drives the person center, profile editor, collection and share lists, settings, feedback and
 * content pages through Robolectric, with each test signing in through its own AppDriver against a
 * server started once per class. Before every test the server is emptied and reloaded from
 * person.json, so records one test adds or deletes never reach the next. Each test acts through
 * taps, typing and follow() to the newly started activity, then checks the screen text or the
 * server's stored records. Asynchronous results are awaited with waitFor and Callable conditions,
 * several of them built by the helpers at the end.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.telbera.meshequ.activity.login.LoginActivity;
import com.telbera.meshequ.activity.other.AboutActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.activity.other.FeedbackAddActivity;
import com.telbera.meshequ.activity.other.FeedbackRecordActivity;
import com.telbera.meshequ.activity.other.ModifyInfoActivity;
import com.telbera.meshequ.activity.other.StringContentActivity;
import com.telbera.meshequ.activity.person.MyCollectActivity;
import com.telbera.meshequ.activity.person.MyShareActivity;
import com.telbera.meshequ.activity.person.MyThingsActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;
import com.telbera.meshequ.activity.setting.ChatSettingActivity;
import com.telbera.meshequ.activity.setting.ContactUsActivity;
import com.telbera.meshequ.activity.setting.SettingActivity;
import com.telbera.meshequ.activity.setting.UpdateDialogActivity;
import com.telbera.meshequ.activity.setting.UserActivity;
import com.telbera.meshequ.util.BannerJumpUtil;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.view.wheel.WheelView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Area 13: the person center, the profile, collections, shares, settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {
    /**
     * Shared by all tests and by the static helpers field and countMine; it is set once in
     * startServer and used until stopServer.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so isolation between tests rests entirely on loadData.
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing before loading drops whatever an earlier test created or deleted, so counts
        // such as the single feedback record checked in feedbackNeedsATypeAndText always start
        // from the same state.
        server.clear();
        // The path is relative, so it resolves against the working directory and the tests must
        // run from the module directory.
        server.load(new File("src/test/resources/data/person.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void personCenterShowsMyProfileAndCounts() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        openPersonCenter(app);
        // Waiting for the signature lets the profile request finish before the name and count
        // fields are read.
        app.waitFor("the profile", app.showing("爱跑步的人"));
        assertEquals("alice", text(app, "tv_name"));
        assertEquals("2", text(app, "tv_fans_count"));
        assertEquals("1", text(app, "tv_focus_count"));
        // Loading the person center also stores the contact phone in preferences, and the contact
        // page later shows the same number.
        assertEquals("4008001234", PrefereUtil.getString(PrefereUtil.CONTACTUSPHONE));
    }

    @Test
    public void profileEditsAreSavedAndShownOnReturn() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        openPersonCenter(app);
        app.tap("top_info_layout");
        assertEquals(UserActivity.class, app.follow().getClass());
        app.waitFor("the profile", app.showing("广州天河"));
        // The loaded profile has the girl option checked, so the later tap on the boy option is a
        // real change the server must record.
        assertTrue(((RadioButton) app.view("rb_girl")).isChecked());

        // Each edit runs through the editor and back, and the wait confirms the profile screen
        // shows the saved value before the next edit starts.
        edit(app, "tv_signature", "每天一万步");
        app.waitFor("the new signature", app.showing("每天一万步"));
        edit(app, "tv_number", "alice2");
        app.waitFor("the new name", app.showing("alice2"));
        edit(app, "tv_email", "run@example.com");
        app.waitFor("the new address", app.showing("run@example.com"));

        app.tap("rb_boy");
        // The sex is saved straight from the radio tap without the editor; the stored value for
        // this option is the string 0.
        app.waitFor("the sex saved", field("u-alice", "sex", "0"));

        app.tap("tv_birthday");
        // The date picker is a popup outside the activity's view tree, so its wheels are found by
        // walking the latest popup's content; list order follows the view tree and the third wheel
        // is taken as the day.
        List<WheelView> wheels = views(shadowOf(app.app).getLatestPopupWindow().getContentView(), WheelView.class);
        // Index 19 is the twentieth entry, which the checks below expect to show as day 20 in
        // 1995-03-20.
        wheels.get(2).setCurrentItem(19);
        app.tap("tv_ok");
        app.waitFor("the birthday shown", app.showing("1995-03-20"));
        assertEquals("1995-03-20", server.find("user", "userId", "u-alice").getString("birthday"));

        // Going back must reload the person center, since both the signature and the name edited
        // here appear there.
        app.back();
        app.waitFor("the person center up to date", app.showing("每天一万步"));
        assertEquals("alice2", text(app, "tv_name"));
    }

    @Test
    public void profileEditorChecksTheFieldBeforeSaving() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        // Each row is the field label handed to the editor, the text to type, and the expected
        // toast; the signature text is 16 characters, one over the limit of 15 given in its
        // message.
        String[][] cases = {
                {"用户名", "", "你还没有输入信息哦"},
                {"个性签名", "一二三四五六七八九十一二三四五六", "个性签名长度限制15个字符哦"},
                {"邮箱", "not-an-address", "请输入正确的邮箱地址！"}};
        for (String[] c : cases) {
            // The editor is opened directly with the label instead of through a profile row.
            ModifyInfoActivity.launche(app.current(), "old", c[0]);
            app.follow();
            app.type("et_content", c[1]);
            // The request count taken before the tap lets the check below prove that a refused
            // value never reaches the server.
            int asked = server.requestLog().size();
            app.tap("btn_update");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(app.current().isFinishing());
            assertEquals(asked, server.requestLog().size());
            // Closing the editor returns to the screen underneath, so the next case launches from
            // the same place.
            app.back();
        }
    }

    @Test
    public void takenUserNameIsRefusedAndKept() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        ModifyInfoActivity.launche(app.current(), "alice", "用户名");
        app.follow();
        app.type("et_content", "bob");
        app.tap("btn_update");
        // The refusal comes from the server, so it is awaited instead of read at once; the
        // unchanged stored name proves nothing was written.
        app.waitFor("the refusal", toast("该用户名已被使用"));
        assertFalse(app.current().isFinishing());
        assertEquals("alice", server.find("user", "userId", "u-alice").getString("userName"));
    }

    @Test
    public void collectionsListWhatISavedAndACancelledLiveIsGone() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        openPersonCenter(app);
        app.tap("tv_my_collect");
        assertEquals(MyCollectActivity.class, app.follow().getClass());
        app.waitFor("the collections", app.showing("夜跑直播"));
        // Page 0 shows every collected kind together, while pages 1 to 3 each show one kind, which
        // the paired contains and not-contains checks confirm.
        assertTrue(page(app, 0).containsAll(list("新开的咖啡店", "跑步入门指南")));
        app.tap("tv_fresh");
        assertTrue(page(app, 1).contains("新开的咖啡店"));
        assertFalse(page(app, 1).contains("跑步入门指南"));
        app.tap("tv_article");
        assertTrue(page(app, 2).contains("跑步入门指南"));
        assertFalse(page(app, 2).contains("新开的咖啡店"));
        app.tap("tv_live");
        assertTrue(page(app, 3).containsAll(list("夜跑直播", "咖啡课堂回放")));
        // A live stream that exists in the data but was never collected by this user must stay out
        // of the list.
        assertFalse(page(app, 3).contains("没人收藏的直播"));

        // Removal needs the long press, the menu item and the confirmation in that order; the list
        // updates asynchronously, hence the polling wait.
        app.longPressListItem("夜跑直播");
        app.tapText("取消收藏");
        app.tapText("确定");
        app.waitFor("the live gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !page(app, 3).contains("夜跑直播");
            }
        });
        assertTrue(page(app, 3).contains("咖啡课堂回放"));
        // The collect record for that room must be gone from the server, not only hidden from the
        // list.
        assertNull(server.find("chatRoomCollect", "chatRoomId", "r-1"));
    }

    @Test
    public void myThingsListMySharesAndReplays() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        openPersonCenter(app);
        app.tap("tv_my_share");
        assertEquals(MyThingsActivity.class, app.follow().getClass());
        app.waitFor("the replays", app.showing("山顶日出回放"));
        assertTrue(page(app, 0).containsAll(list("今天跑了十公里", "周末去爬白云山")));
        // Another user's share exists in the data, so its absence shows the list is filtered to
        // the signed-in user.
        assertFalse(page(app, 0).contains("bob 的日常"));
        app.tap("tv_replay");
        assertTrue(page(app, 1).containsAll(list("清晨跑步回放", "山顶日出回放")));
        // The same filtering holds for replays.
        assertFalse(page(app, 1).contains("bob 的回放"));
    }

    @Test
    public void oldShareListDeletesAShare() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        // The older share list shows a single list, so its texts are read from the whole screen
        // instead of from pager pages.
        app.start(MyShareActivity.class);
        app.waitFor("my shares", app.showing("周末去爬白云山"));
        assertTrue(app.texts().contains("今天跑了十公里"));
        app.longPressListItem("今天跑了十公里");
        app.tapText("删除");
        app.tapText("确定");
        app.waitFor("the share gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("今天跑了十公里");
            }
        });
        assertTrue(app.texts().contains("周末去爬白云山"));
        assertNull(server.find("share", "id", "s-a1"));
    }

    @Test
    public void clearCacheEmptiesTheChosenFolders() throws Exception {
        // Each file is written into an emptied folder with a known size of 3000, 5000 and 7000
        // bytes.
        File temp = file(MyConstant.TEMP_DIR + "t.tmp", 3000);
        File image = file(MyConstant.IMAGE_DIR + "i.jpg", 5000);
        File apk = file(MyConstant.APK_DIR + "a.apk", 7000);
        AppDriver app = signedIn("alice", "secret1");
        openSettings(app);
        // Any nonzero total shows the size was computed from the folders before clearing.
        assertFalse("0K".equals(text(app, "tv_cache_size")));
        app.tap("tv_clear_cache");
        // The option label carries its size: 5000 bytes divided by 1024 gives 4.88KB, the image
        // file alone; choosing it still removes both the temp and image files while the apk folder
        // is kept.
        app.tapText("图片缓存（4.88KB）");
        app.tapText("确定");
        assertFalse(temp.exists());
        assertFalse(image.exists());
        assertTrue(apk.exists());
        assertEquals("已清理缓存", text(app, "tv_cache_size"));
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        openSettings(app);
        app.tap("tv_update");
        // With only the seeded version on the server, the check answers with a toast and starts no
        // activity.
        app.waitFor("the answer", toast("当前已经是最新版了"));
        assertNull(app.nextStarted());

        JSONObject v2 = new JSONObject();
        v2.put("versionName", "2.0");
        v2.put("versionCode", 2);
        v2.put("downloadURL", "http://files.example/meshequ-2.0.apk");
        v2.put("releaseNote", "新增语音助理");
        // After a version record with code 2 is added, the same tap opens the update dialog
        // instead.
        server.add("appVersion", v2);
        app.tap("tv_update");
        app.waitFor("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // follow() is polled because the dialog starts only after the server answers.
                return app.follow() instanceof UpdateDialogActivity;
            }
        });
        // The dialog text joins the version name and the release note with a blank line between
        // them.
        assertTrue(app.texts().contains("最新版本：2.0\n\n新增语音助理"));
    }

    @Test
    public void agreementAboutAndChatSettingsOpenFromSettings() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        openSettings(app);
        app.tapText("用户协议");
        assertEquals(CommonWebViewActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("用户协议"));
        // Both entries reuse the same web view activity, and only the URL built on MyUrl.IP tells
        // them apart.
        assertEquals(MyUrl.IP + "loginController.do?regAgree", loadedUrl(app));
        app.back();
        app.tapText("关于我们");
        assertEquals(CommonWebViewActivity.class, app.follow().getClass());
        assertEquals(MyUrl.IP + "loginController.do?about_mobile", loadedUrl(app));
        app.back();

        app.tapText("聊天设置");
        assertEquals(ChatSettingActivity.class, app.follow().getClass());
        // Turning notifications off disables the sound option and also turns the stored sound
        // setting off.
        app.tap("cb_notify");
        assertFalse(app.view("cb_sound").isEnabled());
        assertFalse(ChatSettingActivity.isSoundOn());
    }

    @Test
    public void logOutLandsOnTheLoginScreenAndTheNextUserHasNoneOfTheRobot() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        // Signing in stored a robot id for this user; after logout and a second sign-in it must be
        // empty, along with the other two robot keys.
        assertEquals("r-alice", PrefereUtil.getString(PrefereUtil.ROBOTID));
        // Kept so that its finishing can be checked once the logout has run.
        Activity home = app.current();
        openSettings(app);
        app.tapText("退出登录");
        assertTrue(app.texts().contains("确定退出登录？"));
        app.tapText("确定");
        assertEquals(LoginActivity.class, app.follow().getClass());
        assertEquals("", PrefereUtil.getString(PrefereUtil.USERID));
        assertTrue(home.isFinishing());

        // The second account signs in from the login screen that logout opened, so the robot keys
        // read below are whatever logout and this sign-in left behind.
        app.signInHere("bob", "secret2");
        assertEquals("u-bob", PrefereUtil.getString(PrefereUtil.USERID));
        for (String robotKey : new String[]{PrefereUtil.ROBOTID, PrefereUtil.XIAOMEUSERID, PrefereUtil.ROBOTNUMBER}) {
            assertEquals("", PrefereUtil.getString(robotKey));
        }
    }

    @Test
    public void contactUsCallsTheHotlineOrOpensAServiceChat() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        openSettings(app);
        app.tapText("联系我们");
        assertEquals(ContactUsActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("4008001234"));

        app.tapText("在线客服2");
        // nextStarted hands back the intent that was started, so the chat target and its userId
        // extra are checked without running ChatActivity.
        Intent chat = app.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("33498", chat.getStringExtra("userId"));

        // Calling needs a confirmation first; the resulting intent dials directly with ACTION_CALL
        // and a tel: data string.
        app.tap("tv_call_us");
        assertTrue(app.texts().contains("确定进行拨打电话？"));
        app.tapText("确定");
        Intent call = app.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
    }

    @Test
    public void feedbackIsSentAndListedWithTheReplies() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        app.start(FeedbackAddActivity.class);
        app.tap("feedback_type_layout");
        // The picker shows a readable label, while the record stored on the server carries the
        // code suggest checked below.
        app.tapText("平台建议");
        assertEquals("平台建议", text(app, "tv_feedback_type"));
        app.type("et_feedBackContent", "希望增加夜间模式");
        app.tap("btn_feedback_submit");
        // The form finishing is the sign that the server accepted the submission.
        app.waitFor("the form closing", app.finishing());
        JSONObject sent = server.find("problemFeedback", "feedBackContent", "希望增加夜间模式");
        assertEquals("suggest", sent.getString("type"));
        assertEquals("u-alice", sent.getString("userId"));

        app.back();
        // A fresh form is opened because the submitted one has closed, and its history link leads
        // to the record list.
        app.start(FeedbackAddActivity.class);
        app.tapText("历史");
        assertEquals(FeedbackRecordActivity.class, app.follow().getClass());
        // The record list shows stored type codes such as bug and suggest, and another user's
        // feedback must be missing.
        app.waitFor("the list", app.showing("bug"));
        assertTrue(app.texts().contains("suggest"));
        assertFalse(app.texts().contains("bob 的建议"));
        // Opening the seeded bug entry shows its content and the reply line.
        app.tapListItem("bug");
        assertTrue(app.texts().contains("聊天列表不刷新"));
        assertTrue(app.texts().contains("回复：已在新版本修复"));
    }

    @Test
    public void feedbackNeedsATypeAndText() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        app.start(FeedbackAddActivity.class);
        app.type("et_feedBackContent", "内容");
        app.tap("btn_feedback_submit");
        // With no type chosen, the type check fires first even though the content is filled.
        assertEquals("请选择反馈类型！", ShadowToast.getTextOfLatestToast());
        app.tap("feedback_type_layout");
        app.tapText("平台bug");
        // Content made only of spaces counts as empty.
        app.type("et_feedBackContent", "   ");
        app.tap("btn_feedback_submit");
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(app.current().isFinishing());
        // One record means only the seeded feedback exists for this user, so neither refused
        // submit was stored.
        assertEquals(1, countMine("problemFeedback", "u-alice"));
    }

    @Test
    public void aboutPageShowsTheIntroductionAndSharesIt() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        app.start(AboutActivity.class);
        assertEquals(MyUrl.IP + "me_app", loadedUrl(app));
        app.tap("title_right");
        Intent chooser = app.nextStarted();
        // The share goes through a chooser, so the actual ACTION_SEND intent is read from its
        // EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(MyUrl.IP + "page/about/introduce.jsp?code="));
    }

    @Test
    public void bannerTextIsShownAndCopiedWithALongPress() throws Exception {
        AppDriver app = signedIn("alice", "secret1");
        // The notice type opens StringContentActivity with a title and an HTML body; the last
        // argument is left empty.
        BannerJumpUtil.launche(app.current(), "notice", "活动说明", "<b>报名</b>截止到周五", "");
        assertEquals(StringContentActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("活动说明"));
        // The HTML tags are dropped when shown, so only the plain text remains, and that plain
        // text is what the long press copies.
        assertEquals("报名截止到周五", text(app, "tv_content"));
        app.view("tv_content").performLongClick();
        assertEquals("复制内容成功！", ShadowToast.getTextOfLatestToast());
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("报名截止到周五", clipboard.getText().toString());
    }

    // ---- host helpers ----

    private static AppDriver signedIn(String account, String password) throws Exception {
        // Every test builds its own driver and signs in, so the home screen is current when the
        // test body starts.
        AppDriver app = new AppDriver();
        app.signIn(account, password);
        return app;
    }

    /** Home -> 设置 (my page). */
    private static void openPersonCenter(AppDriver app) {
        // This home tile opens the person center, and follow() returns the activity it started.
        app.tap("ll_robot_mid_setting_layout");
        assertEquals(PersonSettingActivity.class, app.follow().getClass());
    }

    /** Home -> 设置 (my page) -> 设置. */
    private static void openSettings(AppDriver app) throws Exception {
        openPersonCenter(app);
        // Waiting for the profile first keeps its request from finishing after SettingActivity has
        // already started.
        app.waitFor("the profile", app.showing("爱跑步的人"));
        app.tap("tv_set");
        assertEquals(SettingActivity.class, app.follow().getClass());
    }

    /** Taps the profile row, types the new value into the editor, saves, and comes back. */
    private static void edit(AppDriver app, String row, String value) throws Exception {
        app.tap(row);
        assertEquals(ModifyInfoActivity.class, app.follow().getClass());
        app.type("et_content", value);
        app.tap("btn_update");
        // Only an accepted save closes the editor, so a refused value makes this wait fail the
        // test.
        app.waitFor("the editor closing", app.finishing());
        app.back();
    }

    /** The texts of the pager's page at that index (pages lie side by side, a pager's width apart). */
    private static List<String> page(AppDriver app, int index) {
        // ViewPager keeps only some pages attached and in no fixed child order, so a page is found
        // by its left edge: with a width of 720, page 2 is the child whose left is 1440; a page
        // that is not attached gives an empty list.
        ViewPager pager = (ViewPager) app.view("view_pager");
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == index * pager.getWidth()) {
                collect(child, out);
            }
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden views skip their whole subtree, so text inside a hidden container never counts.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; TextView subclasses such as buttons count too.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth-first with the parent before its children, so list order follows the view tree; the
     * root itself is included when it matches.
     */
    private static <T extends View> List<T> views(View v, Class<T> cls) {
        List<T> out = new ArrayList<T>();
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) v).getChildAt(i), cls));
            }
        }
        return out;
    }

    private static String loadedUrl(AppDriver app) {
        // Takes the first WebView in the current window, so the page must contain one; the shadow
        // reports the last URL passed to a load call, not page content.
        android.webkit.WebView web = views(app.current().getWindow().getDecorView(), android.webkit.WebView.class).get(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String text(AppDriver app, String id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) app.view(id)).getText().toString();
    }

    private static File file(String path, int size) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        // The folder holds this file alone (other tests in the run may have left files in it).
        for (File left : f.getParentFile().listFiles()) {
            left.delete();
        }
        // The file is filled with size zero bytes, so its length is exactly size.
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        return f;
    }

    private static int countMine(String collection, String userId) {
        int n = 0;
        // Iterates a copy of the records; rows without a userId never match because equals is
        // called on the argument.
        for (JSONObject row : new ArrayList<JSONObject>(server.records(collection))) {
            if (userId.equals(row.getString("userId"))) {
                n++;
            }
        }
        return n;
    }

    private static List<String> list(String... items) {
        return java.util.Arrays.asList(items);
    }

    /**
     * Condition for waitFor that rereads the user record on every call, so it turns true once the
     * server has stored the value.
     */
    private static Callable<Boolean> field(final String userId, final String key, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(server.find("user", "userId", userId).getString(key));
            }
        };
    }

    /**
     * Only the latest toast is compared, so a later toast with other text hides an earlier match.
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
