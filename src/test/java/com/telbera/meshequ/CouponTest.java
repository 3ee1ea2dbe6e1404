/*
 * Robolectric tests that drive the app's coupon screens through AppDriver against a local server,
 * covering a shop creating, listing and deleting coupons, a user's held coupons and red packets,
 * claiming coupons on a campaign page, and deducting both at checkout. One static server runs for
 * the whole class and is cleared and reloaded from coupon.json before every test, so each test
 * starts from the same records. Each test signs in as a seeded user, walks the screens, asserts on
 * visible texts and toasts, then reads back what the server stored. The private helpers at the end
 * locate a row inside a popup or dialog by the text of a sibling view.
 */
package com.telbera.meshequ;

import static com.telbera.meshequ.CampaignScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.telbera.meshequ.activity.campaign.AssignCampaignActivity;
import com.telbera.meshequ.activity.campaign.CampaignPayActivity;
import com.telbera.meshequ.activity.campaign.CampaignSettlementActivity;
import com.telbera.meshequ.activity.coupon.CouponManageActivity;
import com.telbera.meshequ.activity.coupon.CreateCouponActivity;
import com.telbera.meshequ.activity.coupon.SelectCampaignActivity;
import com.telbera.meshequ.activity.person.MyCouponActivity;
import com.telbera.meshequ.activity.person.MyWalletActivity;
import com.telbera.meshequ.activity.shop.ShopManageActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Area 9: a shop's coupons (create, list by state, delete), the coupons a user holds, and using them at checkout. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing before loading drops records an earlier test wrote, such as a published coupon,
        // a claimed userCoupon or a deleted coupon, so exact counts like the 7 userCoupon records
        // asserted later hold regardless of test order.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/coupon.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void shopCreatesACouponForTwoOfItsCampaigns() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        couponManagement(app);
        // Opens the create form from the coupon management title bar.
        app.tap("title_right_img_01");
        assertEquals(CreateCouponActivity.class, app.follow().getClass());
        app.type("et_coupon_name", "登山八五折");
        choose(app, "折扣券");
        app.type("et_coupon_discount", "0.85");
        app.type("et_coupon_number", "40");
        app.tap("start_time_layout");
        pickerAt(app, "2040-05-01 08:00");
        app.tap("tv_ok");
        app.tap("end_time_layout");
        pickerAt(app, "2040-05-31 20:00");
        app.tap("tv_ok");
        // The picker sets the field only once tv_ok is tapped, so reading tv_end_time back
        // confirms the confirmation step took effect.
        assertEquals("2040-05-31 20:00", text(app, "tv_end_time"));

        // Switching to assigned campaigns is what the select_campaign_layout tap and the later
        // campaignId check depend on.
        app.tap("tb_assign_campaign");
        app.tap("select_campaign_layout");
        assertEquals(SelectCampaignActivity.class, app.follow().getClass());
        // The list loads asynchronously, so the test idles and then waits for a known row before
        // checking which campaigns are present; the other shop's campaign must not appear.
        app.idleFor(500);
        app.waitFor("bob's campaigns", app.showing("白云山登山"));
        assertTrue(app.texts().contains("珠江夜跑"));
        assertFalse(app.texts().contains("陶艺体验课"));
        app.tapListItem("珠江夜跑");
        assertEquals("已选择1个活动", text(app, "tv_tips"));
        // Firing IME_ACTION_SEARCH on the field runs the search; the matches come up in a dialog
        // that tickInDialog reads, and while it is showing no selection count is on screen.
        app.type("et_input", "登山");
        ((android.widget.EditText) app.view("et_input")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        app.idle();
        assertTrue(app.texts().contains("请选择"));
        assertFalse(app.texts().contains("已选择"));
        tickInDialog(app, "白云山登山");
        app.tapText("确定");
        // Selections add up across the list and the search dialog: one from the list plus one from
        // the dialog gives 2.
        assertEquals("已选择2个活动", text(app, "tv_tips"));
        app.tap("tv_ok");
        // Returns the selection to the form, whose summary names the first campaign chosen plus
        // the total count.
        app.backWithResult();
        assertEquals("珠江夜跑等 2个活动", text(app, "tv_select_campaign"));
        app.type("et_coupon_des", "登山夜跑都能用");
        app.tap("btn_publish");
        app.waitFor("published", toast("发布成功"));
        assertTrue(app.current().isFinishing());

        JSONObject coupon = server.find("coupon", "title", "登山八五折");
        assertEquals("u-bob", coupon.getString("userId"));
        assertEquals("rebate", coupon.getString("moneyType"));
        assertEquals("0.85", coupon.getString("amount"));
        assertEquals("40", coupon.getString("publishAccount"));
        // The ids follow the order of choosing: the run was picked first, then the hike; the times
        // gain seconds, so 08:00 is stored as 08:00:00.
        assertEquals("c-run,c-hike", coupon.getString("campaignId"));
        assertEquals("2040-05-01 08:00:00", coupon.getString("startTime"));
        assertEquals("snatch", coupon.getString("obtainType"));
        app.back();
        app.tap("tab02");
        // A start in 2040 puts the coupon under tab02, and the stored 0.85 is shown times ten as
        // 8.5折.
        app.waitFor("the new coupon among those not started", app.showing("登山八五折 (需抢购)"));
        assertTrue(app.texts().containsAll(Arrays.asList("8.5折", "40张 已领取0张", "指定活动使用")));
    }

    @Test
    public void couponFormChecksEachFieldBeforeSaving() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        couponManagement(app);
        app.tap("title_right_img_01");
        app.follow();
        app.tap("btn_publish");
        assertEquals("请输入优惠券名称", ShadowToast.getTextOfLatestToast());
        app.type("et_coupon_name", "周末立减");
        app.tap("btn_publish");
        assertEquals("请输入优惠金额", ShadowToast.getTextOfLatestToast());
        app.type("et_coupon_amount", "5");
        app.tap("btn_publish");
        assertEquals("请输入优惠券发布数量", ShadowToast.getTextOfLatestToast());
        // Switching to direct delivery is what later makes the stored obtainType "send" rather
        // than "snatch".
        app.tap("tb_direct_to_user");
        app.tap("btn_publish");
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

        app.tap("end_time_layout");
        // The end picker refuses to open until a start time exists.
        assertEquals("请先选择开始时间", ShadowToast.getTextOfLatestToast());
        app.tap("start_time_layout");
        pickerAt(app, "2020-01-01 08:00");
        app.tap("tv_ok");
        assertEquals("开始时间要大于现在时间哦", ShadowToast.getTextOfLatestToast());
        // A rejected start keeps the picker open, so the next pickerAt runs without tapping
        // start_time_layout again; the same holds for the end time below.
        pickerAt(app, "2040-05-01 08:00");
        app.tap("tv_ok");
        app.tap("end_time_layout");
        pickerAt(app, "2040-04-30 08:00");
        app.tap("tv_ok");
        assertEquals("结束时间要大于开始时间哦", ShadowToast.getTextOfLatestToast());
        pickerAt(app, "2040-05-02 08:00");
        app.tap("tv_ok");

        // Turning campaign assignment on with no campaign chosen blocks publishing; turning it off
        // again lets the check move on to the description.
        app.tap("tb_assign_campaign");
        app.tap("btn_publish");
        assertEquals("请选择参与优惠券的活动", ShadowToast.getTextOfLatestToast());
        app.tap("tb_assign_campaign");
        app.tap("btn_publish");
        assertEquals("请输入优惠券描述", ShadowToast.getTextOfLatestToast());
        choose(app, "折扣券");
        app.type("et_coupon_discount", "1.5");
        app.type("et_coupon_des", "全场可用");
        app.tap("btn_publish");
        // A discount of 1.5 is refused, the field is emptied and nothing reaches the server.
        assertEquals("请输入正确的优惠折扣", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(app, "et_coupon_discount"));
        assertNull(server.find("coupon", "title", "周末立减"));

        // The amount of 5 typed earlier is still in the form, so choosing the voucher type is
        // enough for publish to succeed; with assignment off, campaignId is stored as an empty
        // string.
        choose(app, "代金券");
        app.tap("btn_publish");
        app.waitFor("published", toast("发布成功"));
        JSONObject coupon = server.find("coupon", "title", "周末立减");
        assertEquals("send", coupon.getString("obtainType"));
        assertEquals("money", coupon.getString("moneyType"));
        assertEquals("", coupon.getString("campaignId"));
    }

    @Test
    public void discountStartingWithADotIsClearedEvenWithASecondDot() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        couponManagement(app);
        app.tap("title_right_img_01");
        assertEquals(CreateCouponActivity.class, app.follow().getClass());
        choose(app, "折扣券");
        // The field filters as text is typed, so a value starting with a dot is wiped at once even
        // though it contains a second dot, while "0.5" stays.
        app.type("et_coupon_discount", ".0.5");
        assertEquals("", text(app, "et_coupon_discount"));
        app.type("et_coupon_discount", "0.5");
        assertEquals("0.5", text(app, "et_coupon_discount"));
    }

    @Test
    public void shopSeesItsCouponsByStateAndDeletesOne() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        couponManagement(app);
        // The running tab shows only bob's shop's coupons, each row with its discount, scope and
        // issued-versus-claimed counts.
        assertTrue(app.texts().containsAll(Arrays.asList("全场八折 (直接送)", "8.0折", "所有活动可使用", "100张 已领取2张")));
        assertFalse(app.texts().contains("陶艺立减 (需抢购)"));
        app.tapListItem("夜跑立减 (需抢购)");
        assertTrue(app.texts().contains("报名珠江夜跑可用"));
        app.tap("tab02");
        app.waitFor("the coupons not started", app.showing("新年满减 (需抢购)"));
        assertTrue(app.texts().contains("满100减20"));
        app.tap("tab03");
        app.waitFor("the ended coupons", app.showing("去年立减 (需抢购)"));

        app.tap("tab01");
        // A long press asks for confirmation naming the coupon; confirming removes the server
        // record k-run5 and only that row from the list.
        app.longPressListItem("夜跑立减 (需抢购)");
        assertTrue(app.texts().contains("确定删除 夜跑立减 券吗？"));
        app.tap("btn_ok");
        app.waitFor("deleted", toast("删除成功"));
        assertNull(server.find("coupon", "id", "k-run5"));
        assertFalse(app.texts().contains("夜跑立减 (需抢购)"));
        assertTrue(app.texts().contains("全场八折 (直接送)"));
    }

    @Test
    public void userSeesTheirCouponsAndRedPacketsByState() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(MyWalletActivity.class);
        app.tap("tv_my_coupon");
        assertEquals(MyCouponActivity.class, app.follow().getClass());
        app.idleFor(500);
        // Coupons and red packets share one list, told apart by the suffix in the title; tab02
        // holds the used ones and tab03 the expired ones.
        app.waitFor("the unused coupons", app.showing("新人红包 (红包)"));
        assertTrue(app.texts().containsAll(Arrays.asList("夜跑立减 (优惠券)", "￥5", "￥10", "2026-01-01 - 2030-12-31",
                "100张 已领取2张", "1张 已领取1张")));
        assertNoNull(app);
        assertFalse(app.texts().contains("陶艺立减 (优惠券)"));
        app.tapListItem("夜跑立减 (优惠券)");
        assertTrue(app.texts().contains("报名珠江夜跑可用"));
        app.tap("tab02");
        app.waitFor("the used ones", app.showing("全场八折 (优惠券)"));
        app.tap("tab03");
        app.waitFor("the expired ones", app.showing("过期红包 (红包)"));

        app.tap("tab01");
        app.tapText("指定活动使用");
        assertEquals(AssignCampaignActivity.class, app.follow().getClass());
        app.waitFor("the coupon's campaign", app.showing("珠江夜跑"));
    }

    @Test
    public void campaignPageOffersTheShopsRunningCouponsUntilTheyRunOutOrEnd() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("dave", "secret4");
        openCampaign(app, "白云山登山");
        app.tapText("领取优惠券");
        assertTrue(app.texts().containsAll(Arrays.asList("登山特惠 (优惠券)", "全场八折 (优惠券)")));
        for (String notOffered : new String[]{"夜跑立减 (优惠券)", "新年满减 (优惠券)", "去年立减 (优惠券)"}) {
            assertFalse(notOffered, app.texts().contains(notOffered));
        }
        claim(app, "登山特惠 (优惠券)");
        app.waitFor("refused", toast("该优惠券已领完"));
        // find returns the stored record itself, since changing its endTime here changes the
        // server's next answer; with the coupon both used up and ended, the time message wins, so
        // the time check comes before the count check.
        server.find("coupon", "id", "k-hike1").put("endTime", "2020-12-31 00:00:00");
        claim(app, "登山特惠 (优惠券)");
        app.waitFor("refused once ended", toast("该优惠券不在领取时间内"));
        claim(app, "全场八折 (优惠券)");
        app.waitFor("claimed", toast("领取成功"));
        // The seeded records plus the one claim that succeeded give 7, and the new record is
        // appended last.
        assertEquals(7, server.records("userCoupon").size());
        assertEquals("u-dave", server.records("userCoupon").get(server.records("userCoupon").size() - 1).getString("userId"));
        assertEquals("k-all8", server.records("userCoupon").get(server.records("userCoupon").size() - 1).getString("couponId"));
    }

    @Test
    public void buyerTakesOffACouponAndARedPacketAtCheckout() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openCampaign(app, "珠江夜跑");
        app.tapText("立即报名");
        assertEquals(CampaignSettlementActivity.class, app.follow().getClass());
        app.waitFor("the settlement", app.showing("珠江夜跑"));
        // The ￥30 price drops to ￥15.0 once the 5.0 coupon and the red packet, which takes the
        // remaining 10, are both applied.
        assertEquals("￥30", text(app, "tv_total_price"));
        app.tap("coupon_layout");
        List<String> offered = app.texts();
        assertTrue(offered.toString(), offered.contains("选择优惠券"));
        assertTrue(offered.contains("夜跑立减 (优惠券)"));
        assertTrue(offered.contains("100张 已领取2张"));
        assertNoNull(app);
        assertFalse("a used coupon is not offered", offered.contains("全场八折 (优惠券)"));
        app.tapText("选择");
        assertEquals("夜跑立减  －5.0元", text(app, "tv_coupon"));
        app.tap("plat_coupon_layout");
        assertTrue(app.texts().contains("新人红包 (红包)"));
        assertFalse("an expired red packet is not offered", app.texts().contains("过期红包 (红包)"));
        assertNoNull(app);
        app.tapText("选择");
        assertEquals("￥15.0", text(app, "tv_total_price"));

        app.tapText("提交");
        // Submitting creates the order with the reduced amount and marks both of alice's held
        // records used before the pay screen opens.
        app.waitFor("the pay screen", started(app, CampaignPayActivity.class));
        List<JSONObject> orders = server.records("campaignOrder");
        assertEquals(15.0, orders.get(orders.size() - 1).getDoubleValue("amount"), 0.001);
        for (JSONObject held : server.records("userCoupon")) {
            // Only alice's records for the two applied ids are checked, so other users' copies of
            // the same coupons are left out.
            if ("u-alice".equals(held.getString("userId")) && Arrays.asList("k-run5", "r-10").contains(held.getString("couponId"))) {
                assertTrue(held.getString("couponId") + " used", held.getBooleanValue("used"));
            }
        }
    }

    /** No row of the screen prints a count that its list did not send. */
    private static void assertNoNull(AppDriver app) {
        // Any visible text containing "null" fails the test, with that text as the failure
        // message.
        for (String text : app.texts()) {
            assertFalse(text, text.contains("null"));
        }
    }

    /** Taps the claim button of the coupon row that shows the text in the popup on top. */
    private static void claim(AppDriver app, String coupon) {
        // The claim list lives in the most recent popup window, not in the activity's own views.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(app.app).getLatestPopupWindow();
        for (android.view.View v : all(popup.getContentView())) {
            // Every row carries the same claim button text, so the row is identified by a sibling
            // view showing the coupon title.
            if (v instanceof android.widget.TextView && "立即领取".equals(((android.widget.TextView) v).getText().toString())
                    && rowShows(v, coupon)) {
                v.performClick();
                app.idle();
                return;
            }
        }
        // The visible texts go into the failure message to show what was offered instead.
        throw new AssertionError("no coupon " + coupon + ": " + app.texts());
    }

    /** Ticks the box of the row that shows the text in the dialog on top. */
    private static void tickInDialog(AppDriver app, String text) {
        // The search results are in the most recent dialog, so its decor view is searched rather
        // than the activity's own views.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (android.view.View v : all(dialog.getWindow().getDecorView())) {
            if (v instanceof android.widget.CheckBox && rowShows(v, text)) {
                v.performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + ": " + app.texts());
    }

    /**
     * Searches the box's parent for a TextView whose text is exactly equal; CheckBox is excluded
     * because it is itself a TextView and could otherwise match on its own label.
     */
    private static boolean rowShows(android.view.View box, String text) {
        for (android.view.View v : all((android.view.View) box.getParent())) {
            if (v instanceof android.widget.TextView && !(v instanceof android.widget.CheckBox)
                    && text.equals(((android.widget.TextView) v).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The shop manager's hub (as ShopManageActivity.launche opens it for a shop) and its coupon management. */
    private static void couponManagement(AppDriver app) throws Exception {
        // Launched statically from the current activity; follow then picks up the activity that
        // was started.
        ShopManageActivity.launche(app.current(), 2);
        assertEquals(ShopManageActivity.class, app.follow().getClass());
        app.tapText("优惠券管理");
        assertEquals(CouponManageActivity.class, app.follow().getClass());
        // The coupon list arrives asynchronously, and the running tab is the one shown first, so
        // waiting for a running coupon confirms it has loaded.
        app.idleFor(500);
        app.waitFor("the running coupons", app.showing("夜跑立减 (需抢购)"));
    }
}
