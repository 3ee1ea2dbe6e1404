/*
 * Drives the app's campaign order screens through Robolectric for both the buyer and the seller,
 * then checks the outcome in the UI, in toasts and in the records the shared test server holds.
 * The server starts once for the class, and before each test it is emptied and reloaded from the
 * campaign data file. A test can therefore change order statuses freely without the change leaking
 * into the next test. The buyer's order lists are reached through the wallet screen with myOrders.
 * The seller's order management is reached from the publisher's menu on a campaign page with
 * orderManagement.
 */
package com.telbera.meshequ;

import static com.telbera.meshequ.CampaignScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.campaign.CampaignPayActivity;
import com.telbera.meshequ.activity.order.OrderCommentActivity;
import com.telbera.meshequ.activity.order.OrderDetailActivity;
import com.telbera.meshequ.activity.order.OrderListActivity;
import com.telbera.meshequ.activity.order.OrderRefundActivity;
import com.telbera.meshequ.activity.order.OrderReplyActivity;
import com.telbera.meshequ.activity.person.MyWalletActivity;
import com.telbera.meshequ.activity.shop.EditOrderPriceActivity;
import com.telbera.meshequ.activity.shop.InputVerifyActivity;
import com.telbera.meshequ.activity.shop.OrderManageActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/** Area 11 (and the seller's order handling of area 10): the buyer's and the seller's campaign orders. */
@RunWith(RobolectricTestRunner.class)
public class CampaignOrderTest {
    /**
     * Shared by every test and reset in loadData, so each test starts from the same file contents.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server instance serves the whole class, and stopServer shuts it down after the last
        // test.
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing comes before loading so that records written by the previous test, such as
        // changed statuses and new refunds, comments and uploads, are gone before the file is read
        // again.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/campaigns.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void buyerSeesTheirOrdersByState() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app, "my_order_layout");
        assertTrue(app.texts().contains("全部订单"));
        // The full list is checked as an ordered sequence of names and states. The same campaign
        // appears twice, once unpaid and once with its refund refused, so the list keeps
        // duplicates.
        assertInOrder(app.texts(), "陶艺体验课", "待支付", "珠江夜跑", "待使用", "白云山登山", "待评论", "陶艺体验课", "卖家不同意退款");
        app.back();
        myOrders(app, "wait_pay_layout");
        // The unpaid tab holds exactly one order, and names() reduces the screen to its campaign
        // names.
        assertEquals(Arrays.asList("陶艺体验课"), names(app));
        app.back();
        myOrders(app, "refund_other_layout");
        assertEquals(Arrays.asList("陶艺体验课"), names(app));
        assertTrue(app.texts().contains("卖家不同意退款"));
    }

    @Test
    public void buyerOpensAnOrderForItsCodeTheCampaignAndPay() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app, "my_order_layout");
        app.tapListItem("珠江夜跑");
        assertEquals(OrderDetailActivity.class, app.follow().getClass());
        app.waitFor("the order", app.showing("验证码：58200431"));
        assertTrue(app.texts().containsAll(Arrays.asList("CO1001", "2", "￥60.0", "待使用", "bob", "13800000002")));
        // A long press on the code copies the plain digits, without the label shown beside them,
        // to the system clipboard.
        app.view("tv_code").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("58200431", clipboard.getText().toString());
        app.tap("shop_info_layout");
        // Tapping the shop row only asks for confirmation, and the call intent starts after
        // confirming, dialling the seller's phone number shown on the order.
        app.tapText("确定");
        android.content.Intent call = app.nextStarted();
        assertEquals(android.content.Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
        app.tapText("联系商家");
        assertEquals(com.hyphenate.chatuidemo.ui.ChatActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tap("campaign_layout");
        assertEquals(CampaignDetailActivity.class, app.follow().getClass());
        app.back();
        // The first back leaves the campaign page and the second leaves the order detail,
        // returning to the full order list for the next item.
        app.back();

        app.tapListItem("待支付");
        app.follow();
        app.waitFor("the unpaid order", app.showing("CO1003"));
        // An unpaid order shows no consumer code, and the pay button opens the pay screen with the
        // order's amount.
        assertFalse(app.texts().contains("验证码："));
        app.tapText("付款");
        assertEquals(CampaignPayActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("￥88.0"));
    }

    @Test
    public void buyerCancelsAnUnpaidOrder() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app, "wait_pay_layout");
        app.tapText("取消订单");
        app.tapText("确定");
        app.waitFor("the list without it", app.showing("暂无订单"));
        // Cancelling sets the order's status on the server to 0 and leaves the unpaid list empty.
        assertEquals(0, server.find("campaignOrder", "id", "o-clay-alice").getIntValue("status"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buyerAsksForARefundWithAPhoto() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // The picture must be in the gallery before the refund screen opens, so the picker can
        // list it.
        app.photoInGallery("ticket.png");
        myOrders(app, "wait_comment_layout");
        app.tapText("申请退款");
        // The completed hike order has a zero amount, so the refund request is refused by a toast
        // and no screen opens.
        assertEquals("该订单金额为0，不能申请退款哦！", ShadowToast.getTextOfLatestToast());
        app.back();
        myOrders(app, "wait_campaign_layout");
        app.tapText("申请退款");
        assertEquals(OrderRefundActivity.class, app.follow().getClass());
        app.tap("btn_publish");
        // Publishing with no subject is refused before any request is sent.
        assertEquals("请输入申请退款主题", ShadowToast.getTextOfLatestToast());

        android.widget.AdapterView<?> photos = (android.widget.AdapterView<?>) app.view("noScrollgridview");
        // Clicking the first grid cell, the add-photo slot, opens the choice dialog, and idle()
        // lets the dialog appear before its text is tapped.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        app.idle();
        app.tapText("从相册中选择");
        app.follow();
        app.tapListItem("ticket.png");
        // The done button counts the selection against a limit of three, here one picked.
        app.tapText("完成(1/3)");
        app.back();
        app.type("et_name", "行程有变");
        app.type("et_content", "那天要加班，去不了");
        app.tap("btn_publish");
        app.waitFor("the refund asked", toast("退款申请已提交"));
        // A submitted refund moves the order to status 6 and writes a refund record holding the
        // reason text, the order amount as a string and the uploaded photo's server path.
        assertEquals(6, server.find("campaignOrder", "id", "o-run-alice").getIntValue("status"));
        JSONObject refund = server.find("orderRefund", "orderId", "o-run-alice");
        assertEquals("那天要加班，去不了", refund.getString("reason"));
        assertEquals("60.0", refund.getString("amount"));
        assertTrue(refund.getJSONArray("attachs").getString(0).startsWith("upload/"));
        app.back();
        // The order has left the waiting-for-use list, so the refreshed list is empty.
        app.waitFor("the list refreshed", app.showing("暂无订单"));
    }

    @Test
    public void sellerRefusesARefundFromTheOrderWithAReason() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        orderManagement(app, "珠江夜跑");
        // The fourth tab lists refund and complaint orders, and its rows offer the refuse button.
        app.tap("tab04");
        app.waitFor("the refunds", app.showing("不同意退款"));
        app.tapListItem("买家申请退款");
        assertEquals(OrderDetailActivity.class, app.follow().getClass());
        app.waitFor("the refund", app.showing("临时有事去不了"));
        app.tapText("拒绝退款");
        assertEquals(OrderReplyActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("不同意退款"));
        app.tapText("提交");
        // The reply screen refuses empty content with a toast before the confirmation dialog.
        assertEquals("请先输入内容哦", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "活动前一天不支持退款");
        app.tapText("提交");
        app.tapText("确定");
        app.waitFor("the refund refused", toast("操作成功"));
        JSONObject order = server.find("campaignOrder", "id", "o-run-carol2");
        // Refusing sets status 8 and stores the typed text in the refund record's rejecteReason
        // field.
        assertEquals(8, order.getIntValue("status"));
        assertEquals("活动前一天不支持退款", server.find("orderRefund", "orderId", "o-run-carol2").getString("rejecteReason"));
    }

    @Test
    public void buyerComplainsWhenTheRefundIsRefused() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app, "refund_other_layout");
        app.tapText("申诉");
        assertEquals(OrderReplyActivity.class, app.follow().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("订单申诉", "[请输入订单申诉的理由]")));
        app.type("et_content", "报名时写着随时可退");
        app.tapText("提交");
        app.tapText("确定");
        app.waitFor("complained", toast("操作成功"));
        // A complaint sets status 9 and stores its text as complainReason on the same refund
        // record that the seller refused.
        assertEquals(9, server.find("campaignOrder", "id", "o-clay-alice2").getIntValue("status"));
        assertEquals("报名时写着随时可退", server.find("orderRefund", "orderId", "o-clay-alice2").getString("complainReason"));
        app.back();
        app.waitFor("the list refreshed", app.showing("向平台申诉中"));
        // texts() matches whole strings, so the complaint button's exact label is gone while the
        // longer status text that contains it remains.
        assertFalse(app.texts().contains("申诉"));
    }

    @Test
    public void sellerAgreesToAComplaintFromTheOrder() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("carol", "secret3");
        orderManagement(app, "陶艺体验课");
        app.tap("tab04");
        app.waitFor("the complaint", app.showing("同意申诉"));
        app.tapListItem("向平台申诉中");
        app.follow();
        app.waitFor("the order", app.showing("现场无人上课"));
        assertTrue(app.texts().containsAll(Arrays.asList("老师没来", "课程照常")));
        // The seller's agree button on the complaint is found by id and is confirmed by a dialog.
        app.tap("btn_agree_camplain");
        app.tapText("确定");
        app.waitFor("the order settled", app.showing("申诉成功"));
        // Agreeing to the complaint sets status 11 and removes the agree button from the refreshed
        // list.
        assertEquals(11, server.find("campaignOrder", "id", "o-clay-bob").getIntValue("status"));
        app.back();
        app.waitFor("the list refreshed", app.showing("申诉成功"));
        assertFalse(app.texts().contains("同意申诉"));
    }

    @Test
    public void buyerReviewsAnOrderAndTheReviewShowsOnTheCampaign() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        myOrders(app, "wait_comment_layout");
        app.tapText("评价");
        assertEquals(OrderCommentActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("白云山登山"));
        app.tapText("提交评价");
        // Submitting without content is refused even though the star bars already hold values.
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        ((RatingBar) app.view("rb_campaign_star")).setRating(4);
        ((RatingBar) app.view("rb_fun_star")).setRating(3);
        app.type("et_content", "山顶风景很好");
        app.tapText("提交评价");
        app.waitFor("reviewed", toast("评价成功"));
        JSONObject comment = server.find("comment", "orderId", "o-hike-alice");
        assertEquals("4", comment.getString("campaignStar"));
        assertEquals("3", comment.getString("funStar"));
        // Only two ratings are set, so the service rating is sent as 5, the value it shows
        // untouched.
        assertEquals("5", comment.getString("serviceStar"));
        // A review sets status 5 and moves the order out of the waiting-for-review list.
        assertEquals(5, server.find("campaignOrder", "id", "o-hike-alice").getIntValue("status"));
        app.back();
        app.waitFor("the list without it", app.showing("暂无订单"));
        app.back();
        myOrders(app, "my_order_layout");
        app.tapListItem("已评论");
        app.follow();
        app.waitFor("the order", app.showing("白云山登山"));
        app.tap("campaign_layout");
        app.follow();
        app.waitFor("the campaign page", app.showing("白云山南门"));
        app.tap("ll_tab_03");
        app.waitFor("the review", app.showing("山顶风景很好"));
        // The four-star campaign rating shows on the campaign's review tab as four star
        // characters.
        assertTrue(app.texts().contains("★★★★"));
    }

    @Test
    public void sellerVerifiesTheBuyersCode() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        orderManagement(app, "珠江夜跑");
        app.tap("tab03");
        app.waitFor("the orders to use", app.showing("输码验证"));
        app.tapText("输码验证");
        assertEquals(InputVerifyActivity.class, app.follow().getClass());
        // An empty code is refused locally by a toast.
        app.tapText("验证");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "19730555");
        app.tapText("验证");
        app.waitFor("refused", toast("验证码错误"));
        // A wrong code is refused by the server, and the screen stays open so the seller can
        // retry.
        assertFalse(app.current().isFinishing());
        app.type("et_content", "58200431");
        app.tapText("验证");
        app.waitFor("verified", toast("验证成功"));
        // A correct code closes the screen and sets the order to status 4.
        assertTrue(app.current().isFinishing());
        assertEquals(4, server.find("campaignOrder", "id", "o-run-alice").getIntValue("status"));
        // The other seller's complained order keeps status 9, so verifying a code changes only the
        // matching order.
        assertEquals(9, server.find("campaignOrder", "id", "o-clay-bob").getIntValue("status"));
        app.back();
        app.waitFor("the list refreshed", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list refreshes asynchronously, so the test waits until the order that was
                // verified drops out of the waiting-for-use tab.
                return !app.texts().contains("输码验证");
            }
        });
    }

    @Test
    public void sellerChangesTheAmountOfAnUnpaidOrder() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        orderManagement(app, "珠江夜跑");
        app.tap("tab02");
        app.waitFor("the unpaid orders", app.showing("修改价格"));
        app.tapText("修改价格");
        assertEquals(EditOrderPriceActivity.class, app.follow().getClass());
        // The price field is prefilled with the order's current amount.
        assertEquals("30.0", text(app, "et_content"));
        app.type("et_content", "");
        app.tapText("确认修改");
        assertEquals("价格不能为空哦", ShadowToast.getTextOfLatestToast());
        app.type("et_content", "25");
        app.tapText("确认修改");
        app.waitFor("changed", toast("修改成功"));
        // Amounts are stored as numbers, so the comparison uses a small tolerance. Typing 25 is
        // read back as 25.0.
        assertEquals(25.0, server.find("campaignOrder", "id", "o-run-carol3").getDoubleValue("amount"), 0.001);
        app.back();
        // The refreshed unpaid list shows the new total.
        app.waitFor("the new amount", app.showing("总价：￥25.0"));
    }

    @Test
    public void sellerScansTheCodeOnTheBuyersOrder() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        orderManagement(app, "珠江夜跑");
        app.tap("tab03");
        app.waitFor("the orders to use", app.showing("扫码验证"));
        app.tapText("扫码验证");
        assertEquals(com.zxing.android.CaptureActivity.class, app.follow().getClass());
        // The camera is fed the same QR image the buyer's order shows, and the scan verifies the
        // order just as typing the code does.
        app.cameraSees(codePicture("58200431"));
        app.waitFor("verified", toast("验证成功"));
        assertEquals(4, server.find("campaignOrder", "id", "o-run-alice").getIntValue("status"));
    }

    // ---- helpers ----

    /** The QR code the buyer's order screen shows for that consumer code (drawn as OrderDetailActivity draws it). */
    private static android.graphics.Bitmap codePicture(String confirmCode) throws Exception {
        // The QR content is the server address followed by the verify call and the code, so a scan
        // of code 58200431 produces the same request as typing it.
        return com.telbera.meshequ.util.BitmapUtils.createQRCode(com.telbera.meshequ.util.MyUrl.IP
                + "campaignOrderController.do?confirmConsumerCode&confirmCode=" + confirmCode, com.google.zxing.BarcodeFormat.QR_CODE);
    }

    /** The wallet's order entry (MyWalletActivity, where the code opens the buyer's lists) and the list it opens. */
    private static void myOrders(final AppDriver app, String entry) throws Exception {
        // A list is reopened from the wallet that is already on screen after a back, and the
        // wallet is started only when another screen is current.
        if (!(app.current() instanceof MyWalletActivity)) {
            app.start(MyWalletActivity.class);
        }
        // Each entry id on the wallet opens the order list filtered to one state.
        app.tap(entry);
        assertEquals(OrderListActivity.class, app.follow().getClass());
        // The list fills from the server after the activity starts, so the wait ends once any
        // campaign name or the empty-list text appears. An empty list therefore ends the wait as
        // well as a filled one.
        app.idleFor(500);
        app.waitFor("the orders", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !names(app).isEmpty() || app.texts().contains("暂无订单");
            }
        });
    }

    /** The seller's order management, from the publisher's menu on their campaign's page. */
    private static void orderManagement(AppDriver app, String campaign) throws Exception {
        // openCampaign comes from the statically imported screen helpers, and the seller must own
        // the campaign for the order management entry to be in the menu.
        openCampaign(app, campaign);
        app.tap("title_right_img_01");
        app.tapText("订单管理");
        assertEquals(OrderManageActivity.class, app.follow().getClass());
        // A short idle lets the first tab's list start loading before the test switches tabs.
        app.idleFor(500);
    }

    /** The campaign names the order list shows, in order. */
    private static java.util.List<String> names(AppDriver app) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (String t : app.texts()) {
            // Only the three known campaign names are kept, in screen order and with repeats.
            // Texts such as 全部订单, 陶艺体验课, 待支付 give the list containing only 陶艺体验课.
            if (Arrays.asList("陶艺体验课", "珠江夜跑", "白云山登山").contains(t)) {
                names.add(t);
            }
        }
        return names;
    }
}
