/*
 * Robolectric tests that drive the app's assistant, robot training and event screens through
 * AppDriver, and check both what the screens show and what the server then holds. One server is
 * started for the whole class, and before each test it is emptied and reloaded from ai.json, so
 * the records every test starts from are the same. Each test signs in, reaches a screen through
 * the navigation helpers, then taps, types or speaks, and polls with waitFor until the screen or a
 * server record changes. The private helpers walk view trees to find list rows, map labels and
 * date wheels by the text they show. They also build the Callables that waitFor polls.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechUnderstander;
import com.seldania.xiaome.ui.event.EventEditActivity;
import com.seldania.xiaome.ui.event.EventListActivity;
import com.seldania.xiaome.ui.event.MyEventActivity;
import com.seldania.xiaome.ui.main.AiChatActivity;
import com.seldania.xiaome.ui.robot.FuncDetailListActivity;
import com.seldania.xiaome.ui.robot.TrainAddEditActivity;
import com.seldania.xiaome.ui.robot.TrainListActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Area 23: the AI assistant, its skills and events, and training the robot with questions and answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AiAssistantTest.OpenDescriptors.class)
public class AiAssistantTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A null data file makes startServer skip loading and only start the server and set the
        // address property, which must happen before any AppDriver launches the app.
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing first matters because tests delete and add records (q1, m1, m3, m4); without it
        // a later test would miss rows it expects.
        server.clear();
        server.load(new File("src/test/resources/data/ai.json"));
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the last test of the class.
        server.stop();
    }

    // ---- training ----

    @Test
    public void trainingListsMyRobotsPairsAndAddsEditsAndDeletesThem() throws Exception {
        AppDriver app = signedIn();
        openTraining(app);
        // The list arrives from a network reply on another thread, so it is polled rather than
        // read once; texts() also starts any screen opened meanwhile.
        app.waitFor("the pairs", texts(app, "你几岁了"));
        assertTrue(app.texts().contains("你是谁"));
        assertFalse(app.texts().contains("你喜欢什么"));

        // Add: the question by voice, the answer typed.
        app.tapText("添加");
        assertEquals(TrainAddEditActivity.class, app.follow().getClass());
        // Opens the voice dialog; feedText must then report true or the assertion fails, and idle
        // lets its result reach the dialog before tv_ok takes it.
        app.tap("iv_micro_question");
        assertTrue(SpeechUnderstander.feedText("你住在哪里"));
        app.idle();
        app.tap("tv_ok");
        app.type("et_answer", "我住在你的手机里");
        app.tapText("保存");
        // Saving finishes the edit screen by itself; closed waits for that before going back to
        // the list.
        closed(app);
        app.waitFor("the new pair listed", texts(app, "你住在哪里"));
        // find returns the first record in the collection whose key matches, or null; here it
        // checks the new pair went to alice's robot with the typed answer.
        JSONObject added = server.find("qa", "question", "你住在哪里");
        assertEquals("r-alice", added.getString("robotid"));
        assertEquals("我住在你的手机里", added.getString("answer"));
        // The training status is polled, since it may change after the save reply and not with it.
        app.waitFor("the pairs trained", field("qa", "question", "你住在哪里", "trainStatus", "1"));

        // Edit.
        tapRowView(app, "你几岁了", "layout_edit");
        assertEquals(TrainAddEditActivity.class, app.follow().getClass());
        // The edit screen opens with the stored answer already in the field.
        assertEquals("我刚满一岁", ((android.widget.EditText) app.view("et_answer")).getText().toString());
        app.type("et_answer", "我两岁了");
        app.tapText("保存");
        closed(app);
        app.waitFor("the edited answer listed", texts(app, "我两岁了"));
        // The pair shown as 你几岁了 is record q2, so the server record must now carry the new answer.
        assertEquals("我两岁了", server.find("qa", "id", "q2").getString("answer"));

        // Delete.
        tapRowView(app, "你是谁", "layout_delete");
        // view() looks in a showing dialog before the screen, so this is the confirm button of the
        // delete dialog.
        app.tap("btn_ok");
        // Absence needs its own condition; it does not call follow(), as no new screen is
        // expected.
        app.waitFor("the pair gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("你是谁");
            }
        });
        assertNull(server.find("qa", "id", "q1"));
    }

    @Test
    public void trainingPairNeedsAQuestionAndAnAnswer() throws Exception {
        AppDriver app = signedIn();
        openTraining(app);
        app.tapText("添加");
        app.follow();
        app.tapText("保存");
        // With both fields empty, the question is checked first, so only the question's message
        // shows.
        assertEquals("请输入问题内容", ShadowToast.getTextOfLatestToast());
        app.type("et_question", "你好");
        app.tapText("保存");
        // Once a question is given, the empty answer is what stops the save.
        assertEquals("请输入答案内容", ShadowToast.getTextOfLatestToast());
        // Neither refused save reached the server.
        assertNull(server.find("qa", "question", "你好"));
    }

    // ---- the assistant ----

    @Test
    public void assistantAnswersWhatItWasTrainedWithAndOffersMySkills() throws Exception {
        AppDriver app = signedIn();
        openTraining(app);
        app.tapText("添加");
        app.follow();
        app.type("et_question", "今天吃什么");
        app.type("et_answer", "吃广州的早茶");
        app.tapText("保存");
        closed(app);
        app.waitFor("the new pair listed", texts(app, "今天吃什么"));
        // The assistant is opened from the home screen, so the training screens are left first.
        backHome(app);

        openAssistant(app);
        app.waitFor("my skills", texts(app, "天气"));
        assertTrue(app.texts().contains("打车"));
        // The chips list the user's skills but not the event list, which is reached by sending its
        // name instead.
        assertFalse(app.texts().contains("事务清单"));

        // The keyboard mode has to be switched on before the message field and send button can be
        // used.
        app.tap("btn_set_mode_keyboard");
        app.type("et_sendmessage", "今天吃什么");
        app.tap("btn_send");
        app.waitFor("the trained answer", texts(app, "吃广州的早茶"));
        assertTrue(app.texts().contains("今天吃什么"));
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        AppDriver app = signedIn();
        openAssistant(app);
        app.tap("btn_set_mode_keyboard");
        app.tap("btn_send");
        // Sending with an empty field shows a toast instead of a message.
        assertEquals("亲，请先输入聊天内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skillsScreenListsWhatTheRobotCanDo() throws Exception {
        AppDriver app = signedIn();
        openAssistant(app);
        app.tap("btn_func");
        assertEquals(FuncDetailListActivity.class, app.follow().getClass());
        List<String> texts = app.texts();
        // texts.toString() is the assertion message, so a failure prints everything the screen
        // shows.
        assertTrue(texts.toString(), texts.contains("我拥有一下的技能"));
        assertTrue(texts.containsAll(java.util.Arrays.asList("问百科", "周杰伦是谁", "查航班", "明天广州到上海的航班")));
    }

    @Test
    public void skillChipsAskTheirGreetingOrOpenTheTaxiPage() throws Exception {
        AppDriver app = signedIn();
        openAssistant(app);
        app.waitFor("my skills", texts(app, "打车"));
        // tapListItem clicks the AdapterView row as an item click, which is how chips react.
        app.tapListItem("天气");
        app.waitFor("the skill's greeting asked", texts(app, "今天天气怎么样"));

        app.tapListItem("打车");
        assertEquals(View.VISIBLE, app.view("robot_webview_layout").getVisibility());
        assertTrue(app.texts().contains("打车服务"));
        // The WebView is added at run time as the first child of that container, so it is fetched
        // by position, not by id.
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) app.view("robot_webview_wb")).getChildAt(0);
        assertEquals("https://common.diditaxi.com.cn/general/webEntry", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        app.tap("ib_left_webview");
        assertEquals(View.GONE, app.view("robot_webview_layout").getVisibility());
    }

    @Test
    public void weatherNewsAndWebSearchAnswersShowAsCards() throws Exception {
        AppDriver app = signedIn();
        openAssistant(app);
        say(app, "广州天气怎么样");
        // The card is awaited by its temperature range; the two weather words are checked once it
        // shows.
        app.waitFor("the weather card", texts(app, "18℃~26℃"));
        assertTrue(app.texts().contains("多云"));
        assertTrue(app.texts().contains("小雨"));

        say(app, "播放新闻");
        app.waitFor("the news card", texts(app, "广州地铁新线开通"));
        assertTrue(app.texts().contains("珠江夜游升级"));

        say(app, "网页搜索广州塔");
        // The search answer opens the web layer instead of a card, so visibility is what gets
        // polled.
        app.waitFor("the web page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.view("robot_webview_layout").getVisibility() == View.VISIBLE;
            }
        });
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) app.view("robot_webview_wb")).getChildAt(0);
        // Only the start of the loaded address is compared, so whatever follows it is not checked.
        assertTrue(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl().startsWith("http://www.baidu.com"));
        assertTrue(app.texts().contains("网页浏览"));
    }

    @Test
    public void songsPlayInThePlayerBarWhichSkipsAndCloses() throws Exception {
        AppDriver app = signedIn();
        openAssistant(app);
        say(app, "播放陈奕迅的歌");
        app.waitFor("the player bar", texts(app, "陈奕迅 - 十年"));
        // AppDriver makes every media address playable for three minutes, so the service's binder
        // reports playing once the song starts.
        app.waitFor("the first song playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.seldania.chat.CMApplication.mMediaBinder.isPlaying();
            }
        });
        app.tap("player_play_iv");
        // tap() idles after the click, so the pause is already done when checked.
        assertFalse(com.seldania.chat.CMApplication.mMediaBinder.isPlaying());
        app.tap("player_next_iv");
        // The next button moves to another song of the same singer in the bar.
        assertTrue(app.texts().contains("陈奕迅 - 浮夸"));
        assertFalse(app.texts().contains("王菲 - 红豆"));
        app.tap("player_close_iv");
        assertEquals(View.GONE, app.view("robot_layout_player").getVisibility());
    }

    @Test
    public void nearbyPlaceLeadsToItsRoutesAndTheDrivingDetails() throws Exception {
        // The driver is built by hand because the position must be set before signIn launches the
        // app.
        AppDriver app = new AppDriver();
        // Sets the GPS provider's last known location that the app reads.
        app.deviceAt(23.1290, 113.2640);
        app.signIn("alice", "secret1");
        openAssistant(app);
        say(app, "附近的酒店");
        app.waitFor("the hotels", texts(app, "花园酒店"));
        assertTrue(app.texts().contains("白天鹅宾馆"));
        app.tapText("白天鹅宾馆");
        app.waitFor("the routes", texts(app, "请选择路线"));
        assertTrue(app.texts().contains("终点：白天鹅宾馆"));
        // Route rows begin with the travel mode and go on with more text, so they are matched by
        // prefix.
        tapItemStarting(app, "驾车");
        assertTrue(app.texts().contains("驾车路线详情"));
        assertTrue(app.texts().toString(), startsWith(app.texts(), "打车约"));
        // The fare line must exist and not be zero, which shows a fare was computed from the
        // route.
        assertFalse(app.texts().toString(), app.texts().contains("打车约0元"));
        app.tap("ib_left_detail");
        tapItemStarting(app, "步行");
        assertTrue(app.texts().contains("步行路线详情"));

        // Turning the device makes the screen again; the driving details keep their route.
        app.tap("ib_left_detail");
        tapItemStarting(app, "驾车");
        // The fare is read before the turn so the recreated screen can be compared with it.
        String fare = ((android.widget.TextView) app.view("secondline")).getText().toString();
        // rotate() recreates the top screen through its controller; equal text means the route
        // survived recreation.
        app.rotate();
        assertEquals(fare, ((android.widget.TextView) app.view("secondline")).getText().toString());
    }

    @Test
    public void mapShowsWhereIAmAndRoutesToAPlaceTappedOnIt() throws Exception {
        AppDriver app = new AppDriver();
        app.deviceAt(23.1080, 113.2440);
        app.signIn("alice", "secret1");
        openAssistant(app);
        say(app, "打开地图");
        app.waitFor("where I am", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The location line ends with an address that is not fixed, so only its start is
                // matched.
                return startsWith(app.texts(), "当前位置：");
            }
        });
        // Closes the location dialog so the map beneath can be used.
        app.tap("btn_ok");
        assertTrue(app.texts().contains("地图"));
        // The label is touched, not clicked, as the map reacts to touch events.
        tapMapText(app, "白天鹅宾馆");
        app.waitFor("the place's popup", texts(app, "路线规划"));
        app.tapText("路线规划");
        app.waitFor("the routes", texts(app, "请选择路线"));
        assertTrue(app.texts().contains("终点：白天鹅宾馆"));
    }

    // ---- events ----

    @Test
    public void eventsAreListedAddedEditedDoneAndDeleted() throws Exception {
        AppDriver app = signedIn();
        openEvents(app);
        app.waitFor("my coming events", texts(app, "交水电费"));
        assertTrue(app.texts().contains("给妈妈打电话"));
        // The other user's meeting and the past check-up are both left out of the list of coming
        // events.
        assertFalse(app.texts().contains("bob的会议"));
        assertFalse(app.texts().contains("体检"));

        // Add by name.
        app.tap("iv_add_event");
        app.type("et_info", "买菜");
        app.tap("btn_ok");
        app.waitFor("the new event listed", texts(app, "买菜"));
        // A new event belongs to the signed-in user's id.
        assertEquals("u-alice", server.find("matter", "content", "买菜").getString("userid"));

        // Mark one done.
        tapRowView(app, "给妈妈打电话", "cb_to_already");
        // Ticking the row's checkbox sets m2's flag to 1 on the server; it is polled because the
        // update is a network call.
        app.waitFor("the event done", field("matter", "id", "m2", "flag", "1"));

        // Edit: the title by voice, the remark typed.
        tapRow(app, "交水电费");
        assertEquals(EventEditActivity.class, app.follow().getClass());
        assertEquals("网上交", ((android.widget.EditText) app.view("et_remark_value")).getText().toString());
        app.tap("iv_micro_title");
        assertTrue(SpeechUnderstander.feedText("交燃气费"));
        app.idle();
        app.tap("tv_ok");
        app.type("et_remark_value", "用支付宝交");
        app.tap("tv_notify_time");
        // The picker is the latest popup; its wheels come in tree order, and setting the fourth to
        // item 10 yields the 10:00 that the next assertion expects.
        List<com.telbera.meshequ.view.wheel.WheelView> wheels = wheels(org.robolectric.Shadows.shadowOf(app.app).getLatestPopupWindow().getContentView());
        wheels.get(3).setCurrentItem(10);
        app.tap("tv_ok");
        assertEquals("2099-01-05 10:00:00", ((android.widget.TextView) app.view("tv_notify_time_value")).getText().toString());
        app.tapText("保存");
        closed(app);
        app.waitFor("the edited event listed", texts(app, "交燃气费"));
        JSONObject edited = server.find("matter", "id", "m1");
        assertEquals("交燃气费", edited.getString("content"));
        assertEquals("用支付宝交", edited.getString("remark"));
        assertEquals("2099-01-05 10:00:00", edited.getString("alertTime"));

        // Delete.
        tapRow(app, "交燃气费");
        assertEquals(EventEditActivity.class, app.follow().getClass());
        // Delete asks first; btn_ok confirms, and the edit screen then finishes.
        app.tap("tv_delete");
        app.tap("btn_ok");
        closed(app);
        app.waitFor("the event gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("交燃气费");
            }
        });
        assertNull(server.find("matter", "id", "m1"));
    }

    @Test
    public void eventNeedsAName() throws Exception {
        AppDriver app = signedIn();
        openEvents(app);
        app.waitFor("my coming events", texts(app, "交水电费"));
        // The count taken now lets the end of the test show that no record was added.
        int before = server.records("matter").size();
        app.tap("iv_add_event");
        app.tap("btn_ok");
        assertEquals("请输入事务名称", ShadowToast.getTextOfLatestToast());
        // Closes the add dialog so the list rows can be tapped again.
        app.tap("btn_cancel");

        tapRow(app, "交水电费");
        assertEquals(EventEditActivity.class, app.follow().getClass());
        app.type("et_title", "");
        // The toast from the add dialog would otherwise still be the latest, hiding whether this
        // save showed one.
        ShadowToast.reset();
        app.tapText("保存");
        assertEquals("请输入事务名称", ShadowToast.getTextOfLatestToast());
        // The refused edit left both the record count and m1's name unchanged.
        assertEquals(before, server.records("matter").size());
        assertEquals("交水电费", server.find("matter", "id", "m1").getString("content"));
    }

    @Test
    public void pastEventsAreCountedAndCleared() throws Exception {
        AppDriver app = signedIn();
        openEvents(app);
        app.tapText("过往");
        assertEquals(EventListActivity.class, app.follow().getClass());
        app.waitFor("my past events", texts(app, "体检"));
        assertTrue(app.texts().contains("还书"));
        // The summary counts the done past events against all past events: one of two here.
        assertTrue(app.texts().contains("已完成1个待办事项 (共2个)"));
        app.tapText("清空");
        app.tap("btn_ok");
        app.waitFor("the past list empty", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("体检");
            }
        });
        assertNull(server.find("matter", "id", "m3"));
        assertNull(server.find("matter", "id", "m4"));
        // Clearing removes only past events; the coming m1 stays.
        assertEquals("交水电费", server.find("matter", "id", "m1").getString("content"));
    }

    @Test
    public void tappingAPastEventsStatusMarksItDone() throws Exception {
        AppDriver app = signedIn();
        openEvents(app);
        app.tapText("过往");
        assertEquals(EventListActivity.class, app.follow().getClass());
        app.waitFor("my past events", texts(app, "还书"));
        // On the past list, the status icon is what marks an event done.
        tapRowView(app, "还书", "iv_status");
        app.waitFor("the event done", field("matter", "id", "m4", "flag", "1"));
    }

    // ---- host helpers ----

    /**
     * Host: closing a resource's file descriptor (the voice dialog's beep) needs reflective access to
     * java.io.FileDescriptor, which the test JVM is not started with (no --add-opens java.base/java.io);
     * here the descriptor is left to the garbage collector instead.
     */
    @Implements(android.content.res.AssetFileDescriptor.class)
    public static class OpenDescriptors {
        /**
         * Does nothing, so the descriptor stays open until it is collected and the reflective
         * close never runs.
         */
        @Implementation
        protected void close() {
        }
    }

    /**
     * signIn launches the app, grants its permissions, signs in and follows to the home screen.
     */
    private static AppDriver signedIn() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        return app;
    }

    /** Home -> 设置 (my page) -> 训练. */
    private static void openTraining(AppDriver app) {
        // Each tap opens a screen that follow() then starts; the asserts stop the test at the
        // first step that lands elsewhere.
        app.tap("ll_robot_mid_setting_layout");
        assertEquals(PersonSettingActivity.class, app.follow().getClass());
        app.tap("tv_set_train");
        assertEquals(TrainListActivity.class, app.follow().getClass());
    }

    /** Waits for the screen on top to close itself, and comes back to the one below. */
    private static void closed(final AppDriver app) throws Exception {
        // Going back before the screen finishes would close it from outside and hide a save that
        // never finished it.
        app.waitFor("the screen closing", app.finishing());
        app.back();
    }

    /** Back to the home screen (the chat list). */
    private static void backHome(AppDriver app) {
        // back() pops screens one by one until the home screen is on top; if it already is,
        // nothing happens.
        while (!(app.current() instanceof com.telbera.meshequ.activity.homepage.HomePageActivity)) {
            app.back();
        }
    }

    /** Home (chat list) -> 智能助理. */
    private static void openAssistant(AppDriver app) {
        // The assistant is a chat-list entry found by its shown text.
        app.tapText("智能助理");
        assertEquals(AiChatActivity.class, app.follow().getClass());
    }

    /** The assistant -> the 事务清单 skill. */
    private static void openEvents(AppDriver app) throws Exception {
        // The event list is a skill: sending its name makes the assistant open MyEventActivity,
        // and follow() is polled until that screen is started.
        openAssistant(app);
        app.tap("btn_set_mode_keyboard");
        app.type("et_sendmessage", "事务清单");
        app.tap("btn_send");
        app.waitFor("the events screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof MyEventActivity;
            }
        });
    }

    /** Types the sentence and sends it. */
    private static void say(AppDriver app, String sentence) {
        // Switching to the keyboard each time does no harm when it is already on, so any test can
        // call this in any state.
        app.tap("btn_set_mode_keyboard");
        app.type("et_sendmessage", sentence);
        app.tap("btn_send");
    }

    /**
     * True when any shown text starts with the prefix; an empty list gives false.
     */
    private static boolean startsWith(List<String> texts, String prefix) {
        for (String t : texts) {
            if (t.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the row of a list whose text begins with the prefix. */
    private static void tapItemStarting(AppDriver app, String prefix) {
        // The search starts at the screen's decor view, so a dialog or popup on top is not
        // searched.
        if (!clickStarting(app.current().getWindow().getDecorView(), prefix)) {
            throw new AssertionError("no row '" + prefix + "...': " + app.texts());
        }
        app.idle();
    }

    private static boolean clickStarting(View v, String prefix) {
        // Only rows that are themselves TextViews are matched. A child index counts from the first
        // visible row, so with the first visible at 5, child 2 is position 7.
        if (v instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row instanceof android.widget.TextView && ((android.widget.TextView) row).getText().toString().startsWith(prefix)) {
                    list.performItemClick(row, list.getFirstVisiblePosition() + i, list.getItemIdAtPosition(list.getFirstVisiblePosition() + i));
                    return true;
                }
            }
        }
        // Children are searched only under groups that are shown, so hidden fragments are skipped.
        if (v instanceof android.view.ViewGroup && v.isShown()) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (clickStarting(((android.view.ViewGroup) v).getChildAt(i), prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the place name the map shows (the map stand-in labels the places around its camera). */
    private static void tapMapText(AppDriver app, String name) {
        // The map's labels are TextViews laid directly in it, one per place.
        android.view.ViewGroup map = (android.view.ViewGroup) app.view("map");
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child instanceof android.widget.TextView && name.equals(((android.widget.TextView) child).getText().toString())) {
                // getX and getY are relative to the map, so the point is the label's centre in map
                // coordinates; a label at x 100 and 60 wide gives x 130.
                float x = child.getX() + child.getMeasuredWidth() / 2f;
                float y = child.getY() + child.getMeasuredHeight() / 2f;
                // Down and up at one point, 50 ms apart, make a tap and not a drag.
                long now = android.os.SystemClock.uptimeMillis();
                map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                // Idling lets the map's tap handling and the popup it opens run.
                app.idle();
                return;
            }
        }
        // Fails with the place name when no label matches exactly.
        throw new AssertionError("the map shows no " + name);
    }

    /** The date picker's wheels, in order. */
    private static List<com.telbera.meshequ.view.wheel.WheelView> wheels(View v) {
        // Depth-first, so wheels come in layout order; a WheelView's own children are not
        // searched.
        List<com.telbera.meshequ.view.wheel.WheelView> out = new java.util.ArrayList<com.telbera.meshequ.view.wheel.WheelView>();
        if (v instanceof com.telbera.meshequ.view.wheel.WheelView) {
            out.add((com.telbera.meshequ.view.wheel.WheelView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(wheels(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the (innermost) list row that shows the text. */
    private static void tapRow(AppDriver app, String text) {
        // The innermost row is chosen so a list nested in a row is clicked at its own row.
        View row = rowOf(app.current().getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row '" + text + "': " + app.texts());
        }
        // performClick uses the row's click listener, not the list's item listener.
        row.performClick();
        app.idle();
    }

    /** Taps the view with that id in the list row that shows the text. */
    private static void tapRowView(AppDriver app, String text, String idName) {
        View row = rowOf(app.current().getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row '" + text + "': " + app.texts());
        }
        // The id is resolved from its name at run time, as AppDriver.view does.
        int id = app.app.getResources().getIdentifier(idName, "id", app.app.getPackageName());
        row.findViewById(id).performClick();
        app.idle();
    }

    /** The child of a list (an AdapterView) that shows the text. */
    private static View rowOf(View v, String text) {
        // In a list, the first child holding the text is taken, and the search goes on inside it
        // for a nested list's row; if none is found, the child itself is the row.
        if (v instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    View inner = rowOf(list.getChildAt(i), text);
                    return inner != null ? inner : list.getChildAt(i);
                }
            }
        }
        // A view that is no list, or a list with no matching child, is searched child by child,
        // and the first match in tree order is returned.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = rowOf(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shows(View v, String text) {
        // The text must match in full; a prefix is not enough.
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each poll calls follow() first, so a screen the app opened meanwhile is started and its
     * texts are the ones read.
     */
    private static Callable<Boolean> texts(final AppDriver app, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                app.follow();
                return app.texts().contains(text);
            }
        };
    }

    /**
     * False while the record is missing, so a record created later still satisfies the condition
     * once it has the expected value.
     */
    private static Callable<Boolean> field(final String collection, final String key, final String value, final String field, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JSONObject row = server.find(collection, key, value);
                return row != null && expected.equals(row.getString(field));
            }
        };
    }
}
