/*
 * Drives the older home screens of the app under Robolectric against a StandInServer that answers
 * the app's requests from records loaded from a JSON file. One server is shared by the whole
 * class: it is started once, each test wipes it and reloads the same data, and tests change
 * records through it to set up their case before the screens ask for them. Each test signs in or
 * starts an activity through AppDriver, taps views by text or id, and checks the intents the app
 * starts, the texts it shows, its toasts and what the server then holds. The helpers at the end
 * sign in, place a tab fragment into the robot home, scroll the pull-to-refresh feed row by row so
 * that every row is laid out once, and find and click rows nested inside inner lists.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.telbera.meshequ.activity.HomePageActivity;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.campaign.CampaignMainListActivity;
import com.telbera.meshequ.activity.friend.TalentMainListActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.group.GroupMainListActivity;
import com.telbera.meshequ.activity.homenew.FindFragment;
import com.telbera.meshequ.activity.homenew.HomeFindActivity;
import com.telbera.meshequ.activity.homenew.MapFragment;
import com.telbera.meshequ.activity.homepage.HomeFragment01;
import com.telbera.meshequ.activity.homepage.HomeFragment02;
import com.telbera.meshequ.activity.homepage.HomeFragment05;
import com.telbera.meshequ.activity.homepage.RobotChatActivity;
import com.telbera.meshequ.activity.live.LiveMainListActivity;
import com.telbera.meshequ.activity.login.JLogonActivity;
import com.telbera.meshequ.activity.login.LoginActivity;
import com.telbera.meshequ.activity.other.ChangeCityActivity;
import com.telbera.meshequ.activity.other.PersonalAuthActivity;
import com.telbera.meshequ.activity.other.SearchAllActivity;
import com.telbera.meshequ.activity.person.JAuthUserActivity;
import com.telbera.meshequ.activity.person.MyWalletActivity;
import com.telbera.meshequ.activity.robot.ScheduleWindowActivity;
import com.telbera.meshequ.activity.setting.SettingActivity;
import com.telbera.meshequ.activity.setting.UpdateDialogActivity;
import com.telbera.meshequ.activity.share.MoodShareMainListActivity;
import com.telbera.meshequ.util.robot.util.AlarmUtil;
import com.telbera.meshequ.util.PrefereUtil;
import com.zxing.android.CaptureActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Area 5: the older home shell (the robot home the J sign-in, the first-run registration and the
 * reminders open), the discovery feed, the older 'me' tab and the city choice, through the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTest {
    /**
     * Static so that every test talks to the same running server;
     * feedReportsAFailedConnectionAndNoNetwork stops it and puts a newly started one back into
     * this field.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; tests never restart it for isolation, because loadData
        // resets its contents instead.
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing first keeps records that one test added, changed or removed (an appVersion
        // record, emptied chatRoom and group records, a changed certificateStatus) from leaking
        // into the next test.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/oldhome.json"));
    }

    @AfterClass
    public static void stopServer() {
        // The field may hold the server started inside feedReportsAFailedConnectionAndNoNetwork's
        // finally block, so this stops whichever server is current.
        server.stop();
    }

    // ---- the robot home ----

    @Test
    public void jSignInOpensTheRobotHomeWhoseMenuAndChatBarOpenTheirScreens() throws Exception {
        AppDriver app = new AppDriver();
        signInToRobotHome(app, "alice", "secret1");
        // These two texts show that the sign-in reached the robot home and its first greeting.
        assertTrue(app.texts().containsAll(Arrays.asList("你好，有什么可以帮你？", "和我聊聊吧")));
        app.tapText("更多");
        assertTrue(app.texts().containsAll(Arrays.asList("发起群聊", "搜索用户", "二维码扫描", "AR扫一扫")));
        app.tapListItem("二维码扫描");
        assertEquals(CaptureActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tapText("更多");
        app.tapListItem("发起群聊");
        assertEquals(CreateGroupActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // The chat bar opened by its text starts the chat with no voice extra (read with a default
        // of false), while the animated voice icon starts it with voice set to true.
        app.tapText("和我聊聊吧");
        Intent chat = app.nextStarted();
        assertEquals(RobotChatActivity.class.getName(), chat.getComponent().getClassName());
        assertFalse(chat.getBooleanExtra("voice", false));
        app.tap("et_input_robot_voice_gif");
        assertTrue(app.nextStarted().getBooleanExtra("voice", false));
    }

    @Test
    public void spokenCommandsOnTheRobotHomeOpenTheScreensButPublishingNeedsCertification() throws Exception {
        AppDriver app = new AppDriver();
        signInToRobotHome(app, "alice", "secret1");
        // Each say() goes through the voice robot broadcast, so these checks cover how spoken
        // commands are routed, not taps.
        say(app, "打开我的钱包");
        assertEquals(MyWalletActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        say(app, "附近有什么群组");
        assertEquals(GroupMainListActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // alice is not certified: writing an article shows the certification tips instead.
        say(app, "我要写文章");
        assertNull(app.nextStarted());
        // The certification tips dialog's confirm button leads to the certification screen rather
        // than to the article editor.
        app.tap("schedule_ok_btn");
        assertEquals(JAuthUserActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // Signed out, the personal pages send the user to the login screen.
        PrefereUtil.putString(PrefereUtil.USERID, "");
        say(app, "打开我的钱包");
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void robotHomeWithoutNetworkOffersTheNetworkSettings() throws Exception {
        AppDriver app = new AppDriver();
        signInToRobotHome(app, "alice", "secret1");
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Dropping the active network alone changes nothing on screen; the CONNECTIVITY_ACTION
        // broadcast that follows makes registered receivers check again, and idle() runs them.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.idle();
        assertTrue(app.texts().contains("网络已断开，无法连接服务器哦！"));
        app.tapText("设置网络");
        assertEquals(Settings.ACTION_SETTINGS, app.nextStarted().getAction());
    }

    @Test
    public void robotHomeOffersANewerVersion() throws Exception {
        JSONObject v2 = new JSONObject();
        v2.put("versionName", "2.0");
        // versionCode 2 is the value the app compares when it decides to offer the update; the
        // record is added before sign-in so the check at start-up finds it.
        v2.put("versionCode", 2);
        v2.put("downloadURL", "http://files.example/meshequ-2.0.apk");
        v2.put("releaseNote", "新增语音助理");
        server.add("appVersion", v2);
        final AppDriver app = new AppDriver();
        signInOnJLogon(app, "alice", "secret1");
        // follow() is polled, so the test waits until the activity on top is the update dialog,
        // whenever the check answers.
        app.waitFor("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof UpdateDialogActivity;
            }
        });
        // The dialog text puts versionName after its label and the releaseNote after a blank line.
        assertTrue(app.texts().contains("最新版本：2.0\n\n新增语音助理"));
        // Going back from the dialog lands on HomePageActivity, which shows the dialog was opened
        // over the robot home.
        assertEquals(HomePageActivity.class, app.back().getClass());
    }

    @Test
    public void reminderNotificationOpensTheRobotHome() throws Exception {
        AppDriver app = new AppDriver();
        AlarmUtil.startRemind(1, 15, 0, "下午三点开会");
        android.app.AlarmManager am = (android.app.AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE);
        // Sends the scheduled alarm's PendingIntent at once instead of letting time pass, so the
        // reminder receiver runs during idle().
        shadowOf(am).getNextScheduledAlarm().operation.send();
        app.idle();
        Intent window = app.nextStarted();
        assertEquals(ScheduleWindowActivity.class.getName(), window.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is the first and only notification expected here; its content text is the
        // one passed to startRemind.
        Notification reminder = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("下午三点开会", shadowOf(reminder).getContentText().toString());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(HomePageActivity.class.getName(), open.getComponent().getClassName());
    }

    // ---- the discovery feed ----

    @Test
    public void discoveryFeedListsTheRecommendationsAndOpensWhatIsTapped() throws Exception {
        AppDriver app = new AppDriver();
        app.start(HomeFindActivity.class);
        // loadFeed gathers texts in top-to-bottom order, which the order checks below rely on
        // through indexOf.
        List<String> feed = loadFeed(app);
        assertTrue(feed.containsAll(Arrays.asList("新鲜事", "直播", "推荐达人", "活动", "群组")));
        // The modules come in a fixed order: shares, lives, talents, campaigns, groups.
        String[][] modules = {{"新到的埃塞俄比亚豆子", "海心沙的日出真美"}, {"清晨瑜伽", "手冲咖啡教学"}, {"瑜伽老师", "咖啡小店"},
                {"白云山徒步", "珠江夜跑"}, {"广州跑步群", "羽毛球俱乐部"}};
        // Each item must come after every item of the module just before it; for example "白云山徒步"
        // (m = 3) must sit below both "瑜伽老师" and "咖啡小店". Checking only neighbours is enough, since
        // the order carries through from one module to the next.
        for (int m = 0; m < modules.length; m++) {
            for (String item : modules[m]) {
                assertTrue(item + " in " + feed, feed.contains(item));
                if (m > 0) {
                    for (String before : modules[m - 1]) {
                        assertTrue(before + " before " + item, feed.indexOf(before) < feed.indexOf(item));
                    }
                }
            }
        }
        assertFalse(feed.contains("已下架的读书会"));
        assertFalse(feed.contains("bob"));

        // tapRow clicks the row inside the inner campaign list, and the started intent carries the
        // campaign's id as an extra.
        tapRow(app, "白云山徒步");
        Intent campaign = app.nextStarted();
        assertEquals(CampaignDetailActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals("c-hike", campaign.getStringExtra("campaignId"));
        // The banner sits in the header at the top, so the feed is scrolled back up before its
        // pager is looked for.
        scrollTo(app, 0);
        // Banner position 0 opens campaign c-run, a different campaign from the row tapped above.
        tapBanner(app, 0);
        campaign = app.nextStarted();
        assertEquals(CampaignDetailActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals("c-run", campaign.getStringExtra("campaignId"));
    }

    @Test
    public void discoveryShortcutsAndSearchOpenTheirLists() throws Exception {
        AppDriver app = new AppDriver();
        app.start(HomeFindActivity.class);
        loadFeed(app);
        // The shortcut texts live in the feed header, which is only laid out when the list is at
        // the top.
        scrollTo(app, 0);
        String[][] shortcuts = {{"直播", LiveMainListActivity.class.getName()}, {"活动", CampaignMainListActivity.class.getName()},
                {"达人", TalentMainListActivity.class.getName()}, {"图文", MoodShareMainListActivity.class.getName()},
                {"视频/图片", MoodShareMainListActivity.class.getName()}};
        // Each nextStarted() takes one started intent, so every tap is checked on its own; two of
        // the shortcuts open the same list screen.
        for (String[] shortcut : shortcuts) {
            app.tapText(shortcut[0]);
            assertEquals(shortcut[1], app.nextStarted().getComponent().getClassName());
        }
        app.tapText("更多");
        assertTrue(app.texts().containsAll(Arrays.asList("VR", "群组")));
        app.tapListItem("群组");
        assertEquals(GroupMainListActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tap("et_input");
        assertEquals(SearchAllActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // The microphone icon opens a listening prompt, and the text fed to the recognizer ends up
        // as the searchStr extra of the search screen.
        app.tap("iv_micro");
        assertTrue(app.texts().contains("聆听中"));
        assertTrue(SpeechRecognizer.feedText("夜跑"));
        app.idle();
        Intent search = app.nextStarted();
        assertEquals(SearchAllActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("夜跑", search.getStringExtra("searchStr"));
    }

    @Test
    public void feedLeavesOutEmptyModulesAndAOneBannerFeedShowsOnePicture() throws Exception {
        // With the chatRoom and group records emptied, the live and group modules have nothing to
        // show and must leave the feed along with their titles.
        server.records("chatRoom").clear();
        server.records("group").clear();
        // Removing this banner leaves one banner, for which the header shows a single picture
        // instead of the cycling view.
        server.remove("banner", "content", "http://news.example/notice");
        AppDriver app = new AppDriver();
        app.start(HomeFindActivity.class);
        List<String> feed = loadFeed(app);
        assertFalse(feed.contains("清晨瑜伽"));
        assertFalse(feed.contains("群组"));
        assertTrue(feed.containsAll(Arrays.asList("新鲜事", "海心沙的日出真美", "推荐达人", "瑜伽老师", "珠江夜跑")));
        scrollTo(app, 0);
        // The cycling banner is hidden, so the only tappable banner is mOneImageView, and it opens
        // c-run.
        assertFalse(app.view("mImageCycleView").isShown());
        app.tap("mOneImageView");
        assertEquals("c-run", app.nextStarted().getStringExtra("campaignId"));
    }

    @Test
    public void feedReportsAFailedConnectionAndNoNetwork() throws Exception {
        final AppDriver app = new AppDriver();
        // The server is stopped before the activity starts, so the very first load fails.
        server.stop();
        try {
            app.start(HomeFindActivity.class);
            app.idleFor(1000);
            // Both waits are needed: the failure toast and the end of the pull-to-refresh spinner
            // can come at different moments.
            app.waitFor("the failure", toast(app, "连接服务器失败，请稍后再试"));
            app.waitFor("the end of the refresh", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !((PullToRefreshListView) app.view("listview_data_layout")).isRefreshing();
                }
            });
        } finally {
            // Runs even when a wait fails, so the tests after this one find a running server in
            // the shared field with fresh data.
            server = AppDriver.startServer(null);
            loadData();
        }
        ListView list = feedList(app);
        // A count equal to headers plus footers means the failed load left no data rows.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());

        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // An unchanged request count after the refresh shows that, with no network, the feed gives
        // the same failure toast without sending anything to the server.
        int requests = server.requestLog().size();
        ((PullToRefreshListView) app.view("listview_data_layout")).setRefreshing();
        app.idle();
        assertTrue(ShadowToast.showedToast("连接服务器失败，请稍后再试"));
        assertEquals(requests, server.requestLog().size());
    }

    @Test
    public void changesMadeElsewhereShowInTheFeedWithoutReloading() throws Exception {
        AppDriver app = new AppDriver();
        app.start(HomeFindActivity.class);
        loadFeed(app);
        // What the campaign page announces when its campaign is deleted or collected.
        app.app.sendBroadcast(new Intent("com.telbera.meshequ.update.main.campaign").putExtra("id", "c-run").putExtra("option", "delete"));
        app.app.sendBroadcast(new Intent("com.telbera.meshequ.update.main.campaign").putExtra("id", "c-hike").putExtra("option", "collect"));
        app.idle();
        List<String> feed = feedTexts(app);
        assertFalse(feed.contains("珠江夜跑"));
        assertTrue(feed.contains("白云山徒步"));
        // textBeside reads tv_collect_num from the same row as the campaign title, so the count
        // belongs to that campaign.
        assertEquals("6", textBeside(app, "白云山徒步", "tv_collect_num"));
    }

    @Test
    public void discoveryTabSwitchesBetweenTheListAndTheMap() throws Exception {
        AppDriver app = new AppDriver();
        HomePageActivity home = (HomePageActivity) signInToRobotHome(app, "alice", "secret1");
        // The tab is built around the signed-in HomePageActivity and placed into its content area
        // by showTab.
        HomeFragment02 tab = new HomeFragment02(home);
        showTab(app, tab);
        loadFeed(app);
        // The same button switches back and forth: the first tap shows the MapFragment child and
        // hides the list, the second brings the FindFragment child back.
        app.tap("bar_right_1_ib");
        assertTrue(child(tab, MapFragment.class).isVisible());
        assertFalse(child(tab, FindFragment.class).isVisible());
        app.tap("bar_right_1_ib");
        assertTrue(child(tab, FindFragment.class).isVisible());
        assertFalse(child(tab, MapFragment.class).isVisible());
    }

    // ---- the older 'me' tab ----

    @Test
    public void meTabShowsTheProfileAndOpensTheAccountScreens() throws Exception {
        AppDriver app = new AppDriver();
        HomePageActivity home = (HomePageActivity) signInToRobotHome(app, "alice", "secret1");
        showTab(app, new HomeFragment05(home));
        // Waits until the name, signature, balance and the uncertified state all show at once
        // after the profile request.
        app.waitFor("the profile", app.showing("alice", "爱跑步", "余额：88.50", "我的认证", "未认证"));
        app.tapText("我的钱包");
        assertEquals(MyWalletActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tapText("设置");
        assertEquals(SettingActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // The QR code dialog offers saving; the file is named after the user id u-alice and must
        // be non-empty on external storage.
        app.tap("iv_code");
        assertTrue(app.texts().contains("扫一扫，加个好友！"));
        app.tapText("保存到本地");
        assertTrue(ShadowToast.showedToast("图片已保存到MeSheQu目录下"));
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "MeSheQu/QRCode_u-alice.jpeg").length() > 0);
        // For a user who is not certified, the certification entry first asks which kind to apply
        // for.
        app.tapText("我的认证");
        app.waitFor("the choice", app.showing("达人认证", "企业认证"));
        app.tapText("达人认证");
        assertEquals(PersonalAuthActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void newAvatarFromTheAlbumIsUploadedAndSaved() throws Exception {
        AppDriver app = new AppDriver();
        HomePageActivity home = (HomePageActivity) signInToRobotHome(app, "alice", "secret1");
        showTab(app, new HomeFragment05(home));
        app.waitFor("the profile", app.showing("alice"));
        // Tapping the avatar asks for confirmation, then for permissions, and only then offers the
        // album.
        app.tap("iv_head");
        app.tapText("确定");
        app.answerPermissions(true);
        app.tapText("从相册选择");
        Intent pick = app.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300 by 300 blue PNG is encoded once; the supplier hands out a new stream over the same
        // bytes each time, so the app may open the picture more than once.
        final android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/9");
        android.graphics.Bitmap face = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        face.eraseColor(android.graphics.Color.BLUE);
        final java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        face.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.app.getContentResolver()).registerInputStreamSupplier(picture, new java.util.function.Supplier<java.io.InputStream>() {
            @Override
            public java.io.InputStream get() {
                return new java.io.ByteArrayInputStream(png.toByteArray());
            }
        });
        // Delivers the picker's result to the current activity as if the user had chosen the
        // picture.
        shadowOf(app.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        app.waitFor("the new avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the stored avatarUrl differs from the one in the loaded data, which
                // is the sign that the upload and the profile update both happened.
                return !"upload/alice.png".equals(server.find("user", "userId", "u-alice").getString("avatarUrl"));
            }
        });
        String avatar = server.find("user", "userId", "u-alice").getString("avatarUrl");
        // The uploaded picture is stored under "/" plus the new avatarUrl, and its base64 text
        // must be longer than 100 characters, so real image data arrived.
        assertTrue(server.find("file", "path", "/" + avatar).getString("base64").length() > 100);
        app.waitFor("the saved message", toast(app, "头像修改成功"));
    }

    @Test
    public void certificationEntryFollowsTheServersStatus() throws Exception {
        AppDriver app = new AppDriver();
        // bob's data shows him with a certification under way, which hides the certified flag on
        // the avatar.
        HomePageActivity home = (HomePageActivity) signInToRobotHome(app, "bob", "secret2");
        showTab(app, new HomeFragment05(home));
        app.waitFor("bob's profile", app.showing("达人认证", "认证中"));
        assertFalse(app.view("iv_head_flag").isShown());
        // Changing the record after the tab has loaded shows that tapping the entry asks the
        // server again rather than using the status it already shows.
        server.find("user", "userId", "u-bob").put("certificateStatus", 3);
        app.tapText("达人认证");
        app.waitFor("the refusal", toast(app, "您的达人信息认证失败！"));
        Intent again = app.nextStarted();
        assertEquals(PersonalAuthActivity.class.getName(), again.getComponent().getClassName());
        // Status 3 is passed on as the type extra, and the label on the tab is updated to the
        // failed state.
        assertEquals(3, again.getIntExtra("type", -1));
        assertEquals("认证失败", ((TextView) app.view("tv_isrz")).getText().toString());
    }

    @Test
    public void signedOutMeTabAsksToSignIn() throws Exception {
        AppDriver app = new AppDriver();
        HomePageActivity home = (HomePageActivity) signInToRobotHome(app, "alice", "secret1");
        // The user id is cleared before the tab is created, so the tab builds its signed-out state
        // from the start.
        PrefereUtil.putString(PrefereUtil.USERID, "");
        showTab(app, new HomeFragment05(home));
        assertTrue(app.texts().contains("请点击登录"));
        assertFalse(app.view("tv_name").isShown());
        app.tapText("我的钱包");
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    // ---- the city ----

    @Test
    public void cityPickedFromTheListBecomesTheMapTabsCity() throws Exception {
        AppDriver app = new AppDriver();
        HomePageActivity home = (HomePageActivity) signInToRobotHome(app, "alice", "secret1");
        showTab(app, new HomeFragment01(home));
        // The current city is shown as the text "广州", and tapping it opens the city picker.
        app.tapText("广州");
        assertEquals(ChangeCityActivity.class, app.follow().getClass());
        app.waitFor("the provinces", app.showing("广东", "北京"));
        app.tapListItem("广东");
        app.waitFor("the cities", app.showing("广州", "深圳"));
        // Picking a city finishes the picker at once; back() then returns to the tab, whose label
        // and MyApplication.currentCity both hold the pick.
        app.tapListItem("深圳");
        assertTrue(app.current().isFinishing());
        app.back();
        assertEquals("深圳", ((TextView) app.view("tv_city")).getText().toString());
        assertEquals("深圳", MyApplication.currentCity);
    }

    @Test
    public void provinceWithoutCitiesAndTheLocatedCityArePickedAtOnce() throws Exception {
        AppDriver app = new AppDriver();
        HomePageActivity home = (HomePageActivity) signInToRobotHome(app, "alice", "secret1");
        // The CITY preference is shown on the picker as the located city, offered for picking in
        // one tap.
        PrefereUtil.putString(PrefereUtil.CITY, "佛山");
        showTab(app, new HomeFragment01(home));
        app.tapText("广州");
        app.follow();
        app.waitFor("the provinces", app.showing("广东", "北京"));
        app.tapListItem("广东");
        app.waitFor("the cities", app.showing("深圳"));
        // Back from the city list returns to the province list instead of closing the picker.
        app.current().onBackPressed();
        app.waitFor("the provinces again", app.showing("北京"));
        // A province with no cities is picked as it is, finishing the picker and setting both the
        // name and the id "a-bj" on HomeFindActivity.
        app.tapListItem("北京");
        app.waitFor("the pick", app.finishing());
        assertEquals("北京", HomeFindActivity.currentCity);
        assertEquals("a-bj", HomeFindActivity.currentCityId);

        app.back();
        // The tab now shows "北京", the city just picked, so that is the text tapped to open the
        // picker again.
        app.tapText("北京");
        app.follow();
        app.tapText("定位城市：佛山");
        assertTrue(app.current().isFinishing());
        assertEquals("佛山", MyApplication.currentCity);
    }

    // ---- host helpers ----

    /** Signs in on the J login screen with a password and follows to the robot home it opens. */
    private static Activity signInToRobotHome(final AppDriver app, String account, String password) throws Exception {
        // The J login opens the robot home only after the sign-in request answers, so follow() is
        // polled until it returns a HomePageActivity.
        signInOnJLogon(app, account, password);
        app.waitFor("the robot home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof HomePageActivity;
            }
        });
        // After a second of delayed work, follow() runs again so that current() is the activity on
        // top once start-up work has run; callers cast it to HomePageActivity.
        app.idleFor(1000);
        app.follow();
        return app.current();
    }

    private static void signInOnJLogon(AppDriver app, String account, String password) {
        // JLogonActivity is switched to password sign-in before the phone and password fields are
        // filled.
        app.start(JLogonActivity.class);
        app.tapText("密码登录");
        app.type("et_normal_phone", account);
        app.type("et_normal_pwd", password);
        app.tap("btn_login");
    }

    /** Shows an older home tab in the robot home's content area, as the shell shows its tab. */
    private static void showTab(AppDriver app, Fragment tab) {
        ((HomePageActivity) app.current()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, tab).commitNowAllowingStateLoss();
        // The transaction is committed at once; idle() then lets the tab run its queued loads
        // before the test looks at it.
        app.idle();
    }

    /**
     * Returns the first child fragment of that type held by the host's child fragment manager, and
     * fails the test with the type's name if there is none.
     */
    private static Fragment child(Fragment host, Class<? extends Fragment> type) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Says the sentence to the floating voice robot: it starts listening and hears the text. */
    private static void say(AppDriver app, String sentence) {
        // The broadcast makes the voice robot start listening; the sentence can only be taken
        // while it listens, and feedText must report true.
        app.app.sendBroadcast(new Intent("com.telbera.meshequ.ROBOT_SERVICE_START_RECORD"));
        app.idle();
        assertTrue(SpeechUnderstander.feedText(sentence));
        app.idle();
    }

    private static ListView feedList(AppDriver app) {
        // The pull-to-refresh wrapper holds the real ListView, whose counts include the header and
        // footer views.
        return ((PullToRefreshListView) app.view("listview_data_layout")).getRefreshableView();
    }

    /** Waits for the feed's first load to finish and returns what it shows, top to bottom. */
    private static List<String> loadFeed(final AppDriver app) throws Exception {
        // Waits until the list has at least one data row beyond headers and footers, meaning the
        // first load has answered and been bound.
        app.idleFor(1000);
        app.waitFor("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = feedList(app);
                return list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        return feedTexts(app);
    }

    /** Scrolls the feed from its top to its end, as the user would, and gathers what it shows. */
    private static List<String> feedTexts(AppDriver app) {
        // A ListView only lays out the rows on screen, so each position is brought into view in
        // turn; texts are kept once, at first sight, which keeps them in top-to-bottom order for
        // indexOf.
        List<String> seen = new ArrayList<String>();
        ListView list = feedList(app);
        for (int i = 0; i < list.getCount(); i++) {
            scrollTo(app, i);
            for (String text : app.texts()) {
                if (!seen.contains(text)) {
                    seen.add(text);
                }
            }
        }
        return seen;
    }

    private static void scrollTo(AppDriver app, int position) {
        // setSelection moves that position to the top without animation, and idle() lets the list
        // lay the rows out.
        feedList(app).setSelection(position);
        app.idle();
    }

    /** Scrolls to the row of a recommended list that shows the text and taps it. */
    private static void tapRow(AppDriver app, String text) {
        // Rows of the feed hold inner lists, so each position is brought into view and searched
        // for an inner list item showing the text.
        ListView list = feedList(app);
        for (int i = 0; i < list.getCount(); i++) {
            scrollTo(app, i);
            if (clickInnerRow(list, text)) {
                app.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches depth first, so the innermost list with an item click listener gets the click;
     * views that are not shown are skipped. The child index counts only laid-out rows, so the
     * adapter position adds getFirstVisiblePosition(): with first visible 3 and child 1 the
     * position is 4.
     */
    private static boolean clickInnerRow(View v, String text) {
        if (!(v instanceof ViewGroup) || !v.isShown()) {
            return false;
        }
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (clickInnerRow(g.getChildAt(i), text)) {
                return true;
            }
        }
        if (g instanceof AdapterView && ((AdapterView<?>) g).getOnItemClickListener() != null) {
            AdapterView<?> list = (AdapterView<?>) g;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    int position = list.getFirstVisiblePosition() + i;
                    return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                }
            }
        }
        return false;
    }

    /**
     * True when the view or any view inside it is a TextView whose whole text equals the given
     * one.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of the view with that id in the same list row as the text. */
    private static String textBeside(AppDriver app, String text, String idName) {
        // The id is looked up by name in the app's own package, so the name must match a resource
        // id there.
        int id = app.app.getResources().getIdentifier(idName, "id", app.app.getPackageName());
        ListView list = feedList(app);
        for (int i = 0; i < list.getCount(); i++) {
            scrollTo(app, i);
            View row = rowShowing(list, text);
            if (row != null) {
                return ((TextView) row.findViewById(id)).getText().toString();
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the innermost ViewGroup that is a direct child of an AdapterView (a list row) and
     * shows the text, or null when none does.
     */
    private static View rowShowing(View v, String text) {
        if (!(v instanceof ViewGroup)) {
            return null;
        }
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View found = rowShowing(g.getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        if (g.getParent() instanceof AdapterView && shows(g, text)) {
            return g;
        }
        return null;
    }

    /** Taps the banner picture on show at that position of the cycling banner. */
    private static void tapBanner(AppDriver app, int position) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) app.view("pager_banner");
        // The helper shows page position + 1 for banner position, so banner 0 is page 1; the jump
        // is made without smooth scrolling so layout settles in one idle().
        pager.setCurrentItem(position + 1, false);
        app.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on show is the one whose left edge equals the pager's scroll offset;
            // clicking it opens what that banner points to.
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no banner on show");
    }

    /**
     * Wraps a toast check for waitFor, true once ShadowToast has recorded a toast with exactly
     * this text since the last reset.
     */
    private static Callable<Boolean> toast(final AppDriver app, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }
}
