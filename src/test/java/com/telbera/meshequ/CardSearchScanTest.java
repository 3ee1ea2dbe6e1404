/*
 * Robolectric tests that drive the app through AppDriver against one StandInServer to check the
 * name card, the global and service searches and QR scanning. They assert both on what the screens
 * show and on the records the server holds afterwards. The server starts once for the class and
 * stops at the end, and before every test it is cleared and reloaded from card.json, so every test
 * begins from the same data and may delete or add records freely. Each test signs in, taps views
 * by id name or shown text, follows into started activities and polls Callable conditions. The
 * helpers flatten view trees into text lists, walk search tab pages row by row, build QR bitmaps
 * and query server records.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.telbera.meshequ.activity.fans.FansListActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.namecard.NameCardActivity;
import com.telbera.meshequ.activity.other.CommonWebViewActivity;
import com.telbera.meshequ.activity.other.PlayVideoActivity;
import com.telbera.meshequ.activity.other.SearchAllActivity;
import com.telbera.meshequ.activity.person.JSearchAllActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.ar.ARScanActivity;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.util.BitmapUtils;
import com.telbera.meshequ.util.MyUrl;
import com.zxing.android.CaptureActivity;
import com.zxing.android.ScanDemoActivity;
import com.zxing.android.ScanVideoPlayActivity;
import com.zxing.android.ScanWebViewActivity;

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

/** Areas 18, 19 and 24: the name card, the global search and the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class CardSearchScanTest {
    /**
     * Shared by every test and by the static record helpers below, which read the server's records
     * directly instead of going through the app.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started only once, so every test in the class talks to the same server instance.
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing comes before loading so that records a previous test deleted or created, such
        // as the removed share s1 or a new friend record, never carry over into the next test.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/card.json"));
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the last test; the per-test reload means nothing else needs undoing
        // here.
        server.stop();
    }

    // ---- Area 18: the name card ----

    @Test
    public void myCardShowsMyProfileSharesAndReplays() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // The own card is reached from the home through the settings screen; follow() returns the
        // activity just started, so each class check proves which screen the tap opened.
        app.tap("ll_robot_mid_setting_layout");
        assertEquals(PersonSettingActivity.class, app.follow().getClass());
        app.tap("tv_name_card");
        assertEquals(NameCardActivity.class, app.follow().getClass());
        // The card gets 1000 ms of idle time before its texts are checked, as every card opened in
        // these tests does.
        app.idleFor(1000);
        app.waitFor("my profile", app.showing("白羊座"));
        assertTrue(app.texts().containsAll(Arrays.asList("我的名片", "alice", "爱跑步", "女", "1992-03-25")));
        assertEquals("1", text(app, "tv_focus_count"));
        assertEquals("2", text(app, "tv_fans_count"));
        // option_layout is hidden on the user's own card; the next test shows it visible on
        // another user's card.
        assertEquals(View.GONE, app.view("option_layout").getVisibility());

        app.tap("rb_02");
        app.waitFor("my shares", app.showing("今天跑了十公里"));
        List<String> shown = app.texts();
        // Own shares are listed with the later-loaded one above, and another user's share from the
        // same data never appears on this tab.
        assertTrue(shown.indexOf("珠江夜跑真舒服") < shown.indexOf("今天跑了十公里"));
        assertFalse(shown.contains("周末去白云山爬山"));
        app.tapListItem("今天跑了十公里");
        // nextStarted() returns the started intent without running the detail screen, so the test
        // can read the serialized MoodShare extra and check that it carries share id s1.
        Intent detail = app.nextStarted();
        assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s1", ((MoodShare) detail.getSerializableExtra("mMoodShare")).id);

        app.tap("rb_03");
        app.waitFor("my replays", app.showing("夜跑直播"));
        assertTrue(app.texts().contains("读书会直播"));
        assertFalse(app.texts().contains("白云山直播"));
        app.tapListItem("夜跑直播");
        Intent replay = app.nextStarted();
        assertEquals(PlayVideoActivity.class.getName(), replay.getComponent().getClassName());
        // The replay's url extra is the relative path exactly as stored, and historyId carries the
        // replay's own id.
        assertEquals("upload/r1.mp4", replay.getStringExtra("url"));
        assertEquals("r1", replay.getStringExtra("historyId"));
    }

    @Test
    public void anotherUsersCardFollowsUnfollowsAndSendsAMessage() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // The card of a fan is reached through the helper at the bottom, which walks settings, the
        // fans list and the tapped name.
        cardOfMyFan(app, "bob");
        app.waitFor("bob's card", app.showing("狮子座"));
        assertTrue(app.texts().containsAll(Arrays.asList("TA的名片", "周末爬山", "男")));
        assertEquals(View.VISIBLE, app.view("option_layout").getVisibility());
        // The relation label is polled because it fills in after the profile texts have appeared.
        app.waitFor("the relation", shows(app, "tv_focus", "关注"));
        assertEquals("0", text(app, "tv_fans_count"));

        // The first tap follows: the label changes to the mutual-follow text because the fan
        // already follows the user, an attention record appears, and the fans count goes from 0 to
        // 1.
        app.tap("tv_focus");
        app.waitFor("bob followed", shows(app, "tv_focus", "相互关注"));
        assertTrue(follows("u-alice", "u-bob"));
        app.waitFor("bob's fans counted", shows(app, "tv_fans_count", "1"));

        // The second tap reverses all three: the label, the attention record and the count back to
        // 0.
        app.tap("tv_focus");
        app.waitFor("bob unfollowed", shows(app, "tv_focus", "关注"));
        assertFalse(follows("u-alice", "u-bob"));
        app.waitFor("bob's fans counted again", shows(app, "tv_fans_count", "0"));

        app.tap("fans_layout");
        Intent fans = app.nextStarted();
        assertEquals(FansListActivity.class.getName(), fans.getComponent().getClassName());
        // On another user's card the fans entry opens that user's fans list, identified by their
        // id rather than the signed-in user's.
        assertEquals("u-bob", fans.getStringExtra("userId"));

        app.tap("tv_send");
        Activity chat = app.follow();
        assertEquals(ChatActivity.class, chat.getClass());
        // The send button opens the chat directly with the card owner's id as the userId extra.
        assertEquals("u-bob", chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void onlyAFriendsCardOffersDeletingAndDeletingEndsTheFriendship() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        cardOfMyFan(app, "carol");
        // Mutual following alone does not bring up the more button on this card.
        app.waitFor("carol's relation", shows(app, "tv_focus", "相互关注"));
        assertEquals(View.GONE, app.view("title_right_img_01").getVisibility());
        // Back returns to the fans list, where the other fan's row is still showing.
        app.back();

        app.tapText("bob");
        Activity card = app.follow();
        app.idleFor(1000);
        // The more button becomes visible only after the card's data has arrived, so its
        // visibility is polled rather than asserted straight away.
        app.waitFor("the more button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.view("title_right_img_01").getVisibility() == View.VISIBLE;
            }
        });
        app.tap("title_right_img_01");
        app.tapText("删除好友");
        // Polls until the friend record from the signed-in user to the card owner is gone from the
        // server.
        app.waitFor("the friend deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !isFriend("u-alice", "u-bob");
            }
        });
        app.idle();
        // After deleting, the card closes itself; the reverse record u-bob to u-alice is left
        // untouched, so deletion removes only the signed-in user's side of the friendship.
        assertTrue(card.isFinishing());
        assertTrue(isFriend("u-bob", "u-alice"));
    }

    @Test
    public void ownSharesAndReplaysAreDeletedFromTheCardOthersOnlyViewed() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        cardOfMyFan(app, "bob");
        app.tap("rb_02");
        app.waitFor("bob's share", app.showing("周末去白云山爬山"));
        // A long press on another user's share offers only the detail entry and no delete entry;
        // the dialog is then cancelled through ShadowDialog so the back steps that follow leave
        // the card and the fans list.
        app.longPressListItem("周末去白云山爬山");
        assertTrue(app.texts().contains("查看详情"));
        assertFalse(app.texts().contains("删除"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
        app.back();
        app.back();

        // After two backs the settings screen is showing again, so the own card can be opened from
        // it.
        app.tap("tv_name_card");
        app.follow();
        app.idleFor(1000);
        app.tap("rb_02");
        app.waitFor("my shares", app.showing("今天跑了十公里"));
        app.longPressListItem("今天跑了十公里");
        app.tapText("删除");
        // Deleting asks for confirmation first; only confirming removes the row.
        assertTrue(app.texts().contains("是否删除这个分享？"));
        app.tapText("确定");
        app.waitFor("the share gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("今天跑了十公里");
            }
        });
        // The other own share stays listed while the deleted one is gone both from the list and
        // from the server's share records.
        assertTrue(app.texts().contains("珠江夜跑真舒服"));
        assertNull(server.find("share", "id", "s1"));

        app.tap("rb_03");
        app.waitFor("my replays", app.showing("夜跑直播"));
        app.longPressListItem("夜跑直播");
        app.tapText("删除");
        app.tapText("确定");
        app.waitFor("the replay gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("夜跑直播");
            }
        });
        assertTrue(app.texts().contains("读书会直播"));
        // Replays follow the same long-press, delete and confirm path, and the server loses record
        // r1.
        assertNull(server.find("replay", "id", "r1"));
    }

    @Test
    public void aCardWithNothingSharedShowsTheEmptyViews() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = app.signIn("alice", "secret1");
        // goToDetail is called straight from the home activity with a user id whose card has
        // neither shares nor replays, skipping the fans list.
        GoToFriendUtil.goToDetail(home, "u-qiang", 0);
        app.follow();
        app.idleFor(1000);
        app.waitFor("the profile", app.showing("山顶见"));
        app.tap("rb_02");
        // Each empty tab shows its own empty text instead of a list.
        app.waitFor("no shares", app.showing("还没有分享"));
        app.tap("rb_03");
        app.waitFor("no replays", app.showing("还没有直播回放"));
    }

    // ---- Area 19: the global search ----

    @Test
    public void searchFindsSharesArticlesReplaysUsersAndGroupsByTab() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // The home's top input opens the global search screen rather than taking text itself.
        app.tap("et_top_input");
        assertEquals(SearchAllActivity.class, app.follow().getClass());
        search(app, "爬山");
        app.waitFor("the results", app.showing("爬山直播"));
        // The first tab mixes every category that matches the keyword, while a group whose name
        // lacks the keyword is left out.
        assertTrue(page(app).containsAll(Arrays.asList("爬山直播", "爬山回放", "爬山阿强", "爬山小林", "周末爬山群",
                "爬山俱乐部", "周末去白云山爬山", "爬山拍到的日出", "爬山装备指南")));
        assertFalse(page(app).contains("珠江读书会"));

        tab(app, "tv_fresh");
        // pick() keeps the order in which texts were shown, so this proves the fresh tab lists
        // only the two shares, sunrise share first, and leaves out the article.
        assertEquals(Arrays.asList("爬山拍到的日出", "周末去白云山爬山"), pick(page(app), "爬山拍到的日出", "周末去白云山爬山", "爬山装备指南"));
        tapInPage(app, "周末去白云山爬山");
        Intent detail = app.nextStarted();
        assertEquals(ShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row's intent carries the matching share, s3, as its MoodShare extra.
        assertEquals("s3", ((MoodShare) detail.getSerializableExtra("mMoodShare")).id);

        tab(app, "tv_article");
        assertEquals(Arrays.asList("爬山装备指南"), pick(page(app), "爬山拍到的日出", "周末去白云山爬山", "爬山装备指南"));

        tab(app, "tv_replay");
        assertTrue(page(app).containsAll(Arrays.asList("爬山直播", "爬山回放")));

        tab(app, "tv_group");
        assertEquals(Arrays.asList("周末爬山群", "爬山俱乐部"), pick(page(app), "周末爬山群", "爬山俱乐部", "珠江读书会"));

        tab(app, "tv_friend");
        // The friend tab lists only users whose names match, never an unrelated contact.
        assertEquals(Arrays.asList("爬山阿强", "爬山小林"), pick(page(app), "爬山阿强", "爬山小林", "bob"));
        tapInPage(app, "爬山小林");
        app.idleFor(1000);
        // Tapping a user in the results opens the chat straight away; the 1000 ms idle comes
        // before follow() so the chat has been started.
        Activity chat = app.follow();
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("u-lin", chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void searchHistoryKeepsTheNewestFourFoldsTheRestAndIsCleared() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("et_top_input");
        app.follow();
        // Before any search the empty-history layout is the one shown.
        assertEquals(View.VISIBLE, app.view("null_history_layout").getVisibility());
        // Six searches with one repeat: the second search for the climbing keyword moves it up
        // rather than adding a copy, so the history is five distinct keywords, newest first.
        for (String keyword : new String[]{"爬山", "读书", "摄影", "日出", "爬山", "夜跑"}) {
            search(app, keyword);
            app.idleFor(1000);
        }
        // Clearing the field switches the screen from results back to the history.
        app.type("et_input", "");
        app.idle();
        // Only four cells are visible at first; collect() skips hidden views, so the fifth, oldest
        // keyword is missing until iv_more is tapped.
        assertEquals(Arrays.asList("夜跑", "爬山", "日出", "摄影"), history(app));
        assertEquals(View.VISIBLE, app.view("iv_more").getVisibility());
        app.tap("iv_more");
        assertEquals(Arrays.asList("夜跑", "爬山", "日出", "摄影", "读书"), history(app));

        // Tapping a history cell runs that search again and writes the keyword back into the
        // field.
        app.tapListItem("日出");
        app.waitFor("the search again", app.showing("爬山拍到的日出"));
        assertEquals("日出", ((EditText) app.view("et_input")).getText().toString());

        app.type("et_input", "");
        app.idle();
        app.tap("delete_history");
        // Clearing the history swaps the two layouts: the empty one shows and the filled one
        // hides.
        assertEquals(View.VISIBLE, app.view("null_history_layout").getVisibility());
        assertEquals(View.GONE, app.view("has_history_layout").getVisibility());
    }

    @Test
    public void searchingAgainForAKeywordThatBeginsAnotherKeepsBothInTheHistory() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("et_top_input");
        app.follow();
        // The repeat of the first keyword moves it to the front while the longer keyword that
        // begins with it is kept, so only exact repeats are merged.
        for (String keyword : new String[]{"跑步", "跑步机", "跑步"}) {
            search(app, keyword);
            app.idleFor(1000);
        }
        app.type("et_input", "");
        app.idle();
        assertEquals(Arrays.asList("跑步", "跑步机"), history(app));
    }

    @Test
    public void searchWithoutKeywordIsRefusedAndNoMatchShowsTheEmptyView() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("et_top_input");
        app.follow();
        // A keyword of spaces counts as empty: a toast refuses it and the history view stays in
        // place.
        search(app, "   ");
        assertEquals("请先输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, app.view("null_history_layout").getVisibility());

        search(app, "潜水");
        // A keyword that matches nothing shows the empty text instead of result pages.
        app.waitFor("the empty view", app.showing("没有搜索到相关内容哦"));
    }

    @Test
    public void serviceSearchFindsByKeywordAndByHotTagAndOpensTheService() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // The service search screen is started directly; its hot tags load before any search.
        app.start(JSearchAllActivity.class);
        app.waitFor("the hot tags", app.showing("户外"));
        assertTrue(app.texts().containsAll(Arrays.asList("热门搜索", "摄影", "暂无搜索历史")));

        search(app, "摄影");
        app.waitFor("the services", app.showing("摄影入门课"));
        assertTrue(app.texts().contains("婚纱摄影"));
        assertFalse(app.texts().contains("白云山徒步"));
        app.tapListItem("婚纱摄影");
        Intent detail = app.nextStarted();
        assertEquals(JShareMainDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A service row opens its detail screen with the service's id as the shareId extra.
        assertEquals("sv1", detail.getStringExtra("shareId"));

        app.type("et_input", "");
        app.idle();
        // The keyword is also a hot tag, so its presence proves little; the missing empty-history
        // text is what shows that the search was recorded.
        assertTrue(app.texts().contains("摄影"));
        assertFalse(app.texts().contains("暂无搜索历史"));
        // Tapping a hot tag searches by that tag and replaces the earlier results.
        app.tapText("户外");
        app.waitFor("the tag's services", app.showing("白云山徒步"));
        assertFalse(app.texts().contains("婚纱摄影"));
    }

    // ---- Area 24: scanning a QR code ----

    @Test
    public void scanningAUsersCodeAddsTheFriend() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("ib_top_left");
        // The home's quick menu holds the scanner entry; the scanner's class is checked before any
        // frame is shown.
        app.tapListItem("二维码扫描");
        final Activity scanner = app.follow();
        assertEquals(CaptureActivity.class, scanner.getClass());

        // The camera is fed a rendered add-friend code; success shows up as a friend record, the
        // scanner closing and a success toast.
        app.cameraSees(code(userCode("u-carol")));
        app.waitFor("the friend added", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isFriend("u-alice", "u-carol");
            }
        });
        app.waitFor("the scanner closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFrameWithoutACodeKeepsScanningAndAFailedCodeScansAgain() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.tap("ib_top_left");
        app.tapListItem("二维码扫描");
        final Activity scanner = app.follow();

        // A frame without a code leaves the scanner open and starts nothing.
        app.cameraSees(blank());
        app.idleFor(500);
        assertFalse(scanner.isFinishing());
        assertNull(app.nextStarted());

        // A code for a group that does not exist brings up a retry prompt and a toast, and the
        // scanner stays open for the next frame.
        app.cameraSees(code(groupCode("99999")));
        app.waitFor("the refusal", app.showing("操作未成功，请重新扫描"));
        assertEquals("该群组不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        // A later valid code still works in the same scanner and ends with the user in g4's member
        // records and the scanner closed.
        app.cameraSees(code(groupCode("10004")));
        app.waitFor("the group joined", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inGroup("g4", "u-alice");
            }
        });
        app.waitFor("the scanner closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
    }

    @Test
    public void codesOfContentOpenTheirResultScreens() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");

        // A JSON code with videoUrl opens the player with that URL, and the audio file shows
        // musicView.
        JSONObject sound = new JSONObject();
        sound.put("videoUrl", "http://media.example/song.mp3");
        Activity player = scan(app, sound.toJSONString());
        assertEquals(ScanVideoPlayActivity.class, player.getClass());
        assertEquals("http://media.example/song.mp3", player.getIntent().getStringExtra("videoUrl"));
        assertEquals(View.VISIBLE, app.view("musicView").getVisibility());
        app.back();

        JSONObject text = new JSONObject();
        text.put("content", "欢迎来到白云山");
        // A JSON code with content shows the text in the web result screen and also sends the
        // speak broadcast carrying the same text.
        Activity page = scan(app, text.toJSONString());
        assertEquals(ScanWebViewActivity.class, page.getClass());
        assertTrue(app.texts().contains("欢迎来到白云山"));
        Intent speak = lastBroadcast("com.telbera.meshequ.ROBOT_SERVICE_SPEAK_CONTENT");
        assertEquals("欢迎来到白云山", speak.getStringExtra("content"));
        app.back();

        // A plain URL opens the common web view with the scanned text as its url extra.
        Activity web = scan(app, "https://www.example.com/park");
        assertEquals(CommonWebViewActivity.class, web.getClass());
        assertEquals("https://www.example.com/park", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void arScanShowsAVideoCodeWithTheRobotsShapePage() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // The AR scanner is started directly and is expected to close itself once a video code is
        // read.
        Activity scanner = app.start(ARScanActivity.class);
        assertTrue(app.texts().contains("AR扫一扫"));
        JSONObject video = new JSONObject();
        video.put("videoUrl", "http://media.example/heart.mp4");
        app.cameraSees(code(video.toJSONString()));
        app.waitFor("the result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        Activity demo = app.follow();
        assertEquals(ScanDemoActivity.class, demo.getClass());
        // MyApplication.isDemoShape is true while the demo screen is open and false again after
        // leaving it.
        assertTrue(MyApplication.isDemoShape);

        android.widget.VideoView videoView = (android.widget.VideoView) app.view("videoView");
        assertEquals("http://media.example/heart.mp4", shadowOf(videoView).getVideoURIString());
        // The media player is never prepared under Robolectric, so onPrepared is called by hand;
        // after that the shape page is loaded in voice_webview.
        shadowOf(videoView).getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        WebView shape = (WebView) app.view("voice_webview");
        assertEquals("http://shape-host.example/y/index.html", shadowOf(shape).getLastLoadedUrl());

        // The listening broadcast makes the demo screen send a JavaScript call to the shape page,
        // seen as its last loaded URL.
        app.app.sendBroadcast(new Intent("com.telbera.meshequ.ROBOT_ACTION_LISTENING"));
        app.idle();
        assertEquals("javascript: new AtlasAni('走');", shadowOf(shape).getLastLoadedUrl());
        app.back();
        assertFalse(MyApplication.isDemoShape);
    }

    // ---- helpers ----

    /** From the home: my settings, my fans, and the card of the fan with that name. */
    private static void cardOfMyFan(AppDriver app, String name) throws Exception {
        app.tap("ll_robot_mid_setting_layout");
        assertEquals(PersonSettingActivity.class, app.follow().getClass());
        app.tap("fans_layout");
        assertEquals(FansListActivity.class, app.follow().getClass());
        // The fans list fills in after loading, so the name is polled before it is tapped.
        app.idleFor(300);
        app.waitFor("my fans", app.showing(name));
        app.tapText(name);
        assertEquals(NameCardActivity.class, app.follow().getClass());
        app.idleFor(1000);
    }

    /** Opens the scanner from the home's quick menu, shows the camera the code and follows to the screen it opens. */
    private static Activity scan(final AppDriver app, String content) throws Exception {
        app.tap("ib_top_left");
        app.tapListItem("二维码扫描");
        final Activity scanner = app.follow();
        app.cameraSees(code(content));
        // Waiting for the scanner to finish before follow() makes sure follow() returns the result
        // screen rather than the scanner itself.
        app.waitFor("the scan's result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        return app.follow();
    }

    /** The add-friend code of a user, as the app draws it (type 4 and the saveFriend request). */
    private static String userCode(String userId) {
        // Example: userCode("u-carol") yields a JSON object whose type is "4" and whose url ends
        // in saveFriend&friendId=u-carol.
        JSONObject code = new JSONObject();
        code.put("type", "4");
        code.put("url", MyUrl.IP + "friendController.do?saveFriend&friendId=" + userId);
        return code.toJSONString();
    }

    /** The join code of a group, as the group's detail screen draws it (type 3 and the addUserFromGroup request). */
    private static String groupCode(String chatGroupId) {
        // Example: groupCode("99999") yields type "3" and a url ending in
        // addUserFromGroup&groupId=99999.
        JSONObject code = new JSONObject();
        code.put("type", "3");
        code.put("url", MyUrl.IP + "groupController.do?addUserFromGroup&groupId=" + chatGroupId);
        return code.toJSONString();
    }

    private static Bitmap code(String content) throws Exception {
        // Rendered with the app's own BitmapUtils encoder, so the test codes match what the app
        // draws.
        return BitmapUtils.createQRCode(content, BarcodeFormat.QR_CODE);
    }

    private static Bitmap blank() {
        // A plain white 400 by 400 bitmap gives the decoder nothing to find.
        Bitmap white = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        return white;
    }

    /** The page of the search screen's current tab (where it is once it has slid in). */
    private static View currentPage(AppDriver app) {
        ViewPager pager = (ViewPager) app.view("view_pager");
        // ViewPager children are not kept in page order, so the current page is found by position:
        // with current item 2 and a width of 480, it is the child whose left edge is at 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // Reached when the page has not yet been laid out at its final offset, for instance before
        // it has finished sliding in.
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    /** The texts of the search screen's current tab page, its list scrolled from top to bottom. */
    private static List<String> page(AppDriver app) {
        View current = currentPage(app);
        List<String> out = new ArrayList<String>();
        AbsListView list = firstList(current);
        // A list only holds views for visible rows, so each row is selected in turn, laid out and
        // collected; each text is kept once, in the order first seen.
        for (int row = 0; row < list.getCount(); row++) {
            list.setSelection(row);
            app.idle();
            List<String> seen = new ArrayList<String>();
            collect(current, seen);
            for (String s : seen) {
                if (!out.contains(s)) {
                    out.add(s);
                }
            }
        }
        // Scrolling back to the top leaves the list as it was found for the next check.
        list.setSelection(0);
        app.idle();
        return out;
    }

    /** Scrolls the current tab page's list to the row that shows the text and taps it. */
    private static void tapInPage(AppDriver app, String text) {
        AbsListView list = firstList(currentPage(app));
        for (int row = 0; row < list.getCount(); row++) {
            list.setSelection(row);
            app.idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> shown = new ArrayList<String>();
                collect(list.getChildAt(i), shown);
                if (shown.contains(text)) {
                    // The adapter position is the first visible position plus the child index:
                    // first visible 3 and child 1 give position 4.
                    int position = list.getFirstVisiblePosition() + i;
                    // performItemClick runs the list's item click listener just as a real tap on
                    // that row would.
                    list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                    app.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no row '" + text + "' on the page");
    }

    private static AbsListView firstList(View v) {
        // Depth-first: the first list found in child order wins, and null means the subtree holds
        // none.
        if (v instanceof AbsListView) {
            return (AbsListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView found = firstList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a tab of the search screen and lets its page slide in. */
    private static void tab(AppDriver app, String idName) {
        app.tap(idName);
        // The idle time lets the page settle at its final offset, which currentPage needs.
        app.idleFor(1000);
    }

    /** The search history cells as shown, in order. */
    private static List<String> history(AppDriver app) {
        List<String> out = new ArrayList<String>();
        // Cells come out in view order, and hidden cells are left out.
        collect(app.view("history_data_layout"), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible view hides its whole subtree, so its texts are never collected.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so blank labels never appear in the lists.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Those of the wanted texts that were shown, in the order they were shown. */
    private static List<String> pick(List<String> shown, String... wanted) {
        List<String> out = new ArrayList<String>();
        for (String s : shown) {
            // Texts keep the order of shown, and duplicates are dropped; for example shown [b, a,
            // b] with wanted a and b gives [b, a].
            if (Arrays.asList(wanted).contains(s) && !out.contains(s)) {
                out.add(s);
            }
        }
        return out;
    }

    /** Types the keyword into the search field and presses the keyboard's search key. */
    private static void search(AppDriver app, String keyword) {
        EditText field = (EditText) app.view("et_input");
        field.setText(keyword);
        // Firing the search editor action runs the screen's editor listener, just as the
        // keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.idle();
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Searching from the end returns the most recent broadcast with that action.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    private static String text(AppDriver app, String idName) {
        return ((TextView) app.view(idName)).getText().toString();
    }

    private static boolean isFriend(String userId, String friendId) {
        // The check is one-directional: a record from userId to friendId says nothing about the
        // reverse pair.
        for (JSONObject f : server.records("friend")) {
            if (userId.equals(f.getString("userId")) && friendId.equals(f.getString("friendId"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean follows(String userId, String attentionId) {
        // True only while an attention record from userId to attentionId exists.
        for (JSONObject a : server.records("attention")) {
            if (userId.equals(a.getString("userId")) && attentionId.equals(a.getString("attentionId"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean inGroup(String groupId, String userId) {
        // True only while a member record pairs this group id with this user id.
        for (JSONObject m : server.records("groupMember")) {
            if (groupId.equals(m.getString("groupId")) && userId.equals(m.getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    private static Callable<Boolean> shows(final AppDriver app, final String idName, final String text) {
        // The view's text is read again on every poll, so waitFor sees changes as they happen.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(app, idName));
            }
        };
    }
}
