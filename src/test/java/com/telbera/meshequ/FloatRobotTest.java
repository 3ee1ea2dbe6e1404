/*
 * Drives the voice robot's screens and services under Robolectric against a test server whose
 * understanding records give the speech SDK's answers for each fed sentence. Before each test the
 * server is reloaded and the app's static chat list, music list and robot mode are cleared.
 * Helpers sign in through the J login screen to the robot home, open the robot chat, start the
 * services it requested, and feed sentences as if spoken. Contacts, installed apps, alarms,
 * notifications and started intents are set up or read through Robolectric shadows. The tests then
 * check the chat entries, the answers on screen and the intents the app started.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.iflytek.cloud.SpeechUnderstander;
import com.telbera.meshequ.activity.HomePageActivity;
import com.telbera.meshequ.activity.homepage.RobotChatActivity;
import com.telbera.meshequ.activity.login.JLogonActivity;
import com.telbera.meshequ.activity.login.LoginActivity;
import com.telbera.meshequ.activity.person.MyCollectActivity;
import com.telbera.meshequ.activity.robot.FaceRegisterActivity;
import com.telbera.meshequ.activity.robot.ScheduleWindowActivity;
import com.telbera.meshequ.bean.RobotChatBean;
import com.telbera.meshequ.dialog.IdentifyVoiceNewDialog;
import com.telbera.meshequ.service.CommonDownloadService;
import com.telbera.meshequ.service.FloatRecordService;
import com.telbera.meshequ.service.MediaService;
import com.telbera.meshequ.util.PrefereUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Area 22, the older voice robot: the floating robot service (FloatRecordService) with its rule libraries, the robot
 * chat screen and its music bar, voice commands that open screens, and reminders set by voice. The speech SDK's
 * understanding service answers from the understanding results in the data file.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatRobotTest {
    /**
     * Every test reloads this file. The understanding records in it decide what each sentence
     * means and how the robot answers.
     */
    private static final String DATA = "src/test/resources/data/floatrobot.json";
    /**
     * The test that stops the server reassigns this field when it starts a new one, so later tests
     * and stopServer use the running server.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        server.clear();
        server.load(new java.io.File(DATA));
        // These lists and the mode are static, so without clearing them one test's conversation,
        // songs and mode would carry into the next.
        MyApplication.mRobotChatDatas.clear();
        MyApplication.mRobotMusicDatas.clear();
        FloatRecordService.currentType = null;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // ---- the robot chat screen ----

    @Test
    public void typedAndSpokenChatGetTheRobotsAnswers() throws Exception {
        AppDriver app = new AppDriver();
        openRobotChat(app, "alice", "secret1");
        app.type("et_sendmessage", "你好");
        app.tap("btn_send");
        // Sending clears the input box at once, before the answer arrives.
        assertEquals("", ((TextView) app.view("et_sendmessage")).getText().toString());
        app.waitFor("the answer", app.showing("你好呀，今天过得怎么样"));
        // assertAsked checks the last two chat entries: the user's sentence first, then the
        // robot's reply.
        assertAsked("你好");
        say(app, "讲个故事吧");
        app.waitFor("the story", app.showing("从前有座山，山里有座庙"));
        assertAsked("讲个故事吧");
    }

    @Test
    public void spokenSongRequestPlaysTheSingersSongsAndTheNextOne() throws Exception {
        final AppDriver app = new AppDriver();
        openRobotChat(app, "alice", "secret1");
        say(app, "播放陈奕迅的歌");
        app.waitFor("the first song", app.showing("陈奕迅 - 十年"));
        app.waitFor("playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RobotChatActivity.mMediaBinder.isPlaying();
            }
        });
        // The singer request queues two songs. The first one plays through the music service bound
        // by the chat screen.
        assertEquals(2, MyApplication.mRobotMusicDatas.size());
        say(app, "下一首");
        app.waitFor("the next song", app.showing("陈奕迅 - 浮夸"));
        // After the skip, the second queued song's address matches the one in the data file.
        assertEquals("http://mobilecdn.kugou.com/song/h-fukua.mp3", MyApplication.mRobotMusicDatas.get(1).getSongUrl());
    }

    @Test
    public void voiceEntryOfTheRobotHomeOpensTheChatListening() throws Exception {
        AppDriver app = new AppDriver();
        robotHome(app, "alice", "secret1");
        app.tap("et_input_robot_voice_gif");
        app.follow();
        assertEquals(RobotChatActivity.class, app.current().getClass());
        // The chat screen was opened in listening mode, so its requested services must be started
        // by hand before any speech is fed.
        startChatServices(app);
        assertTrue(app.texts().contains("正在听…"));
        assertTrue(SpeechUnderstander.feedText("明天北京到上海的航班"));
        // The recognised text is handled on the main looper, so it must run before the answer can
        // show.
        app.idle();
        app.waitFor("the flights", app.showing("明天北京飞上海有CA1501和MU5102两个航班"));
    }

    @Test
    public void functionPickedSetsTheRobotsModeAndAnotherKindOfQuestionAsksToSwitch() throws Exception {
        AppDriver app = new AppDriver();
        openRobotChat(app, "alice", "secret1");
        // The functions are on pages of eight: music is on the third.
        ((android.support.v4.view.ViewPager) app.view("rv_robot_intro_fun_items")).setCurrentItem(2);
        app.idle();
        tapFunction(app, "音乐");
        app.waitFor("the music mode", app.showing("音乐", "你可以指定歌手、歌曲类型、歌曲名点歌哦。"));
        // Picking a function adds a single chat entry, the mode's introduction.
        assertEquals(1, MyApplication.mRobotChatDatas.size());
        say(app, "明天广州天气怎么样");
        // A question of another kind while in a mode is not answered straight away. The robot asks
        // whether to switch first.
        assertTrue(app.texts().contains("是否要切换到天气机器人"));
        app.tapText("确定");
        app.waitFor("the weather mode", app.showing("天气", "广州明天小雨，17℃~22℃"));
        // After the user agrees, the robot mode is stored on the service as "weather".
        assertEquals("weather", FloatRecordService.currentType);
    }

    // ---- talking to the floating robot ----

    @Test
    public void floatingRobotStaysOverTheScreensAndItsTapOpensTheApp() throws Exception {
        AppDriver app = new AppDriver();
        robotHome(app, "alice", "secret1");
        android.view.View floating = floatingRobot(app);
        assertTrue(floating.isShown());
        floating.performClick();
        Intent open = app.nextStarted();
        // Tapping the floating robot while it is idle opens the app from its splash screen.
        assertEquals("com.telbera.meshequ.activity.SplashActivity", open.getComponent().getClassName());
        // While it listens, a tap does not leave the screen.
        app.app.sendBroadcast(new Intent("com.telbera.meshequ.ROBOT_SERVICE_START_RECORD"));
        app.idle();
        floating.performClick();
        assertNull(app.nextStarted());
    }

    @Test
    public void floatingRobotAnswersWeatherFlightAndTrainQuestions() throws Exception {
        AppDriver app = new AppDriver();
        openRobotChat(app, "alice", "secret1");
        say(app, "明天广州天气怎么样");
        // The forecast card shows the summary, the weather, the temperature range and the city
        // with its date.
        app.waitFor("the forecast", app.showing("广州明天小雨，17℃~22℃", "小雨", "温度范围：17℃~22℃", "广州  2026-12-15"));
        say(app, "明天北京到上海的航班");
        app.waitFor("the flights", app.showing("明天北京飞上海有CA1501和MU5102两个航班"));
        say(app, "后天广州到长沙的火车");
        app.waitFor("the trains", app.showing("后天广州南到长沙南有G6102次列车"));
    }

    @Test
    public void floatingRobotCallsAContactOpensAnAppAndNavigates() throws Exception {
        AppDriver app = new AppDriver();
        contacts("王芳", "13800000005", "李雷", "13900000006");
        installApp("微信", "com.tencent.mm");
        openRobotChat(app, "alice", "secret1");
        say(app, "打电话给王芳");
        app.waitFor("the call", app.showing("正在打电话给王芳,请稍后"));
        Intent call = app.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes straight to the number that the contacts provider gives for the matched
        // name.
        assertEquals("tel:13800000005", call.getDataString());
        say(app, "打开微信");
        app.waitFor("the app", app.showing("正在为您打开：微信"));
        // The app is found by its label among installed packages and opened by its package name.
        assertEquals("com.tencent.mm", app.nextStarted().getComponent().getPackageName());
        say(app, "导航去广州塔");
        app.waitFor("the route", lastAnswerIs("正在为您规划去广州塔导航路线"));
        Intent map = waitForStarted(app);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The navigation link carries the destination's latitude and longitude from the
        // understanding result.
        assertTrue(map.getDataString(), map.getDataString().startsWith("http://api.map.baidu.com/marker?location=23.106,113.324&"));
    }

    @Test
    public void nearbyQuestionListsThePlacesAndATappedPlaceIsNavigatedTo() throws Exception {
        AppDriver app = new AppDriver();
        openRobotChat(app, "alice", "secret1");
        say(app, "附近有什么酒店");
        app.waitFor("the places", app.showing("正在为您查询附近的酒店", "白天鹅宾馆", "花园酒店"));
        // Nearby results come from around the device, so a place from another city is left out.
        assertFalse(app.texts().contains("北京饭店"));
        app.tapText("白天鹅宾馆");
        Intent map = app.nextStarted();
        // Tapping a listed place opens the map link at that place's coordinates.
        assertTrue(map.getDataString(), map.getDataString().startsWith("http://api.map.baidu.com/marker?location=23.107,113.243&"));
    }

    @Test
    public void floatingRobotTellsWhatItCannotDo() throws Exception {
        AppDriver app = new AppDriver();
        contacts("王芳", "13800000005");
        openRobotChat(app, "alice", "secret1");
        say(app, "打电话给张三");
        // With no contact of that name, the robot says so and makes no call.
        app.waitFor("no contact", lastAnswerIs("没有为您找到.请确认要拨打的联系人"));
        say(app, "打开支付宝");
        app.waitFor("no app", lastAnswerIs("应用 支付宝 未安装,无法打开"));
        // The place search finds no museum: the robot gives up and offers one of its suggestions.
        shadowOf(app.app).clearBroadcastIntents();
        say(app, "附近有什么博物馆");
        // The freeze broadcast signals that the robot gave up. Broadcasts were cleared first, so
        // an earlier one cannot satisfy the wait.
        app.waitFor("the robot giving up", broadcastSent(app, "com.telbera.meshequ.ROBOT_ACTION_FREEZE"));
        RobotChatBean searching = MyApplication.mRobotChatDatas.get(MyApplication.mRobotChatDatas.size() - 2);
        assertEquals("正在为您查询附近的博物馆", searching.getContentShow());
        // The searching message stays in the chat without a list of places.
        assertNull(searching.getNavList());
        assertFalse(last().isFromMe());
        assertNull(app.nextStarted());
        // Without the understanding service the robot gives up at once.
        server.stop();
        try {
            shadowOf(app.app).clearBroadcastIntents();
            int before = MyApplication.mRobotChatDatas.size();
            say(app, "明天广州天气怎么样");
            // With no server to ask, the freeze is sent during say itself, so it can be checked
            // without waiting.
            assertTrue(broadcastSent(app, "com.telbera.meshequ.ROBOT_ACTION_FREEZE").call());
            // Exactly one entry is added, and it is the robot's reply.
            assertEquals(before + 1, MyApplication.mRobotChatDatas.size());
            assertFalse(last().isFromMe());
        } finally {
            // The finally block makes sure later tests still find a running server even if an
            // assertion above fails.
            server = AppDriver.startServer(null);
        }
    }

    @Test
    public void askedForTheDeskTheRobotOffersItsDownloadOrOpensIt() throws Exception {
        AppDriver app = new AppDriver();
        openRobotChat(app, "alice", "secret1");
        say(app, "打开桌面");
        app.waitFor("the offer", app.showing("您尚未安装桌面管理插件，是否马上下载安装？", "点击下载"));
        app.tapText("点击下载");
        // The download offer starts the download service, with the file name of the desk plugin.
        Intent download = shadowOf(app.app).getNextStartedService();
        assertEquals(CommonDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("CloudDesk.apk", download.getStringExtra("saveFileName"));
        assertTrue(ShadowToast.showedToast("正在下载"));
        installApp("Receiver", "com.cloud.receiver");
        say(app, "打开桌面");
        // Once the plugin package is installed, the same request opens it at once instead of
        // offering the download.
        assertEquals("正在为您打开云桌面系统", last().getContentShow());
        assertEquals("com.cloud.receiver", app.nextStarted().getComponent().getPackageName());
    }

    // ---- the voice popup ----

    @Test
    public void voicePopupCallsTextsAndSaysWhenItDoesNotUnderstand() throws Exception {
        AppDriver app = new AppDriver();
        contacts("王芳", "13800000005");
        Activity home = robotHome(app, "alice", "secret1");
        final List<String> heard = new ArrayList<String>();
        IdentifyVoiceNewDialog.VoiceInterface answers = new IdentifyVoiceNewDialog.VoiceInterface() {
            @Override
            public void voiceText(String text) {
                heard.add(text);
            }

            @Override
            public void voiceTextWithAnswer(String ask, String answer) {
                heard.add(ask + "|" + answer);
            }

            @Override
            public void errorTips(String error) {
                heard.add("error|" + error);
            }
        };
        // The popup is given the screen's root view, a location and callbacks. The callbacks
        // record each result into heard, so the test can read what the popup reported.
        new IdentifyVoiceNewDialog(home, home.getWindow().getDecorView(), 23.1, 113.3, answers);
        app.idle();
        assertTrue(app.texts().contains("聆听中"));
        assertTrue(SpeechUnderstander.feedText("打电话给王芳"));
        app.waitFor("the answer", heardIs(heard, "打电话给王芳|正在打电话给王芳,请稍后"));
        // The popup calls the matched contact's number directly.
        assertEquals("tel:13800000005", app.nextStarted().getDataString());

        // A new popup is built for each sentence, so every sentence starts in a fresh listening
        // state.
        new IdentifyVoiceNewDialog(home, home.getWindow().getDecorView(), 23.1, 113.3, answers);
        app.idle();
        assertTrue(SpeechUnderstander.feedText("给王芳发短信"));
        app.waitFor("the answer", heardIs(heard, "给王芳发短信|正在打开发短信"));
        Intent sms = app.nextStarted();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The SMS intent uses the legacy SMS type and passes the contact's number as the address
        // extra.
        assertEquals("13800000005", sms.getStringExtra("address"));

        new IdentifyVoiceNewDialog(home, home.getWindow().getDecorView(), 23.1, 113.3, answers);
        app.idle();
        assertTrue(SpeechUnderstander.feedText("今天心情不错"));
        app.waitFor("the answer", heardIs(heard, "今天心情不错|对不起，我不懂你在说什么。"));
        // A sentence that is not understood gets the apology as its answer and opens nothing.
        assertNull(app.nextStarted());
    }

    @Test
    public void voicePopupLooksForTheDestinationInTheCityTheDeviceIsIn() throws Exception {
        AppDriver app = new AppDriver();
        // The device location and the popup's coordinates are both set to the same point. The
        // destination is then looked up in that point's city.
        app.deviceAt(22.54, 113.97);
        Activity home = robotHome(app, "alice", "secret1");
        final List<String> heard = new ArrayList<String>();
        new IdentifyVoiceNewDialog(home, home.getWindow().getDecorView(), 22.54, 113.97, new IdentifyVoiceNewDialog.VoiceInterface() {
            @Override
            public void voiceText(String text) {
            }

            @Override
            public void voiceTextWithAnswer(String ask, String answer) {
                heard.add(answer);
            }

            @Override
            public void errorTips(String error) {
            }
        });
        app.idle();
        assertTrue(SpeechUnderstander.feedText("导航去世界之窗"));
        app.waitFor("the answer", heardIs(heard, "正在为您规划去世界之窗导航路线"));
        Intent map = waitForStarted(app);
        // The map link points at the destination found in the device's city.
        assertTrue(map.getDataString(), map.getDataString().startsWith("http://api.map.baidu.com/marker?location=22.536,113.973&"));
    }

    // ---- opening screens by voice ----

    @Test
    public void spokenCommandsOnTheRobotChatOpenTheScreens() throws Exception {
        AppDriver app = new AppDriver();
        openRobotChat(app, "alice", "secret1");
        say(app, "打开我的收藏");
        // startedScreens drains every screen started so far, so each later check sees only new
        // starts.
        List<String> opened = startedScreens(app);
        assertTrue(opened.toString(), opened.contains(MyCollectActivity.class.getName()));
        say(app, "我要联系客服");
        Intent chat = app.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The customer service chat is opened for a fixed user id given as an extra.
        assertEquals("33493", chat.getStringExtra("userId"));
        assertEquals("正在为你联系me社区客服人员", last().getContentShow());
        // The robot home below the chat opens what only it handles.
        say(app, "我要注册人脸");
        assertTrue(startedScreens(app).contains(FaceRegisterActivity.class.getName()));
        // Clearing the stored user id signs out. A protected screen then opens the login screen
        // instead.
        PrefereUtil.putString(PrefereUtil.USERID, "");
        say(app, "打开我的收藏");
        List<String> started = startedScreens(app);
        assertTrue(started.contains(LoginActivity.class.getName()));
        assertFalse(started.contains(MyCollectActivity.class.getName()));
    }

    // ---- reminders ----

    @Test
    public void spokenReminderRingsAndAFriendIsAskedForHelpBySms() throws Exception {
        AppDriver app = new AppDriver();
        openRobotChat(app, "alice", "secret1");
        // The understanding record must be in place before the sentence is spoken, since the robot
        // asks the server when it hears it.
        reminderUnderstood("提醒我明天早上八点半跑步", 1, "08:30:00", "跑步", "好的，明天早上八点半提醒你跑步");
        say(app, "提醒我明天早上八点半跑步");
        app.waitFor("the answer", app.showing("好的，明天早上八点半提醒你跑步"));
        AlarmManager am = (AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The alarm is set for 08:30:00 tomorrow in the GMT+8 time zone, as computed by at.
        assertEquals(at(1, 8, 30), alarm.triggerAtTime);
        // Sending the alarm's PendingIntent here stands in for the system firing it at that time.
        alarm.operation.send();
        app.idle();
        assertEquals(ScheduleWindowActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("跑步"));
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the reminder window is up, it keeps exactly one notification posted.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        app.tapText("找好友帮忙");
        app.waitFor("the friends", app.showing("王芳", "李雷"));
        // Asking a friend for help removes the notification.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        app.tapText("发短信");
        Intent sms = app.nextStarted();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("13800000005", sms.getStringExtra("address"));
        // The SMS body is the fixed help sentence, then the reminder content, then the sender's
        // name in brackets.
        assertEquals("我在忙，请你帮个忙好吗，跑步, 来自【alice】", sms.getStringExtra("sms_body"));
        // Sending the SMS closes the reminder window.
        assertTrue(app.current().isFinishing());
    }

    @Test
    public void spokenCancelRemovesTheReminder() throws Exception {
        AppDriver app = new AppDriver();
        openRobotChat(app, "alice", "secret1");
        reminderUnderstood("提醒我明天下午三点开会", 1, "15:00:00", "开会", "好的，明天下午三点提醒你开会");
        // The cancel sentence gets its own understanding record, with a CANCEL intent and the
        // reply the robot will speak.
        JSONObject cancel = JSONObject.parseObject("{\"service\":\"scheduleX\",\"semantic\":[{\"intent\":\"CANCEL\",\"slots\":[]}],"
                + "\"answer\":{\"text\":\"好的，已为你取消提醒\"}}");
        JSONObject u = new JSONObject();
        u.put("text", "取消提醒");
        u.put("result", cancel);
        server.add("understanding", u);
        say(app, "提醒我明天下午三点开会");
        AlarmManager am = (AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE);
        app.waitFor("the alarm", alarmSet(am));
        // The alarm is set for 15:00 tomorrow, matching the time given in the understanding
        // record.
        assertEquals(at(1, 15, 0), shadowOf(am).peekNextScheduledAlarm().triggerAtTime);
        say(app, "取消提醒");
        app.waitFor("the answer", lastAnswerIs("好的，已为你取消提醒"));
        // Cancelling removes the scheduled alarm entirely.
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }

    @Test
    public void reminderWindowIsDismissedOrWithoutAUsableFriendOffersTheContacts() throws Exception {
        AppDriver app = new AppDriver();
        openRobotChat(app, "alice", "secret1");
        ringReminder(app, "交电费");
        app.tapText("知道了");
        // Dismissing the reminder closes the window and removes its notification.
        assertTrue(app.current().isFinishing());
        NotificationManager nm = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        app.back();

        // 李雷 has no phone number.
        server.remove("friend", "friendId", "u-wang");
        ringReminder(app, "交电费");
        app.tapText("找好友帮忙");
        app.waitFor("the friend", app.showing("李雷"));
        app.tapText("发短信");
        assertTrue(ShadowToast.showedToast("在通讯录中未找到联系人"));
        assertFalse(app.current().isFinishing());

        // This clears the server's live friend list in place, so the next lookup finds no friends.
        server.records("friend").clear();
        // The friend popup from the last ring is still open, so it is closed before the next
        // reminder rings.
        closePopup(app);
        app.back();
        ringReminder(app, "交电费");
        app.tapText("找好友帮忙");
        app.waitFor("the tip", app.showing("亲，你还没有添加好友"));

        PrefereUtil.putString(PrefereUtil.USERID, "");
        closePopup(app);
        app.back();
        ringReminder(app, "交电费");
        app.tapText("找好友帮忙");
        // A signed-out user gets the not-logged-in tip instead of a friend list.
        assertTrue(app.texts().contains("亲，你还没有登录哦"));
        app.tapText("从通讯录选择");
        Intent sms = app.nextStarted();
        // Picking from contacts opens the SMS screen with the body filled in but no address.
        assertFalse(sms.hasExtra("address"));
        assertEquals("我在忙，请你帮个忙好吗，交电费, 来自【alice】", sms.getStringExtra("sms_body"));
    }

    // ---- host helpers ----

    /** Signs in on the J login screen, follows to the robot home and opens its robot chat ("和我聊聊吧"). */
    private static Activity openRobotChat(final AppDriver app, String account, String password) throws Exception {
        robotHome(app, account, password);
        app.tapText("和我聊聊吧");
        // The chat screen opened from the home is followed, so later taps and reads act on it.
        app.follow();
        assertEquals(RobotChatActivity.class, app.current().getClass());
        startChatServices(app);
        // Idling lets the layout pass run. Without it, the content view would have no height and
        // views could not be tapped.
        app.idleFor(1000);
        assertTrue("the chat's container has a height", app.view("content").getHeight() > 0);
        return app.current();
    }

    /** Signs in on the J login screen and follows to the robot home, which starts the floating robot. */
    private static Activity robotHome(final AppDriver app, String account, String password) throws Exception {
        // The driver starts directly on the J login screen and switches it to password login
        // before typing.
        app.start(JLogonActivity.class);
        app.tapText("密码登录");
        app.type("et_normal_phone", account);
        app.type("et_normal_pwd", password);
        app.tap("btn_login");
        app.waitFor("the robot home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll follows whatever screen was started since the last one, until the
                // robot home is current.
                return app.follow() instanceof HomePageActivity;
            }
        });
        app.idleFor(1000);
        // The home may start another screen while idling, and this follow moves onto it.
        app.follow();
        return app.current();
    }

    /** The floating robot's picture in the window the service put over the screens. */
    private static android.view.View floatingRobot(AppDriver app) {
        android.view.WindowManager wm = (android.view.WindowManager) app.app.getSystemService(Context.WINDOW_SERVICE);
        // The service adds its window straight to the window manager, so the robot is found by
        // searching every root view the window manager shadow holds for iv_record.
        for (android.view.View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            android.view.View robot = root.findViewById(R.id.iv_record);
            if (robot != null) {
                return robot;
            }
        }
        throw new AssertionError("no floating robot");
    }

    /**
     * Starts the services the chat screen asked for, as the system would: its music service starts; the floating
     * robot service already runs (the robot home started it), so it is not created again.
     */
    private static void startChatServices(AppDriver app) {
        Intent next;
        // The queue of started services is drained completely. Only the music service is built and
        // started (flags 0, start id 1), and every other request is dropped.
        while ((next = shadowOf(app.app).getNextStartedService()) != null) {
            if (MediaService.class.getName().equals(next.getComponent().getClassName())) {
                Robolectric.buildService(MediaService.class, next).create().startCommand(0, 1);
            }
        }
        app.idle();
    }

    /** Says the sentence to the robot: the chat screen's talk button starts listening and the robot hears the text. */
    private static void say(AppDriver app, String sentence) {
        // The talk button must start listening before the text is fed. The idle calls let each
        // step finish on the main looper.
        app.tap("btn_robot_voice");
        app.idle();
        assertTrue(SpeechUnderstander.feedText(sentence));
        app.idle();
    }

    /** The understanding result of a reminder sentence: content at time (HH:mm:ss) so many days from today. */
    private static void reminderUnderstood(String text, int days, String time, String content, String reply) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // The time is built as "<date>T<time>" from today's date in the default time zone plus the
        // given days. For example, days 1 and "08:30:00" give tomorrow's date followed by
        // "T08:30:00".
        String when = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "T" + time;
        JSONObject normValue = new JSONObject();
        normValue.put("datetime", when);
        normValue.put("suggestDatetime", when);
        JSONObject result = JSONObject.parseObject("{\"service\":\"scheduleX\",\"semantic\":[{\"intent\":\"CREATE\",\"slots\":["
                + "{\"name\":\"content\",\"value\":\"" + content + "\"},{\"name\":\"datetime\",\"value\":\"" + text + "\"}]}]}");
        // The datetime slot, at index 1, carries its normalised value as a JSON string rather than
        // a nested object.
        result.getJSONArray("semantic").getJSONObject(0).getJSONArray("slots").getJSONObject(1).put("normValue", normValue.toJSONString());
        JSONObject answer = new JSONObject();
        answer.put("text", reply);
        result.put("answer", answer);
        JSONObject u = new JSONObject();
        u.put("text", text);
        u.put("result", result);
        // The record is keyed by the sentence text, which is how the speech SDK's understanding
        // service finds the result for a fed sentence.
        server.add("understanding", u);
    }

    /** The time the reminder rings: hour:minute on the day so many days from today, in China's time zone. */
    private static long at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // The fields are set and read in GMT+8, so the result does not depend on the default time
        // zone. For example, at(1, 8, 30) is 08:30:00.000 GMT+8 tomorrow.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The day is added after the clock fields are set, so the time of day is kept across the
        // day change.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    /** Sets a reminder for today as the voice would, lets it ring and opens the window it shows. */
    private static void ringReminder(AppDriver app, String content) throws Exception {
        // The reminder goes straight to AlarmUtil for 09:00 today, with no speech involved.
        com.telbera.meshequ.util.robot.util.AlarmUtil.startRemind(0, 9, 0, content);
        AlarmManager am = (AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE);
        // Firing the scheduled PendingIntent shows the reminder window at once.
        shadowOf(am).getNextScheduledAlarm().operation.send();
        app.idle();
        assertEquals(ScheduleWindowActivity.class, app.follow().getClass());
    }

    private static Callable<Boolean> alarmSet(final AlarmManager am) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the alarm scheduled, so later checks can still read it.
                return shadowOf(am).peekNextScheduledAlarm() != null;
            }
        };
    }

    /** The device's contacts: pairs of name and phone number. */
    private static void contacts(String... namesAndNumbers) {
        // The rows are set before the provider is registered, and the provider reads them on every
        // query.
        Contacts.rows = namesAndNumbers;
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** A contacts provider as the device has one: contacts with their display names, each with one phone number. */
    public static class Contacts extends ContentProvider {
        /**
         * The rows alternate between name and number. The contact with id n has its name at index
         * 2n and its number at index 2n + 1.
         */
        static String[] rows = new String[0];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A phone number query takes the contact id from the digits of the selection. For
            // example, "contact_id=1" with the rows (name A, 13800000005, name B, 13900000006)
            // gives 13900000006.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                String id = selection.replaceAll("[^0-9]", "");
                phones.addRow(new Object[]{rows[Integer.parseInt(id) * 2 + 1]});
                return phones;
            }
            // Any other query lists every contact, with ids 0, 1, … in the order the rows were
            // given.
            MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name"});
            for (int i = 0; i < rows.length; i += 2) {
                contacts.addRow(new Object[]{String.valueOf(i / 2), rows[i]});
            }
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Installs an app with that name and a launcher screen on the device. */
    private static void installApp(String label, String packageName) {
        android.content.pm.PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The robot finds apps by this label, so it must match the name that is spoken.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(pm).addActivityIfNotPresent(main);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter lets a launch intent for the package resolve to its MainActivity.
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** The sentence is in the conversation as the user's, followed by the robot's answer. */
    private static void assertAsked(String sentence) {
        // The second-to-last entry is the user's sentence, and the last entry is the robot's
        // reply.
        RobotChatBean asked = MyApplication.mRobotChatDatas.get(MyApplication.mRobotChatDatas.size() - 2);
        assertEquals(sentence, asked.getContentShow());
        assertTrue(asked.isFromMe());
        assertFalse(last().isFromMe());
    }

    private static Callable<Boolean> broadcastSent(final AppDriver app, final String action) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This scans every broadcast sent since the last clear, so callers clear first
                // when an earlier broadcast must not count.
                for (Intent i : shadowOf(app.app).getBroadcastIntents()) {
                    if (action.equals(i.getAction())) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    private static Callable<Boolean> heardIs(final List<String> heard, final String last) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest entry is compared, so an earlier match does not satisfy the
                // wait.
                return !heard.isEmpty() && last.equals(heard.get(heard.size() - 1));
            }
        };
    }

    private static RobotChatBean last() {
        return MyApplication.mRobotChatDatas.get(MyApplication.mRobotChatDatas.size() - 1);
    }

    private static Callable<Boolean> lastAnswerIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty check keeps last() from failing before any entry exists.
                return !MyApplication.mRobotChatDatas.isEmpty() && text.equals(last().getContentShow());
            }
        };
    }

    /** Taps a function in the robot's function grid (the page on show in the intro row). */
    private static void tapFunction(AppDriver app, String name) {
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) app.view("rv_robot_intro_fun_items");
        // The pager also holds its neighbouring pages as children, so only a cell actually on show
        // is clicked. That is why the caller moves to the right page first.
        for (int p = 0; p < pages.getChildCount(); p++) {
            android.widget.GridView grid = (android.widget.GridView) pages.getChildAt(p);
            for (int c = 0; c < grid.getChildCount(); c++) {
                android.view.View cell = grid.getChildAt(c);
                ArrayList<android.view.View> found = new ArrayList<android.view.View>();
                cell.findViewsWithText(found, name, android.view.View.FIND_VIEWS_WITH_TEXT);
                if (cell.isShown() && !found.isEmpty()) {
                    int position = grid.getPositionForView(cell);
                    // The cell is clicked through the grid with its position and id, so the grid's
                    // item click listener runs as it would on a real tap.
                    grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
                    app.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no function " + name);
    }

    /** Taps outside the popup on top, which closes it. */
    private static void closePopup(AppDriver app) {
        // The most recent popup window is dismissed directly, as a tap outside it would do.
        shadowOf(app.app).getLatestPopupWindow().dismiss();
        app.idle();
    }

    /** The screens started since the last look (class names). */
    private static List<String> startedScreens(AppDriver app) {
        List<String> started = new ArrayList<String>();
        Intent next;
        while ((next = app.nextStarted()) != null) {
            // Implicit intents such as calls have no component and are skipped.
            if (next.getComponent() != null) {
                started.add(next.getComponent().getClassName());
            }
        }
        return started;
    }

    private static Intent waitForStarted(final AppDriver app) throws Exception {
        // The anonymous Callable cannot assign a local variable, so the intent is passed out
        // through a one-element array.
        final Intent[] found = new Intent[1];
        app.waitFor("a started screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = app.nextStarted();
                return found[0] != null;
            }
        });
        return found[0];
    }
}
