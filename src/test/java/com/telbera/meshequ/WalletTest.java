package com.telbera.meshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.easemob.livedemo.activity.LiveDetailsActivity;
import com.telbera.meshequ.activity.homepage.RobotChatActivity;
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.activity.money.AddSuccessActivity;
import com.telbera.meshequ.activity.money.BankCardAddActivity;
import com.telbera.meshequ.activity.money.BankCardsActivity;
import com.telbera.meshequ.activity.money.MeCoinConvertActivity;
import com.telbera.meshequ.activity.money.MyMeCoinActivity;
import com.telbera.meshequ.activity.money.RechargeActivity;
import com.telbera.meshequ.activity.money.RechargeRecordActivity;
import com.telbera.meshequ.activity.money.RechargeResultActivity;
import com.telbera.meshequ.activity.money.RedPacketRecordActivity;
import com.telbera.meshequ.activity.money.ThirdPayAddActivity;
import com.telbera.meshequ.activity.money.ThirdPaysActivity;
import com.telbera.meshequ.activity.money.WithdrawActivity;
import com.telbera.meshequ.activity.money.WithdrawRecordActivity;
import com.telbera.meshequ.activity.person.MeCashRecordActivity;
import com.telbera.meshequ.activity.person.MyWalletActivity;
import com.telbera.meshequ.activity.person.PersonSettingActivity;
import com.telbera.meshequ.activity.setting.UserActivity;
import com.telbera.meshequ.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Area 12: wallet, me-coins, recharge, withdraw, bank cards, third-party pay accounts, red packets. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer(null);
    }

    @Before
    public void loadData() throws Exception {
        // The store is cleared before loading, so cards, recharges or withdrawals added by the
        // previous test do not remain.
        server.clear();
        server.load(new File("src/test/resources/data/wallet.json"));
    }

    @After
    public void payUnpaidAgain() {
        // The payment switches are static, so a test that sets them to paid would otherwise leave
        // every later test paying.
        PayTask.setAnswerPaidForTests(false);
        WXAPIFactory.setAnswerPaidForTests(false);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void bankCardsAreAddedMadeDefaultEditedAndUnbound() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openProfile(app);
        // In the seed this user has one stored card, and the profile shows that count.
        app.waitFor("the card count", app.showing("1张"));
        app.tap("tv_bankcard");
        assertEquals(BankCardsActivity.class, app.follow().getClass());
        // Card numbers are listed masked, showing only their last four digits.
        app.waitFor("the stored card", app.showing("*** **** **** 1234"));

        app.tap("title_right_img_01");
        assertEquals(BankCardAddActivity.class, app.follow().getClass());
        app.type("et_relname", "张丽");
        app.type("et_account", "6217000011112222");
        app.type("et_province", "广东");
        app.type("et_city", "广州");
        app.type("et_zhihang", "天河支行");
        // The bank chooser is tapped inside the condition, so each check opens it again until the
        // bank list has loaded and shows the wanted bank.
        app.waitFor("the bank list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                app.tap("bank_layout");
                return app.texts().contains("中国建设银行");
            }
        });
        app.tapListItem("中国建设银行");
        app.tap("btn_submit");
        app.waitFor("the success screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof AddSuccessActivity;
            }
        });
        assertTrue(app.texts().contains("添加银行卡成功"));
        app.tapText("完成");
        app.back();
        app.waitFor("the new card", app.showing("*** **** **** 2222"));
        assertTrue(app.texts().contains("*** **** **** 1234"));
        // The record is found by the full number that was typed, which shows the chosen bank was
        // stored with it.
        assertEquals("中国建设银行", server.find("bankAccount", "card", "6217000011112222").getString("mainBank"));

        // the new card becomes the default, the old one no longer is
        rowOf(app, "*** **** **** 2222").findViewById(id(app, "cb_default")).performClick();
        app.waitFor("the default moved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((CheckBox) rowOf(app, "*** **** **** 1234").findViewById(id(app, "cb_default"))).isChecked();
            }
        });
        assertEquals(1, server.find("bankAccount", "card", "6217000011112222").getIntValue("isDefault"));
        assertFalse(((CheckBox) rowOf(app, "*** **** **** 1234").findViewById(id(app, "cb_default"))).isChecked());
        // The seeded card is found by its id and must also have lost the default flag on the
        // server.
        assertEquals(0, server.find("bankAccount", "id", "card-1").getIntValue("isDefault"));

        // edit: the form comes filled in, a changed branch is saved
        swipeMenu(app, "*** **** **** 2222", "编辑");
        assertEquals(BankCardAddActivity.class, app.follow().getClass());
        // The edit form is filled from the stored card after it opens, so the branch field is
        // watched until the stored text appears.
        app.waitFor("the stored branch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "天河支行".equals(((TextView) app.view("et_zhihang")).getText().toString());
            }
        });
        app.type("et_zhihang", "珠江新城支行");
        app.tap("btn_submit");
        app.waitFor("the form closing", app.finishing());
        app.back();
        // The branch typed into et_zhihang is stored in the record's bankName field.
        assertEquals("珠江新城支行", server.find("bankAccount", "card", "6217000011112222").getString("bankName"));

        // unbind the old card
        swipeMenu(app, "*** **** **** 1234", "解绑");
        // Unbinding first asks for confirmation, and the record is deleted only after it is
        // confirmed.
        app.tapText("确定");
        app.waitFor("the card gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("*** **** **** 1234");
            }
        });
        // find returns null once the record is gone.
        assertNull(server.find("bankAccount", "id", "card-1"));
        assertTrue(app.texts().contains("*** **** **** 2222"));
    }

    @Test
    public void thirdPayAccountsAreAddedEditedAndUnbound() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        openProfile(app);
        // The seed holds two third-party accounts for this user. One is added and one is unbound
        // below, so the count returns to 2 at the end.
        app.waitFor("the account count", app.showing("2张"));
        app.tap("tv_thirdpay");
        assertEquals(ThirdPaysActivity.class, app.follow().getClass());
        app.waitFor("the stored accounts", app.showing("账号：wx_alice"));
        assertTrue(app.texts().contains("账号：alice@example.com"));

        app.tap("title_right_img_01");
        assertEquals(ThirdPayAddActivity.class, app.follow().getClass());
        // The add form offers no WeChat option, and the later server check shows that the new
        // account is stored with the type alipay.
        assertFalse(app.texts().contains("微信支付"));
        app.type("et_relname", "张丽");
        app.type("et_acount", "13800000001");
        app.tap("btn_next");
        app.waitFor("the success screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof AddSuccessActivity;
            }
        });
        assertTrue(app.texts().contains("添加第三方支付成功"));
        app.tapText("完成");
        app.back();
        app.waitFor("the new account", app.showing("账号：13800000001"));
        assertEquals("alipay", server.find("thirdPay", "account", "13800000001").getString("type"));

        // edit the WeChat account: its way stays WeChat
        swipeMenu(app, "账号：wx_alice", "编辑");
        assertEquals(ThirdPayAddActivity.class, app.follow().getClass());
        // Editing keeps the stored way: the WeChat radio button comes checked, and the type stays
        // wechatpay after saving.
        assertTrue(((android.widget.RadioButton) app.view("rb_wx")).isChecked());
        assertEquals("wx_alice", ((TextView) app.view("et_acount")).getText().toString());
        app.type("et_acount", "wx_alice_new");
        app.tap("btn_next");
        app.waitFor("the form closing", app.finishing());
        app.back();
        app.waitFor("the changed account", app.showing("账号：wx_alice_new"));
        assertEquals("wechatpay", server.find("thirdPay", "id", "pay-2").getString("type"));

        swipeMenu(app, "账号：alice@example.com", "解绑");
        app.tapText("确定");
        app.waitFor("the account gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app.texts().contains("账号：alice@example.com");
            }
        });
        assertNull(server.find("thirdPay", "id", "pay-1"));
        app.back();
        app.waitFor("the new count", app.showing("2张"));
    }

    @Test
    public void accountFormsReportTheFirstMissingFieldAndSaveNothing() throws Exception {
        AppDriver app = new AppDriver();
        // The second seeded user has no cards, so the list opens in its empty state.
        app.signIn("bob", "secret2");
        app.start(BankCardsActivity.class);
        app.waitFor("the empty list", app.showing("还没有添加账户"));
        app.tap("tv_add_bank");
        assertEquals(BankCardAddActivity.class, app.follow().getClass());
        // Each row gives a field id, a value, and the toast expected while that field is the first
        // one still empty. The rows must follow the form's validation order, because each submit
        // reports only the first missing field.
        String[][] fields = {{"et_relname", "王博", "请输入开户名！"}, {"et_account", "6228480000005678", "请输入银行卡号！"},
                {"et_province", "北京", "请输入开户行所在省！"}, {"et_city", "北京", "请输入开户行所在市！"},
                {"et_zhihang", "中关村支行", "请输入开户支行！"}};
        for (String[] f : fields) {
            app.tap("btn_submit");
            assertEquals(f[2], ShadowToast.getTextOfLatestToast());
            app.type(f[0], f[1]);
        }
        // Once all five text fields are filled, the missing bank choice is the last thing
        // reported, and the form stays open.
        app.tap("btn_submit");
        assertEquals("请选择银行！", ShadowToast.getTextOfLatestToast());
        assertFalse(app.current().isFinishing());

        app.start(ThirdPayAddActivity.class);
        app.tap("btn_next");
        assertEquals("请输入开户人姓名！", ShadowToast.getTextOfLatestToast());
        app.type("et_relname", "王博");
        app.tap("btn_next");
        assertEquals("请输入第三方支付账号！", ShadowToast.getTextOfLatestToast());
        // The idle lets any request from the failed submits finish before the counts are checked.
        // The counts must still be the seed's totals of one card and two accounts.
        app.idle();
        assertEquals(1, server.records("bankAccount").size());
        assertEquals(2, server.records("thirdPay").size());
    }

    @Test
    public void meCoinsAreBoughtInTheLiveRoomOnlyWhenPaidAndLogged() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        // Opens a live room directly with test ids. The present panel then shows this user's
        // seeded balance of 1200 coins.
        JudgeGoToLiveUtil.createLiveDetailsIntent(app.current(), "live-1", "stream-1", "room-1", "u-bob", "rtmp://live.example/room-1", false);
        assertEquals(LiveDetailsActivity.class, app.follow().getClass());
        app.idleFor(1000);
        app.tap("present_image_layout");
        assertTrue(app.texts().contains("me币：1200"));
        app.tap("tv_recharge");
        assertEquals(MyMeCoinActivity.class, app.follow().getClass());
        coverPopup(app);
        app.waitFor("the balance", app.showing("剩余 1200 me币"));

        // Alipay answers cancelled: nothing is credited
        buyFirstPack(app);
        // PayTask answers cancelled by default, so the failure toast appears and the stored coins
        // stay at 1200.
        app.waitFor("the failure", toast("支付失败"));
        assertEquals(1200, server.find("user", "userId", "u-alice").getIntValue("zhibobi"));

        PayTask.setAnswerPaidForTests(true);
        buyFirstPack(app);
        // With the payment answered as paid, the first pack adds 600 coins: 1200 + 600 = 1800.
        app.waitFor("the new balance", app.showing("剩余 1800 me币"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        app.tap("tv_my_me_coin_record");
        assertEquals(MeCashRecordActivity.class, app.follow().getClass());
        app.waitFor("the log", app.showing("+600 me币"));
        // The log holds two purchases, the seeded +1200 and the new +600. The cancelled attempt is
        // not logged.
        assertEquals(2, count(app.texts(), "购买me币"));
        assertTrue(app.texts().contains("+1200 me币"));
    }

    @Test
    public void meCoinsAreConvertedToTheBalance() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(MyMeCoinActivity.class);
        app.waitFor("the balance", app.showing("剩余 1200 me币"));
        app.tapText("兑换");
        assertEquals(MeCoinConvertActivity.class, app.follow().getClass());
        app.waitFor("the coins to convert", app.showing("1200"));
        // Converting 300 coins leaves 1200 - 300 = 900, and the balance goes from 500.00 to
        // 503.00. That makes 100 coins worth 1.00 of balance in this data.
        app.type("et_count", "300");
        app.tap("btn_ok");
        assertTrue(app.texts().contains("确定要兑换 300me币 为相应的余额吗？"));
        app.tapText("确定");
        app.waitFor("the screen closing", app.finishing());
        app.back();
        app.waitFor("the new balance", app.showing("剩余 900 me币"));
        assertEquals("503.00", server.find("user", "userId", "u-alice").getString("availableBalance"));
        app.tap("tv_my_me_coin_record");
        app.follow();
        app.waitFor("the log", app.showing("-300 me币"));
        assertTrue(app.texts().contains("兑换余额"));
    }

    @Test
    public void meCoinConversionNeedsAnAmountWithinTheBalance() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(MeCoinConvertActivity.class);
        app.waitFor("the coins to convert", app.showing("1200"));
        app.tap("btn_ok");
        assertEquals("请输入要兑换me币的数值！", ShadowToast.getTextOfLatestToast());
        app.type("et_count", "0");
        app.tap("btn_ok");
        // A zero amount is rejected with its own message, separate from an empty field.
        assertEquals("请输入大于0的数值！", ShadowToast.getTextOfLatestToast());
        // Typing alone triggers the check. Because 5000 exceeds 1200, a toast appears and the
        // field is reset to the whole balance of 1200, with nothing sent to the server.
        app.type("et_count", "5000");
        assertEquals("兑换数值不能大于me币余额！", ShadowToast.getTextOfLatestToast());
        assertEquals("1200", ((TextView) app.view("et_count")).getText().toString());
        assertEquals(1200, server.find("user", "userId", "u-alice").getIntValue("zhibobi"));
    }

    @Test
    public void meCoinConversionOfALoneDotAsksForAnAmount() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(MeCoinConvertActivity.class);
        app.waitFor("the coins to convert", app.showing("1200"));
        // A lone dot counts as no amount, so the confirmation that would quote ".me币" never opens.
        app.type("et_count", ".");
        app.tap("btn_ok");
        assertEquals("请输入要兑换me币的数值！", ShadowToast.getTextOfLatestToast());
        assertFalse(app.texts().contains("确定要兑换 .me币 为相应的余额吗？"));
        assertEquals(1200, server.find("user", "userId", "u-alice").getIntValue("zhibobi"));
    }

    @Test
    public void walletShowsTheBalanceAndLeadsToItsParts() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(MyWalletActivity.class);
        app.waitFor("the balance", app.showing("￥500.00"));
        // tv_txzhgl opens a choice between the two account lists. Each list is opened in turn and
        // then left with back.
        app.tap("tv_txzhgl");
        app.tapText("第三方支付账户");
        assertEquals(ThirdPaysActivity.class, app.follow().getClass());
        app.back();
        app.tap("tv_txzhgl");
        app.tapText("银行卡账户");
        assertEquals(BankCardsActivity.class, app.follow().getClass());
        app.back();
        app.tap("tv_my_me_coin");
        assertEquals(MyMeCoinActivity.class, app.follow().getClass());
        app.back();
        app.tap("wait_pay_layout");
        // The pending-payment entry is checked only by the title extra of the intent it starts.
        assertEquals("待付款订单", app.nextStarted().getStringExtra("titleName"));
    }

    @Test
    public void rechargeIsCreditedWhenAlipayAnswersPaidAndListed() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(MyWalletActivity.class);
        app.tap("btn_cz");
        assertEquals(RechargeActivity.class, app.follow().getClass());
        app.type("et_money", "1234.5");
        // The amount field reformats as it is typed: 1234.5 is shown with a thousands separator as
        // 1,234.5.
        assertEquals("1,234.5", ((TextView) app.view("et_money")).getText().toString());
        PayTask.setAnswerPaidForTests(true);
        // The first tap on btn_cz opens the choice of payment way, and btn_alipay then starts the
        // payment.
        app.tap("btn_cz");
        app.tap("btn_alipay");
        app.waitFor("the result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof RechargeResultActivity;
            }
        });
        assertTrue(app.texts().contains("充值成功"));
        app.tapText("查看充值记录");
        assertEquals(RechargeRecordActivity.class, app.follow().getClass());
        app.idleFor(300);
        app.waitFor("the record", app.showing("+￥1234.5"));
        // Two Alipay recharges are listed: the seeded +100.00 and the new one.
        assertEquals(2, count(app.texts(), "余额充值（支付宝）"));
        assertTrue(app.texts().contains("+￥100.00"));
        app.back();
        // The new balance is 500.00 + 1234.5 = 1734.50.
        app.waitFor("the new balance", app.showing("￥1734.50"));
    }

    @Test
    public void unpaidRechargeIsNotCredited() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(RechargeActivity.class);
        app.tap("btn_cz");
        // An empty amount and then a zero amount are both refused before any payment starts.
        assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());
        app.type("et_money", "0");
        app.tap("btn_cz");
        assertEquals("请输入大于0的数值！", ShadowToast.getTextOfLatestToast());

        app.type("et_money", "50");
        app.tap("btn_cz");
        app.tap("btn_alipay");
        app.waitFor("the result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof RechargeResultActivity;
            }
        });
        assertTrue(app.texts().contains("充值失败"));
        app.tapText("重试");
        assertEquals(RechargeActivity.class, app.follow().getClass());

        app.type("et_money", "50");
        app.tap("btn_cz");
        app.tap("btn_weixin_pay");
        // WeChat's answer arrives through its entry activity, which shows the cancellation toast.
        app.waitFor("WeChat's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.follow() instanceof WXPayEntryActivity;
            }
        });
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        app.idle();
        assertEquals("500.00", server.find("user", "userId", "u-alice").getString("availableBalance"));
        // Each attempt is stored even when unpaid: the seeded recharge plus two unpaid ones makes
        // 3. The balance still stays at 500.00.
        assertEquals(3, server.records("recharge").size());

        app.start(RechargeRecordActivity.class);
        app.idleFor(300);
        app.waitFor("the record", app.showing("+￥100.00"));
        // The record list shows only the seeded paid recharge and not the unpaid 50.
        assertFalse(app.texts().contains("+￥50"));
    }

    @Test
    public void rechargeAmountStartingWithADotAndHavingASecondDotIsCleared() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(RechargeActivity.class);
        app.type("et_money", ".1.5");
        // A leading dot followed by a second dot clears the whole field, rather than dropping just
        // the extra dot.
        assertEquals("", ((TextView) app.view("et_money")).getText().toString());
    }

    @Test
    public void withdrawalGoesToAChosenCardWithTheSafePasswordAndIsListed() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(MyWalletActivity.class);
        app.tap("btn_tx");
        assertEquals(WithdrawActivity.class, app.follow().getClass());
        app.waitFor("the available amount", app.showing("500.00"));
        assertTrue(app.texts().contains("单次提现不低于10，不超过1000，一天最多提现3次"));
        // The way has to be chosen before the account. Picking the card then shows its full
        // number.
        app.tap("way_layout");
        app.tapText("银行卡");
        app.tap("account_layout");
        app.tapListItem("中国工商银行");
        assertTrue(app.texts().contains("6222020200001234"));
        app.type("et_amount", "200");
        app.tap("btn_tixian");
        // The correct safe password from the seed is typed into the dialog's first field.
        app.typeInFirstField("246810");
        app.tapText("确定");
        app.waitFor("the screen closing", app.finishing());
        app.back();
        // 500.00 - 200 leaves 300.00.
        app.waitFor("the new balance", app.showing("￥300.00"));

        app.tap("btn_tx");
        app.follow();
        app.tapText("提现记录");
        assertEquals(WithdrawRecordActivity.class, app.follow().getClass());
        app.idleFor(300);
        app.waitFor("the record", app.showing("-￥200.00"));
        // Two withdrawals to that card are listed: the seeded pending -50.00 and the new -200.00.
        assertEquals(2, count(app.texts(), "提现到银行卡 6222020200001234"));
        assertTrue(app.texts().contains("审核中") && app.texts().contains("-￥50.00"));
    }

    @Test
    public void withdrawalChecksWayAccountAndAmountBeforeThePassword() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(WithdrawActivity.class);
        app.waitFor("the available amount", app.showing("500.00"));
        // Choosing an account before a way is refused, and submitting without an account is
        // refused next.
        app.tap("account_layout");
        assertEquals("请选择提现方式！", ShadowToast.getTextOfLatestToast());
        app.tap("btn_tixian");
        assertEquals("请选择您的现金账户！", ShadowToast.getTextOfLatestToast());
        app.tap("way_layout");
        app.tapText("第三方支付");
        app.tap("account_layout");
        app.tapListItem("微信支付");
        assertTrue(app.texts().contains("wx_alice"));
        app.tap("btn_tixian");
        assertEquals("请输入提现金额！", ShadowToast.getTextOfLatestToast());
        app.type("et_amount", "800");
        // Typing 800 alone, which exceeds 500.00, shows the toast and resets the field to 500.00.
        assertEquals("提现金额不能大于可用金额哦！", ShadowToast.getTextOfLatestToast());
        assertEquals("500.00", ((TextView) app.view("et_amount")).getText().toString());
    }

    @Test
    public void withdrawalIsRefusedOnAWrongSafePasswordOrOutsideTheLimits() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(WithdrawActivity.class);
        app.waitFor("the available amount", app.showing("500.00"));
        app.tap("way_layout");
        app.tapText("银行卡");
        app.tap("account_layout");
        app.tapListItem("中国工商银行");
        app.type("et_amount", "100");
        app.tap("btn_tixian");
        // A wrong password is refused. An amount of 5 is below the minimum of 10, so it is refused
        // even with the correct password.
        app.typeInFirstField("111111");
        app.tapText("确定");
        app.waitFor("the refusal", toast("安全密码错误"));
        app.type("et_amount", "5");
        app.tap("btn_tixian");
        app.typeInFirstField("246810");
        app.tapText("确定");
        app.waitFor("the refusal", toast("单次提现不低于10，不超过1000"));
        assertFalse(app.current().isFinishing());
        // Neither attempt changes the balance, and no withdrawal is added beyond the one seeded.
        assertEquals("500.00", server.find("user", "userId", "u-alice").getString("availableBalance"));
        assertEquals(1, server.records("withdraw").size());
    }

    @Test
    public void withdrawalWithoutAnAccountOffersToAddOne() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("bob", "secret2");
        app.start(WithdrawActivity.class);
        // This user has 0.00 and no cards, so choosing a card account offers to add one instead of
        // listing any.
        app.waitFor("the available amount", app.showing("0.00"));
        app.tap("way_layout");
        app.tapText("银行卡");
        app.tap("account_layout");
        assertTrue(app.texts().contains("没有获取到你的银行卡账户哦"));
        app.tapText("进入添加");
        assertEquals(BankCardAddActivity.class, app.follow().getClass());
    }

    @Test
    public void redPacketHeardByTheRobotIsOpenedAndItsTakersListed() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(RobotChatActivity.class);
        // The broadcast names seeded packet pk-1, and the robot screen shows it as an invitation
        // with its greeting.
        app.app.sendBroadcast(new Intent("com.telbera.meshequ.PACKET_CHECK_TASK").putExtra("packetId", "pk-1"));
        app.waitFor("the red packet", app.showing("邀请你一起拆红包"));
        assertTrue(app.texts().contains("恭喜发财，大吉大利"));
        app.tap("iv_openpacket");
        app.waitFor("the share", app.showing("66me币"));
        // The share is credited to the user's coins: 1200 + 66 = 1266.
        assertEquals(1266, server.find("user", "userId", "u-alice").getIntValue("zhibobi"));
        app.tap("tv_detail");
        assertEquals(RedPacketRecordActivity.class, app.follow().getClass());
        // The takers page lists two takers, this user's 66 and another user's 88.
        app.waitFor("the takers", app.showing("2人已领取"));
        assertTrue(app.texts().contains("66 me币") && app.texts().contains("88 me币") && app.texts().contains("carol"));
        app.tap("tv_mine_cash");
        assertEquals(MeCashRecordActivity.class, app.follow().getClass());
        app.waitFor("the log", app.showing("+66 me币"));
        assertTrue(app.texts().contains("领取红包"));
    }

    @Test
    public void redPacketWithNoShareLeftCannotBeOpened() throws Exception {
        AppDriver app = new AppDriver();
        app.signIn("alice", "secret1");
        app.start(RobotChatActivity.class);
        app.app.sendBroadcast(new Intent("com.telbera.meshequ.PACKET_CHECK_TASK").putExtra("packetId", "pk-2"));
        app.waitFor("the red packet", app.showing("手慢了，红包派完了"));
        // Packet pk-2 has no share left, so its open button is hidden.
        assertFalse(app.view("iv_openpacket").isShown());
        // Only this user's rows in the seeded packet records are counted, and there must be none.
        assertEquals(0, server.records("packetRecord").stream().filter(r -> "u-alice".equals(r.getString("userId"))).count());
    }

    // ---- host helpers ----

    /** Home -> 设置 (my page) -> the profile at its top. */
    private static void openProfile(AppDriver app) {
        // From home the path goes to my page, and then to its top section, which opens the
        // profile.
        app.tap("ll_robot_mid_setting_layout");
        assertEquals(PersonSettingActivity.class, app.follow().getClass());
        app.tap("top_info_layout");
        assertEquals(UserActivity.class, app.follow().getClass());
    }

    /** MyMeCoinActivity: the first pack (600 me-coins for 6 yuan), paid with Alipay, confirmed. */
    private static void buyFirstPack(AppDriver app) {
        // option_01 chooses the first pack, and the confirmation must quote 600 coins before it is
        // accepted.
        app.tap("option_01");
        app.tap("btn_alipay");
        assertTrue(app.texts().contains("确定充值 600 me币？"));
        app.tapText("确定");
    }

    /** The screen just opened covers the popup of the screen below, as the window system does. */
    private static void coverPopup(AppDriver app) {
        org.robolectric.Shadows.shadowOf(app.app).getLatestPopupWindow().dismiss();
    }

    /**
     * Counts exact matches only, so a text that merely contains the wanted one is not counted.
     */
    private static int count(java.util.List<String> texts, String text) {
        int n = 0;
        for (String t : texts) {
            if (t.equals(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Resolves an id name at run time against this app's package, and yields 0 when no id has that
     * name.
     */
    private static int id(AppDriver app, String name) {
        return app.app.getResources().getIdentifier(name, "id", app.app.getPackageName());
    }

    /** The row of the screen's list that shows the text. */
    private static View rowOf(AppDriver app, String text) {
        // A ListView's children are only the rows currently laid out, so a row scrolled out of
        // view is not found. The error then lists the screen's texts.
        ListView list = find(app.current().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row '" + text + "': " + app.texts());
    }

    /** Slides the list row that shows the text to the left, as a finger would, and taps its menu button. */
    private static void swipeMenu(AppDriver app, String text, String button) {
        SwipeMenuListView list = find(app.current().getWindow().getDecorView(), SwipeMenuListView.class);
        View row = rowOf(app, text);
        // getTop is relative to the list, so y is the middle of the row in the list's own
        // coordinates, which is where the events are dispatched.
        float y = row.getTop() + row.getHeight() / 2f;
        // The gesture starts at 0.9 of the width and moves left by 0.08 of the width in each of
        // ten steps. For a width of 480 that runs 432, 393.6, and so on to 48, and the up event
        // lands at 0.1 of the width, the same point.
        float from = list.getWidth() * 0.9f;
        // All the events share this down time, which ties them into one gesture.
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, from, y);
        for (int step = 1; step <= 10; step++) {
            touch(list, down, MotionEvent.ACTION_MOVE, from - list.getWidth() * 0.08f * step, y);
        }
        touch(list, down, MotionEvent.ACTION_UP, from - list.getWidth() * 0.8f, y);
        // The idle lets the list lay out the opened menu before its button is looked up.
        app.idle();
        // The button is searched inside the row only, so a menu button in another row cannot
        // match.
        View b = textView(row, button);
        // The null check sits inside the assertion, so a missing button fails with this message
        // rather than with a null dereference.
        assertTrue(button + " is shown", b != null && b.isShown());
        b.performClick();
        app.idle();
    }

    private static void touch(View v, long down, int action, float x, float y) {
        // Events are taken from the MotionEvent pool with no meta state and recycled after
        // dispatch.
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private static boolean hasText(View v, String text) {
        return textView(v, text) != null;
    }

    /**
     * Searches depth-first, testing each view before its children, and returns the first view
     * whose whole text equals the given text, or null if there is none.
     */
    private static View textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = textView(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first search, this time by type. The starting view itself is returned if it
     * matches, and null is returned when nothing does.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an earlier matching toast does not end a
                // wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
