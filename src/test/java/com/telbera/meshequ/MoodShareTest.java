/*
 * Drives the 发现 shares, the nearby people and groups, and a share's detail under Robolectric
 * against a StandInServer loaded with share.json. It checks the rows shown and the records the
 * server holds afterwards. The server is started once for the class and cleared and reloaded
 * before each test; each test signs alice in through signedIn at one fixed position. Most tests
 * start from openFind, which opens 发现 from the home screen and waits until share rows show. The
 * helpers find a shown list by its adapter class, find a row by a text it shows, and read a view's
 * visible texts in layout order, and the assertions compare those texts.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.livedemo.activity.LiveDetailsActivity;
import com.telbera.meshequ.activity.namecard.NameCardActivity;
import com.telbera.meshequ.activity.share.FindActivity;
import com.telbera.meshequ.activity.share.MoodSharePraiseUserActivity;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.MoodCommentAdapter;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.adapter.NearGroupAdapter;
import com.telbera.meshequ.adapter.NearUserAdapter;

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

/** Area 15: the shares of 发现 (newest, hottest, nearby), people and groups near by, a share's detail. */
@RunWith(RobolectricTestRunner.class)
public class MoodShareTest {
    /**
     * Shared by all tests through the static setup; each test's data comes from the reload in
     * loadData.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        server.clear();
        server.load(new java.io.File("src/test/resources/data/share.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void discoverListsTheNewestTheHottestAndTheNearestSharesWithTheLiveBroadcasts() throws Exception {
        // A chat room record with status 1 shows in the feed as a live broadcast, after the
        // shares, with its viewer count.
        JSONObject live = new JSONObject();
        live.put("id", "l-1");
        live.put("groupId", "cg-1");
        live.put("zhiBoId", "z-l1");
        live.put("groupName", "周末跑步直播");
        live.put("ownerId", "u-bob");
        live.put("status", 1);
        live.put("userCount", "8");
        live.put("rtmpPublishUrl", "rtmp://publish.live.stand-in/live/z-l1");
        live.put("rtmpLiveUrls", "rtmp://play.live.stand-in/live/z-l1");
        server.add("chatRoom", live);
        final AppDriver app = openFind();
        // contents reads each row's share text or, for a live row, its room name, so the live room
        // shows as its name.
        assertEquals(Arrays.asList("周末去白云山爬山", "今天天气真好", "海边的日落", "广州塔全景", "我的跑步日记", "周末跑步直播"), contents(app));
        List<String> first = rowTexts(app, "周末去白云山爬山");
        // Passing the row's texts as the message makes a failure show what the row held.
        assertTrue(first.toString(), first.containsAll(Arrays.asList("bob", "相互关注", "新鲜事", "1.5km", "白云山", "12浏览")));
        assertTrue(rowTexts(app, "周末跑步直播").containsAll(Arrays.asList("bob", "直播中", "8人观看")));

        app.tap("rb_hot");
        app.waitFor("the hottest first", shows(app, "海边的日落", "周末去白云山爬山", "今天天气真好", "广州塔全景", "我的跑步日记", "周末跑步直播"));

        app.tap("rb_near");
        // The nearby order leaves out 今天天气真好 and 我的跑步日记 and keeps the live room last.
        app.waitFor("the nearest first", shows(app, "周末去白云山爬山", "广州塔全景", "海边的日落", "周末跑步直播"));

        app.tapListItem("周末跑步直播");
        app.waitFor("the live room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof LiveDetailsActivity;
            }
        });
        // The live room is opened with the play url from rtmpLiveUrls, not with the publish url.
        assertEquals("rtmp://play.live.stand-in/live/z-l1", app.current().getIntent().getStringExtra("videoPath"));
    }

    @Test
    public void nearbyPeopleAreFilteredBySexAndNearbyGroupsOfferToJoin() throws Exception {
        AppDriver app = openFind();
        app.tap("et_input");
        assertEquals(com.telbera.meshequ.activity.other.SearchAllActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tapText("附近的人");
        app.tap("iv_map");
        Intent map = app.nextStarted();
        assertEquals(com.telbera.meshequ.activity.contacts.NearFriendsActivity.class.getName(), map.getComponent().getClassName());
        // The map is opened on tab 1, which must be the people tab.
        assertEquals(1, map.getIntExtra("currentSelect", -1));
        // Each row reads as name, distance and signature, nearest first.
        assertEquals(Arrays.asList("alice", "0m", "看书喝茶", "bob", "653m", "周末爬山", "carol", "2.1km", "摄影达人", "dave", "3.3km", "咖啡小店"),
                texts(list(app, NearUserAdapter.class)));
        app.tap("iv_select_sex");
        app.tapText("只看女生");
        assertEquals(Arrays.asList("alice", "0m", "看书喝茶", "carol", "2.1km", "摄影达人"), texts(list(app, NearUserAdapter.class)));
        app.tap("iv_select_sex");
        app.tapText("只看男生");
        assertEquals(Arrays.asList("bob", "653m", "周末爬山", "dave", "3.3km", "咖啡小店"), texts(list(app, NearUserAdapter.class)));
        // Goes through the list's item click, as a finger would, rather than clicking the row
        // view.
        clickRow(app, list(app, NearUserAdapter.class), "dave");
        Intent card = app.nextStarted();
        assertEquals(NameCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("u-dave", card.getStringExtra("userId"));

        app.tapText("附近的群");
        // Only the second group shows 加入, and its text comes before its distance in the row's
        // layout order.
        assertEquals(Arrays.asList("广州跑步群", "每周跑步", "653m", "摄影爱好者", "一起拍照", "加入", "2.9km"),
                texts(list(app, NearGroupAdapter.class)));
    }

    @Test
    public void commentsAndRepliesOnAShareAreListedAndOwnOnesDeleted() throws Exception {
        AppDriver app = openFind();
        app.tapListItem("周末去白云山爬山");
        assertEquals(ShareDetailActivity.class, app.follow().getClass());
        app.waitFor("the comments", app.showing("风景真美"));
        // A reply is shown with the name of the person replied to before its text.
        assertTrue(app.texts().containsAll(Arrays.asList("评论 (2)", "回复 carol ：下次一起去", "风景真美")));

        comment(app, "我也想去");
        app.waitFor("the new comment", app.showing("评论 (3)"));
        // The new comment is listed first and is the only one with 删除, the signed-in user's own;
        // withoutTimes drops the time texts, which change with the clock.
        assertEquals(Arrays.asList("alice", "我也想去", "删除", "bob", "回复 carol ：下次一起去", "carol", "风景真美"),
                withoutTimes(texts(list(app, MoodCommentAdapter.class))));

        app.tapListItem("风景真美");
        // Tapping a comment turns the next comment into a reply to its author, and the hint names
        // that author.
        assertEquals("回复carol：", ((EditText) app.view("et_comment_content")).getHint().toString());
        comment(app, "拍得好");
        app.waitFor("the reply", app.showing("回复 carol ：拍得好"));
        JSONObject reply = server.find("shareComment", "content", "拍得好");
        // The reply's parentId is the id of the tapped comment record.
        assertEquals("c-1", reply.getString("parentId"));
        assertEquals("u-alice", reply.getString("userId"));

        tapInRow(app, list(app, MoodCommentAdapter.class), "我也想去", "删除");
        app.waitFor("the comment gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("我也想去") && server.find("shareComment", "content", "我也想去") == null;
            }
        });
        // Two comments from the data, plus 我也想去, plus the reply, minus the deleted one leave 3
        // records for the share.
        assertEquals(3, count("shareComment", "shareId", "s-1"));

        app.back();
        app.waitFor("the feed's count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Going back, the feed row shows the new comment count of 3.
                return rowTexts(app, "周末去白云山爬山").contains("3");
            }
        });
    }

    @Test
    public void aCommentSentAfterAReplyGoesToTheShareItself() throws Exception {
        final AppDriver app = openFind();
        app.tapListItem("周末去白云山爬山");
        app.follow();
        app.waitFor("the comments", app.showing("风景真美"));
        app.tapListItem("风景真美");
        comment(app, "拍得好");
        app.waitFor("the reply", app.showing("回复 carol ：拍得好"));
        comment(app, "再来一条");
        app.waitFor("the second comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("shareComment", "content", "再来一条") != null;
            }
        });
        // After a reply is sent the next comment goes to the share itself, with parentId -1, and
        // the hint returns to its default.
        assertEquals("-1", server.find("shareComment", "content", "再来一条").getString("parentId"));
        assertEquals("在这里输入评论内容哦", ((EditText) app.view("et_comment_content")).getHint().toString());
    }

    @Test
    public void nearbyPeopleShowNobodyUnderTheMaleFilterWhenNoManIsNear() throws Exception {
        // Without bob's and dave's positions only the women are near.
        server.remove("position", "userId", "u-bob");
        server.remove("position", "userId", "u-dave");
        AppDriver app = openFind();
        app.tapText("附近的人");
        assertEquals(Arrays.asList("alice", "0m", "看书喝茶", "carol", "2.1km", "摄影达人"), texts(list(app, NearUserAdapter.class)));
        app.tap("iv_select_sex");
        app.tapText("只看男生");
        // texts(null) also yields an empty list, so this holds whether the filter empties the list
        // or hides it.
        assertEquals(Arrays.asList(), texts(list(app, NearUserAdapter.class)));
    }

    @Test
    public void aSharesPicturesOpenAndPraisingItListsTheLikerAndTheFeedCountsIt() throws Exception {
        AppDriver app = openFind();
        app.tapListItem("周末去白云山爬山");
        app.follow();
        app.waitFor("the likers", app.showing("赞 (2)"));
        ((AdapterView<?>) app.view("gv_detail")).getChildAt(1).performClick();
        Intent pictures = app.nextStarted();
        assertEquals(com.example.photoview.image.ImagePagerActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(Arrays.asList("upload/shan1.jpg", "upload/shan2.jpg"), pictures.getStringArrayListExtra("image_urls"));
        assertEquals(1, pictures.getIntExtra("image_index", -1));
        app.tap("cb_praise");
        // The count goes from 2 to 3, the box is checked and the success toast is shown.
        app.waitFor("the praise counted", app.showing("赞 (3)"));
        assertTrue(((CheckBox) app.view("cb_praise")).isChecked());
        assertTrue(ShadowToast.showedToast("点赞成功"));

        app.tap("praise_layout");
        Activity likers = app.follow();
        assertEquals(MoodSharePraiseUserActivity.class, likers.getClass());
        // The likers load after the page opens, so the test idles and then waits for the new liker
        // to be listed.
        app.idleFor(1000);
        app.waitFor("the likers listed", app.showing("alice"));
        assertTrue(app.texts().containsAll(Arrays.asList("共3赞", "carol", "dave", "alice")));
        app.tapListItem("carol");
        assertEquals("u-carol", app.nextStarted().getStringExtra("userId"));

        app.back();
        app.back();
        // The row's counters now include the praise count of 3; the row texts are the message if
        // they don't.
        assertTrue(rowTexts(app, "周末去白云山爬山").toString(), rowTexts(app, "周末去白云山爬山").containsAll(Arrays.asList("2", "0", "3")));
        // Tapping praise again in the feed row takes back the praise, and the server drops alice's
        // record.
        tapInRow(app, list(app, MoodShareAdapter.class), "周末去白云山爬山", "cb_praise_layout");
        app.waitFor("the praise taken back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("sharePraise", "userId", "u-alice") == null;
            }
        });
    }


    @Test
    public void followingCollectingSharingAndReportingFromTheDetail() throws Exception {
        AppDriver app = openFind();
        app.tapListItem("今天天气真好");
        app.follow();
        app.waitFor("the detail", app.showing("评论 (0)"));
        assertEquals("+ 关注", ((TextView) app.view("btn_focus")).getText().toString());
        app.tap("btn_focus");
        app.waitFor("the follow saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follows("u-alice", "u-carol");
            }
        });
        // The follow is sent first and then the button's text changes; the test waits for the
        // record before it checks the text.
        assertEquals("已关注", ((TextView) app.view("btn_focus")).getText().toString());

        app.tap("title_right_img_01");
        assertTrue(app.texts().containsAll(Arrays.asList("点赞", "收藏", "分享", "举报")));
        app.tapText("收藏");
        app.waitFor("the collect saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("shareCollect", "shareId", "s-2") != null;
            }
        });
        // Collecting from the menu checks the collect box; in the same menu 收藏 is then offered as
        // 取消收藏.
        assertTrue(((CheckBox) app.view("cb_collect")).isChecked());
        app.tap("title_right_img_01");
        app.tapText("取消收藏");
        app.waitFor("the collect taken back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("shareCollect", "shareId", "s-2") == null;
            }
        });

        app.tap("title_right_img_01");
        app.tapText("举报");
        Intent report = app.nextStarted();
        assertEquals(com.telbera.meshequ.activity.campaign.ReportActivity.class.getName(), report.getComponent().getClassName());
        // A share report is started with type 3 and the share's id.
        assertEquals(3, report.getIntExtra("type", 0));
        assertEquals("s-2", report.getStringExtra("id"));

        app.tap("title_right_img_01");
        app.tapText("分享");
        Intent chooser = app.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose text names the author and links the
        // share's page on the MyUrl.IP server.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT),
                send.getStringExtra(Intent.EXTRA_TEXT).startsWith("分享 carol 的图文 " + com.telbera.meshequ.util.MyUrl.IP + "wapShareController.do?sharePageWx&id=s-2"));

        app.back();
        // Back in the feed, the row of 海边的日落 shows 已关注 once the follow is saved.
        assertTrue(rowTexts(app, "海边的日落").contains("已关注"));
    }

    @Test
    public void aVideoShareOpensThePlayerAndAVrShareItsLink() throws Exception {
        AppDriver app = openFind();
        tapInRow(app, list(app, MoodShareAdapter.class), "海边的日落", "iv_video");
        Activity player = app.follow();
        assertEquals(com.telbera.meshequ.activity.other.PlayVideoActivity.class, player.getClass());
        // The feed row and the detail page are expected to build the video url from the same
        // upload path but on different server bases.
        assertEquals("http://203.0.113.1:8080/upload/sunset.mp4", player.getIntent().getStringExtra("url"));
        app.back();

        app.tapListItem("海边的日落");
        app.follow();
        app.tap("iv_video");
        player = app.follow();
        assertEquals(com.telbera.meshequ.activity.other.PlayVideoActivity.class, player.getClass());
        assertEquals("http://203.0.113.10:8080/upload/sunset.mp4", player.getIntent().getStringExtra("url"));
        assertTrue(app.texts().contains("视频播放"));
        app.back();
        app.back();

        app.tapListItem("广州塔全景");
        app.follow();
        assertTrue(app.texts().contains("广州塔全景"));
        // For a VR share the same button opens the VR link in the browser screen instead of the
        // player.
        app.tap("iv_video");
        Activity browser = app.follow();
        assertEquals(com.example.x5.BrowserActivity.class, browser.getClass());
        assertEquals("http://vr.example/tower", browser.getIntent().getStringExtra("content"));
    }

    @Test
    public void ownShareIsDeletedFromItsMenuAndLeavesTheFeed() throws Exception {
        final AppDriver app = openFind();
        app.tapListItem("我的跑步日记");
        app.follow();
        app.tap("title_right_img_01");
        // The menu of the signed-in user's own share offers 删除 and not 举报.
        assertTrue(app.texts().contains("删除"));
        assertFalse(app.texts().contains("举报"));
        app.tapText("删除");
        // The detail closes once the server has deleted the share, and the feed then lists the
        // other four.
        app.waitFor("the detail closing", app.finishing());
        assertEquals(null, server.find("share", "id", "s-5"));
        app.back();
        assertEquals(Arrays.asList("周末去白云山爬山", "今天天气真好", "海边的日落", "广州塔全景"), contents(app));
    }

    @Test
    public void emptyCommentIsRefusedAndAShareDeletedMeanwhileIsReported() throws Exception {
        final AppDriver app = openFind();
        // The share is removed after the feed is shown, so its row is still there and the server
        // refuses the praise.
        server.remove("share", "id", "s-2");
        tapInRow(app, list(app, MoodShareAdapter.class), "今天天气真好", "cb_praise_layout");
        app.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("该分享已被删除");
            }
        });
        // The praise box is left unchecked and no praise is stored.
        assertFalse(((CheckBox) row(list(app, MoodShareAdapter.class), "今天天气真好").findViewById(R.id.cb_praise)).isChecked());
        assertEquals(null, server.find("sharePraise", "shareId", "s-2"));

        app.tapListItem("今天天气真好");
        app.follow();
        // Only spaces count as empty: the toast shows and nothing is sent; the real comment that
        // follows is refused because the share is gone.
        comment(app, "   ");
        assertEquals("你还没有输入评论内容哦", ShadowToast.getTextOfLatestToast());
        comment(app, "还在吗");
        app.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "该分享已被删除".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(null, server.find("shareComment", "content", "还在吗"));
    }


    @Test
    public void olderShareListSearchesByKeywordAndOpensPublishing() throws Exception {
        final AppDriver app = signedIn();
        // Opens the older share list at the current location for the article type with an empty
        // keyword.
        com.telbera.meshequ.activity.share.MoodShareMainListActivity.launche(app.current(),
                MyApplication.curLongitude, MyApplication.curLatitude, "article", "");
        app.follow();
        assertTrue(app.texts().contains("图文"));
        // The list loads after the screen opens, so the test idles first.
        app.idleFor(1000);
        app.waitFor("the newest shares", shows(app, "周末去白云山爬山", "今天天气真好", "海边的日落", "广州塔全景", "我的跑步日记"));

        // A blank keyword is refused with a toast and no search is made.
        search(app, " ");
        assertEquals("请先输入搜索关键词", ShadowToast.getTextOfLatestToast());
        search(app, "白云山");
        app.waitFor("the shares found", shows(app, "周末去白云山爬山"));
        // A search by keyword shows this label, and the 最新 button lists all the shares again.
        assertTrue(app.texts().contains(" 筛选(关键词) "));
        app.tap("rb_new");
        app.waitFor("the newest again", shows(app, "周末去白云山爬山", "今天天气真好", "海边的日落", "广州塔全景", "我的跑步日记"));

        app.tap("title_right_img_01");
        assertEquals(com.telbera.meshequ.activity.share.AddPublishActivity.class, app.follow().getClass());
    }

    @Test
    public void vrListShowsTheVrSharesFoundByWordOrVoiceAndOpensVrPublishing() throws Exception {
        final AppDriver app = signedIn();
        com.telbera.meshequ.activity.share.VRListActivity.launche(app.current());
        app.follow();
        // Gives the list time to load before polling.
        app.idleFor(300);
        app.waitFor("the VR shares", shows(app, "广州塔全景"));
        search(app, "外滩");
        // When nothing is found the list is empty, so the test waits for the empty layout to be
        // visible instead.
        app.waitFor("nothing found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.view("null_data_layout").getVisibility() == View.VISIBLE;
            }
        });
        app.tap("iv_micro");
        assertTrue(com.iflytek.cloud.SpeechRecognizer.feedText("广州"));
        app.waitFor("the tower found by voice", shows(app, "广州塔全景"));
        // The voice result is written into the search field and searched.
        assertEquals("广州", ((EditText) app.view("et_input")).getText().toString());
        app.tapListItem("广州塔全景");
        assertEquals(ShareDetailActivity.class, app.follow().getClass());
        app.back();
        app.tap("title_right_img_01");
        assertEquals(com.telbera.meshequ.activity.share.PublishVRActivity.class, app.follow().getClass());
    }

    @Test
    public void shareSearchKeepsItsHistory() throws Exception {
        final AppDriver app = signedIn();
        app.start(com.telbera.meshequ.activity.share.SearchMoodShareActivity.class);
        assertTrue(app.texts().contains("暂无搜索历史"));
        search(app, "日");
        app.waitFor("the shares found", shows(app, "海边的日落", "我的跑步日记"));
        search(app, "爬山");
        app.waitFor("the shares found", shows(app, "周末去白云山爬山"));
        app.type("et_input", "");
        List<String> texts = app.texts();
        // The history lists the latest keyword first; the sublist takes the header and the three
        // entries after it.
        assertEquals(Arrays.asList("搜索历史", "爬山", "日", "清除搜索历史"), texts.subList(texts.indexOf("搜索历史"), texts.indexOf("搜索历史") + 4));

        app.tapText("日");
        app.waitFor("the shares found again", shows(app, "海边的日落", "我的跑步日记"));
        // Emptying the field shows the history again, so its clear button can be tapped.
        app.type("et_input", "");
        app.tapText("清除搜索历史");
        assertTrue(app.texts().contains("暂无搜索历史"));
        assertFalse(app.texts().contains("爬山"));
    }


    @Test
    public void discoverLoadsTheNextPageOnAPullUpUntilNoneIsLeft() throws Exception {
        // Adds seven older shares, each 1000 ms older than the one before, so they sort after the
        // five from the data: 12 shares in all.
        for (int i = 1; i <= 7; i++) {
            JSONObject older = new JSONObject();
            older.put("id", "old-" + i);
            older.put("userId", "u-dave");
            older.put("type", "text");
            older.put("content", "旧分享" + i);
            older.put("addTime", 1765600000000L - i * 1000);
            server.add("share", older);
        }
        final AppDriver app = openFind();
        // The first page holds 10, so the last row is the fifth added share.
        assertEquals(10, contents(app).size());
        assertEquals("旧分享5", contents(app).get(9));
        // The second page holds the last two; a third pull finds none and shows the end toast, and
        // the list stays at 12.
        pullUp(app);
        app.waitFor("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contents(app).size() == 12;
            }
        });
        assertEquals(Arrays.asList("旧分享6", "旧分享7"), contents(app).subList(10, 12));
        pullUp(app);
        app.waitFor("the end of the shares", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "没有更多数据了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(12, contents(app).size());
    }

    // ---- helpers ----

    /** Scrolls the share list to its end and drags it further up, as a user asks for more. */
    private static void pullUp(AppDriver app) {
        // Walks up from the content view to the pull-to-refresh container.
        View v = app.view("content");
        while (!(v instanceof com.handmark.pulltorefresh.library.PullToRefreshScrollView)) {
            v = (View) v.getParent();
        }
        com.handmark.pulltorefresh.library.PullToRefreshScrollView ptr = (com.handmark.pulltorefresh.library.PullToRefreshScrollView) v;
        android.widget.ScrollView scroll = ptr.getRefreshableView();
        // Scrolls to the end: the content height minus the view height, clamped at 0 when the
        // content is shorter than the view.
        scroll.scrollTo(0, Math.max(0, scroll.getChildAt(0).getHeight() - scroll.getHeight()));
        long t = android.os.SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        // Starts 10 px above the bottom and moves up 60 px every 10 ms, 600 px in ten steps, and
        // then lifts. The last half second of idling lets the load run.
        float y = ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, y - 600, 0));
        app.idleFor(500);
    }

    private static AppDriver signedIn() throws Exception {
        AppDriver app = new AppDriver();
        // Every test's sign-in puts the device at the same place, so the distances shown stay the
        // same.
        app.deviceAt(23.108, 113.244);
        app.signIn("alice", "secret1");
        return app;
    }

    /** Types the keyword into the search field and presses the keyboard's search key. */
    private static void search(AppDriver app, String keyword) {
        EditText field = (EditText) app.view("et_input");
        field.setText(keyword);
        // Sends the editor's search action, so the screen searches as if the keyboard's search key
        // had been pressed.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        app.idle();
    }

    private static boolean follows(String from, String to) {
        // Looks for an attention record from one user to the other.
        for (JSONObject a : server.records("attention")) {
            if (from.equals(a.getString("userId")) && to.equals(a.getString("attentionId"))) {
                return true;
            }
        }
        return false;
    }

    private static int count(String collection, String field, String value) {
        int n = 0;
        for (JSONObject r : server.records(collection)) {
            // Counts the records whose field equals the value; a record without the field never
            // counts.
            n += value.equals(r.getString(field)) ? 1 : 0;
        }
        return n;
    }

    /** Signs in as alice (at her place in Guangzhou) and opens 发现 from the home; waits for the newest shares. */
    private AppDriver openFind() throws Exception {
        final AppDriver app = signedIn();
        app.tap("ll_robot_mid_faxian_layout");
        assertEquals(FindActivity.class, app.follow().getClass());
        app.idleFor(1000);
        app.waitFor("the newest shares", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until at least one share row shows.
                return !contents(app).isEmpty();
            }
        });
        return app;
    }

    /** Types a comment and sends it with the keyboard's send key. */
    private static void comment(AppDriver app, String text) {
        EditText field = (EditText) app.view("et_comment_content");
        field.setText(text);
        // Sends the editor's send action, as the keyboard's send key would.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        app.idle();
    }

    /** The contents (or titles) of the shares the shown share list holds, top to bottom. */
    private static List<String> contents(AppDriver app) {
        List<String> out = new ArrayList<String>();
        // Reads only the child views the list has laid out, and returns an empty list when no
        // share list is shown.
        AdapterView<?> list = list(app, MoodShareAdapter.class);
        if (list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View text = list.getChildAt(i).findViewById(R.id.tv_content);
                // Live rows have no tv_content, so their room name is read instead.
                text = text != null ? text : list.getChildAt(i).findViewById(R.id.tv_live_name);
                out.add(((TextView) text).getText().toString());
            }
        }
        return out;
    }

    private static Callable<Boolean> shows(final AppDriver app, final String... contents) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Holds only when the rows show exactly these texts, in this order.
                return contents(app).equals(Arrays.asList(contents));
            }
        };
    }

    /** The shown list whose adapter is of that class, or null. */
    private static AdapterView<?> list(AppDriver app, Class<?> adapterClass) {
        return find(app.current().getWindow().getDecorView(), adapterClass);
    }

    private static AdapterView<?> find(View v, Class<?> adapterClass) {
        // A view that is not shown ends the search for its whole subtree, so hidden lists are
        // never returned.
        if (!v.isShown()) {
            return null;
        }
        // The search is depth-first, and the first list whose adapter is of that class wins.
        if (v instanceof AdapterView && adapterClass.isInstance(((AdapterView<?>) v).getAdapter())) {
            return (AdapterView<?>) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) v).getChildAt(i), adapterClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the row of the shown share list that shows that text. */
    private static List<String> rowTexts(AppDriver app, String text) {
        return texts(row(list(app, MoodShareAdapter.class), text));
    }

    private static View row(AdapterView<?> list, String text) {
        // Matches a row when any of its visible texts equals the text; the first match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Lists the texts of the whole list, so a failure tells what was there instead.
        throw new AssertionError("no row '" + text + "' in " + texts(list));
    }

    private static void clickRow(AppDriver app, AdapterView<?> list, String text) {
        View row = row(list, text);
        // The item position is the first visible position plus the row's index among the laid-out
        // children.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.idle();
    }

    /** Taps, in the row that shows rowText, the view with that id name or that shows that text. */
    private static void tapInRow(AppDriver app, AdapterView<?> list, String rowText, String idOrText) {
        View row = row(list, rowText);
        // getIdentifier returns 0 when no id of that name exists, and then the argument is looked
        // up as a text.
        int id = app.app.getResources().getIdentifier(idOrText, "id", app.app.getPackageName());
        View target = id != 0 ? row.findViewById(id) : findText(row, idOrText);
        assertNotNull("no " + idOrText + " in the row of " + rowText, target);
        target.performClick();
        app.idle();
    }

    private static View findText(View v, String text) {
        // Unlike collect, this checks visibility nowhere, so it can also find a hidden view.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a view shows, in order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped with its whole subtree; null is allowed and adds
        // nothing.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels do not shift the order the assertions expect.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Leaves out the times a comment list shows ("刚刚", "3分钟前", dates). */
    private static List<String> withoutTimes(List<String> texts) {
        List<String> out = new ArrayList<String>();
        for (String t : texts) {
            // Drops 刚刚, counts such as 3分钟前, and any text starting with a four-two-two digit date.
            if (!t.matches("刚刚|\\d+(秒|分钟|小时|天)前|\\d{4}-\\d{2}-\\d{2}.*")) {
                out.add(t);
            }
        }
        return out;
    }
}
