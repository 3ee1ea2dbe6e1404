/*
 * Robolectric tests that drive the app's group screens through AppDriver and check the results
 * against one server shared by the whole class. Before each test the server is cleared and
 * reloaded from groups.json, and the device is given a position. Each test signs in, taps through
 * the screens, and then checks three things: the texts shown on screen, the server's records
 * (group, groupMember, message, file), and the local caches (GroupProvider, FriendProvider,
 * PrefereUtil). The private helpers at the end find views by their exact visible text and walk up
 * to list rows or long-clickable ancestors. They also build Callable conditions that
 * AppDriver.waitFor checks while the app's asynchronous work completes.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.GroupProvider;
import com.telbera.meshequ.activity.campaign.SelectGroupActivity;
import com.telbera.meshequ.activity.contacts.GroupChatActivity;
import com.telbera.meshequ.activity.group.AssignmentSelectFriendActivity;
import com.telbera.meshequ.activity.group.CreateGroupActivity;
import com.telbera.meshequ.activity.group.DeleteGroupMemberActivity;
import com.telbera.meshequ.activity.group.GroupDetailActivity;
import com.telbera.meshequ.activity.group.GroupMainListActivity;
import com.telbera.meshequ.activity.group.GroupMemberListActivity;
import com.telbera.meshequ.activity.group.ModifyGroupInfoActivity;
import com.telbera.meshequ.activity.group.MyGroupListActivity;
import com.telbera.meshequ.activity.group.PickAtUserActivity;
import com.telbera.meshequ.activity.group.SearchGroupActivity;
import com.telbera.meshequ.activity.group.SelectFriendActivity;
import com.telbera.meshequ.util.PrefereUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Area 7: groups — create, my groups, join, detail, members, admins, owner, search, and the cached groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    private static StandInServer server;
    /**
     * Created anew in loadData, so no screen stack or driver state carries over from one test to
     * the next.
     */
    private AppDriver app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only starts the server; the fixture data is loaded per test in loadData, not here.
        server = AppDriver.startServer(null);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void loadData() throws Exception {
        // Clearing before loading discards what earlier tests changed, such as dissolved groups,
        // removed members or a new owner, so every test starts from the same records. The file
        // path is relative, so the tests must run with the module directory as the working
        // directory.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/groups.json"));
        app = new AppDriver();
        // Set before any sign-in, so every screen that reads the device location sees the same
        // position in every test.
        app.deviceAt(23.108, 113.244);
    }

    @Test
    public void signingInCachesTheUsersGroupsTheUsersAndTheMainGroup() throws Exception {
        app.signIn("alice", "secret1");
        // The condition calls app.follow() on each check so the driver keeps up with the screens
        // opened after sign-in while the caches fill.
        app.waitFor("the cached groups and users", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                app.follow();
                return GroupProvider.findByGroupId("10006") != null && FriendProvider.findById("u-erin") != null
                        && PrefereUtil.getString(PrefereUtil.MAIN_GROUP_ID) != null;
            }
        });
        // Six groups are cached and "10007" is not; later tests use 10007 as the group this user
        // is outside of, so only the user's own groups are cached.
        assertEquals(6, GroupProvider.findAll().size());
        assertEquals("广州跑步群", GroupProvider.findByGroupId("10001").getGroupName());
        assertNull(GroupProvider.findByGroupId("10007"));
        assertEquals("bob", FriendProvider.findById("u-bob").getUserName());
        assertEquals("10006", PrefereUtil.getString(PrefereUtil.MAIN_GROUP_ID));
        assertEquals("荔湾街坊群", PrefereUtil.getString(PrefereUtil.MAIN_GROUP_NAME));
        // The default is false, so this check fails if the flag was never written at all.
        assertTrue(PrefereUtil.getBoolean(PrefereUtil.HAS_FRIEND, false));
    }

    @Test
    public void createsAGroupWithInvitedFriendsAndLabelsFromTheHomeMenu() throws Exception {
        app.signIn("alice", "secret1");
        app.tap("ib_top_left");
        app.tapListItem("发起群聊");
        assertEquals(CreateGroupActivity.class, app.follow().getClass());
        // The create screen opens with the address already filled in;
        // createRequiresNameIntroAndAddress empties PrefereUtil.ADDRESS to reach the case where it
        // is missing.
        assertTrue(app.texts().contains("广州荔湾区沙面南街1号"));

        app.tapText("添加");
        assertEquals(SelectFriendActivity.class, app.follow().getClass());
        app.waitFor("the friends", app.showing("erin"));
        app.tapListItem("bob");
        app.tapListItem("dave");
        // The counter follows the picks: two rows tapped gives two selected.
        assertTrue(app.texts().contains("已选择2位好友"));
        app.tap("tv_ok");
        // backWithResult hands the selection back to the create screen, which then lists the
        // creator together with the two friends picked.
        app.backWithResult();
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("alice", "bob", "dave")));

        app.tap("rl_group_label");
        app.waitFor("the labels", app.showing("摄影"));
        app.tapText("运动");
        app.tapText("摄影");
        app.tapText("确定");
        // The labels are joined by a comma in the order they were tapped, and the same string is
        // later stored as the group's biaoqian.
        assertTrue(app.texts().contains("运动,摄影"));
        app.type("et_group_name", "沙面骑行群");
        app.type("et_group_des", "周末沿江骑行");
        app.tap("tv_create");
        // The create screen finishing is the sign that the save request completed.
        app.waitFor("the group saved", app.finishing());
        JSONObject group = server.find("group", "groupName", "沙面骑行群");
        assertEquals("u-alice", group.getString("ownerId"));
        assertEquals("运动,摄影", group.getString("biaoqian"));
        assertEquals("周末沿江骑行", group.getString("description"));
        assertEquals("广州荔湾区沙面南街1号", group.getString("lonlaAddr"));
        // memberIds keeps the server's record order, so the creator's record comes first, followed
        // by the invited friends in the order they were picked.
        assertEquals(java.util.Arrays.asList("u-alice", "u-bob", "u-dave"), memberIds(group.getString("id")));
        app.back();
        // Returns to the home screen first, because openMyGroups starts from the home screen's
        // top-right button.
        openMyGroups();
        app.waitFor("the new group in my groups", app.showing("沙面骑行群"));
    }

    @Test
    public void myGroupsListsGroupsByRoleAndDissolvesQuitsAndStopsManagingThem() throws Exception {
        app.signIn("alice", "secret1");
        openMyGroups();
        app.waitFor("my groups", app.showing("美食探店"));
        java.util.List<String> shown = app.texts();
        // Each section heading is followed by its groups: owned, then managed, then joined.
        assertTrue(shown.containsAll(java.util.Arrays.asList("我创建的群", "广州跑步群", "珠江读书会", "荔湾街坊群",
                "我管理的群", "周末爬山群", "我加入的群", "摄影爱好者")));
        // A group the user has no role in is not listed under any section.
        assertFalse(shown.contains("天河羽毛球群"));

        // The main group's menu offers entering the chat but not dissolving, even though the user
        // owns it.
        longPressText("荔湾街坊群");
        assertTrue(app.texts().contains("进入群聊"));
        assertFalse(app.texts().contains("解散该群"));
        // The menu dialog is cancelled so it does not sit over the list when the next row is
        // long-pressed.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();

        longPressText("广州跑步群");
        app.tapText("解散该群");
        assertTrue(app.texts().contains("确定解散广州跑步群吗？"));
        app.tapText("确定");
        app.waitFor("the dissolved group gone", gone("广州跑步群"));
        // Dissolving removes both the group record and every member record of that group.
        assertNull(server.find("group", "id", "g1"));
        assertTrue(memberIds("g1").isEmpty());

        longPressText("摄影爱好者");
        app.tapText("退出该群");
        app.waitFor("the group left gone", gone("摄影爱好者"));
        // After leaving, only the owner's record remains in g4 (the same owner who receives the
        // admin application later).
        assertEquals(java.util.Arrays.asList("u-carol"), memberIds("g4"));

        longPressText("周末爬山群");
        app.tapText("放弃管理群组");
        app.tapText("确定");
        // The managed-groups heading disappears once the user manages no group, but the group
        // stays listed in another section.
        app.waitFor("the admin section gone", gone("我管理的群"));
        assertTrue(app.texts().contains("周末爬山群"));
        // The membership is kept; only its admin flag is cleared.
        assertFalse(member("g3", "u-alice").getBooleanValue("admin"));
    }

    @Test
    public void myGroupsTellsAUserWithoutGroupsToCreateOne() throws Exception {
        app.signIn("frank", "secret6");
        openMyGroups();
        // A user with no groups sees the hint text instead of any section headings.
        app.waitFor("the empty list", app.showing("还没有群聊，点右上角创建一个吧"));
        assertFalse(app.texts().contains("我创建的群"));
    }

    @Test
    public void aGroupOfMineOpensItsChatWithoutJoiningAgain() throws Exception {
        app.signIn("alice", "secret1");
        openMyGroups();
        app.waitFor("my groups", app.showing("珠江读书会"));
        // The log size is taken before the tap, so the loop below checks only requests caused by
        // opening the chat.
        int before = server.requestLog().size();
        app.tapText("珠江读书会");
        // Lets delayed work run for a second before the condition is checked.
        app.idleFor(1000);
        app.waitFor("the group chat", opened(ChatActivity.class));
        assertTrue(app.texts().contains("珠江读书会"));
        // The chat screen must be started with chatType 2; the default 0 makes the check fail when
        // the extra is missing.
        assertEquals(2, app.current().getIntent().getIntExtra("chatType", 0));
        for (String request : server.requestLog().subList(before, server.requestLog().size())) {
            // The request itself is the failure message, so a failure shows which join call was
            // made.
            assertFalse(request, request.startsWith("groupController.do?addUserFromGroup"));
        }
    }

    @Test
    public void nearbyGroupsAreListedNearestFirstSearchedAndJoined() throws Exception {
        app.signIn("alice", "secret1");
        // The same two coordinates as the device position in loadData, passed in the opposite
        // order.
        GroupMainListActivity.launche(app.current(), 113.244, 23.108);
        app.follow();
        app.waitFor("the nearby groups", app.showing("天河羽毛球群"));
        java.util.List<String> shown = app.texts();
        // Nearest first: 荔湾街坊群 must be listed before 周末爬山群.
        assertTrue(shown.indexOf("荔湾街坊群") < shown.indexOf("周末爬山群"));
        // Distances are shown in metres below a kilometre ("151m") and in kilometres with one
        // decimal above it ("9.8km").
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("151m", "9.8km")));

        search("");
        // An empty keyword is refused with a toast and no search is run.
        assertEquals("请先输入搜索关键词", ShadowToast.getTextOfLatestToast());
        search("羽毛球");
        // Waiting for an unrelated group to disappear shows that the nearby list was replaced by
        // the search result.
        app.waitFor("the search result", gone("广州跑步群"));
        assertTrue(app.texts().contains("天河羽毛球群"));

        app.tapListItem("天河羽毛球群");
        app.idleFor(1000);
        app.waitFor("the group chat", opened(ChatActivity.class));
        assertTrue(app.texts().contains("天河羽毛球群"));
        // Joining appends the user's member record after the existing one.
        assertEquals(java.util.Arrays.asList("u-bob", "u-alice"), memberIds("g7"));
    }

    @Test
    public void joiningAGroupDissolvedMeanwhileReportsIt() throws Exception {
        app.signIn("alice", "secret1");
        GroupMainListActivity.launche(app.current(), 113.244, 23.108);
        app.follow();
        app.waitFor("the nearby groups", app.showing("天河羽毛球群"));
        // The group is deleted on the server after the list has been shown, so the row is still
        // tappable but the join fails.
        server.records("group").remove(server.find("group", "id", "g7"));
        app.tapListItem("天河羽毛球群");
        app.idleFor(1000);
        app.waitFor("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该群组不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The failed join leaves the user on the nearby list rather than opening a chat.
        assertEquals(GroupMainListActivity.class, app.follow().getClass());
    }

    @Test
    public void ownerSeesTheGroupMembersAndCampaignsSetsLabelsShowsTheCardAndDissolvesIt() throws Exception {
        app.signIn("alice", "secret1");
        // The screen is opened with the chat id 10001, while the server keys the same group as g1.
        openGroupDetail("10001");
        app.waitFor("the group's campaigns", app.showing("白云山徒步"));
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("广州跑步群", "成员：3", "累积活动次数：2",
                "alice", "爱跑步", "每周三珠江边夜跑", "全部群成员 (3)", "bob", "carol", "广州荔湾区沙面", "运动", "珠江夜跑")));

        app.tap("group_label_layout");
        app.waitFor("the labels", app.showing("摄影"));
        app.tapText("读书");
        app.tapText("美食");
        app.tapText("确定");
        app.waitFor("the new labels", app.showing("读书,美食"));
        // The edited labels are saved to the server as well as shown on screen.
        assertEquals("读书,美食", server.find("group", "id", "g1").getString("biaoqian"));

        app.tap("group_qr_code_layout");
        // The QR code card is a dialog, so it is closed with its own button before the menu is
        // used.
        assertTrue(app.texts().contains("扫一扫，加个群！"));
        app.tapText("确定");

        app.tap("title_right_img_01");
        // The owner's menu offers transfer and dissolve but not leaving.
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("转让该群", "解散该群")));
        assertFalse(app.texts().contains("退出该群"));
        app.tapText("解散该群");
        // tapInDialog is needed here because the menu stays open under the confirmation dialog.
        tapInDialog("确定");
        app.waitFor("the screen closed", app.finishing());
        assertNull(server.find("group", "id", "g1"));
    }

    @Test
    public void ownerGivesTheGroupALogoFromThePhotoAlbum() throws Exception {
        app.signIn("alice", "secret1");
        openGroupDetail("10002");
        app.waitFor("the group", app.showing("每月读一本书"));
        app.tap("iv_icon");
        app.tapText("从相册选择");
        // The album pick is not really run; its intent is captured so a result can be fed back for
        // it.
        Intent pick = app.nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        final android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/7");
        // A 400 by 300 red bitmap is encoded as PNG to act as the chosen picture's bytes.
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        final java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // The supplier returns a fresh stream on every call, so each time the app opens the uri it
        // reads the image from the start.
        shadowOf(app.app.getContentResolver()).registerInputStreamSupplier(picture, new java.util.function.Supplier<java.io.InputStream>() {
            @Override
            public java.io.InputStream get() {
                return new java.io.ByteArrayInputStream(png.toByteArray());
            }
        });
        // Delivers the picked uri to the detail screen as the picker's result.
        shadowOf(app.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        app.waitFor("the new logo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the logo differs from its fixture value, which means the upload
                // finished and the group was updated.
                return !"upload/g2.png".equals(server.find("group", "id", "g2").getString("logo"));
            }
        });
        // The file record's path starts with "/" while the group's logo field does not, so one is
        // prefixed before looking it up.
        JSONObject file = server.find("file", "path", "/" + server.find("group", "id", "g2").getString("logo"));
        assertEquals("u-alice", file.getString("userId"));
        // Anything over 100 base64 characters shows that real image data was uploaded rather than
        // an empty body.
        assertTrue(file.getString("base64").length() > 100);
    }

    @Test
    public void memberAppliesToManageAndLeavesWhileOutsidersGetNoMenu() throws Exception {
        app.signIn("alice", "secret1");
        openGroupDetail("10007");
        app.waitFor("the group", app.showing("天河体育中心打球"));
        // An outsider gets no menu button and no enter-chat entry.
        assertFalse(app.view("title_right_img_01").isShown());
        assertFalse(app.texts().contains("进入群聊"));
        app.back();

        // The main group id is written after sign-in, so the test waits for it before opening that
        // group.
        app.waitFor("the main group known", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                app.follow();
                return "10006".equals(PrefereUtil.getString(PrefereUtil.MAIN_GROUP_ID));
            }
        });
        openGroupDetail("10006");
        app.waitFor("the main group", app.showing("荔湾区的街坊都在这里"));
        // The main group shows the name arrow but no menu.
        assertTrue(app.view("iv_name_right").isShown());
        assertFalse(app.view("title_right_img_01").isShown());
        app.back();

        openGroupDetail("10004");
        app.waitFor("the group", app.showing("一起扫街"));
        // The name arrow is hidden for a group the user only joined; it disappears for the owner
        // too once ownership is transferred.
        assertFalse(app.view("iv_name_right").isShown());
        assertTrue(app.texts().contains("进入群聊"));
        app.tap("title_right_img_01");
        // A plain member's menu offers leaving, applying to manage and reporting, but not
        // dissolving.
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("退出该群", "申请成为管理员", "举报")));
        assertFalse(app.texts().contains("解散该群"));
        app.tapText("申请成为管理员");
        tapInDialog("确定");
        app.waitFor("the application sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("message", "createUserId", "u-alice") != null;
            }
        });
        JSONObject notice = server.find("message", "createUserId", "u-alice");
        // The application goes to the group's owner as a message of type applyGroupManager whose
        // businessId is the server id g4.
        assertEquals("u-carol", notice.getString("userId"));
        assertEquals("applyGroupManager", notice.getString("type"));
        assertEquals("g4", notice.getString("businessId"));

        app.tap("title_right_img_01");
        app.tapText("退出该群");
        tapInDialog("确定");
        app.waitFor("the screen closed", app.finishing());
        // Leaving from the detail screen removes the member record just as the list menu does.
        assertEquals(java.util.Arrays.asList("u-carol"), memberIds("g4"));
    }

    @Test
    public void ownerRenamesTheGroupAndRewritesItsIntro() throws Exception {
        app.signIn("alice", "secret1");
        openGroupDetail("10002");
        app.waitFor("the group", app.showing("每月读一本书"));
        app.tap("group_name_layout");
        assertEquals(ModifyGroupInfoActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("修改群名称"));
        app.tap("delete_single");
        app.tap("btn_update");
        // Clearing the field and saving is refused with a toast.
        assertEquals("请先输入群名称！", ShadowToast.getTextOfLatestToast());
        // The padded name is stored trimmed, as the server check below shows.
        app.type("et_single", "  珠江书友会 ");
        app.tap("btn_update");
        app.waitFor("the name saved", app.finishing());
        app.back();
        app.waitFor("the new name", app.showing("珠江书友会"));

        app.tap("group_des_layout");
        app.follow();
        assertTrue(app.view("et_content").isShown());
        app.type("et_content", "每月读一本书，周日分享");
        app.tap("btn_update");
        app.waitFor("the intro saved", app.finishing());
        app.back();
        app.waitFor("the new intro", app.showing("每月读一本书，周日分享"));
        assertEquals("珠江书友会", server.find("group", "id", "g2").getString("groupName"));
        // The local cache is updated after the server is, so the test waits for it rather than
        // reading it at once.
        app.waitFor("the cached name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                app.follow();
                return "珠江书友会".equals(GroupProvider.findByGroupId("10002").getGroupName());
            }
        });
    }

    @Test
    public void ownerHandsTheGroupToAMemberButNotToAnOutsider() throws Exception {
        app.signIn("alice", "secret1");
        openGroupDetail("10001");
        app.waitFor("the group", app.showing("每周三珠江边夜跑"));
        app.tap("title_right_img_01");
        app.tapText("转让该群");
        assertEquals(AssignmentSelectFriendActivity.class, app.follow().getClass());
        app.waitFor("the friends", app.showing("erin"));
        // Friends are grouped under letter headings; erin sits under "E".
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("B", "bob", "C", "carol", "D", "dave", "E")));
        app.tapListItem("erin");
        app.backWithResult();
        // The confirmation names the chosen friend.
        assertTrue(app.texts().contains("确定转让该群给 erin 吗？"));
        app.tapText("确定");
        app.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "对方还不是群成员".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Transfer to a non-member is refused and the owner stays unchanged.
        assertEquals("u-alice", server.find("group", "id", "g1").getString("ownerId"));

        app.tap("title_right_img_01");
        app.tapText("转让该群");
        // The picker is opened again as a new screen, so the driver must follow it.
        app.follow();
        app.waitFor("the friends", app.showing("bob"));
        app.tapListItem("bob");
        app.backWithResult();
        app.tapText("确定");
        app.waitFor("the new owner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "u-bob".equals(server.find("group", "id", "g1").getString("ownerId"));
            }
        });
        // After the transfer the screen drops the owner's rights, and the menu then offers
        // leaving.
        app.waitFor("the owner's rights gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.view("iv_name_right").isShown();
            }
        });
        app.tap("title_right_img_01");
        assertTrue(app.texts().contains("退出该群"));
    }

    @Test
    public void ownerSetsAndRemovesAdminsAndAddsFriendsToTheMembers() throws Exception {
        app.signIn("alice", "secret1");
        openGroupDetail("10001");
        app.waitFor("the group", app.showing("全部群成员 (3)"));
        app.tap("group_member_layout");
        assertEquals(GroupMemberListActivity.class, app.follow().getClass());
        app.waitFor("the members", app.showing("carol"));
        // Only one admin label to begin with (bob's, removed below).
        assertEquals(1, count(app.texts(), "管理员"));

        tapSwipeMenu("carol", "设置管理员");
        app.waitFor("carol an admin", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // count turns to 2 once carol is promoted alongside bob.
                return count(app.texts(), "管理员") == 2;
            }
        });
        assertTrue(member("g1", "u-carol").getBooleanValue("admin"));
        tapSwipeMenu("bob", "移除管理员");
        app.waitFor("bob no admin", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !member("g1", "u-bob").getBooleanValue("admin");
            }
        });
        tapSwipeMenu("alice", "设置管理员");
        // Promoting yourself is refused with a toast.
        assertEquals("不能设置自己为管理员哦", ShadowToast.getTextOfLatestToast());

        app.tap("title_right_img_01");
        assertEquals(SelectFriendActivity.class, app.follow().getClass());
        app.waitFor("the friends", app.showing("erin"));
        // A friend who is already a member (bob) has his checkbox disabled, so he cannot be added
        // twice.
        assertFalse(((android.widget.CheckBox) rowOf("bob").findViewById(R.id.cb_button)).isEnabled());
        app.tapListItem("dave");
        app.tapListItem("erin");
        app.tap("tv_ok");
        app.waitFor("the friends added", app.finishing());
        // The new members are appended in pick order after the existing three.
        assertEquals(java.util.Arrays.asList("u-alice", "u-bob", "u-carol", "u-dave", "u-erin"), memberIds("g1"));
        app.back();
        app.waitFor("the new members listed", app.showing("erin"));
    }

    @Test
    public void ownerRemovesChosenMembersButMustChooseSomeone() throws Exception {
        app.signIn("alice", "secret1");
        openGroupDetail("10001");
        app.waitFor("the group", app.showing("全部群成员 (3)"));
        android.widget.GridView grid = (android.widget.GridView) app.view("gv_member");
        // The last cell of the member grid holds the option for removing members.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.option_layout).performClick();
        assertEquals(DeleteGroupMemberActivity.class, app.follow().getClass());
        app.waitFor("the members", app.showing("carol"));
        // The owner is not offered for removal.
        assertFalse(app.texts().contains("alice"));
        app.tap("tv_ok");
        // Confirming with nothing chosen opens a dialog instead of sending a request; it is
        // dismissed with its own button.
        assertTrue(app.texts().contains("请先选择群成员！"));
        app.tapText("确定");

        app.tapListItem("bob");
        app.tapListItem("carol");
        assertTrue(app.texts().contains("已选择2位成员"));
        app.tap("tv_ok");
        app.waitFor("the members removed", app.finishing());
        // Both chosen members are removed, leaving only the owner.
        assertEquals(java.util.Arrays.asList("u-alice"), memberIds("g1"));
        app.back();
        app.waitFor("the members left", app.showing("全部群成员 (1)"));
    }

    @Test
    public void createRequiresNameIntroAndAddress() throws Exception {
        app.signIn("alice", "secret1");
        // An empty ADDRESS makes the create screen's address check fail.
        PrefereUtil.putString(PrefereUtil.ADDRESS, "");
        app.tap("ll_robot_mid_share_layout");
        app.tapText("创建群组");
        assertEquals(CreateGroupActivity.class, app.follow().getClass());
        app.tap("tv_create");
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        app.type("et_group_name", "沙面骑行群");
        app.tap("tv_create");
        assertEquals("请输入群介绍", ShadowToast.getTextOfLatestToast());
        app.type("et_group_des", "周末沿江骑行");
        app.tap("tv_create");
        assertEquals("请选择群地址", ShadowToast.getTextOfLatestToast());
        // Each refused step sent nothing, so no group was created.
        assertNull(server.find("group", "groupName", "沙面骑行群"));
    }

    @Test
    public void aMentionInAGroupChatPicksAnotherMember() throws Exception {
        app.signIn("alice", "secret1");
        app.waitFor("the cached groups", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                app.follow();
                return GroupProvider.findByGroupId("10001") != null;
            }
        });
        // The pick screen is started with the chat group id; the test first waits for that group
        // to be cached.
        app.current().startActivity(new Intent(app.current(), PickAtUserActivity.class).putExtra("groupId", "10001"));
        assertEquals(PickAtUserActivity.class, app.follow().getClass());
        app.waitFor("the members", app.showing("carol"));
        app.tapListItem("alice");
        assertEquals("不能@自己哦", ShadowToast.getTextOfLatestToast());
        app.tapListItem("bob");
        // Picking another member finishes the screen at once and returns that member's userId.
        assertTrue(app.current().isFinishing());
        assertEquals("u-bob", shadowOf(app.current()).getResultIntent().getStringExtra("userId"));
        app.back();

        app.current().startActivity(new Intent(app.current(), PickAtUserActivity.class).putExtra("groupId", "10007"));
        app.follow();
        // For 10007, a group the user is not in, the members cannot be fetched and a toast reports
        // it.
        assertEquals("获取群成员失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUsersOwnGroupsAreListed() throws Exception {
        app.signIn("alice", "secret1");
        // Lists the groups belonging to another user, found by that user's id.
        MyGroupListActivity.launche(app.current(), "u-bob");
        app.follow();
        app.waitFor("bob's groups", app.showing("天河羽毛球群"));
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("Ta的群组", "周末爬山群")));
        // A group the other user has no part in is not listed.
        assertFalse(app.texts().contains("广州跑步群"));
    }

    @Test
    public void aNewCampaignTakesAGroupTheUserOwnsOrManages() throws Exception {
        app.signIn("alice", "secret1");
        app.tap("ll_robot_mid_share_layout");
        app.tapText("发布活动");
        app.follow();
        app.tap("tv_group");
        assertEquals(SelectGroupActivity.class, app.follow().getClass());
        app.waitFor("the groups", app.showing("周末爬山群"));
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("广州跑步群", "珠江读书会", "荔湾街坊群")));
        // The picker offers groups the user owns or manages, but not ones the user only joined.
        assertFalse(app.texts().contains("摄影爱好者"));
        app.tapListItem("周末爬山群");
        app.backWithResult();
        assertTrue(app.texts().contains("社群：周末爬山群"));
    }

    @Test
    public void groupSearchOffersLabelsAndKeepsHistory() throws Exception {
        app.signIn("alice", "secret1");
        app.start(SearchGroupActivity.class);
        app.waitFor("the labels", app.showing("摄影"));
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("热门标签", "暂无搜索历史")));
        app.tapText("读书");
        app.waitFor("the groups with the label", app.showing("珠江读书会"));
        assertFalse(app.texts().contains("广州跑步群"));

        search("爬山");
        app.waitFor("the groups found", app.showing("周末爬山群"));
        app.type("et_input", "");
        // Clearing the input brings back the history panel, which now lists the earlier keyword.
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("搜索历史", "爬山")));
        app.tapText("清空历史");
        assertTrue(app.texts().contains("暂无搜索历史"));
    }

    /** Slides the list row that shows the text open and taps its menu button (a host facility AppDriver lacks). */
    private void tapSwipeMenu(String rowText, String button) {
        // The button is searched for only inside that row, so a same-named button on another row
        // is never clicked.
        android.view.View b = find(rowOf(rowText), button);
        if (b == null) {
            throw new AssertionError("no menu " + button + " on " + rowText);
        }
        b.performClick();
        // Idling after the click lets the posted work and request callbacks run before the caller
        // checks the result.
        app.idle();
    }

    /** The direct child of a list on the screen whose views show the text. */
    private android.view.View rowOf(String text) {
        // Walks up from the view with the text until its parent is an AdapterView, so the result
        // is the row itself.
        android.view.View v = find(app.current().getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (android.view.View) v.getParent();
        }
        if (v == null) {
            // The message lists every text on screen to show what was there instead.
            throw new AssertionError("no list row '" + text + "': " + app.texts());
        }
        return v;
    }

    private static int count(java.util.List<String> texts, String text) {
        // Counts exact matches only, for example the admin label appearing once per admin.
        int n = 0;
        for (String t : texts) {
            if (t.equals(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Taps the text in the dialog on top: the group menu stays open under the dialog it opens,
     * and AppDriver reads a showing popup before a dialog.
     */
    private void tapInDialog(String text) {
        // Searches only the newest dialog's views, skipping the menu that is still showing beneath
        // it.
        android.view.View v = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' in the dialog");
        }
        v.performClick();
        app.idle();
    }

    /** Opens the group's page the way a campaign's page does (its group name row). */
    private void openGroupDetail(String chatGroupId) {
        // The "groupId" extra carries the chat id (such as 10001), not the server id (such as g1).
        app.current().startActivity(new Intent(app.current(), GroupDetailActivity.class).putExtra("groupId", chatGroupId));
        assertEquals(GroupDetailActivity.class, app.follow().getClass());
    }

    /** From the home: contacts, then its 我的群聊 row. */
    private void openMyGroups() throws Exception {
        app.tap("ib_top_right");
        app.follow();
        // The contacts list loads asynchronously, so the test waits for the row before tapping it.
        app.waitFor("the contacts", app.showing("我的群聊"));
        app.tapText("我的群聊");
        assertEquals(GroupChatActivity.class, app.follow().getClass());
    }

    /** Types the keyword and presses the keyboard's search key. */
    private void search(String keyword) {
        android.widget.EditText input = (android.widget.EditText) app.view("et_input");
        // The text is set first, because the search action reads the input when the key fires.
        input.setText(keyword);
        // Calls the editor action as the keyboard's search key would, so the screen's action
        // listener runs.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        app.idle();
    }

    private Callable<Boolean> opened(final Class<? extends Activity> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Follows on every check, so a screen opened after a delay is picked up.
                return screen.isInstance(app.follow());
            }
        };
    }

    /** Presses and holds the row that shows the text (a row of a plain layout, not of a list). */
    private void longPressText(String text) {
        android.view.View v = find(app.current().getWindow().getDecorView(), text);
        // Long-presses reach the nearest long-clickable ancestor, which is the row that owns the
        // menu.
        while (v != null && !v.isLongClickable()) {
            v = (android.view.View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("no row '" + text + "': " + app.texts());
        }
        v.performLongClick();
        app.idle();
    }

    private static android.view.View find(android.view.View v, String text) {
        // Hidden views and everything under them are skipped, so text on a covered screen or in a
        // gone view never matches.
        if (!v.isShown()) {
            return null;
        }
        // Matches the whole text exactly, not a part of it; the search is depth-first and returns
        // the first match in child order.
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

    private Callable<Boolean> gone(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once no shown text equals the given one.
                return !app.texts().contains(text);
            }
        };
    }

    /**
     * Returns null when no such record exists, so a caller that reads a field from it then throws.
     */
    private static JSONObject member(String groupId, String userId) {
        for (JSONObject m : server.records("groupMember")) {
            if (groupId.equals(m.getString("groupId")) && userId.equals(m.getString("userId"))) {
                return m;
            }
        }
        return null;
    }

    /** The ids of the group's members on the server. */
    private static java.util.List<String> memberIds(String groupId) {
        // Keeps the server's record order, which the ordered list comparisons in the tests rely
        // on; an unknown group yields an empty list.
        java.util.List<String> ids = new java.util.ArrayList<String>();
        for (JSONObject m : server.records("groupMember")) {
            if (groupId.equals(m.getString("groupId"))) {
                ids.add(m.getString("userId"));
            }
        }
        return ids;
    }
}
