/*
 * Robolectric tests drive the app through AppDriver from sign-in to the home screen, then check
 * the chat list, the menus, the notices and the forced logout against a StandInServer. One server
 * serves the whole class. Each test empties it and reloads the same home data, so no test sees
 * another's server writes. Chat messages are handed straight to the EMClient chat manager. Results
 * are checked on the screen's texts, started intents, toasts, stored preferences and the server's
 * records.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.chatuidemo.DemoHelper;
import com.seldania.xiaome.ui.main.AiChatActivity;
import com.telbera.meshequ.activity.contacts.ContactsActivity;
import com.telbera.meshequ.activity.contacts.NoticeMsgActivity;
import com.telbera.meshequ.activity.homenew.HomeChatActivity;
import com.telbera.meshequ.activity.login.LoginActivity;
import com.telbera.meshequ.util.Tools;
import com.telbera.meshequ.activity.contacts.SearchFriendsActivity;
import com.telbera.meshequ.activity.other.SearchAllActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;
import com.telbera.meshequ.activity.share.FindActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.zxing.android.CaptureActivity;
import com.telbera.meshequ.activity.homepage.HomePageActivity;
import com.telbera.meshequ.util.PrefereUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Area 4: the home a signed-in user reaches, its chat list, menus and the app update. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Shared by every test in the class; it is set once in startServer and stopped once in
     * stopServer.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing before loading keeps records written by an earlier test, such as an uploaded
        // position or cleared messages, out of the next one.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/home.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void signedInUserReachesHomeWhichKeepsPositionAndRobotInSync() throws Exception {
        AppDriver app = new AppDriver();
        // The device location is set before sign-in so the home screen has one to report. The
        // upload happens after the screen opens, so the test polls until a position record for the
        // user appears.
        app.deviceAt(23.108, 113.244);
        assertEquals(HomePageActivity.class, app.signIn("alice", "secret1").getClass());
        app.waitFor("the position on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("position", "userId", "u-alice") != null;
            }
        });
        JSONObject position = server.find("position", "userId", "u-alice");
        assertEquals("23.108", position.getString("latitude"));
        // City, robot number and voice parameter are read back from PrefereUtil, so home's
        // start-up must already have stored them.
        assertEquals("广州", PrefereUtil.getString(PrefereUtil.CITY));
        assertEquals("R-1001", PrefereUtil.getString(PrefereUtil.ROBOTNUMBER));
        assertEquals("xiaoyan", PrefereUtil.getString(PrefereUtil.VOICEPARAME));
        assertTrue(app.texts().contains("bob 申请加入 广州跑步群"));
    }

    @Test
    public void messageFromAFriendShowsInTheListAndOpensTheChat() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.signIn("alice", "secret1");
        EMMessage incoming = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        incoming.setFrom("u-bob");
        incoming.setTo("u-alice");
        incoming.addBody(new EMTextMessageBody("晚上一起跑步吗"));
        // receiveMessages hands the built message to the chat manager as if it had arrived, and
        // the test waits until the conversation list shows its text.
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(incoming));
        app.waitFor("the conversation in the list", app.showing("晚上一起跑步吗"));

        app.tapListItem("晚上一起跑步吗");
        assertEquals(ChatActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("晚上一起跑步吗"));
        app.typeInFirstField("好啊，七点见");
        app.tapText("发送");
        assertTrue(app.texts().contains("好啊，七点见"));
        EMConversation chat = EMClient.getInstance().chatManager().getConversation("u-bob");
        // Two messages: the one received and the reply just sent.
        assertEquals(2, chat.getAllMessages().size());
        // Going back must refresh the row so it shows the latest message, which is the reply.
        app.back();
        app.waitFor("the sent text in the list", app.showing("好啊，七点见"));
    }

    @Test
    public void quickMenuOpensGroupChatUserSearchAndScan() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // Each pair is a menu label and the activity its intent must name. nextStarted checks only
        // the started intent's component, so the target screen itself is never driven.
        String[][] items = {{"发起群聊", CreateGroupActivity.class.getName()},
                {"搜索用户", SearchFriendsActivity.class.getName()},
                {"二维码扫描", CaptureActivity.class.getName()}};
        for (String[] item : items) {
            app.tap("ib_top_left");
            app.tapListItem(item[0]);
            assertEquals(item[1], app.nextStarted().getComponent().getClassName());
        }
        app.tap("ib_top_left");
        app.tapListItem("AR扫一扫");
        // The AR item starts nothing and only shows a toast.
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeButtonsOpenContactsSearchDiscoverSettingsAndThePublishMenu() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.signIn("alice", "secret1");
        // Pairs of view id and expected activity. Each screen is followed, left idle for 2000 ms
        // and closed, so the next button is tapped on home again.
        String[][] buttons = {{"ib_top_right", ContactsActivity.class.getName()},
                {"et_top_input", SearchAllActivity.class.getName()},
                {"ll_robot_mid_faxian_layout", FindActivity.class.getName()},
                {"ll_robot_mid_setting_layout", PersonSettingActivity.class.getName()}};
        for (String[] button : buttons) {
            app.tap(button[0]);
            Activity opened = app.follow();
            assertEquals(button[1], opened.getClass().getName());
            app.idleFor(2000);
            app.back();
        }
        app.tap("ll_robot_mid_share_layout");
        // The publish button is checked without following a new screen, so its entries must appear
        // among the current texts.
        assertTrue(app.texts().containsAll(Arrays.asList("发布活动", "创建群组", "发起直播", "新鲜事", "写文章", "发布VR")));
    }

    @Test
    public void chatListRowsOpenTheNoticesAndTheAssistant() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.signIn("alice", "secret1");
        app.tapText("申请与通知");
        assertEquals(NoticeMsgActivity.class, app.follow().getClass());
        // The asserts after the wait show that the list is filtered: one notice text must be
        // present and another absent.
        app.waitFor("alice's notices", app.showing("bob 关注了你"));
        assertTrue(app.texts().contains("bob 申请加入 广州跑步群"));
        assertFalse(app.texts().contains("alice 关注了你"));
        app.back();
        app.tapText("智能助理");
        assertEquals(AiChatActivity.class, app.follow().getClass());
    }

    @Test
    public void signingInElsewhereOrBeingRemovedLogsOut() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // With "conflict", onUserException raises the signed-in-elsewhere dialog. Confirming it
        // must return to LoginActivity and leave Tools reporting the app signed out.
        DemoHelper.getInstance().onUserException(app.app, "conflict");
        app.follow();
        assertTrue(app.texts().toString(), app.texts().contains("下线通知\n\n同一账号已在其他设备登录\n"));
        app.tap("btn_ok");
        assertEquals(LoginActivity.class, app.follow().getClass());
        assertTrue(Tools.isUnLogin());

        // The user signs in again to check the second exception kind, "account_removed", which has
        // its own dialog text.
        app.signIn("alice", "secret1");
        DemoHelper.getInstance().onUserException(app.app, "account_removed");
        app.follow();
        assertTrue(app.texts().contains("移除通知\n\n此用户已被移除\n"));
        app.tap("btn_ok");
        assertEquals(LoginActivity.class, app.follow().getClass());
    }


    @Test
    public void noticesScreenListsAndClearsTheUsersMessages() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // This message is added after sign-in, and it still has to show because the notices screen
        // loads its list when it starts.
        server.add("message", JSONObject.parseObject("{\"userId\":\"u-alice\",\"content\":\"新活动上线\",\"addTime\":1765800000000}"));
        // Fully qualified because this NoticeMsgActivity, in the person package, is a different
        // class from the imported contacts one.
        app.start(com.telbera.meshequ.activity.person.NoticeMsgActivity.class);
        app.waitFor("the messages", app.showing("新活动上线"));
        assertTrue(app.texts().contains("bob 关注了你"));
        app.tapText("清空");
        app.tapText("确定");
        app.waitFor("the messages cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("新活动上线");
            }
        });
        // After clearing, none of the user's messages remain, yet one record stays in the table.
        // So the clear removed only this user's rows.
        assertTrue(Endpoints_mine(server, "u-alice").isEmpty());
        assertEquals(1, server.records("message").size());
    }

    @Test
    public void legacyMessageTabDeletesAConversation() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        EMMessage incoming = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        incoming.setFrom("u-bob");
        incoming.setTo("u-alice");
        incoming.addBody(new EMTextMessageBody("周末爬山"));
        EMClient.getInstance().chatManager().receiveMessages(Collections.singletonList(incoming));
        // The text is received before HomeChatActivity starts, so the screen has to list it from
        // the stored conversations.
        app.start(HomeChatActivity.class);
        app.waitFor("the conversation", app.showing("周末爬山"));
        app.longPressListItem("周末爬山");
        app.tapText("删除会话");
        assertFalse(app.texts().contains("周末爬山"));
        // Deleting the conversation also removes it from the chat manager's map, which then has no
        // entry for the sender's id.
        assertEquals(null, EMClient.getInstance().chatManager().getAllConversations().get("u-bob"));
    }

    /**
     * Filters the server's message records by userId. A record without a userId never matches,
     * because equals is called on the given id.
     */
    private static java.util.List<JSONObject> Endpoints_mine(StandInServer server, String userId) {
        java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
        for (JSONObject m : server.records("message")) {
            if (userId.equals(m.getString("userId"))) {
                rows.add(m);
            }
        }
        return rows;
    }
}
