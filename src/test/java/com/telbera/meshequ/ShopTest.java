/*
 * Drives the shop and talent management hub and the screens it opens, plus the park request lists,
 * through an AppDriver against a server that is reloaded from the coupon data before each test.
 * Most tests open the hub for an account type through hub, tap from screen to screen, then check
 * both the texts shown and the server records left behind. Touch helpers long-press, tap and swipe
 * list rows with synthetic events, and backOnPopup closes a popup window with key events.
 */
package com.telbera.meshequ;

import static com.telbera.meshequ.CampaignScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.shop.AttentionShopUserActivity;
import com.telbera.meshequ.activity.shop.BusinessReplyActivity;
import com.telbera.meshequ.activity.shop.CampaignCommentManageActivity;
import com.telbera.meshequ.activity.shop.EditTalentOrShopInfoActivity;
import com.telbera.meshequ.activity.shop.InputVerifyActivity;
import com.telbera.meshequ.activity.shop.MyPublishCampaignActivity;
import com.telbera.meshequ.activity.shop.OrderManageActivity;
import com.telbera.meshequ.activity.shop.ShopManageActivity;
import com.telbera.meshequ.activity.shop.area.AreaApplyActivity;
import com.telbera.meshequ.activity.shop.area.AreaLendActivity;
import com.telbera.meshequ.activity.shop.area.AreaProblemActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/** Area 10: the talent's or shop's management hub and its screens, and the park services' request lists. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * Created once in startServer and stopped in stopServer; loadData resets its records before
     * each test.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        server.clear();
        server.load(new java.io.File("src/test/resources/data/coupon.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void hubTakesItsLabelsFromTheAccountTypeAndOpensTheCodeChecks() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("carol", "secret3");
        // Type 1 gives the talent labels and type 2 the shop labels; each code-check and order
        // entry opens its own screen.
        ShopManageActivity.launche(app.current(), 1);
        app.follow();
        assertTrue(app.texts().containsAll(Arrays.asList("达人管理", "达人信息")));
        app.tapText("输码验证");
        assertEquals(InputVerifyActivity.class, app.follow().getClass());
        app.back();
        app.tapText("扫码验证");
        assertEquals(com.zxing.android.CaptureActivity.class, app.follow().getClass());
        app.back();
        app.tapText("订单管理");
        assertEquals(OrderManageActivity.class, app.follow().getClass());
        app.back();

        hub(app, 2);
        assertTrue(app.texts().containsAll(Arrays.asList("商家管理", "商家信息")));
        // A type the hub does not handle makes it show the connection error toast and finish at
        // once.
        ShopManageActivity.launche(app.current(), 7);
        app.follow();
        assertEquals("连接服务器失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current().isFinishing());
    }

    @Test
    public void shopEditsItsInfo() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        hub(app, 2);
        app.tapText("商家信息");
        assertEquals(EditTalentOrShopInfoActivity.class, app.follow().getClass());
        app.waitFor("the shop's info", app.showing("波哥跑团"));
        assertTrue(app.texts().containsAll(Arrays.asList("广州市海珠区阅江西路", "户外运动")));
        // Emptying the first field, the name, makes saving refuse; the other fields keep their
        // loaded values, which the later record check confirms.
        app.typeInFirstField("");
        app.tapText("保存");
        assertEquals("请输入商家名称", ShadowToast.getTextOfLatestToast());
        app.typeInFirstField("波哥夜跑团");
        app.tapText("保存");
        app.waitFor("saved", toast("保存成功"));
        assertTrue(app.current().isFinishing());
        assertEquals("波哥夜跑团", server.find("shopCertificate", "userId", "u-bob").getString("company"));
        assertEquals("户外运动", server.find("shopCertificate", "userId", "u-bob").getString("mainWork"));
    }

    @Test
    public void shopShelvesAndDeletesItsPublishedCampaigns() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        hub(app, 2);
        app.tapText("我发布的活动");
        assertEquals(MyPublishCampaignActivity.class, app.follow().getClass());
        // Advances the clock first so the list request has gone out before polling for the rows.
        app.idleFor(500);
        app.waitFor("bob's campaigns", app.showing("白云山登山"));
        assertTrue(app.texts().contains("珠江夜跑"));
        // Only campaigns owned by the signed-in shop are listed.
        assertFalse(app.texts().contains("陶艺体验课"));

        app.longPressListItem("白云山登山");
        app.tapText("下架");
        app.waitFor("delisted", toast("下架成功"));
        // Delisting sets status 2 on the record, and the long-press menu then offers listing
        // again.
        assertEquals(2, server.find("campaign", "id", "c-hike").getIntValue("status"));
        app.longPressListItem("白云山登山");
        assertTrue(app.texts().contains("上架"));
        app.tapText("删除");
        assertTrue(app.texts().contains("是否删除这个活动？"));
        // Deletion asks for confirmation, and only btn_ok carries it on to the server.
        app.tap("btn_ok");
        app.waitFor("deleted", toast("删除成功"));
        assertNull(server.find("campaign", "id", "c-hike"));
        app.waitFor("the list without it", shows(app, "珠江夜跑", "白云山登山"));

        app.longPressListItem("珠江夜跑");
        app.tapText("查看详情");
        assertEquals(CampaignDetailActivity.class, app.follow().getClass());
        app.waitFor("the campaign page", app.showing("广州塔"));
    }

    @Test
    public void shopReadsTheReviewsOfItsCampaignsAndReplies() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        hub(app, 2);
        app.tapText("口碑管理");
        assertEquals(CampaignCommentManageActivity.class, app.follow().getClass());
        app.idleFor(500);
        app.waitFor("the reviews", app.showing("跑得很开心"));
        assertTrue(app.texts().containsAll(Arrays.asList("山顶风景不错", "商家回复：欢迎再来", "★★★★★", "★★★★",
                "商家服务 4.5", "高于同行", "活动趣味 4.5")));
        // Reviews of campaigns that belong to other shops are not listed.
        assertFalse(app.texts().contains("杯子做歪了"));

        app.tapListItem("跑得很开心");
        assertEquals(BusinessReplyActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("[请输入回复 alice 的内容]"));
        // Whitespace alone counts as empty content.
        app.type("et_content", "  ");
        app.tap("btn_submit");
        assertEquals("请先输入回复内容哦", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "谢谢，下次再来");
        app.tap("btn_submit");
        app.waitFor("replied", toast("回复成功"));
        assertTrue(app.current().isFinishing());
        // The reply is saved on the comment record under replayContent.
        assertEquals("谢谢，下次再来", server.find("comment", "id", "cm-run").getString("replayContent"));
        app.back();
        app.waitFor("the reply under the review", app.showing("商家回复：谢谢，下次再来"));
    }

    @Test
    public void shopRemovesAUserWhoFollowsIt() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        hub(app, 2);
        app.tapText("用户管理");
        assertEquals(AttentionShopUserActivity.class, app.follow().getClass());
        app.waitFor("the followers", app.showing("carol"));
        assertTrue(app.texts().contains("alice"));
        assertFalse(app.texts().contains("dave"));
        swipeMenu(app, "alice", "删除");
        app.waitFor("removed", toast("删除成功"));
        assertFalse(app.texts().contains("alice"));
        assertTrue(app.texts().contains("carol"));
        // No follow record for the removed user remains, while the other three do.
        assertNull(server.find("concern", "userId", "u-alice"));
        assertEquals(3, server.records("concern").size());
    }

    @Test
    public void parkStaffReadTheRequestsAndPassPendingOnesOn() throws Exception {
        AppDriver app = new AppDriver();
        // The park lists are opened directly, without signing in.
        app.start(AreaApplyActivity.class);
        assertTrue(app.texts().containsAll(Arrays.asList("场地申请", "【待处理】办公室场地申请", "申请人：吴建华   十分钟前", "【已处理】活动场地申请")));
        app.tapListItem("【待处理】多功能室使用申请");
        assertTrue(app.texts().containsAll(Arrays.asList("多功能室使用申请", "何丽", "13800000002", "待处理")));
        app.tapText("提交处理");
        // Passing a pending request on closes its detail popup, so the applicant details leave the
        // screen.
        assertEquals("已提交专人处理", ShadowToast.getTextOfLatestToast());
        assertFalse(app.texts().contains("何丽"));
        app.tapListItem("【已处理】活动场地申请");
        assertTrue(app.texts().containsAll(Arrays.asList("郑强", "已处理")));
        // A request that is already handled offers no button to pass it on.
        assertFalse(app.texts().contains("提交处理"));
        backOnPopup(app);
        assertFalse(app.texts().contains("郑强"));

        app.start(AreaLendActivity.class);
        assertTrue(app.texts().containsAll(Arrays.asList("入驻审核", "【待联系】我想入驻贵园区，申请可以满足300人办公的场地")));
        app.start(AreaProblemActivity.class);
        assertTrue(app.texts().containsAll(Arrays.asList("故障报修", "【待解决】二栋办公楼2号电梯故障")));
        app.tapListItem("【待解决】二栋办公楼2号电梯故障");
        assertTrue(app.texts().contains("描述：2栋办公楼2号电梯无法打开，请联系电梯公司派人维修"));
        // bar_left_ib finishes the screen.
        app.tap("bar_left_ib");
        assertTrue(app.current().isFinishing());
    }

    /** The shop manager's hub, as ShopManageActivity.launche opens it with the account type. */
    private static void hub(AppDriver app, int type) {
        // launche is called on the screen on top with the type; follow returns the hub it started.
        ShopManageActivity.launche(app.current(), type);
        assertEquals(ShopManageActivity.class, app.follow().getClass());
    }

    /** Presses the back key while the popup on top has the focus, as a user closes it. */
    private static void backOnPopup(AppDriver app) {
        // Takes the latest popup window Robolectric recorded and sends the keys to the root of its
        // content view, so the popup itself handles them; the down and up events together make one
        // press.
        View decor = org.robolectric.Shadows.shadowOf(app.app).getLatestPopupWindow().getContentView().getRootView();
        decor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        app.idle();
    }

    /** Slides the list row that shows the text to the left, as a finger would, and taps its menu button. */
    private static void swipeMenu(AppDriver app, String text, String button) {
        // Searches only the rows currently attached to the list, so the target row must be on
        // screen; if no row matches, row stays null and row.getTop throws.
        SwipeMenuListView list = (SwipeMenuListView) app.view("listview_data_layout");
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            row = textIn(list.getChildAt(i), text) != null ? list.getChildAt(i) : null;
        }
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts at 90% of the width and moves 8% left per step for ten steps, releasing at 10%;
        // for a width of 1000 that is down at 900, moves from 820 to 100, up at 100.
        float from = list.getWidth() * 0.9f;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, from, y);
        for (int step = 1; step <= 10; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, from - list.getWidth() * 0.08f * step, y);
        }
        touch(list, down, MotionEvent.ACTION_UP, from - list.getWidth() * 0.8f, y);
        app.idle();
        // Once the row's menu is open, its button is found inside the row and clicked directly.
        textIn(row, button).performClick();
        app.idle();
    }

    /**
     * Coordinates are relative to the view the event is sent to, here the list.
     */
    private static void touch(View v, long down, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * Depth-first search for a TextView whose text equals the argument exactly, returning the
     * first in child order or null.
     */
    private static View textIn(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = textIn(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
