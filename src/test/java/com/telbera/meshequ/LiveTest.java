/*
 * Drives the app's live-room features end to end under Robolectric, against a StandInServer that
 * is started once for the class and reloaded from the same JSON before each test. Each test signs
 * in and reaches a screen by tapping and typing through AppDriver. It then checks what the screen
 * shows, the intents it starts and the records the server holds afterwards. The private helpers at
 * the bottom find views by their exact text, tap list rows and dialog buttons, and play the
 * system's part: creating surfaces and answering the album pick. They also record gift notices
 * before these expire. Tests that enter a live room store it in `live` so the @After method can
 * finish it.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.easemob.livedemo.activity.LiveDetailsActivity;
import com.easemob.livedemo.activity.StartLiveActivity;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.database.FriendProvider;
import com.iflytek.cloud.SpeechRecognizer;
import com.telbera.meshequ.activity.campaign.ReportActivity;
import com.telbera.meshequ.activity.live.CreateLiveActivity;
import com.telbera.meshequ.activity.live.LiveMainListActivity;
import com.telbera.meshequ.activity.live.ReplayListHistoryActivity;
import com.telbera.meshequ.activity.live.SearchLiveActivity;
import com.telbera.meshequ.activity.live.SearchReplayActivity;
import com.telbera.meshequ.activity.login.LoginActivity;
import com.telbera.meshequ.activity.money.MyMeCoinActivity;
import com.telbera.meshequ.activity.namecard.NameCardActivity;
import com.telbera.meshequ.activity.other.PlayVideoActivity;
import com.telbera.meshequ.activity.other.SearchAllActivity;
import com.telbera.meshequ.activity.person.MyLiveActivity;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Area 17: live rooms and replays, found by search and in the live lists, watched (with chat, gifts,
 * collecting, reporting and the anchor's replays), paid for, created and broadcast, and my replays.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * Shared by every test and started only once, so its records must be cleared and reloaded
     * before each test to keep one test's gifts, orders and deletions out of the next.
     */
    private static StandInServer server;
    /**
     * JUnit makes a new instance per test, so this driver, `live` and `giftNotices` start fresh in
     * each test.
     */
    private AppDriver app;
    /** The live room the test entered, closed after it (its heart animation runs until then). */
    private Activity live;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void loadData() throws Exception {
        // Clearing first matters because tests change server data: balances, collects, recharge
        // orders and deleted replays would otherwise carry into later tests.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/live.json"));
        app = new AppDriver();
        // The nearest ordering and the address stored for a newly created room both depend on this
        // device position; openLiveList passes the same coordinates.
        app.deviceAt(23.108, 113.244);
    }

    @After
    public void leaveLiveRoom() {
        // Only tests that entered a live room or a camera screen set `live`; in all other tests it
        // stays null.
        if (live != null) {
            live.finish();
        }
    }

    @Test
    public void searchFindsAnAnchorsLiveAndReplayAndTheLiveRoomJoinsItsChat() throws Exception {
        app.signIn("alice", "secret1");
        search("bob");
        List<String> shown = app.texts();
        // The live room must be listed before the replay. The containsAll below then checks the
        // status and viewer labels the rows show.
        assertTrue(shown.toString(), shown.indexOf("珠江夜景直播") < shown.indexOf("白云山日出"));
        assertTrue(shown.containsAll(Arrays.asList("直播中", " 回放 ", "35人观看")));

        tapRow("珠江夜景直播");
        app.waitFor("the live room", opened(LiveDetailsActivity.class));
        live = app.current();
        assertEquals("rtmp://play.live.stand-in/live/z-r1", live.getIntent().getStringExtra("videoPath"));
        // Gift notices are recorded from here on, so this must run before any gift can arrive.
        noteGifts();
        // Robolectric never creates surfaces by itself, so the player would not start without this
        // call.
        surfacesCreated();
        // The viewer count reading "1人" is the sign that the chat room join has finished and the
        // loading layer can be checked.
        app.waitFor("the chat room joined", app.showing("1人"));
        assertFalse(app.view("loading_layout").isShown());
        assertTrue(app.texts().contains("bob"));

        app.tapText("跟主播说些什么？");
        app.typeInFirstField("晚上好");
        app.tapText("发送");
        assertTrue(app.texts().contains("alice：晚上好"));
        // The room's chat conversation is keyed by its chat room id. The message just sent must be
        // its last message and must be a chat-room message.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("20001").getLastMessage();
        assertEquals(EMMessage.ChatType.ChatRoom, sent.getChatType());

        // Plays another viewer in the room: a text message and a command message whose action
        // names a gift. Both come from one sender, and the `userName` attribute gives the name the
        // room shows.
        EMMessage text = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        text.addBody(new EMTextMessageBody("江景真美"));
        EMMessage gift = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        gift.addBody(new EMCmdMessageBody("cmd_gift_01"));
        for (EMMessage m : Arrays.asList(text, gift)) {
            m.setFrom("u-carol");
            m.setTo("20001");
            m.setChatType(EMMessage.ChatType.ChatRoom);
            m.setAttribute("userName", "carol");
        }
        // Delivering both together checks that the room handles a text message and a gift command
        // in the same batch.
        EMClient.getInstance().chatManager().receiveMessages(Arrays.asList(text, gift));
        // Gift notices leave the screen on a timer, so this waits on the recorded list rather than
        // on the screen.
        app.waitFor("carol's message and gift", giftShown("carol 送出 鲜花"));
        assertTrue(app.texts().containsAll(Arrays.asList("alice：晚上好", "carol：江景真美")));
    }

    @Test
    public void aReplayFoundBySearchPlaysWithItsAnchorAndShareLink() throws Exception {
        app.signIn("alice", "secret1");
        search("bob");
        tapRow("白云山日出");
        app.waitFor("the replay", opened(PlayVideoActivity.class));
        assertEquals("http://203.0.113.10:8080/upload/replay-h1.mp4", app.current().getIntent().getStringExtra("url"));
        assertTrue(app.texts().contains("白云山日出"));
        assertTrue(app.view("iv_img").isShown());

        app.tap("title_right_img_01");
        // A share goes through the system chooser, which carries the real send intent in
        // EXTRA_INTENT.
        Intent chooser = app.nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("wapShareController.do?zhibo&id=h1"));
        // Tapping the anchor's avatar opens that anchor's name card, identified by user id.
        app.tap("iv_img");
        Intent card = app.nextStarted();
        assertEquals(NameCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u-bob", card.getStringExtra("userId"));
    }

    @Test
    public void aPrivateLiveAsksToPayAndAnUnpaidPaymentLeavesTheRoomShut() throws Exception {
        app.signIn("alice", "secret1");
        search("私房菜");
        tapRow("私房菜教学");
        // The price in the dialog comes from the room's data; confirming it opens the choice of
        // payment method.
        app.waitFor("the price", dialogShows("该直播为私密直播，需要付费才能观看。确定支付 9.9元 观看直播吗？"));
        tapInDialog("确定");
        app.tap("btn_alipay");
        // The payment SDK answers with a failure here, and the room must then stay shut.
        app.waitFor("the payment's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // An order is recorded before payment starts. It holds the room id, the purpose, the
        // method and the amount, and it stays unpaid after the failure.
        JSONObject order = server.find("recharge", "zhiboId", "r2");
        assertEquals("guankanzhibobi", order.getString("purpose"));
        assertEquals("alipay", order.getString("payType"));
        assertEquals(9.9, order.getDoubleValue("amount"), 0.001);
        assertFalse(order.getBooleanValue("paid"));
        // The order info handed to the SDK must carry the server's order code, which ties the
        // payment to this order.
        assertTrue(PayTask.getLastOrderInfoForTests().contains(order.getString("code")));
        // Still on the search screen, so the failed payment never opened the room.
        assertEquals(SearchAllActivity.class, app.follow().getClass());

        tapRow("私房菜教学");
        app.waitFor("the price", dialogShows("该直播为私密直播，需要付费才能观看。确定支付 9.9元 观看直播吗？"));
        tapInDialog("确定");
        app.tap("btn_weixin_pay");
        app.waitFor("WeChat's answer", opened(WXPayEntryActivity.class));
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        // Index 1 is the second recharge order. The failed first order is kept, so each attempt
        // adds its own record.
        JSONObject second = server.records("recharge").get(1);
        assertEquals("weichat", second.getString("payType"));
        // The WeChat pay request uses the order code as its prepay id.
        assertEquals(second.getString("code"), WXAPIFactory.getLastPayReqForTests().prepayId);
        // Neither attempt ended paid, so no record has `paid` set to true.
        assertNull(server.find("recharge", "paid", true));
    }

    @Test
    public void giftsAreSentFromTheMeCoinsAndRefusedBeyondThem() throws Exception {
        enterBobsLive();
        app.tap("present_image_layout");
        // The gift panel shows the viewer's balance: 40 before any gift.
        assertTrue(app.texts().contains("me币：40"));
        app.tapText("背包");
        // The confirmation is checked at once rather than awaited, so it must already be showing
        // after the tap.
        assertTrue(dialogShows("背包需要支付 30 me币，确定将该礼物送给主播吗？").call());
        tapInDialog("确定");
        app.waitFor("the gift sent", giftShown("alice 送出 背包"));
        // The backpack costs 30, so the viewer's balance goes from 40 to 30 less, leaving 10. The
        // anchor's balance reads 30 afterwards.
        assertEquals(10, server.find("user", "userId", "u-alice").getIntValue("zhibobi"));
        assertEquals(30, server.find("user", "userId", "u-bob").getIntValue("zhibobi"));
        assertEquals("rucksack", server.find("gift", "chatRoomId", "r1").getString("type"));
        EMMessage cmd = EMClient.getInstance().chatManager().getConversation("20001").getLastMessage();
        // The gift also goes out to the room as a command message whose action names the gift.
        assertEquals("cmd_gift_02", ((EMCmdMessageBody) cmd.getBody()).action());

        app.tap("present_image_layout");
        assertTrue(app.texts().contains("me币：10"));
        // With 10 left, this gift is refused after confirming, and the balance stays at 10.
        app.tapText("行李箱");
        tapInDialog("确定");
        app.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "me币余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(10, server.find("user", "userId", "u-alice").getIntValue("zhibobi"));
        app.tapText("充值");
        // The refusal offers a top-up, which opens the balance screen.
        assertEquals(MyMeCoinActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theLiveRoomIsCollectedAndUncollectedReportedAndItsAnchorOpened() throws Exception {
        enterBobsLive();
        app.tapText("收藏");
        app.waitFor("collected", app.showing("已收藏"));
        // Collecting stores a record that links the signed-in user to the room; uncollecting
        // removes it again.
        assertEquals("u-alice", server.find("chatRoomCollect", "chatRoomId", "r1").getString("userId"));
        app.tapText("已收藏");
        app.waitFor("uncollected", app.showing("收藏"));
        assertNull(server.find("chatRoomCollect", "chatRoomId", "r1"));

        app.tapText("举报");
        Intent report = app.nextStarted();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets a report type and the room's id.
        assertEquals(4, report.getIntExtra("type", 0));
        assertEquals("r1", report.getStringExtra("id"));
        app.tapText("主播主页");
        Intent card = app.nextStarted();
        assertEquals(NameCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u-bob", card.getStringExtra("userId"));
    }

    @Test
    public void aLiveWhoseStreamBrokeOffShowsItsEndAndTheAnchorsReplays() throws Exception {
        app.signIn("alice", "secret1");
        search("篮球");
        tapRow("篮球赛现场");
        app.waitFor("the live room", opened(LiveDetailsActivity.class));
        live = app.current();
        // The `disconnect` extra tells the room its stream has already ended, so it shows the
        // ended view instead of playing.
        assertTrue(live.getIntent().getBooleanExtra("disconnect", false));
        app.waitFor("the anchor's replays", app.showing("篮球赛（小组赛）"));
        List<String> shown = app.texts();
        assertTrue(shown.containsAll(Arrays.asList("直播已结束", "dave", "主播的精彩回放")));
        // The anchor's replays are listed with the semifinal before the group stage.
        assertTrue(shown.indexOf("篮球赛（半决赛）") < shown.indexOf("篮球赛（小组赛）"));
        // Entering the room also stores the anchor's user name locally under the user id.
        assertEquals("dave", FriendProvider.findById("u-dave").getUserName());

        app.tapListItem("篮球赛（小组赛）");
        app.waitFor("the replay", opened(PlayVideoActivity.class));
        assertEquals("http://203.0.113.10:8080/upload/replay-h5.mp4", app.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void aStreamThatFailsIsReconnectedOnceAndThenEndsWithTheAnchorsReplays() throws Exception {
        // Every MediaPlayer the room creates is recorded in order. The last entry is always the
        // player made most recently, so after a reconnect it is the new one.
        final List<ShadowMediaPlayer> players = new java.util.ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                // Each new player gets a data source and the IDLE state as soon as it is created.
                shadow.doSetDataSource(DataSource.toDataSource("none"));
                shadow.setState(ShadowMediaPlayer.State.IDLE);
                players.add(shadow);
            }
        });
        enterBobsLive();
        ShadowMediaPlayer stream = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());

        // The first stream error shows a reconnect toast and schedules a new player.
        stream.invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, -110);
        assertEquals("正在重连...", ShadowToast.getTextOfLatestToast());
        // Long enough for the scheduled reconnect to run; a new player must have been created and
        // started.
        app.idleFor(300);
        ShadowMediaPlayer again = players.get(players.size() - 1);
        assertTrue(again != stream);
        assertEquals(ShadowMediaPlayer.State.STARTED, again.getState());
        // After one reconnect the room has not ended yet.
        assertFalse(app.texts().contains("直播已结束"));

        // A second error is not retried: the room ends, shows the anchor's replays and the player
        // reaches END.
        again.invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, -110);
        app.waitFor("the anchor's replays", app.showing("珠江夜景（上期）"));
        assertTrue(app.texts().containsAll(Arrays.asList("直播已结束", "白云山日出")));
        assertEquals(ShadowMediaPlayer.State.END, again.getState());
    }

    @Test
    public void enteringAFullRoomIsRefusedAndTheOwnerGoesToHisCamera() throws Exception {
        app.signIn("alice", "secret1");
        search("摄影");
        tapRow("摄影讲座");
        // A room that has reached its audience limit refuses entry with a toast and leaves the
        // user on the search screen.
        app.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该直播室观众已达上限了哦，稍后再来吧！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(SearchAllActivity.class, app.follow().getClass());

        // The signed-in user owns this room, so tapping it opens the broadcasting screen with its
        // publish URL and chat room id instead of the viewer's room.
        tapRow("沙面街拍");
        assertEquals(StartLiveActivity.class, app.follow().getClass());
        live = app.current();
        assertEquals("URL:rtmp://publish.live.stand-in/live/z-r6", live.getIntent().getStringExtra("pub_url"));
        assertEquals("20006", live.getIntent().getStringExtra("liveRoomId"));
    }

    @Test
    public void theLiveListShowsTheNewestTheHottestAndTheNearestRooms() throws Exception {
        app.signIn("alice", "secret1");
        openLiveList();
        // The default tab is the newest rooms.
        assertInOrder("私房菜教学", "珠江夜景直播", "白云山日出", "篮球赛现场", "摄影讲座", "沙面街拍");

        app.tap("rb_hot");
        // This viewer count appears only in the hot list, so it marks that list as loaded.
        app.waitFor("the hottest", app.showing("80人观看"));
        assertInOrder("白云山日出", "珠江夜景直播", "沙面街拍", "私房菜教学", "摄影讲座", "篮球赛现场");

        app.tap("rb_near");
        // The nearest list is not known to be loaded until its request, which carries `type=near`,
        // shows in the server's log. The idle that follows lets the answer be shown.
        app.waitFor("the nearest", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestLog().toString().contains("type=near");
            }
        });
        app.idle();
        assertInOrder("沙面街拍", "私房菜教学", "珠江夜景直播", "篮球赛现场", "摄影讲座", "白云山日出");
    }

    @Test
    public void theLiveListFiltersByLabelsByKeywordAndBySpokenWords() throws Exception {
        app.signIn("alice", "secret1");
        openLiveList();
        // The filter opens a dialog of labels. One is picked and confirmed, and the filter caption
        // then names that label.
        app.tap("rb_select");
        app.waitFor("the labels", dialogShows("美食"));
        tapInDialog("美食");
        tapInDialog("确定");
        app.waitFor("the labelled rooms", app.showing("  筛选(美食)"));
        app.waitFor("the labelled rooms", app.showing("私房菜教学"));
        assertFalse(app.texts().contains("珠江夜景直播"));

        EditText input = (EditText) app.view("et_input");
        input.setText("篮球");
        // Sends the editor's search action, as the keyboard's search key would, instead of
        // pressing a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitFor("the rooms found", app.showing("篮球赛现场"));
        assertFalse(app.texts().contains("私房菜教学"));
        assertTrue(app.texts().contains(" 筛选(关键词) "));

        app.tap("iv_micro");
        // The recognizer is fed these words. The list is then searched with them and they appear
        // in the input box.
        assertTrue(SpeechRecognizer.feedText("白云山"));
        app.waitFor("the rooms heard", app.showing("白云山日出"));
        assertFalse(app.texts().contains("篮球赛现场"));
        assertEquals("白云山", input.getText().toString());
    }

    @Test
    public void signedOutVisitorsBrowseLivesButSignInToWatchOrBroadcast() throws Exception {
        // Marks the guide as seen, so the launch goes through to sign-in once permissions are
        // granted and the 3 s wait has passed.
        PrefereUtil.putInt(PrefereUtil.GUIDE, 1);
        app.launch();
        app.answerPermissions(true);
        app.idleFor(3000);
        assertEquals(LoginActivity.class, app.follow().getClass());
        openLiveList();

        // A visitor who is not signed in can open the list. Entering a room instead shows a toast
        // and opens the login screen, and so does tapping the start-live button.
        tapRow("珠江夜景直播");
        assertEquals("进入直播室需要登录哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tapText("开始直播");
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLiveIsCreatedFromTheShareMenuAndItsOwnerGoesOnAir() throws Exception {
        app.signIn("alice", "secret1");
        openCreateLive();
        pickCover();
        app.type("et_title", "江边夜跑直播");
        app.type("et_des", "一起跑到广州塔");
        app.tap("btn_create");
        app.waitFor("the camera screen", opened(StartLiveActivity.class));
        live = app.current();
        // The created room is looked up by its title. Its owner, description, charge flag and the
        // address of the device position must all be stored.
        JSONObject room = server.find("chatRoom", "groupName", "江边夜跑直播");
        assertEquals("u-alice", room.getString("ownerId"));
        assertEquals("一起跑到广州塔", room.getString("description"));
        assertEquals("0", room.getString("isCharge"));
        assertEquals("广州荔湾区沙面南街1号", room.getString("lonlaAddr"));
        // The cover is uploaded as a file under the room's logo path. A base64 body longer than
        // 100 characters shows that the picture's content was sent.
        assertTrue(server.find("file", "path", "/" + room.getString("logo")).getString("base64").length() > 100);
        // The broadcasting screen gets the room's publish URL with a "URL:" prefix and the room's
        // group id.
        assertEquals("URL:" + room.getString("rtmpPublishUrl"), live.getIntent().getStringExtra("pub_url"));
        assertEquals(room.getString("groupId"), live.getIntent().getStringExtra("liveRoomId"));

        // The camera preview needs its surfaces before broadcasting can start.
        surfacesCreated();
        app.tapText("开始直播");
        // Once on air the viewer count shows and the start button is hidden.
        app.waitFor("on air", app.showing("1人"));
        assertTrue(app.texts().contains("直播"));
        assertFalse(app.view("btn_start_live").isShown());

        // Leaving while on air asks for confirmation; only after it does the screen finish.
        live.onBackPressed();
        tapInDialog("确定");
        assertTrue(live.isFinishing());
    }

    @Test
    public void creatingALiveNeedsACoverATitleAndForAPrivateOneAPrice() throws Exception {
        app.signIn("alice", "secret1");
        openCreateLive();
        // Checks come in this order: cover, then title, then price when the room is charged. Each
        // stops the creation with its own toast.
        app.type("et_title", "江边夜跑直播");
        app.tap("btn_create");
        assertEquals("请选择直播封面", ShadowToast.getTextOfLatestToast());
        pickCover();
        // A title of only a space counts as no title.
        app.type("et_title", " ");
        app.tap("btn_create");
        assertEquals("请输入直播标题", ShadowToast.getTextOfLatestToast());
        app.type("et_title", "江边夜跑直播");
        app.tap("cb_charge");
        assertTrue(app.view("et_price").isShown());
        app.tap("btn_create");
        assertEquals("请输入正确的观看价格", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts created a room on the server.
        assertNull(server.find("chatRoom", "groupName", "江边夜跑直播"));

        app.type("et_price", "6");
        app.tap("btn_create");
        app.waitFor("the camera screen", opened(StartLiveActivity.class));
        live = app.current();
        JSONObject room = server.find("chatRoom", "groupName", "江边夜跑直播");
        // A charged room is stored with the charge flag "1" and the price as text.
        assertEquals("1", room.getString("isCharge"));
        assertEquals("6", room.getString("price"));
    }

    @Test
    public void myLiveListsMyReplaysWhichPlayShareAndAreDeleted() throws Exception {
        app.signIn("bob", "secret2");
        app.start(MyLiveActivity.class);
        app.waitFor("my replays", app.showing("珠江夜景（上期）"));
        // The anchor's own replays are listed in this order, and the listed replay here is left
        // out.
        assertInOrder("白云山日出", "珠江夜景（上期）");
        assertFalse(app.texts().contains("私房菜（第一课）"));

        // Long-pressing a replay opens a menu with share and delete.
        app.longPressListItem("白云山日出");
        app.tapText("分享");
        Intent send = app.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("wapShareController.do?zhibo&id=h1"));

        app.longPressListItem("珠江夜景（上期）");
        app.tapText("删除");
        // The delete must be confirmed. Afterwards the replay is gone from both the list and the
        // server, and the other replay stays.
        app.tapText("确定");
        app.waitFor("the replay gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("珠江夜景（上期）");
            }
        });
        assertNull(server.find("replay", "id", "h2"));
        assertTrue(app.texts().contains("白云山日出"));

        app.tapListItem("白云山日出");
        assertEquals(PlayVideoActivity.class, app.follow().getClass());
        // Playing one of my replays passes its history id and its owner's user id.
        assertEquals("h1", app.current().getIntent().getStringExtra("historyId"));
        assertEquals("u-bob", app.current().getIntent().getStringExtra("userId"));
    }

    @Test
    public void liveSearchFindsRoomsByLabelAndKeywordAndKeepsTheHistory() throws Exception {
        app.signIn("alice", "secret1");
        app.start(SearchLiveActivity.class);
        // Labels load from the server. Tapping one lists only the rooms with that label.
        app.waitFor("the labels", app.showing("旅行"));
        app.tapText("旅行");
        app.waitFor("the rooms", app.showing("沙面街拍"));
        assertInOrder("珠江夜景直播", "白云山日出", "沙面街拍");
        assertFalse(app.texts().contains("私房菜教学"));

        EditText input = (EditText) app.view("et_input");
        input.setText("夜景");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for both conditions together: the keyword's room is shown and the label's other
        // rooms are gone.
        app.waitFor("the room found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.texts().contains("珠江夜景直播") && !app.texts().contains("沙面街拍");
            }
        });
        app.tapListItem("珠江夜景直播");
        app.waitFor("the live room", opened(LiveDetailsActivity.class));
        live = app.current();
        // Coming back from the room keeps the search screen and the keyword it remembers.
        app.back();

        // An empty box shows the search history. Tapping a past keyword runs that search again.
        input.setText("");
        assertTrue(app.texts().contains("搜索历史"));
        app.tapText("夜景");
        app.waitFor("the room found again", app.showing("珠江夜景直播"));
    }

    @Test
    public void replaySearchListsARoomsReplaysWhichOthersPlayAndShareButCannotDelete() throws Exception {
        app.signIn("alice", "secret1");
        app.start(SearchReplayActivity.class);
        EditText input = (EditText) app.view("et_input");
        input.setText("篮球");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitFor("the room", app.showing("篮球赛现场"));
        app.tapListItem("篮球赛现场");
        // Tapping a room in the replay search opens the list of that room's replays.
        assertEquals(ReplayListHistoryActivity.class, app.follow().getClass());
        app.waitFor("its replays", app.showing("篮球赛（小组赛）"));
        assertInOrder("视频回放", "篮球赛（半决赛）", "篮球赛（小组赛）");

        app.longPressListItem("篮球赛（半决赛）");
        // Another user's replay offers share but no delete.
        assertFalse(app.texts().contains("删除"));
        app.tapText("分享");
        Intent send = app.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("wapShareController.do?zhibo&id=h4"));

        app.tapListItem("篮球赛（小组赛）");
        app.waitFor("the replay", opened(PlayVideoActivity.class));
        assertEquals("h5", app.current().getIntent().getStringExtra("historyId"));
    }

    /** Alice finds bob's live by search and goes in; the player starts and she joins the chat room. */
    private void enterBobsLive() throws Exception {
        app.signIn("alice", "secret1");
        search("珠江");
        tapRow("珠江夜景直播");
        app.waitFor("the live room", opened(LiveDetailsActivity.class));
        live = app.current();
        noteGifts();
        surfacesCreated();
        app.waitFor("the chat room joined", app.showing("1人"));
    }

    /** The gift notices the live room showed: each leaves after 3 s, so they are noted as they come. */
    private final List<String> giftNotices = new java.util.ArrayList<String>();

    /**
     * Reaches the room's private gift layout by reflection and records every notice row added to
     * it. This is needed because notices are removed after a few seconds. It replaces any
     * hierarchy listener already set on that layout. Each row's first two text views are joined
     * with nothing between them, so an expected notice must match both texts written together.
     */
    private void noteGifts() throws Exception {
        java.lang.reflect.Field field = com.easemob.livedemo.activity.LiveBaseActivity.class.getDeclaredField("leftGiftLayout");
        field.setAccessible(true);
        ((android.view.ViewGroup) field.get(live)).setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(android.view.View parent, android.view.View child) {
                android.view.ViewGroup row = (android.view.ViewGroup) child;
                giftNotices.add(((android.widget.TextView) row.getChildAt(0)).getText() + "" + ((android.widget.TextView) row.getChildAt(1)).getText());
            }

            @Override
            public void onChildViewRemoved(android.view.View parent, android.view.View child) {
            }
        });
    }

    /**
     * Checks the recorded notices, not the screen, so a notice that has already left still counts.
     */
    private Callable<Boolean> giftShown(final String notice) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return giftNotices.contains(notice);
            }
        };
    }

    /** The home's search box: searches everything for the keyword. */
    private void search(String keyword) throws Exception {
        // Tapping the home screen's top box must open the search screen.
        app.tap("et_top_input");
        assertEquals(SearchAllActivity.class, app.follow().getClass());
        EditText input = (EditText) app.view("et_input");
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results count as ready only when the data layout shows and the server has received the
        // keyword search. The idle then lets the rows be drawn.
        app.waitFor("the search results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.view("data_layout").isShown() && server.requestLog().toString().contains("searchListByKeyword");
            }
        });
        app.idle();
    }

    /** Opens the live list the way the older home's 直播 shortcut does, at the device's position. */
    private void openLiveList() throws Exception {
        // Uses the same coordinates as the device position set in loadData, in the order launche
        // takes them.
        LiveMainListActivity.launche(app.current(), 113.244, 23.108, null);
        assertEquals(LiveMainListActivity.class, app.follow().getClass());
        // The list loads after a delay; waiting for the first known room then confirms that the
        // newest list is shown.
        app.idleFor(1000);
        app.waitFor("the newest rooms", app.showing("珠江夜景直播"));
    }

    /** Home, the share button, 发起直播. */
    private void openCreateLive() {
        app.tap("ll_robot_mid_share_layout");
        app.tapText("发起直播");
        assertEquals(CreateLiveActivity.class, app.follow().getClass());
    }

    /** Taps the cover and picks a picture from the album (the album answers as the system's would). */
    private void pickCover() {
        app.tap("iv_cover");
        app.tapText("从相册选择");
        Intent pick = app.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album's answer is simulated here: the picked picture's content URI, backed by a
        // bitmap made in the test.
        android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/9");
        android.graphics.Bitmap blue = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        blue.eraseColor(android.graphics.Color.BLUE);
        final java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        blue.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        org.robolectric.Shadows.shadowOf(app.app.getContentResolver()).registerInputStreamSupplier(picture,
                new java.util.function.Supplier<java.io.InputStream>() {
                    @Override
                    public java.io.InputStream get() {
                        return new java.io.ByteArrayInputStream(png.toByteArray());
                    }
                });
        // Delivers the pick result to the current screen as the system would after the user picks
        // a picture.
        org.robolectric.Shadows.shadowOf(app.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        app.idle();
    }

    /** The system's part: the surfaces of the screen's surface views are created (their holders' callbacks told). */
    private void surfacesCreated() {
        // Every surface view in the current window gets surfaceCreated on each callback its holder
        // has.
        for (android.view.SurfaceView view : surfaceViews(app.current().getWindow().getDecorView())) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = org.robolectric.Shadows.shadowOf(view).getFakeSurfaceHolder();
            // The callbacks are copied before the loop, because a callback may add or remove
            // callbacks while it runs.
            for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        app.idle();
    }

    /**
     * Collects surface views depth first through the whole view tree.
     */
    private static java.util.List<android.view.SurfaceView> surfaceViews(android.view.View v) {
        java.util.List<android.view.SurfaceView> found = new java.util.ArrayList<android.view.SurfaceView>();
        if (v instanceof android.view.SurfaceView) {
            found.add((android.view.SurfaceView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                found.addAll(surfaceViews(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return found;
    }

    /** Taps the row showing the text in the innermost list that handles taps (a list inside a list row). */
    private void tapRow(String text) {
        // Searches from the window's root; a failed search lists every text on screen in the
        // error.
        if (!clickRow(app.current().getWindow().getDecorView(), text)) {
            throw new AssertionError("no row '" + text + "': " + app.texts());
        }
        app.idle();
    }

    /**
     * Tries the children first, so a tappable list nested inside another list's row wins over the
     * outer list. Hidden views and views that are not groups are skipped.
     */
    private static boolean clickRow(android.view.View v, String text) {
        if (!v.isShown() || !(v instanceof android.view.ViewGroup)) {
            return false;
        }
        android.view.ViewGroup g = (android.view.ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (clickRow(g.getChildAt(i), text)) {
                return true;
            }
        }
        // Only lists with an item click listener are tapped, so a list that merely shows the text
        // lets the search go on upward.
        if (g instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) g).getOnItemClickListener() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) g;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    // Child indexes count from the first visible row: with row 3 first visible,
                    // child 2 is position 5.
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the whole text exactly, anywhere inside the view.
     */
    private static boolean shows(android.view.View v, String text) {
        return find(v, text) != null;
    }

    /** Taps the text in the dialog on top (a popup may be open under it). */
    private void tapInDialog(String text) {
        // Only the newest dialog is searched, so a popup underneath cannot take the tap.
        android.view.View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' in the dialog");
        }
        // The matched text is often not itself clickable. Climbing to the nearest parent with a
        // click listener reaches the button or row that handles the tap.
        while (!v.hasOnClickListeners() && v.getParent() instanceof android.view.View) {
            v = (android.view.View) v.getParent();
        }
        v.performClick();
        app.idle();
    }

    /**
     * Depth first; returns the first text view whose whole text equals the given text, or null.
     */
    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Callable<Boolean> dialogShows(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // False when no dialog has been shown yet or when the newest one is already
                // dismissed.
                return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
            }
        };
    }

    private Callable<Boolean> opened(final Class<? extends Activity> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks whether the screen that app.follow() returns is an instance of the given
                // class.
                return screen.isInstance(app.follow());
            }
        };
    }

    /** The screen shows these texts in this order. */
    private void assertInOrder(String... names) {
        // Checks adjacent pairs: for A, B, C it checks A before B, then B before C. A missing name
        // fails, because its index is -1.
        List<String> shown = app.texts();
        for (int i = 1; i < names.length; i++) {
            assertTrue(shown.toString(), shown.indexOf(names[i - 1]) >= 0 && shown.indexOf(names[i - 1]) < shown.indexOf(names[i]));
        }
    }
}
