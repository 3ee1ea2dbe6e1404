/*
 * Robolectric tests start the J platform account screen directly with AppDriver and follow it into
 * the user and shop centers. They check that each list shows only the signed-in user's reviews,
 * collections or published services. A single StandInServer serves the class and is reloaded from
 * the jorder data before each test. Changes made on screen, such as taking a service off the shelf
 * or deleting it, are checked on the server's records as well as in the texts shown.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.person.JCenterPersonActivity;
import com.telbera.meshequ.activity.person.JCenterShopActivity;
import com.telbera.meshequ.activity.person.JCommentShopActivity;
import com.telbera.meshequ.activity.person.JCommentUserActivity;
import com.telbera.meshequ.activity.person.JMineCollectActivity;
import com.telbera.meshequ.activity.person.JMineShareActivity;
import com.telbera.meshequ.activity.person.JPlatformManageActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Area 21, part 2: the J platform account (nothing in the tree opens it), its user and shop
 * centers and the service comments, collections and publications they list.
 */
@RunWith(RobolectricTestRunner.class)
public class JCenterTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Reloaded for every test because the publish test changes one service and deletes
        // another.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/jorder.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void platformAccountShowsTheUserItsCertificationAndTheFloatingWindowSwitch() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(JPlatformManageActivity.class);
        app.waitFor("the account", app.showing("账号：13800000001"));
        assertTrue(app.texts().containsAll(Arrays.asList("管理中心", "alice", "未认证实名", "未认证商家", "用户中心")));
        // For a user without shop certification the shop center row is hidden, and asking for shop
        // certification first demands real-name certification.
        assertEquals(View.GONE, app.view("rl_shop_center").getVisibility());
        app.tap("tv_auth_shop");
        assertEquals("请先实名认证", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        app.tap("tv_auth_user");
        assertEquals(com.telbera.meshequ.activity.person.JAuthUserActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tap("tv_robot_manage_float");
        assertTrue(app.texts().contains("悬浮窗已开启"));
        // Turning the floating window on is stored in PrefereUtil under ROBOT_SET_FLOAT, which is
        // read here with false as the default.
        assertTrue(com.telbera.meshequ.util.PrefereUtil.getBoolean(com.telbera.meshequ.util.PrefereUtil.ROBOT_SET_FLOAT, false));
        app.tap("rl_user_center");
        assertEquals(JCenterPersonActivity.class, app.follow().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("个人中心", "我的订单", "我的收藏", "我的评价", "我的发布")));
    }

    @Test
    public void buyerSeesTheReviewsTheyWrote() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        personCenter(app);
        app.tap("tv_jcenter_person_reply");
        assertEquals(JCommentUserActivity.class, app.follow().getClass());
        app.waitFor("my reviews", app.showing("咖啡很香"));
        assertTrue(app.texts().contains("老师很耐心"));
        // A review written by another buyer must not appear among the user's own.
        assertFalse(app.texts().contains("拍得很好"));
    }

    @Test
    public void sellerSeesTheReviewsOfTheirServices() throws Exception {
        final AppDriver app = new AppDriver();
        app.signIn("carol", "secret3");
        app.start(JPlatformManageActivity.class);
        // The shop center row appears only after the account has loaded and shows a certified
        // seller, so the test polls for it instead of tapping at once.
        app.waitFor("the shop center", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.view("rl_shop_center").getVisibility() == View.VISIBLE;
            }
        });
        app.tap("rl_shop_center");
        assertEquals(JCenterShopActivity.class, app.follow().getClass());
        app.tapText("评价管理");
        assertEquals(JCommentShopActivity.class, app.follow().getClass());
        app.waitFor("the reviews", app.showing("拍得很好"));
        assertTrue(app.texts().containsAll(Arrays.asList("老师很耐心", "dave", "alice")));
        // Reviews of other sellers' services stay out of this seller's list.
        assertFalse(app.texts().contains("咖啡很香"));
        assertFalse(app.texts().contains("看起来不错"));
    }

    @Test
    public void collectedServicesAreListedAndOpen() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        personCenter(app);
        app.tap("tv_jcenter_person_collect");
        assertEquals(JMineCollectActivity.class, app.follow().getClass());
        app.waitFor("the collected services", app.showing("挂耳咖啡"));
        assertTrue(app.texts().contains("婚纱摄影"));
        // A service the user has not collected must not be listed.
        assertFalse(app.texts().contains("瑜伽私教"));
        app.tapListItem("婚纱摄影");
        Intent detail = app.nextStarted();
        assertEquals(JShareMainDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping a row opens the detail and passes the service id as the shareId extra.
        assertEquals("sv-photo", detail.getStringExtra("shareId"));
    }

    @Test
    public void publishedServicesAreTakenOffTheShelfAndDeleted() throws Exception {
        final AppDriver app = new AppDriver();
        app.signIn("carol", "secret3");
        personCenter(app);
        app.tap("tv_jcenter_person_publish");
        assertEquals(JMineShareActivity.class, app.follow().getClass());
        app.waitFor("my services", app.showing("瑜伽私教"));
        assertTrue(app.texts().contains("婚纱摄影"));
        assertFalse(app.texts().contains("挂耳咖啡"));

        // The off-shelf button sits inside the row, so it is clicked through tapInRow rather than
        // as a list item. The row then offers putting the service back on sale, and the server
        // record's status becomes 2.
        tapInRow(app, "瑜伽私教", "tv_jshare_main_delete");
        app.waitFor("the service off the shelf", app.showing("上架"));
        assertEquals(2, server.find("service", "id", "sv-yoga").getIntValue("status"));

        // Deletion goes through a long-press menu and then a confirm dialog; afterwards the
        // service record is gone from the server.
        app.longPressListItem("婚纱摄影");
        app.tapText("删除");
        app.tapText("确定");
        app.waitFor("the service gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("婚纱摄影");
            }
        });
        assertNull(server.find("service", "id", "sv-photo"));
    }

    /**
     * Shared entry for the tests that begin in the user center. The account screen is started
     * directly rather than reached by navigation.
     */
    private static void personCenter(AppDriver app) throws Exception {
        app.start(JPlatformManageActivity.class);
        app.tap("rl_user_center");
        assertEquals(JCenterPersonActivity.class, app.follow().getClass());
    }

    /** Taps the view of the list row that shows the service's name. */
    private static void tapInRow(AppDriver app, String name, String button) throws Exception {
        // The list is a private field of JMineShareActivity, read by reflection from the current
        // activity. Only rows laid out as children are searched, so the service must be on screen.
        // When no title matches, the test fails with an AssertionError.
        java.lang.reflect.Field field = JMineShareActivity.class.getDeclaredField("listview_data_layout_campaign");
        field.setAccessible(true);
        AdapterView<?> list = (AdapterView<?>) field.get(app.current());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_jshare_main_title)).getText().toString().equals(name)) {
                // The button id is looked up by name in the app's resources, so callers pass the
                // id's name rather than an R constant.
                row.findViewById(app.app.getResources().getIdentifier(button, "id", app.app.getPackageName())).performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
