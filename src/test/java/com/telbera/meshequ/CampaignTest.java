/*
 * Drives the app's campaign screens from end to end under Robolectric, against a test server that
 * starts once for the class and is reloaded from the campaigns data file before each test. Each
 * test signs in through AppDriver and opens screens with the CampaignScreens helpers. It taps
 * views by id or text and waits on conditions, then checks both what is on screen and the records
 * the server now holds. Payment results come from a test switch on PayTask, which the teardown
 * sets back to unpaid after every test so that a paid result never carries into the next one.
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
import android.graphics.Canvas;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.activity.campaign.CampaignMainListActivity;
import com.telbera.meshequ.activity.campaign.CampaignPayActivity;
import com.telbera.meshequ.activity.campaign.CampaignSettlementActivity;
import com.telbera.meshequ.activity.campaign.CampaignUserListActivity;
import com.telbera.meshequ.activity.campaign.PublishCampaignActivity;
import com.telbera.meshequ.activity.campaign.SelectGroupActivity;
import com.telbera.meshequ.activity.group.GroupDetailActivity;
import com.telbera.meshequ.activity.map.GroupCampaignMapActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.telbera.meshequ.CampaignScreens.*;

/** Area 8: campaigns, from the lists to a campaign's page, its sign-up and pay, and the publisher's own menu. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {
    /**
     * Shared by every test in the class. It is assigned in startServer and stopped in stopServer.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // Clearing before loading drops every record and every session, so each test starts from
        // exactly the file's data. A test can call this part-way through to expire the session it
        // already signed in with.
        server.clear();
        server.load(new java.io.File("src/test/resources/data/campaigns.json"));
    }

    @After
    public void unpaidAgain() {
        // This runs after every test, including failing ones, so the paid result set by one test
        // is never seen by the next.
        PayTask.setAnswerPaidForTests(false);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void listsShowNewestHottestAndNearbyCampaigns() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openList(app, 23.107, 113.244);
        // The first list shows the newest campaigns first. assertInOrder checks only the relative
        // order of these three titles among all the texts on screen.
        assertInOrder(app.texts(), "白云山登山", "陶艺体验课", "珠江夜跑");
        app.tap("rb_hot");
        app.waitFor("the hottest first", inOrder(app, "珠江夜跑", "白云山登山"));
        app.tap("rb_near");
        app.waitFor("the nearest first", inOrder(app, "陶艺体验课", "白云山登山", "珠江夜跑"));
        // The nearby tab also shows each campaign's distance, formatted as metres below a
        // kilometre and as kilometres with one decimal above it.
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("102m", "8.2km")));
        app.tapListItem("陶艺体验课");
        // follow moves the driver onto the screen the tap started, so the later waits and reads
        // act on the campaign page.
        assertEquals(CampaignDetailActivity.class, app.follow().getClass());
        app.waitFor("the campaign page", app.showing("￥88"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void campaignPageShowsPriceParticipantsAndReviews() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openCampaign(app, "珠江夜跑");
        List<String> shown = app.texts();
        // The page header, place, group, publisher, time span and notes must all be on screen at
        // once, read from the one campaign record.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("￥30", "￥45", "随时退", "已报名 5/20", "广州塔",
                "广州跑步群", "bob", "2026-12-20 19:00 - 2026-12-20 21:00", "请穿跑鞋")));
        app.tap("together_layout");
        // The participants row opens the list of users who signed up.
        assertEquals(CampaignUserListActivity.class, app.follow().getClass());
        assertTrue(app.texts().containsAll(Arrays.asList("alice", "carol")));
        app.back();
        // These are the two colours the indicator uses: the theme colour for the current page and
        // grey for the others.
        int current = app.app.getResources().getColor(R.color.theme);
        int other = app.app.getResources().getColor(R.color.lower_gray);
        // On the first description tab, the first of the three dots has the current colour.
        assertEquals(Arrays.asList(current, other, other), dots(app.view("indicator")));
        app.tap("ll_tab_03");
        app.waitFor("the reviews", app.showing("江边跑步很舒服"));
        // Star strings are built from each review's rating (five stars and three stars here), and
        // a shop reply is shown with its prefix.
        assertTrue(app.texts().containsAll(Arrays.asList("配速有点快", "商家回复：谢谢支持", "★★★★★", "★★★")));
        // After switching to the third tab, the current colour moves to the third dot.
        assertEquals(Arrays.asList(other, other, current), dots(app.view("indicator")));
    }

    /** The colours of the description pager's indicator dots from left to right, read off its picture. */
    private static List<Integer> dots(android.view.View indicator) {
        // The test runs in native graphics mode, so drawing the view into this bitmap produces
        // real pixels to read.
        Bitmap picture = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(picture));
        List<Integer> dots = new java.util.ArrayList<Integer>();
        boolean inDot = false;
        for (int x = 0; x < picture.getWidth(); x++) {
            // Only the middle row is sampled, which crosses every dot if the dots are centred
            // vertically.
            int pixel = picture.getPixel(x, picture.getHeight() / 2);
            // A dot is counted when the first fully opaque pixel appears after a transparent gap.
            // Its colour is taken from that pixel, and half-transparent edge pixels neither start
            // a new dot nor end one. For example, a row reading transparent, opaque red, opaque
            // red, transparent, opaque grey gives the list [red, grey].
            if (Color.alpha(pixel) == 255 && !inDot) {
                dots.add(pixel);
                inDot = true;
            } else if (Color.alpha(pixel) == 0) {
                inDot = false;
            }
        }
        return dots;
    }

    @Test
    public void collectFollowContactAndMapFromTheCampaignPage() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openCampaign(app, "珠江夜跑");
        app.tapText("收藏");
        app.waitFor("collected", app.showing("取消收藏"));
        // Collecting writes a campaignCollect record that links the signed-in user to the campaign
        // id.
        assertEquals("c-run", server.find("campaignCollect", "userId", "u-alice").getString("campaignId"));
        app.tapText("取消收藏");
        app.waitFor("no longer collected", app.showing("收藏"));
        // Collecting again removes the record instead of adding a second one.
        assertNull(server.find("campaignCollect", "userId", "u-alice"));

        app.tapText("关注商家");
        app.waitFor("following the shop", app.showing("取消关注"));
        assertEquals("u-bob", server.find("concern", "userId", "u-alice").getString("concernId"));
        // The follower count on the page goes up as soon as the follow succeeds.
        assertEquals("1", ((android.widget.TextView) app.view("tv_attention_num")).getText().toString());

        app.tap("title_right_img_02");
        Intent share = app.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share action is a chooser intent. The text sits on the wrapped inner intent, so it
        // is read from EXTRA_INTENT and not from the chooser itself.
        String shared = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("alice约你去这里玩") && shared.contains("showCampaign&id=c-run"));

        app.tapText("联系他");
        // Each of these taps only starts another screen, so the checks read the started intent and
        // do not follow it.
        assertEquals(ChatActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tapText("广州塔");
        assertEquals(GroupCampaignMapActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tapText("广州跑步群");
        assertEquals(GroupDetailActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void collectAndFollowThatTheServerRefusesLeaveTheLabelsAsTheyWere() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openCampaign(app, "珠江夜跑");
        // The page is still open with its old session when the server drops every session.
        loadData(); // the server forgets every session: alice's has timed out
        app.tapText("收藏");
        app.waitFor("the refusal", toast("请重新登录"));
        // When the server refuses, the label must stay as it was, so a label change must wait for
        // a successful reply.
        assertEquals("收藏", text(app, "tv_collect"));
        ShadowToast.reset();
        app.tapText("关注商家");
        app.waitFor("the refusal", toast("请重新登录"));
        assertEquals("关注商家", text(app, "tv_attention_shop"));
        // Nothing is stored for the refused collect.
        assertNull(server.find("campaignCollect", "userId", "u-alice"));
    }

    @Test
    public void signingUpForAPaidCampaignStaysUnpaidUntilThePaymentGoesThrough() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openCampaign(app, "珠江夜跑");
        app.tapText("立即报名");
        assertEquals(CampaignSettlementActivity.class, app.follow().getClass());
        app.waitFor("the settlement", app.showing("珠江夜跑"));
        // Each tap of the add button raises the number of places booked, and the total is
        // recomputed from the price.
        app.tap("tv_add");
        // The total is shown as a decimal with one place, for example ￥60.0 and not ￥60.
        assertEquals("￥60.0", text(app, "tv_total_price"));
        app.tapText("提交");
        app.waitFor("the pay screen", started(app, CampaignPayActivity.class));
        // The order record is read once. The later status checks rely on the server updating this
        // same object in place.
        JSONObject order = lastOrder();
        assertEquals("u-alice", order.getString("userId"));
        // Status 1 is the unpaid order that submitting creates. A successful payment moves it to 3
        // (see below).
        assertEquals(1, order.getIntValue("status"));
        assertTrue(app.texts().contains("￥60.0"));

        app.tapText("确认支付");
        // The pay button refuses to start until a payment method is ticked.
        assertEquals("请先选择支付方式", ShadowToast.getTextOfLatestToast());
        app.tap("cb_alipay");
        app.tapText("确认支付");
        // The pay button opens a confirmation dialog. The payment only starts once it is
        // confirmed.
        app.tapText("确定");
        app.waitFor("the payment answer", toast("支付失败"));
        assertEquals(1, order.getIntValue("status"));
        // The payment created a recharge record that stays unpaid while the payment is refused.
        assertFalse(server.records("recharge").get(0).getBooleanValue("paid"));
        // After a failed payment the pay screen stays open, so the user can try again.
        assertFalse(app.current().isFinishing());

        PayTask.setAnswerPaidForTests(true);
        app.tapText("确认支付");
        app.tapText("确定");
        app.waitFor("the payment answer", toast("支付成功"));
        // A successful payment closes the pay screen, marks the order paid (status 3) and gives it
        // an 8-character confirmation code.
        assertTrue(app.current().isFinishing());
        assertEquals(3, order.getIntValue("status"));
        assertEquals(8, order.getString("confirmCode").length());
    }


    @Test
    public void freeCampaignSignUpNeedsNoPaymentAndGivesACode() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("carol", "secret3");
        openCampaign(app, "白云山登山");
        assertTrue(app.texts().contains("本活动免费参与"));
        app.tapText("立即报名");
        // follow moves onto the settlement screen. The class check is left out here.
        app.follow();
        app.waitFor("the settlement", app.showing("免费"));
        app.tapText("提交");
        app.waitFor("the order done", toast("报名成功"));
        JSONObject order = lastOrder();
        assertEquals("u-carol", order.getString("userId"));
        // A free campaign skips the pay screen: submitting alone creates the order already at
        // status 3, with its code.
        assertEquals(3, order.getIntValue("status"));
        assertEquals(8, order.getString("confirmCode").length());
        assertTrue(app.current().isFinishing());
    }

    @Test
    public void signingUpAfterThePriceIsWithdrawnShowsNoQuote() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openCampaign(app, "珠江夜跑");
        // The publisher withdraws the price while the page is open.
        server.find("campaign", "id", "c-run").put("campaignCost", "");
        app.tapText("立即报名");
        assertEquals(CampaignSettlementActivity.class, app.follow().getClass());
        app.waitFor("the settlement", app.showing("珠江夜跑"));
        // The settlement screen loads the campaign again rather than reusing the page's data. With
        // the cost now empty, it shows the no-price text instead of a price.
        assertEquals("暂无报价", text(app, "tv_price"));
    }

    @Test
    public void settlementKeepsToThePlacesLeftAndTheCampaignDates() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        openCampaign(app, "陶艺体验课");
        app.tapText("立即报名");
        app.follow();
        app.waitFor("the settlement", app.showing("￥88"));
        for (int i = 0; i < 4; i++) {
            app.tap("tv_add");
        }
        // With 4 places left, the count never passes 4 however many times the button is tapped.
        // The toast names the number of places left.
        assertEquals("当前活动剩余报名人数：4", ShadowToast.getTextOfLatestToast());
        assertEquals("4", text(app, "tv_count"));
        app.tapText("提交");
        assertEquals("请选择开始活动的时间", ShadowToast.getTextOfLatestToast());
        // The submit was refused for the missing start time, so the order count stays at the 8
        // from the data file.
        assertEquals(8, server.records("campaignOrder").size());

        app.tap("start_time_layout");
        pickerAt(app, "2026-12-18 10:00");
        app.tap("tv_ok");
        // A time before the campaign's own start is refused, and the toast shows that start time.
        // The picker stays open, so a second pick can follow at once.
        assertEquals("该活动开始时间：2026-12-19 14:00", ShadowToast.getTextOfLatestToast());
        pickerAt(app, "2026-12-20 10:00");
        app.tap("tv_ok");
        assertEquals("2026-12-20 10:00", text(app, "tv_start_time"));
        app.tapText("提交");
        app.waitFor("the pay screen", started(app, CampaignPayActivity.class));
        // The chosen minute-precision time is sent with seconds added.
        assertEquals("2026-12-20 10:00:00", lastOrder().getString("campaignStartDate"));
        // The amount is places times price: 4 × ￥88 = 352.0.
        assertEquals(352.0, lastOrder().getDoubleValue("amount"), 0.001);

        app.tap("cb_weixin_pay");
        app.tapText("确认支付");
        app.tapText("确定");
        app.waitFor("the WeChat answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The payment result arrives through the payment entry screen, which the driver
                // follows once it has started.
                return app.follow() instanceof com.telbera.meshequ.wxapi.WXPayEntryActivity;
            }
        });
        assertTrue(ShadowToast.showedToast("支付已取消"));
        // A cancelled payment leaves both the order and the recharge unpaid.
        assertEquals(1, lastOrder().getIntValue("status"));
        assertFalse(server.records("recharge").get(0).getBooleanValue("paid"));
    }

    @Test
    public void publisherShelvesEditsAndDeletesTheirCampaign() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        openCampaign(app, "珠江夜跑");
        // The publisher's own campaign page shows the text for the publisher's own campaign, and
        // the menu button opens the publisher's menu.
        assertTrue(app.texts().contains("我发布的"));
        app.tap("title_right_img_01");
        app.tapText("下架");
        app.waitFor("delisted", toast("下架成功"));
        // Taking the campaign off sale sets status 2. Putting it back on sale sets status 1 again.
        assertEquals(2, server.find("campaign", "id", "c-run").getIntValue("status"));
        app.tap("title_right_img_01");
        app.tapText("上架");
        app.waitFor("listed", toast("上架成功"));
        assertEquals(1, server.find("campaign", "id", "c-run").getIntValue("status"));

        app.tap("title_right_img_01");
        app.tapText("编辑活动");
        assertEquals(com.telbera.meshequ.activity.campaign.PublishCampaignActivity.class, app.follow().getClass());
        assertEquals("珠江夜跑", text(app, "et_name"));
        // The editor opens pre-filled from the campaign, with its group label prefixed.
        assertEquals("社群：广州跑步群", text(app, "tv_group"));
        app.type("et_name", "珠江夜跑（周六）");
        app.tap("btn_publish");
        app.waitFor("saved", toast("修改成功"));
        assertEquals("珠江夜跑（周六）", server.find("campaign", "id", "c-run").getString("name"));
        // Saving an edit updates the record in place. The campaign count stays at 3.
        assertEquals(3, server.records("campaign").size());
        app.back();
        app.waitFor("the page with the new name", app.showing("珠江夜跑（周六）"));
        // Going back reloads the page: the new name shows, and the sign-up count is kept.
        assertTrue(app.texts().contains("已报名 5/20"));

        app.tap("title_right_img_01");
        app.tapText("订单管理");
        assertEquals(com.telbera.meshequ.activity.shop.OrderManageActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        app.tap("title_right_img_01");
        app.tapText("删除活动");
        // Deleting asks first, and only the dialog's OK button sends the delete.
        app.tap("btn_ok");
        app.waitFor("deleted", toast("删除成功"));
        assertNull(server.find("campaign", "id", "c-run"));
        // Once the campaign is deleted, its page closes itself.
        assertTrue(app.current().isFinishing());
    }

    @Test
    public void othersCanOnlyReportACampaignWithAReason() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openCampaign(app, "珠江夜跑");
        app.tap("title_right_img_01");
        // For a user who is not the publisher, the same title button opens the report screen
        // instead of the menu.
        assertEquals(com.telbera.meshequ.activity.campaign.ReportActivity.class, app.follow().getClass());
        assertTrue(app.texts().contains("举报活动"));
        app.tapText("提交");
        // A report cannot be sent without a reason. The free text is optional to the check.
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        choose(app, "虚假欺诈");
        app.type("et_content", "价格与实际不符");
        app.tapText("提交");
        app.waitFor("reported", toast("举报成功，我们会尽快处理"));
        JSONObject report = server.find("report", "targetId", "c-run");
        assertEquals("虚假欺诈", report.getString("reason"));
        // The report is stored with type "0", the chosen reason and the reporting user.
        assertEquals("0", report.getString("type"));
        assertEquals("u-alice", report.getString("userId"));
    }

    @Test
    public void publishingACampaignFromTheHomeMenuInAGroupTheUserRuns() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        app.tap("ll_robot_mid_share_layout");
        app.tapText("发布活动");
        assertEquals(PublishCampaignActivity.class, app.follow().getClass());
        app.tap("btn_publish");
        // Publishing is refused until a group is chosen.
        assertEquals("请选择发起活动的社群", ShadowToast.getTextOfLatestToast());

        app.tap("tv_group");
        assertEquals(SelectGroupActivity.class, app.follow().getClass());
        app.waitFor("the groups bob owns or runs", app.showing("广州跑步群"));
        assertTrue(app.texts().contains("周末登山群"));
        // The group picker lists only groups the user owns or runs, so a group from the data file
        // outside that set is left out.
        assertFalse(app.texts().contains("茶友会"));
        app.tapListItem("周末登山群");
        // backWithResult returns the pick to the publish screen, which shows it with its label
        // prefix.
        app.backWithResult();
        assertEquals("社群：周末登山群", text(app, "tv_group"));

        app.tap("iv_cover");
        app.tapText("从相册选择");
        // The cover comes back from the album picker as a file URI.
        answer(app, new Intent().setData(android.net.Uri.fromFile(picture(app))));
        app.type("et_name", "火炉山夜爬");
        app.type("et_content", "夜爬火炉山看城市夜景");
        app.tap("tv_start_time");
        pickDateAndTime(app, 2026, 12, 27, 19, 0);
        app.tap("tv_end_time");
        pickDateAndTime(app, 2026, 12, 27, 18, 0);
        app.tap("btn_publish");
        // The end time is checked only when publishing. An end earlier than the start is refused
        // with a toast.
        assertEquals("结束时间需晚于开始时间", ShadowToast.getTextOfLatestToast());
        app.tap("tv_end_time");
        pickDateAndTime(app, 2026, 12, 27, 22, 30);
        app.tap("tv_location");
        // The location picker returns latitude, longitude and address as extras.
        answer(app, new Intent().putExtra("latitude", 23.20).putExtra("longitude", 113.41).putExtra("address", "天河区火炉山森林公园"));
        app.type("et_cost", "20");
        app.type("et_num", "15");
        app.tap("btn_publish");
        app.waitFor("published", toast("发布成功"));

        JSONObject c = server.find("campaign", "name", "火炉山夜爬");
        assertEquals("g-hike", c.getString("groupId"));
        assertEquals("u-bob", c.getString("userId"));
        // Times are stored at minute precision, with no seconds.
        assertEquals("2026-12-27 22:30", c.getString("endDate"));
        assertEquals("天河区火炉山森林公园", c.getString("lonlaAddr"));
        assertEquals(15, c.getIntValue("publishCount"));
        // The cover is uploaded first as a single file record, and the campaign keeps the path the
        // upload returned.
        assertTrue(c.getJSONArray("attachs").getString(0).startsWith("upload/"));
        assertEquals(1, server.records("file").size());
        app.back();
        openList(app, 23.12, 113.30);
        // The new campaign appears in the list with its address and price.
        assertTrue(app.texts().containsAll(Arrays.asList("火炉山夜爬", "天河区火炉山森林公园", "￥20")));
    }

    @Test
    public void listSearchesByTypedWordSpokenWordAndTag() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openList(app, 23.12, 113.30);
        app.type("et_input", "夜跑");
        ((android.widget.EditText) app.view("et_input")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        app.waitFor("the word's campaigns", shows(app, "珠江夜跑", "白云山登山"));
        // The filter label shows the keyword padded with spaces.
        assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("珠江夜跑", " 筛选(关键词) ")));

        app.tap("iv_micro");
        // The spoken word replaces the typed word as the search.
        com.iflytek.cloud.SpeechRecognizer.feedText("登山");
        app.waitFor("the spoken word's campaigns", shows(app, "白云山登山", "珠江夜跑"));

        app.tap("rb_select");
        app.waitFor("the tags", app.showing("手作"));
        app.tapText("手作");
        app.tapText("确定");
        // A chosen tag filters the list, and the filter label shows the tag name.
        app.waitFor("the tag's campaigns", shows(app, "陶艺体验课", "白云山登山"));
        assertTrue(app.texts().contains("  筛选(手作)"));
    }

    @Test
    public void searchScreenKeepsHistoryAndSearchesByTag() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(com.telbera.meshequ.activity.campaign.SearchCampaignActivity.class);
        app.waitFor("the tags", app.showing("运动"));
        assertTrue(app.texts().contains("暂无搜索历史"));
        ((android.widget.EditText) app.view("et_input")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // An empty input is refused before any search is made.
        assertEquals("请先输入搜索关键词", ShadowToast.getTextOfLatestToast());
        app.type("et_input", "陶艺");
        ((android.widget.EditText) app.view("et_input")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        app.waitFor("the results", app.showing("陶艺体验课"));
        app.type("et_input", "");
        // Once the input is emptied, the history list shows the earlier search word.
        assertTrue(app.texts().toString(), app.texts().contains("陶艺"));
        app.tapText("运动");
        app.waitFor("the tag's campaigns", app.showing("白云山登山"));
        assertTrue(app.texts().contains("珠江夜跑"));
        // A tag search shows only campaigns with that tag, so a campaign matched by the earlier
        // word is no longer listed.
        assertFalse(app.texts().contains("陶艺体验课"));
        app.tapListItem("珠江夜跑");
        assertEquals(CampaignDetailActivity.class, app.follow().getClass());
    }

    @Test
    public void talentPageShowsTheProfileAndTheirCampaigns() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        com.telbera.meshequ.activity.campaign.TalentOrShopDetailActivity.launche(app.current(), "u-bob",
                com.telbera.meshequ.util.PrefereUtil.getInt(com.telbera.meshequ.util.PrefereUtil.USERTYPE, 0), false);
        app.follow();
        app.waitFor("the campaigns", app.showing("白云山登山"));
        assertTrue(app.texts().containsAll(Arrays.asList("达人信息", "王波", "中山大学", "跑步教练", "十年跑龄，带过上百次夜跑", "珠江夜跑")));
        // The page lists only this user's campaigns.
        assertFalse(app.texts().contains("陶艺体验课"));
        app.tapListItem("珠江夜跑");
        assertEquals(CampaignDetailActivity.class, app.follow().getClass());
        app.waitFor("the campaign page", app.showing("广州塔"));
    }

    @Test
    public void couponsCampaignsAreListedAndOpen() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // The screen takes the coupon's campaigns as a single comma-separated string of ids.
        com.telbera.meshequ.activity.campaign.AssignCampaignActivity.launche(app.current(), "c-run,c-clay");
        app.follow();
        app.waitFor("the coupon's campaigns", app.showing("陶艺体验课"));
        assertTrue(app.texts().contains("珠江夜跑"));
        assertFalse(app.texts().contains("白云山登山"));
        app.tapListItem("陶艺体验课");
        assertEquals(CampaignDetailActivity.class, app.follow().getClass());
    }

    @Test
    public void mapSearchFindsPlacesInTheCityAndKeepsTheChoice() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        Activity map = app.current();
        com.telbera.meshequ.activity.campaign.SearchMapDataActivity.launche(map, "广州", "", 7);
        app.follow();
        assertTrue(app.texts().contains("暂无搜索历史"));
        app.type("et_input", "白");
        app.waitFor("the places", app.showing("白云山风景区"));
        assertTrue(app.texts().contains("白天鹅宾馆"));
        // Place results are limited to the city passed in, so a matching name elsewhere is not
        // listed.
        assertFalse(app.texts().contains("白马湖"));
        app.tapListItem("白云山风景区");
        com.telbera.meshequ.bean.SearchMapDataBean picked = (com.telbera.meshequ.bean.SearchMapDataBean)
                shadowOf(app.current()).getResultIntent().getSerializableExtra("mSearchMapDataBean");
        assertEquals("白云山风景区", picked.name);
        assertEquals(23.160, picked.latitude, 0.0001);
        // The typed word is saved to the address history in preferences, prefixed with '#'.
        assertEquals("#白", com.telbera.meshequ.util.PrefereUtil.getString(com.telbera.meshequ.util.PrefereUtil.ADDRESS_HISTORY));
    }

    @Test
    public void campaignCouponsAreClaimedOnce() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openCampaign(app, "珠江夜跑");
        app.tapText("领取优惠券");
        // A fixed-amount coupon shows a price, and a rate coupon shows its rate with one decimal
        // place. Both show their valid date span.
        assertTrue(app.texts().containsAll(Arrays.asList("夜跑立减 (优惠券)", "￥5", "夜跑九折 (优惠券)", "9.0折", "2026-12-01 - 2026-12-31")));
        app.tapText("立即领取");
        app.waitFor("claimed", app.showing("已领取"));
        JSONObject held = server.find("userCoupon", "userId", "u-alice");
        assertEquals("k-run5", held.getString("couponId"));
        app.tapText("完成");
        app.tapText("领取优惠券");
        app.tapText("立即领取");
        app.waitFor("refused", toast("您已经领取过该优惠券了"));
        // A second claim of the same coupon is refused, and the user still holds only one coupon
        // record.
        assertEquals(1, server.records("userCoupon").size());
    }

    private static JSONObject lastOrder() {
        List<JSONObject> orders = server.records("campaignOrder");
        // The newest order is last in the server's list. This throws if the server holds no
        // orders.
        return orders.get(orders.size() - 1);
    }
}
