package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechUnderstander;
import com.telbera.meshequ.activity.HomePageActivity;
import com.telbera.meshequ.activity.jshare.JFindMainActivity;
import com.telbera.meshequ.activity.jshare.JShareMainActivity;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.jshare.JShareMainListActivity;
import com.telbera.meshequ.activity.login.JLogonActivity;
import com.telbera.meshequ.activity.person.JSearchAllActivity;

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
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        server.clear();
        server.load(new java.io.File("src/test/resources/data/jshare.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // ---- the J discovery page (nothing in the tree opens it) ----

    @Test
    public void discoveryPageShowsItsSectionsAndOpensThem() throws Exception {
        AppDriver app = new AppDriver();
        app.start(JFindMainActivity.class);
        app.waitFor("the sections", texts(app, "咖啡豆怎么选"));
        assertTrue(app.texts().containsAll(Arrays.asList("辣播视频", "活化AR", "me商城", "逗趣直播",
                "晨练瑜伽", "拉花教学", "会动的海报", "立体贺卡", "瑜伽入门十问", "咖啡直播间")));
        assertEquals(View.GONE, app.view("ll_item_jshare_title_vr").getVisibility());

        app.tapListItem("me商城");
        assertEquals(JShareMainActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tap("rl_item_jshare_title_ar");
        Intent list = app.nextStarted();
        assertEquals(JShareMainListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(1, list.getIntExtra("shareType", -1));
        assertEquals("活化AR", list.getStringExtra("shareTitle"));
        // The shop tiles show the newest goods first.
        app.tap("find_list_shop_l");
        Intent detail = app.nextStarted();
        assertEquals(JShareMainDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sv-mug", detail.getStringExtra("shareId"));
        app.tap("tv_jshare_topbar_search");
        assertEquals(JSearchAllActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void discoveryPageWithoutFunctionsCloses() throws Exception {
        server.records("robotFunc").clear();
        final AppDriver app = new AppDriver();
        final Activity page = app.start(JFindMainActivity.class);
        app.waitFor("the page closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        });
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
    }

    // ---- the marketplace ----

    @Test
    public void marketplaceFromTheRobotHomeListsServicesByTypeAndOpensOne() throws Exception {
        AppDriver app = new AppDriver();
        openMarketplace(app, "alice", "secret1");
        assertTrue(app.texts().containsAll(Arrays.asList("热门", "技能服务", "商品", "活动",
                "身边的达人", "瑜伽私教", "婚纱摄影", "好物推荐", "挂耳咖啡", "手冲壶", "猜你喜欢")));

        app.tapListItem("商品");
        app.waitFor("the goods only", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("婚纱摄影");
            }
        });
        assertTrue(app.texts().containsAll(Arrays.asList("挂耳咖啡", "手冲壶")));

        app.tapText("查看更多");
        Activity list = app.follow();
        assertEquals(JShareMainListActivity.class, list.getClass());
        app.waitFor("the goods list", texts(app, "手冲壶"));
        assertTrue(app.texts().containsAll(Arrays.asList("商品", "挂耳咖啡", "￥39", "dave")));
        assertFalse(app.texts().contains("婚纱摄影"));
        app.tapListItem("挂耳咖啡");
        Intent detail = app.nextStarted();
        assertEquals(JShareMainDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("sv-coffee", detail.getStringExtra("shareId"));
        assertEquals(3, detail.getIntExtra("shareType", -1));
    }

    // ---- helpers ----

    /** Signs in on the J sign-in, asks the robot home for the activities near by and waits for the marketplace. */
    private static void openMarketplace(final AppDriver app, String account, String password) throws Exception {
        app.start(JLogonActivity.class);
        app.tapText("密码登录");
        app.type("et_normal_phone", account);
        app.type("et_normal_pwd", password);
        app.tap("btn_login");
        app.waitFor("the robot home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof HomePageActivity;
            }
        });
        app.idleFor(1000);
        app.follow();
        app.app.sendBroadcast(new Intent("com.telbera.meshequ.ROBOT_SERVICE_START_RECORD"));
        app.idle();
        assertTrue(SpeechUnderstander.feedText("附近有什么活动"));
        app.idle();
        assertEquals(JShareMainActivity.class, app.follow().getClass());
        app.waitFor("the marketplace", texts(app, "婚纱摄影"));
    }

    private static Callable<Boolean> texts(final AppDriver app, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.texts().contains(text);
            }
        };
    }
}
