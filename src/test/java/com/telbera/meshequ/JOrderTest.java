/*
 * Robolectric tests walk a service order through its life on both sides. For the buyer that means
 * settlement, payment and the order lists; for the seller, the shop center lists, code
 * verification, price changes and refund handling. Each test signs in with AppDriver and reaches
 * the screens either from the marketplace or by starting the J platform account screen. The same
 * jorder data is reloaded into the single StandInServer before each test. The helpers read the
 * order list screens' private list fields by reflection, so rows are found by order code, and
 * changes are checked as status values on the server's serviceOrder records.
 */
package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.iflytek.cloud.SpeechUnderstander;
import com.telbera.meshequ.activity.HomePageActivity;
import com.telbera.meshequ.activity.jshare.JOrderConfirmActivity;
import com.telbera.meshequ.activity.jshare.JOrderNoPaySuccessActivity;
import com.telbera.meshequ.activity.jshare.JOrderPayActivity;
import com.telbera.meshequ.activity.jshare.JShareMainActivity;
import com.telbera.meshequ.activity.jshare.JShareMainDetailActivity;
import com.telbera.meshequ.activity.login.JLogonActivity;
import com.telbera.meshequ.activity.order.JInputVerifyActivity;
import com.telbera.meshequ.activity.order.JOrderCommentActivity;
import com.telbera.meshequ.activity.order.JOrderDetailActivity;
import com.telbera.meshequ.activity.order.JOrderEditPriceActivity;
import com.telbera.meshequ.activity.order.JOrderListHistoryActivity;
import com.telbera.meshequ.activity.order.JOrderListShopActivity;
import com.telbera.meshequ.activity.order.JOrderListUserActivity;
import com.telbera.meshequ.activity.order.JOrderRefundActivity;
import com.telbera.meshequ.activity.order.JOrderReplyActivity;
import com.telbera.meshequ.activity.order.JOrderSellerConfirmActivity;
import com.telbera.meshequ.activity.person.JCenterPersonActivity;
import com.telbera.meshequ.activity.person.JCenterShopActivity;
import com.telbera.meshequ.activity.person.JPlatformManageActivity;
import com.telbera.meshequ.util.BitmapUtils;
import com.zxing.android.CaptureActivity;

import org.junit.After;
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

/**
 * Area 21, part 2: buying a service of the marketplace, the buyer's and the seller's service
 * orders, reached from the J platform account's centers, through the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class JOrderTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        server.clear();
        server.load(new java.io.File("src/test/resources/data/jorder.json"));
    }

    @After
    public void unpaidAgain() {
        PayTask.setAnswerPaidForTests(false);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    // ---- buying ----

    @Test
    public void buyerOrdersTwoOfAServiceAndPaysWithAlipay() throws Exception {
        final AppDriver app = new AppDriver();
        // openMarketplace comes from JShareTest; the detail is then opened from the marketplace's
        // nearby list.
        JShareTest.openMarketplace(app, "alice", "secret1");
        openDetailFromLikes(app, "瑜伽私教");
        app.tap("tv_jshare_detail_buy");
        assertEquals(JOrderConfirmActivity.class, app.follow().getClass());
        app.waitFor("the settlement", app.showing("瑜伽私教"));
        // One place at 200.0, with no coupon chosen yet.
        assertTrue(app.texts().containsAll(Arrays.asList("￥200.0", "请选择")));
        app.tap("tv_add");
        // Adding a place doubles the total: 2 × 200.0 = 400.0.
        assertEquals("2", text(app, "tv_count"));
        assertEquals("￥400.0", text(app, "tv_total_price"));
        app.tap("plat_coupon_layout");
        app.tapText("选择");
        // The 10.0 coupon comes off the total: 400.0 − 10.0 = 390.0.
        assertEquals("新人红包  －10.0元", text(app, "tv_plat_coupon"));
        assertEquals("￥390.0", text(app, "tv_total_price"));
        app.tap("btn_submit");
        // Submitting goes through the server, so the test polls follow until it lands on
        // JOrderPayActivity.
        app.waitFor("the pay screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof JOrderPayActivity;
            }
        });
        // newOrder finds the record just created. Its amount already includes the coupon, the
        // coupon is marked used, and the count is stored as the string "2".
        JSONObject order = newOrder("sv-yoga");
        assertEquals(390.0, order.getDoubleValue("amount"), 0);
        assertTrue(server.find("userCoupon", "id", "uk-alice").getBooleanValue("used"));
        assertEquals("2", order.getString("campaignCount"));
        assertTrue(app.texts().containsAll(Arrays.asList("瑜伽私教", "￥390.0")));

        app.tapText("确认支付");
        // Paying without a chosen payment method is refused with a toast.
        assertEquals("请先选择支付方式", ShadowToast.getTextOfLatestToast());
        app.tap("cb_alipay");
        app.tapText("确认支付");
        app.tapText("确定");
        // With the paid answer still off, the payment reports failure and the order keeps status
        // 1. The status is read again from the same JSONObject that newOrder returned, not looked
        // up anew.
        app.waitFor("the payment answer", toast("支付失败"));
        assertEquals(1, order.getIntValue("status"));

        // Turning the paid answer on makes the next attempt succeed: the status becomes 3 and an
        // 8-character confirm code is set.
        PayTask.setAnswerPaidForTests(true);
        app.tapText("确认支付");
        app.tapText("确定");
        app.waitFor("the payment answer", toast("支付成功"));
        assertEquals(JOrderNoPaySuccessActivity.class, app.follow().getClass());
        assertEquals(3, order.getIntValue("status"));
        assertEquals(8, order.getString("confirmCode").length());
        app.tapText("查看订单");
        assertEquals(JOrderListUserActivity.class, app.follow().getClass());
        // The buyer has five seeded orders in the all tab, so at least 6 rows means the new one
        // has loaded. It comes first, with the amount 390.0.
        app.waitFor("the new order", rows(app, 0, 6));
        assertEquals(390.0, orders(app, 0).get(0).amount, 0);
    }

    @Test
    public void freeServiceIsOrderedWithoutPaying() throws Exception {
        final AppDriver app = new AppDriver();
        JShareTest.openMarketplace(app, "alice", "secret1");
        openDetailFromLikes(app, "试饮茶包");
        app.tap("tv_jshare_detail_buy");
        app.follow();
        app.waitFor("the settlement", app.showing("试饮茶包"));
        // A free service shows 0.0 and no coupon choice. Submitting skips the pay screen, and the
        // order goes straight to status 3.
        assertTrue(app.texts().containsAll(Arrays.asList("￥0.0", "不需要使用红包哦")));
        app.tap("btn_submit");
        app.waitFor("the order placed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof JOrderNoPaySuccessActivity;
            }
        });
        assertEquals(3, newOrder("sv-tea").getIntValue("status"));
    }

    @Test
    public void orderBeyondThePlacesLeftOrOfAServiceTakenOffIsRefused() throws Exception {
        AppDriver app = new AppDriver();
        JShareTest.openMarketplace(app, "alice", "secret1");
        openDetailFromLikes(app, "婚纱摄影");
        app.tap("tv_jshare_detail_buy");
        app.follow();
        app.waitFor("the settlement", app.showing("婚纱摄影"));
        // Three places, one of them taken by dave's order (the refund he asked for holds it).
        app.tap("tv_add");
        app.tap("tv_add");
        // The second add is refused with a toast giving the places left, and the count stays at 1.
        assertEquals("当前剩余参加人数：1", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(app, "tv_count"));

        // The service is taken off on the server after the settlement opened, so only the submit
        // finds it gone. The screen stays open and the record count stays at 9, so no order was
        // stored.
        server.find("service", "id", "sv-photo").put("status", 2);
        app.tap("btn_submit");
        app.waitFor("the refusal", toast("该服务已下架"));
        assertEquals(JOrderConfirmActivity.class, app.current().getClass());
        assertEquals(9, server.records("serviceOrder").size());
    }

    @Test
    public void confirmScreenOfAServiceThatIsGoneCloses() throws Exception {
        AppDriver app = new AppDriver();
        JShareTest.openMarketplace(app, "alice", "secret1");
        openDetailFromLikes(app, "挂耳咖啡");
        // Removing the service before tapping buy makes the confirm screen's own load find
        // nothing, and it closes itself with a toast.
        server.remove("service", "id", "sv-coffee");
        app.tap("tv_jshare_detail_buy");
        final Activity confirm = app.follow();
        app.waitFor("the screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirm.isFinishing();
            }
        });
        assertEquals("该服务不存在", ShadowToast.getTextOfLatestToast());
    }

    // ---- the buyer's orders ----

    @Test
    public void buyerSeesTheirOrdersByTabAndTheHistory() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app);
        // Tab 0 lists all five of the buyer's orders, and the status labels appear in the rows.
        // Tabs 1, 2 and 3 hold subsets of 3, 1 and 1 orders.
        assertEquals(Arrays.asList("瑜伽私教", "婚纱摄影", "挂耳咖啡", "瑜伽私教", "瑜伽私教"), names(app, 0));
        assertTrue(app.texts().containsAll(Arrays.asList("待支付", "待使用", "待评论", "卖家不同意退款", "待买家确认")));
        showTab(app, 1, 3);
        assertEquals(Arrays.asList("瑜伽私教", "婚纱摄影", "瑜伽私教"), names(app, 1));
        showTab(app, 2, 1);
        assertEquals(Arrays.asList("挂耳咖啡"), names(app, 2));
        showTab(app, 3, 1);
        assertEquals(Arrays.asList("瑜伽私教"), names(app, 3));
        // The history screen lists a cancelled order.
        app.tapText("历史订单");
        assertEquals(JOrderListHistoryActivity.class, app.follow().getClass());
        app.waitFor("the history", app.showing("订单取消"));
        assertTrue(app.texts().contains("挂耳咖啡"));
    }

    @Test
    public void buyerOpensAPaidOrderForItsCodeAndAnUnpaidOneToPay() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app);
        tapRow(app, 0, "SO1004");
        assertEquals(JOrderDetailActivity.class, app.follow().getClass());
        // SO1004 is paid, so its detail shows the verify code and the code image. The seller tests
        // verify this same code, 58200431.
        app.waitFor("the order", app.showing("验证码：58200431"));
        assertTrue(app.texts().containsAll(Arrays.asList("SO1004", "￥1599.0", "待使用", "carol", "13800000003", "服务方式：当面服务")));
        assertEquals(View.VISIBLE, app.view("iv_code").getVisibility());
        app.tap("campaign_layout");
        Intent service = app.nextStarted();
        assertEquals(JShareMainDetailActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("sv-photo", service.getStringExtra("shareId"));
        app.back();

        // SO1005 is unpaid: its code area is hidden, and paying from the detail opens
        // JOrderPayActivity with its 200.0 amount.
        tapRow(app, 0, "SO1005");
        app.follow();
        app.waitFor("the unpaid order", app.showing("SO1005"));
        assertEquals(View.GONE, app.view("code_layout").getVisibility());
        app.tap("tv_pay");
        assertEquals(JOrderPayActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("￥200.0"));
    }

    @Test
    public void buyerSeesARefusedRefundInTheOrderAndComplainsFromThere() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app);
        tapRow(app, 0, "SO1002");
        assertEquals(JOrderDetailActivity.class, app.follow().getClass());
        app.waitFor("the refund", app.showing("临时出差去不了"));
        assertTrue(app.texts().containsAll(Arrays.asList("400.0", "课程已排好", "卖家不同意退款")));
        // Once the refund is refused, the refund options are hidden and the complaint button opens
        // JOrderReplyActivity.
        assertEquals(View.GONE, app.view("option_refund_layout").getVisibility());
        app.tap("tv_camplain");
        assertEquals(JOrderReplyActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("订单申诉"));
    }

    @Test
    public void buyerCancelsAnUnpaidOrderAndConfirmsAnOnlineService() throws Exception {
        final AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app);
        showTab(app, 1, 3);
        // Row buttons are tapped through tapInRow, which also asserts that the button is visible
        // for that order.
        tapInRow(app, 1, "SO1005", "tv_cancel");
        app.tapText("确定");
        app.waitFor("the order cancelled", toast("订单已取消"));
        assertEquals(0, server.find("serviceOrder", "id", "so-unpaid").getIntValue("status"));
        tapInRow(app, 1, "SO1001", "tv_confirm_used");
        app.waitFor("the order confirmed", toast("已确认使用"));
        // The cancelled order goes to status 0 and the confirmed one to status 4.
        assertEquals(4, server.find("serviceOrder", "id", "so-confirm").getIntValue("status"));
        // Both changes leave tab 1, which held three orders, with only the photography order once
        // the lists have reloaded.
        app.waitFor("the lists reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(app, 1).equals(Arrays.asList("婚纱摄影"));
            }
        });
    }

    @Test
    public void buyerReviewsAUsedOrder() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app);
        showTab(app, 2, 1);
        tapInRow(app, 2, "SO1003", "tv_comment");
        assertEquals(JOrderCommentActivity.class, app.follow().getClass());
        app.tap("title_right_txt");
        // Saving without text is refused before anything is sent.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "包装很用心");
        app.tap("title_right_txt");
        app.waitFor("the review saved", toast("评论成功"));
        // A saved review moves the order to status 5 and stores a serviceComment carrying the
        // order's seller and service ids.
        assertEquals(5, server.find("serviceOrder", "id", "so-review").getIntValue("status"));
        JSONObject review = server.find("serviceComment", "orderId", "so-review");
        assertEquals("u-dave", review.getString("sellerId"));
        assertEquals("sv-coffee", review.getString("serviceId"));
    }

    @Test
    public void buyerAsksForARefundAndComplainsOfARefusal() throws Exception {
        final AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app);
        showTab(app, 1, 3);
        tapInRow(app, 1, "SO1004", "tv_refund");
        assertEquals(JOrderRefundActivity.class, app.follow().getClass());
        // The refund form checks the subject first and the reason second, with one toast for each,
        // before it sends.
        app.tap("btn_publish");
        assertEquals("请输入申请退款主题", ShadowToast.getTextOfLatestToast());
        app.type("et_name", "行程取消");
        app.tap("btn_publish");
        assertEquals("请输入申请退款原因", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "婚期推迟了");
        app.tap("btn_publish");
        app.waitFor("the refund asked", toast("退款申请已提交"));
        // The order moves to status 6, the refund record keeps the reason, and the form closes
        // itself.
        assertEquals(6, server.find("serviceOrder", "id", "so-touse").getIntValue("status"));
        assertEquals("婚期推迟了", server.find("serviceOrderRefund", "orderId", "so-touse").getString("reason"));
        assertTrue(app.current().isFinishing());
        app.back();

        // Tab 3 held one order before; the refund just asked for raises it to two.
        showTab(app, 3, 2);
        tapInRow(app, 3, "SO1002", "tv_complain");
        assertEquals(JOrderReplyActivity.class, app.follow().getClass());
        // A complaint needs text and a confirm dialog. It sets the order's status to 9 and stores
        // complainReason on the refund record.
        app.tap("btn_submit");
        assertEquals("请先输入内容哦", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "老师临时取消了课");
        app.tap("btn_submit");
        app.tapText("确定");
        app.waitFor("the complaint sent", toast("操作成功"));
        assertEquals(9, server.find("serviceOrder", "id", "so-refused").getIntValue("status"));
        assertEquals("老师临时取消了课", server.find("serviceOrderRefund", "orderId", "so-refused").getString("complainReason"));
    }

    // ---- the seller's orders ----

    @Test
    public void sellerSeesTheOrdersOfTheirServicesAndVerifiesACodeByHand() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("carol", "secret3");
        shopCenter(app);
        // The shop center shows the seller's income. The all-orders list must reach six rows and
        // offer every kind of action among them.
        assertTrue(app.texts().contains("￥320.50"));
        app.tapText("全部订单");
        assertEquals(JOrderListShopActivity.class, app.follow().getClass());
        app.waitFor("the orders", rows(app, 0, 6));
        assertTrue(app.texts().containsAll(Arrays.asList("买家：dave", "买家：alice", "同意退款", "确认服务", "修改价格", "扫码验证")));
        app.back();

        app.tapText("输码验证");
        assertEquals(JInputVerifyActivity.class, app.follow().getClass());
        // An empty code is refused before sending and a wrong one by the server. The buyer's code
        // for SO1004 verifies and moves so-touse to status 4.
        app.tapText("验证");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "00000000");
        app.tapText("验证");
        app.waitFor("the refusal", toast("验证码无效"));
        app.type("et_content", "58200431");
        app.tapText("验证");
        app.waitFor("the code verified", toast("验证成功"));
        assertEquals(4, server.find("serviceOrder", "id", "so-touse").getIntValue("status"));
    }

    @Test
    public void sellerScansTheCodeThatTheBuyersOrderShows() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("carol", "secret3");
        shopCenter(app);
        app.tapText("全部订单");
        app.follow();
        app.waitFor("the orders", rows(app, 0, 6));
        tapRow(app, 0, "SO1004");
        assertEquals(JOrderDetailActivity.class, app.follow().getClass());
        app.waitFor("the code", app.showing("验证码：58200431"));
        // The QR image is taken as a bitmap from the detail's ImageView. Two backs then return to
        // the shop center, where the scan entry is.
        Bitmap code = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) app.view("iv_code")).getDrawable()).getBitmap();
        app.back();
        app.back();

        app.tapText("扫码验证");
        assertEquals(CaptureActivity.class, app.follow().getClass());
        // cameraSees feeds the bitmap to the capture screen, so the scan reads exactly the code
        // the buyer's order shows.
        app.cameraSees(code);
        app.waitFor("the code verified", toast("验证成功"));
        assertEquals(4, server.find("serviceOrder", "id", "so-touse").getIntValue("status"));
    }

    @Test
    public void sellerChangesThePriceOfAnUnpaidOrder() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("carol", "secret3");
        shopCenter(app);
        app.tapText("全部订单");
        app.follow();
        app.waitFor("the orders", rows(app, 0, 6));
        tapInRow(app, 0, "SO1005", "tv_edit_price");
        assertEquals(JOrderEditPriceActivity.class, app.follow().getClass());
        // An empty price is refused before sending; 150 is then saved as the amount 150.0.
        app.type("et_content", "");
        app.tapText("确认修改");
        assertEquals("价格不能为空哦", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "150");
        app.tapText("确认修改");
        app.waitFor("the price changed", toast("修改成功"));
        assertEquals(150.0, server.find("serviceOrder", "id", "so-unpaid").getDoubleValue("amount"), 0);
    }

    @Test
    public void sellerAgreesToARefundOrRefusesItWithAReason() throws Exception {
        final AppDriver app = new AppDriver();
        app.signIn("carol", "secret3");
        shopCenter(app);
        app.tapText("退款/售后");
        app.follow();
        // Shop tab 3 holds the refund orders and must reach three rows before the test acts.
        app.waitFor("the refunds", rows(app, 3, 3));
        tapInRow(app, 3, "SO2001", "tv_not_agree_refund");
        assertEquals(JOrderReplyActivity.class, app.follow().getClass());
        app.type("et_content", "已按约定改期");
        app.tap("btn_submit");
        app.tapText("确定");
        app.waitFor("the refusal sent", toast("操作成功"));
        JSONObject order = server.find("serviceOrder", "id", "so-dave-refund");
        // Refusing sets status 8, stores the reason under rejecteReason, and the reply screen
        // closes itself.
        assertEquals(8, order.getIntValue("status"));
        assertEquals("已按约定改期", server.find("serviceOrderRefund", "orderId", "so-dave-refund").getString("rejecteReason"));
        assertTrue(app.current().isFinishing());
        app.back();

        // Polls the first row of tab 3, the order just refused, until the list has reloaded and
        // shows status 8.
        app.waitFor("the list reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders(app, 3).get(0).status == 8;
            }
        });
        tapInRow(app, 3, "SO2003", "tv_agree_refund");
        app.tapText("确定");
        // Agreeing is not checked through a toast, so the test polls the server until the order's
        // status becomes 7.
        app.waitFor("the refund agreed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("serviceOrder", "id", "so-dave-refund2").getIntValue("status") == 7;
            }
        });
    }

    @Test
    public void sellerConfirmsAnOnlineServiceForTheBuyerToConfirm() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("carol", "secret3");
        shopCenter(app);
        app.tapText("使用中");
        app.follow();
        // The in-use tab needs four rows. Confirming the service with a note sets the order to
        // status 14, to wait for the buyer.
        app.waitFor("the orders in use", rows(app, 1, 4));
        tapInRow(app, 1, "SO2002", "tv_confirm_service");
        assertEquals(JOrderSellerConfirmActivity.class, app.follow().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("订单号：SO2002", "买家：dave")));
        app.type("et_content", "已上完第一课");
        app.tapText("确认已完成服务");
        app.tapText("确定");
        app.waitFor("the service confirmed", toast("已提交，等待买家确认"));
        JSONObject order = server.find("serviceOrder", "id", "so-dave-online");
        assertEquals(14, order.getIntValue("status"));
    }

    // ---- helpers ----

    /** The J platform account (nothing in the tree opens it), its user center, my orders. */
    private static void myOrders(AppDriver app) throws Exception {
        // The account screen is started directly. Once at least one order is loaded on tab 0, the
        // helper idles another 500 ms before returning.
        app.start(JPlatformManageActivity.class);
        app.tap("rl_user_center");
        assertEquals(JCenterPersonActivity.class, app.follow().getClass());
        app.tap("tv_jcenter_person_order");
        assertEquals(JOrderListUserActivity.class, app.follow().getClass());
        app.waitFor("the orders", rows(app, 0, 1));
        app.idleFor(500);
    }

    /** The J platform account and its shop center (shown to certified users). */
    private static void shopCenter(AppDriver app) throws Exception {
        app.start(JPlatformManageActivity.class);
        // Polls because the shop center row is shown only after the account has loaded.
        app.waitFor("the shop center", visible(app, "rl_shop_center"));
        app.tap("rl_shop_center");
        assertEquals(JCenterShopActivity.class, app.follow().getClass());
        app.idle();
    }

    /** Shows the list's tab and waits for at least that many orders on it. */
    private static void showTab(AppDriver app, int tab, int count) throws Exception {
        // Tab views are numbered from 1: tab 0 taps tab01, tab 3 taps tab04.
        app.tap("tab0" + (tab + 1));
        app.waitFor("the orders of tab " + tab, rows(app, tab, count));
    }

    private static Callable<Boolean> visible(final AppDriver app, final String id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.view(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    /** The list of the order list's page at that tab (the screen's own field). */
    private static AdapterView<?> list(AppDriver app, int tab) {
        try {
            // Reads the current activity's private field, numbered from 1, so tab 2 reads
            // listview_data_layout_3. A missing field fails the test through an AssertionError.
            java.lang.reflect.Field field = app.current().getClass().getDeclaredField("listview_data_layout_" + (tab + 1));
            field.setAccessible(true);
            return (AdapterView<?>) field.get(app.current());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<com.telbera.meshequ.bean.JOrderBean> orders(AppDriver app, int tab) {
        List<com.telbera.meshequ.bean.JOrderBean> orders = new ArrayList<com.telbera.meshequ.bean.JOrderBean>();
        AdapterView<?> list = list(app, tab);
        // Items are read from the adapter, not from the visible children, so rows scrolled away
        // still count. With no adapter yet the list is empty, which lets rows poll before loading
        // ends.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            orders.add((com.telbera.meshequ.bean.JOrderBean) list.getAdapter().getItem(i));
        }
        return orders;
    }

    private static List<String> names(AppDriver app, int tab) {
        List<String> names = new ArrayList<String>();
        for (com.telbera.meshequ.bean.JOrderBean order : orders(app, tab)) {
            names.add(order.serviceMainName);
        }
        return names;
    }

    /**
     * True once the tab holds at least count orders; more rows also pass.
     */
    private static Callable<Boolean> rows(final AppDriver app, final int tab, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return orders(app, tab).size() >= count;
            }
        };
    }

    private static void tapRow(AppDriver app, int tab, String code) {
        AdapterView<?> list = list(app, tab);
        List<com.telbera.meshequ.bean.JOrderBean> orders = orders(app, tab);
        for (int i = 0; i < orders.size(); i++) {
            if (code.equals(orders.get(i).code)) {
                // Builds a fresh row view for position i and clicks it as item i, so the row need
                // not be on screen. An unknown code fails with an AssertionError.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                app.idle();
                return;
            }
        }
        throw new AssertionError("no order " + code);
    }

    /** Taps the button of the row of the order with that code. */
    private static void tapInRow(AppDriver app, int tab, String code, String button) {
        AdapterView<?> list = list(app, tab);
        List<com.telbera.meshequ.bean.JOrderBean> orders = orders(app, tab);
        for (int i = 0; i < orders.size(); i++) {
            if (code.equals(orders.get(i).code)) {
                // The adapter builds the row for that position, and the button is looked up by its
                // id name. Asserting it visible first gives a clear failure when that order's row
                // doesn't offer the action.
                View row = list.getAdapter().getView(i, null, list);
                View b = row.findViewById(app.app.getResources().getIdentifier(button, "id", app.app.getPackageName()));
                assertEquals(button + " shown", View.VISIBLE, b.getVisibility());
                b.performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no order " + code);
    }

    private static JSONObject newOrder(String serviceId) {
        for (JSONObject o : server.records("serviceOrder")) {
            // Orders made during a test are told from seeded ones by their code. Seeded codes such
            // as SO1004 have 6 characters, so a code that starts with SO1 and is longer than 8
            // must be new.
            if (serviceId.equals(o.getString("servicemainId")) && o.getString("code").startsWith("SO1") && o.getString("code").length() > 8) {
                return o;
            }
        }
        throw new AssertionError("no new order of " + serviceId);
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** Taps the service in the marketplace's list of services near by and waits for its detail. */
    static void openDetailFromLikes(AppDriver app, String name) throws Exception {
        // Searches the visible children of listview_like and clicks every title match. With no
        // match nothing is clicked, and the JShareMainDetailActivity assert fails.
        AdapterView<?> likes = (AdapterView<?>) app.view("listview_like");
        for (int i = 0; i < likes.getChildCount(); i++) {
            if (((TextView) likes.getChildAt(i).findViewById(R.id.tv_jshare_main_title)).getText().toString().equals(name)) {
                likes.performItemClick(likes.getChildAt(i), i, i);
            }
        }
        app.idle();
        assertEquals(JShareMainDetailActivity.class, app.follow().getClass());
        app.waitFor("the detail", app.showing(name));
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast's text is compared, so the condition holds only while that
                // toast is still the newest one.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
