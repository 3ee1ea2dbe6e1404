/*
 * Drives the J share screens end to end under Robolectric against a local server loaded from a
 * JSON fixture. Each test builds an AppDriver, opens a screen, taps views by id or text, and then
 * checks the Intents started, the texts and toasts shown, and the records the server holds
 * afterwards. The server starts once for the class and is cleared and reloaded before every test,
 * so records a test writes (comments, collections, published services) never reach the next one.
 * The helpers at the end sign in, reach the marketplace through the robot home's voice path, find
 * rows and banners, and read collection records.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.telbera.meshequ.activity.HomePageActivity;
import com.telbera.meshequ.activity.jshare.JFindMainActivity;
import com.telbera.meshequ.activity.jshare.JOrderConfirmActivity;
import com.telbera.meshequ.activity.jshare.JShareContentWebActivity;
import com.telbera.meshequ.activity.jshare.JShareMainActivity;
import com.telbera.meshequ.activity.jshare.JShareMainCommentsActivity;
import com.telbera.meshequ.activity.jshare.JShareMapActivity;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.jshare.JShareMainListActivity;
import com.telbera.meshequ.activity.jshare.JShareMainMapActivity;
import com.telbera.meshequ.activity.login.JLogonActivity;
import com.telbera.meshequ.activity.map.SelectAddressMapActivity;
import com.telbera.meshequ.activity.person.JAuthUserActivity;
import com.telbera.meshequ.activity.person.JSearchAllActivity;
import com.telbera.meshequ.activity.share.JSharePublishActivity;
import com.telbera.meshequ.activity.share.JShareIntroActivity;
import com.telbera.meshequ.activity.share.JSharePublishDescActivity;
import com.telbera.meshequ.activity.share.JSharePublishFileActivity;
import com.telbera.meshequ.activity.share.JSharePublishResultActivity;
import com.telbera.meshequ.popupwindow.JSharePublishPopWindow;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Area 21, part 1: the J discovery page, the shared services marketplace, a service's detail,
 * search and publishing, through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class JShareTest {
    /**
     * Static because the class-level start and stop methods are static; every test shares this one
     * instance.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so isolation between tests rests entirely on loadData
        // running before each test.
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing first drops whatever the previous test wrote, and it keeps the fixture's
        // records from being loaded twice.
        server.clear();
        // The relative path resolves against the test process's working directory, so the tests
        // must run from the module root.
        server.load(new java.io.File("src/test/resources/data/jshare.json"));
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after the last test of the class.
        server.stop();
    }

    // ---- the J discovery page (nothing in the tree opens it) ----

    @Test
    public void discoveryPageShowsItsSectionsAndOpensThem() throws Exception {
        // A fresh driver per test, so screen state never carries over between tests.
        AppDriver app = new AppDriver();
        app.start(JFindMainActivity.class);
        // Waiting for an article title confirms the page's server data has rendered; reading texts
        // before this would race the load.
        app.waitFor("the sections", app.showing("咖啡豆怎么选"));
        assertTrue(app.texts().containsAll(Arrays.asList("辣播视频", "活化AR", "me商城", "逗趣直播",
                "晨练瑜伽", "拉花教学", "会动的海报", "立体贺卡", "瑜伽入门十问", "咖啡直播间")));
        // The live room's host, as the live lists name it.
        android.view.View liveRow = ((android.view.ViewGroup) app.view("listview_article_live")).getChildAt(0);
        // Child 0 exists only once the live list has laid out its rows, which the wait above
        // guarantees.
        assertEquals("dave", ((android.widget.TextView) liveRow.findViewById(R.id.tv_name)).getText().toString());
        // The VR section's title row stays hidden while the other sections show.
        assertEquals(View.GONE, app.view("ll_item_jshare_title_vr").getVisibility());

        // nextStarted reads the Intent without moving to the new screen, so the following taps
        // still land on the discovery page.
        app.tapListItem("me商城");
        assertEquals(JShareMainActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tap("rl_item_jshare_title_ar");
        Intent list = app.nextStarted();
        assertEquals(JShareMainListActivity.class.getName(), list.getComponent().getClassName());
        // The AR section passes type 1 together with its own title, which the list screen receives
        // as shareType and shareTitle.
        assertEquals(1, list.getIntExtra("shareType", -1));
        assertEquals("活化AR", list.getStringExtra("shareTitle"));
        // The shop tiles show the newest goods first.
        app.tap("find_list_shop_l");
        // The id shows which fixture record fills the left shop tile, so changing the fixture's
        // goods order changes this expectation.
        Intent detail = app.nextStarted();
        assertEquals(JShareMainDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sv-mug", detail.getStringExtra("shareId"));
        // The top-bar search opens the search screen, the same one the search test later follows
        // into.
        app.tap("tv_jshare_topbar_search");
        assertEquals(JSearchAllActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void discoveryPageWithoutFunctionsCloses() throws Exception {
        // Emptying the robotFunc records leaves the page's function request with no data, which is
        // the failure path checked below.
        server.records("robotFunc").clear();
        final AppDriver app = new AppDriver();
        final Activity page = app.start(JFindMainActivity.class);
        // waitFor polls the callable until it returns true; page is final so the anonymous class
        // can read it.
        app.waitFor("the page closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        });
        // The page reports the failure in a toast before finishing, and the toast outlives the
        // closed page.
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
    }

    // ---- the marketplace ----

    @Test
    public void marketplaceFromTheRobotHomeListsServicesByTypeAndOpensOne() throws Exception {
        AppDriver app = new AppDriver();
        // Reaches the marketplace by signing in and asking the robot home by voice, as
        // openMarketplace below does.
        openMarketplace(app, "alice", "secret1");
        assertTrue(app.texts().containsAll(Arrays.asList("热门", "技能服务", "商品", "活动",
                "身边的达人", "瑜伽私教", "婚纱摄影", "好物推荐", "挂耳咖啡", "手冲壶")));
        // Banner position 1 is the second banner, which opens the photography service as a skill
        // of type 2.
        tapBanner(app, 1);
        Intent banner = app.nextStarted();
        assertEquals(JShareMainDetailActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("sv-photo", banner.getStringExtra("shareId"));
        assertEquals(2, banner.getIntExtra("shareType", -1));

        // Tapping the goods tab reloads the lists asynchronously, so the test waits until the
        // skill entry has gone before checking the goods.
        app.tapListItem("商品");
        app.waitFor("the goods only", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("婚纱摄影");
            }
        });
        assertTrue(app.texts().containsAll(Arrays.asList("挂耳咖啡", "手冲壶")));

        // follow, unlike nextStarted, moves the driver onto the started screen so later taps reach
        // it.
        app.tapText("查看更多");
        Activity list = app.follow();
        assertEquals(JShareMainListActivity.class, list.getClass());
        app.waitFor("the goods list", app.showing("手冲壶"));
        // Each goods row shows its title, price and seller name, and the list keeps the tab's type
        // in its header.
        assertTrue(app.texts().containsAll(Arrays.asList("商品", "挂耳咖啡", "￥39", "dave")));
        assertFalse(app.texts().contains("婚纱摄影"));
        app.tapListItem("挂耳咖啡");
        Intent detail = app.nextStarted();
        assertEquals(JShareMainDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sv-coffee", detail.getStringExtra("shareId"));
        // Goods open their detail with type 3, against 2 for skills.
        assertEquals(3, detail.getIntExtra("shareType", -1));
    }

    // ---- a service ----

    @Test
    public void serviceDetailShowsTheServiceAndIsCollectedAndUncollected() throws Exception {
        final AppDriver app = new AppDriver();
        openMarketplace(app, "alice", "secret1");
        // Opens the photography service through the nearby list and waits for its title.
        openDetailFromLikes(app, "婚纱摄影");
        // The comment count in the label comes from the two fixture comments, which the detail
        // also shows inline.
        assertTrue(app.texts().containsAll(Arrays.asList("carol", "￥1599", "￥1999", "标签：摄影", "服务方式：当面服务",
                "广州市天河区体育西路", "查看评论  (2)", "很专业", "拍得很美", "收藏", "马上参与")));

        // The same view toggles; the check needs both the server's collect record and the
        // relabelled button, since either alone can lag the other.
        app.tap("tv_jshare_detail_collect");
        app.waitFor("the service collected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return collected("sv-photo", "u-alice") && app.texts().contains("取消收藏");
            }
        });
        // A second tap deletes the record and restores the original label, proving the toggle
        // round-trips.
        app.tap("tv_jshare_detail_collect");
        app.waitFor("the collection cancelled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !collected("sv-photo", "u-alice") && app.texts().contains("收藏");
            }
        });

        // The description screen receives the service's raw HTML as the content extra rather than
        // fetching it again.
        app.tap("tv_jshare_detail_desc");
        Intent desc = app.nextStarted();
        assertEquals(JShareContentWebActivity.class.getName(), desc.getComponent().getClassName());
        assertEquals("<p>外景拍摄一天</p>", desc.getStringExtra("content"));
        // The location view opens the map screen, which shows the position and a route action.
        app.tap("tv_jshare_detail_location");
        assertEquals(JShareMapActivity.class, app.follow().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("所在位置", "到这里去")));
        // Back returns to the detail so the next taps target it again.
        app.back();
        // Chat carries the provider's user id, not the viewer's.
        app.tap("tv_jshare_detail_chat");
        assertEquals("u-carol", app.nextStarted().getStringExtra("userId"));
        // Shared, the service goes out as a link to its page.
        app.tap("tv_jshare_detail_share");
        // Sharing wraps an ACTION_SEND Intent inside a chooser, so the text is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = app.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("serviceMainController.do?reportServiceMain&id=sv-photo&type=skill"));
        // Buying an available service opens order confirmation without leaving the detail.
        app.tap("tv_jshare_detail_buy");
        assertEquals(JOrderConfirmActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void soldOutServiceCannotBeBoughtAndAMissingOneClosesTheDetail() throws Exception {
        final AppDriver app = new AppDriver();
        openMarketplace(app, "alice", "secret1");
        openDetailFromLikes(app, "手冲壶");
        // The sold-out label replaces the purchase path for this fixture record.
        assertTrue(app.texts().contains("已卖光了"));
        app.tap("tv_jshare_detail_buy");
        // A null from nextStarted shows the buy tap started nothing for a sold-out service.
        assertNull(app.nextStarted());

        // Back goes to the marketplace, whose nearby list was already loaded and still holds the
        // coffee row.
        app.back();
        // Removing the record after the list has rendered makes the row tappable but its detail
        // request fail.
        server.remove("service", "id", "sv-coffee");
        tapLike(app, "挂耳咖啡");
        final Activity detail = app.follow();
        assertEquals(JShareMainDetailActivity.class, detail.getClass());
        // The detail screen starts, then finishes itself once the fetch comes back empty.
        app.waitFor("the detail closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // The same failure toast as the discovery page, shown before the detail finishes.
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceCommentsAreListedAndANewOneIsAdded() throws Exception {
        final AppDriver app = new AppDriver();
        openMarketplace(app, "alice", "secret1");
        openDetailFromLikes(app, "婚纱摄影");
        // Comments open on their own screen, which loads the service's comment list from the
        // server.
        app.tap("tv_jshare_detail_comment");
        assertEquals(JShareMainCommentsActivity.class, app.follow().getClass());
        app.waitFor("the comments", app.showing("拍得很美"));
        // The fixture's two comments show with their authors under the "all comments" heading.
        assertTrue(app.texts().containsAll(Arrays.asList("全部评论", "很专业", "dave", "alice")));

        app.tap("tv_comment_confirm");
        // An empty submit only toasts; nothing is sent to the server.
        assertEquals("你还没有输入评论内容哦", ShadowToast.getTextOfLatestToast());
        app.type("et_comment_content", "下次还来");
        app.tap("tv_comment_confirm");
        // The new comment appears in the list once the server has accepted it.
        app.waitFor("the new comment", app.showing("下次还来"));
        // The stored comment carries the signed-in user's id, not the service owner's.
        assertEquals("u-alice", server.find("serviceComment", "content", "下次还来").getString("userId"));
        // After a successful post the input is emptied for the next comment.
        assertEquals("", ((android.widget.EditText) app.view("et_comment_content")).getText().toString());
    }

    // ---- publishing a service ----

    @Test
    public void certifiedUserPublishesAServiceThatTheListThenShows() throws Exception {
        final AppDriver app = new AppDriver();
        // This account passes the certification check, unlike the one in the next test, so the
        // publish button opens the form directly.
        openMarketplace(app, "carol", "secret3");
        // Both photos are placed in the gallery before any picker opens, so the album lists them.
        app.photoInGallery("cover.png");
        app.photoInGallery("portrait.png");
        app.tapText("查看更多");
        assertEquals(JShareMainListActivity.class, app.follow().getClass());
        app.waitFor("the skills", app.showing("瑜伽私教"));
        // From the skill list, the right title button leads to the publish form for that type.
        app.tap("title_right");
        assertEquals(JSharePublishActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("技能服务"));

        // The cover, from the album.
        app.tap("tv_jshare_addimage");
        // The cover picker screen opens first; its grid's first cell is the add slot.
        app.follow();
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) app.view("gv_images");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Idle lets the source-choice dialog show before its album option is tapped.
        app.idle();
        app.tapText("从相册选择");
        app.follow();
        app.tapListItem("cover.png");
        // The counter shows chosen images against the cover cap of six.
        app.tapText("完成(1/6)");
        app.back();
        app.tapText("确定");
        // backWithResult closes the picker chain with a result, delivering the cover to the form.
        assertEquals(JSharePublishActivity.class, app.backWithResult().getClass());

        app.type("et_jshare_title", "手机摄影课");
        // The description, written on its own screen.
        app.tap("et_jshare_desc");
        // The description is written on its own screen, where text and image blocks are added one
        // by one.
        assertEquals(JSharePublishDescActivity.class, app.follow().getClass());
        app.tap("iv_add");
        // Inside the description the image cap is twenty, shown in the picker's done label.
        app.tap("iv_add_image");
        app.follow();
        app.tapListItem("portrait.png");
        app.tapText("完成(1/20)");
        app.backWithResult();
        // Tapping the text block opens a separate editor screen, whose result fills the block.
        app.tap("et_content");
        app.follow();
        app.type("et_content", "教你用手机拍人像");
        app.tapText("确定");
        app.backWithResult();
        app.tapText("确定");
        // Confirming the description returns its composed content to the form, which then shows
        // the typed text.
        assertEquals(JSharePublishActivity.class, app.backWithResult().getClass());
        assertTrue(app.texts().contains("教你用手机拍人像"));

        app.tap("tv_jshare_publish");
        // With cover, title and description in place, validation stops at the first empty field:
        // the tag, then the price.
        assertEquals("请填写标签", ShadowToast.getTextOfLatestToast());
        app.type("et_jshare_tag", "摄影");
        app.tap("tv_jshare_publish");
        assertEquals("请填写价格", ShadowToast.getTextOfLatestToast());
        app.type("et_jshare_price", "99");
        // Ticking the online service way is what sets onlineService to 1 in the stored record.
        app.tap("cb_jshare_service_way_online");
        // The form is captured before publishing, since afterwards the driver's current screen may
        // change.
        final Activity form = app.current();
        app.tap("tv_jshare_publish");
        // A successful publish finishes the form; waiting on that confirms the server request
        // completed.
        app.waitFor("the service published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        JSONObject service = server.find("service", "name", "手机摄影课");
        assertEquals("u-carol", service.getString("userId"));
        assertEquals("skill", service.getString("type"));
        assertEquals("99", service.getString("price"));
        assertEquals(1, service.getIntValue("onlineService"));
        assertTrue(service.getString("content").contains("教你用手机拍人像"));
        // (?s) lets .* cross line breaks, and the pattern requires the description image to be
        // rewritten as an uploaded file path.
        assertTrue(service.getString("content").matches("(?s).*<img  src='http://[^']*/upload/files/[^']*portrait.png' />.*"));
        // attachUrls holds the cover's path without its leading slash, so one is added to match
        // the file record.
        assertTrue(server.find("file", "path", "/" + service.getString("attachUrls")) != null);

        // Pulled down, the list shows the new service.
        assertEquals(JShareMainListActivity.class, app.back().getClass());
        ((com.handmark.pulltorefresh.library.PullToRefreshScrollView) app.view("pull_refresh_scrollview")).setRefreshing();
        // setRefreshing triggers the list's pull-to-refresh reload, which fetches the new service.
        app.waitFor("the new service listed", app.showing("手机摄影课"));
        // The refreshed list keeps the earlier skills and shows the new price.
        assertTrue(app.texts().containsAll(Arrays.asList("瑜伽私教", "婚纱摄影", "￥99")));
    }

    @Test
    public void uncertifiedUserGetsTheCertificationTipsAndAFormWithoutCoverIsRefused() throws Exception {
        final AppDriver app = new AppDriver();
        openMarketplace(app, "alice", "secret1");
        // The same list screen as for the certified user, but the publish button behaves
        // differently here.
        app.tapText("查看更多");
        assertEquals(JShareMainListActivity.class, app.follow().getClass());
        app.tap("title_right");
        // An uncertified user gets the certification tip dialog instead of the form.
        assertNull(app.nextStarted());
        // The dialog's confirm button leads to the certification screen.
        app.tap("schedule_ok_btn");
        assertEquals(JAuthUserActivity.class.getName(), app.nextStarted().getComponent().getClassName());

        // A certified user's form still needs a cover and a title.
        com.telbera.meshequ.util.PrefereUtil.putInt(com.telbera.meshequ.util.PrefereUtil.USERTYPE, 1);
        // With the stored user type set to 1 the same button opens the form, so the check reads
        // the preference at tap time.
        app.tap("title_right");
        assertEquals(JSharePublishActivity.class, app.follow().getClass());
        app.type("et_jshare_title", "手机摄影课");
        app.tap("tv_jshare_publish");
        // The cover is checked before the other fields once a title is entered.
        assertEquals("请上传封面图", ShadowToast.getTextOfLatestToast());
        // A refused form writes nothing to the server.
        assertNull(server.find("service", "name", "手机摄影课"));
        // The position field opens the address map picker instead of taking typed input.
        app.tap("et_jshare_position");
        assertEquals(SelectAddressMapActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    // ---- search ----

    @Test
    public void searchFromTheDiscoveryPageByTypeKeywordAndVoice() throws Exception {
        AppDriver app = new AppDriver();
        app.start(JFindMainActivity.class);
        app.waitFor("the sections", app.showing("咖啡豆怎么选"));
        app.tap("tv_jshare_topbar_search");
        assertEquals(JSearchAllActivity.class, app.follow().getClass());

        // The skill shortcut opens the list of type 2 with its title, as the AR section did with
        // type 1.
        app.tap("tv_jshare_type_skill");
        Intent list = app.nextStarted();
        assertEquals(JShareMainListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("shareType", -1));
        assertEquals("技能服务", list.getStringExtra("shareTitle"));

        EditText field = (EditText) app.view("et_input");
        // Setting the text and sending the keyboard's search action runs the search without
        // tapping any button.
        field.setText("咖啡");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idle runs the queued search request before the wait below polls for its results.
        app.idle();
        app.waitFor("the coffee services", app.showing("手冲壶"));
        assertTrue(app.texts().contains("挂耳咖啡"));
        // Only services matching the keyword are listed.
        assertFalse(app.texts().contains("瑜伽私教"));

        // The microphone starts voice input; feedText must report success for the spoken text to
        // reach the screen.
        app.tap("iv_micro");
        assertTrue(SpeechRecognizer.feedText("瑜伽"));
        app.idle();
        // The spoken word replaces the previous keyword, so the coffee results disappear and yoga
        // shows.
        app.waitFor("the yoga service", app.showing("瑜伽私教"));
        assertFalse(app.texts().contains("手冲壶"));
    }

    // ---- screens nothing in the tree opens ----

    @Test
    public void publishMenuSendsUncertifiedUsersToCertificationAndOpensTheForms() throws Exception {
        // The publish menu has no opener in the app, so it is shown directly over the signed-in
        // screen.
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        Activity host = app.current();
        new JSharePublishPopWindow(host, null).showAtLocation(host.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        app.idle();
        app.tapText("技能服务");
        // For an uncertified user the skill entry starts nothing and shows the certification tip
        // instead.
        assertNull(app.nextStarted());
        assertTrue(app.texts().contains("您还没有认证，认证后才能发布哦"));
        app.tap("schedule_ok_btn");
        assertEquals(JAuthUserActivity.class.getName(), app.nextStarted().getComponent().getClassName());

        // A fresh menu is shown for the second path once the first one has led away.
        new JSharePublishPopWindow(host, null).showAtLocation(host.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        app.idle();
        app.tapText("发布图文");
        Activity form = app.follow();
        assertEquals(JSharePublishActivity.class, form.getClass());
        // The article form is opened with type 5, which hides the price field and shows the title
        // and tag fields.
        assertEquals(5, form.getIntent().getIntExtra("shareType", -1));
        assertTrue(app.texts().containsAll(Arrays.asList("发布图文", "[标题]", "[标签]")));
        assertFalse(app.texts().contains("[价格]"));

        // The article: a cover from the album, a title, its text and a tag; it is published as a share.
        app.photoInGallery("cover.png");
        app.tap("tv_jshare_addimage");
        app.follow();
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) app.view("gv_images");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        app.idle();
        app.tapText("从相册选择");
        app.follow();
        app.tapListItem("cover.png");
        // The article's cover cap is one, shown in the done label.
        app.tapText("完成(1/1)");
        app.back();
        app.tapText("确定");
        app.backWithResult();
        app.type("et_jshare_title", "海边日出");
        app.tap("et_jshare_desc");
        app.follow();
        // Only a text block is added here, so the description has no image.
        app.tap("iv_add");
        app.tap("et_content");
        app.follow();
        app.type("et_content", "清晨五点的海边");
        app.tapText("确定");
        app.backWithResult();
        app.tapText("确定");
        app.backWithResult();
        app.type("et_jshare_tag", "摄影");
        app.tap("tv_jshare_publish");
        // The article is waited for on the server record, since it is stored as a share, not as a
        // service.
        app.waitFor("the article published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("share", "title", "海边日出") != null;
            }
        });
        JSONObject article = server.find("share", "title", "海边日出");
        assertEquals("article", article.getString("type"));
        assertEquals("u-alice", article.getString("userId"));
        assertTrue(article.getString("content").contains("清晨五点的海边"));
        // Its cover, like a service's, is stored as a file record whose path is attachUrls with a
        // leading slash.
        assertNotNull(server.find("file", "path", "/" + article.getString("attachUrls")));
    }

    @Test
    public void videoFormTakesARecordedVideoAndRefusesOneWithoutVideoOrLink() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.photoInGallery("cover.png");
        // A real file under the app's external movies folder, so the picker can list it and the
        // form can show its path.
        java.io.File movies = app.app.getExternalFilesDir(android.os.Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        java.io.File video = new java.io.File(movies, "latte.mp4");
        java.io.FileOutputStream out = new java.io.FileOutputStream(video);
        // The bytes are never decoded; the first frame the form shows comes from the retriever
        // entry registered below.
        out.write(new byte[2048]);
        out.close();
        // The device's decoder gives the video's first frame.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1,
                android.graphics.Bitmap.createBitmap(16, 9, android.graphics.Bitmap.Config.ARGB_8888));
        Activity host = app.current();
        new JSharePublishPopWindow(host, null).showAtLocation(host.getWindow().getDecorView(), android.view.Gravity.BOTTOM, 0, 0);
        app.idle();
        // The video form is reached from the same publish menu as the article.
        app.tapText("发布短视频");
        assertEquals(JSharePublishActivity.class, app.follow().getClass());
        // The video type swaps the description for a link field and a local file field.
        assertTrue(app.texts().containsAll(Arrays.asList("发布短视频", "[文件链接]", "[选择本地文件]")));

        app.tap("tv_jshare_addimage");
        app.follow();
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) app.view("gv_images");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        app.idle();
        app.tapText("从相册选择");
        app.follow();
        app.tapListItem("cover.png");
        app.tapText("完成(1/1)");
        app.back();
        app.tapText("确定");
        app.backWithResult();
        app.type("et_jshare_title", "拉花入门");
        app.type("et_jshare_tag", "咖啡");
        app.tap("tv_jshare_publish");
        // Cover, title and tag are filled, so validation now stops at the missing link or file.
        assertEquals("请填写文件链接或者选择本地文件", ShadowToast.getTextOfLatestToast());

        app.tap("et_jshare_resource_file");
        assertEquals(JSharePublishFileActivity.class, app.follow().getClass());
        app.tapText("提交");
        // Submitting the file screen with no video only toasts.
        assertEquals("请选择视频后再提交", ShadowToast.getTextOfLatestToast());
        app.tap("iv_add");
        // The capture option leads to a picker that lists the recorded video.
        app.tapText("拍照");
        app.follow();
        app.tapListItem("latte.mp4");
        app.backWithResult();
        // Once a video is chosen, the add button is hidden, so only one video can be attached.
        assertEquals(View.GONE, app.view("iv_add").getVisibility());
        app.tapText("提交");
        assertEquals(JSharePublishActivity.class, app.backWithResult().getClass());
        // The form shows the chosen video's absolute path.
        assertTrue(app.texts().contains(video.getAbsolutePath()));
        // Left, the form forgets the chosen video.
        app.back();
        // videoFilePath is static and outlives the form, so it must be reset on leaving or the
        // next form would start with this video.
        assertEquals("", JSharePublishActivity.videoFilePath);
    }

    @Test
    public void publishResultOffersTheNextPublishingAndTheIntroClosesOnBack() throws Exception {
        AppDriver app = new AppDriver();
        // The result screen can be started on its own, without a prior publish.
        Activity result = app.start(JSharePublishResultActivity.class);
        assertTrue(app.texts().contains("发布成功"));
        app.tap("tv_jshare_type_article");
        assertEquals(JSharePublishActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        // Choosing the next publishing type starts the form and finishes the result screen.
        assertTrue(result.isFinishing());

        Activity intro = app.start(JShareIntroActivity.class);
        assertTrue(app.texts().containsAll(Arrays.asList("详情信息", "我要发布")));
        app.tap("bar_left_ib");
        // The intro's back button finishes it.
        assertTrue(intro.isFinishing());
        // The map screen starts and stays open with no extras.
        assertFalse(app.start(JShareMainMapActivity.class).isFinishing());
    }

    // ---- helpers ----

    /** Taps the service in the marketplace's like list and waits for its detail. */
    private static void openDetailFromLikes(AppDriver app, String name) throws Exception {
        // Fails in the follow below if no row with that name was tapped.
        tapLike(app, name);
        // The detail screen must be the one started, or the assertion stops the test before
        // waiting.
        assertEquals(JShareMainDetailActivity.class, app.follow().getClass());
        // The service title shows only once the detail's fetch has returned.
        app.waitFor("the detail", app.showing(name));
    }

    /** Taps the service in the marketplace's like list (the list of services near by). */
    private static void tapLike(AppDriver app, String name) {
        // Only laid-out children are searched, so the row must be on screen; with no match nothing
        // is tapped.
        android.widget.AdapterView<?> likes = (android.widget.AdapterView<?>) app.view("listview_like");
        for (int i = 0; i < likes.getChildCount(); i++) {
            if (((android.widget.TextView) likes.getChildAt(i).findViewById(R.id.tv_jshare_main_title)).getText().toString().equals(name)) {
                // Position and id are both the child index, matching rows from the top of the
                // visible list.
                likes.performItemClick(likes.getChildAt(i), i, i);
            }
        }
        // Idle lets the click's Intent be started before the caller follows it.
        app.idle();
    }

    /** Shows the banner at that position and taps it. */
    private static void tapBanner(AppDriver app, int position) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) app.view("pager_banner");
        // Without smooth scrolling the page switches at once, so after idle the shown page's left
        // edge equals the pager's scroll offset.
        pager.setCurrentItem(position + 1, false);
        app.idle();
        // The pager keeps neighbouring pages as children too; the edge match picks the one on
        // screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                app.idle();
                return;
            }
        }
        // Reached only if no child lines up with the scroll offset.
        throw new AssertionError("no banner on show");
    }

    /**
     * Scans every collect record for one with both ids; with no records it returns false.
     */
    private static boolean collected(String serviceId, String userId) {
        for (JSONObject mark : server.records("serviceCollect")) {
            if (serviceId.equals(mark.getString("serviceId")) && userId.equals(mark.getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** Signs in on the J sign-in, asks the robot home for the activities near by and waits for the marketplace. */
    static void openMarketplace(final AppDriver app, String account, String password) throws Exception {
        // The sign-in screen starts on another mode, so the password tab is chosen before typing.
        app.start(JLogonActivity.class);
        app.tapText("密码登录");
        app.type("et_normal_phone", account);
        app.type("et_normal_pwd", password);
        app.tap("btn_login");
        // follow is polled until the sign-in has led to the robot home.
        app.waitFor("the robot home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof HomePageActivity;
            }
        });
        // The second wait lets the home's delayed work run before the driver follows its latest
        // screen.
        app.idleFor(1000);
        app.follow();
        // This broadcast starts voice capture on the robot home; without it the spoken text has
        // nothing to receive it.
        app.app.sendBroadcast(new Intent("com.telbera.meshequ.ROBOT_SERVICE_START_RECORD"));
        app.idle();
        // The spoken question asks for nearby activities, which the robot answers by opening the
        // marketplace.
        assertTrue(SpeechUnderstander.feedText("附近有什么活动"));
        app.idle();
        assertEquals(JShareMainActivity.class, app.follow().getClass());
        // The wait ends once the marketplace has loaded its nearby services.
        app.waitFor("the marketplace", app.showing("婚纱摄影"));
    }
}
