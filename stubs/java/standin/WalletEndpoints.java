// The stand-in server's endpoints for the wallet: balance, me-coins, recharges, withdrawals, bank cards, third-party pay accounts and red packets; each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

class WalletEndpoints extends Endpoints {

    /** Me-coins bought or converted per yuan. */
    private static final int COINS_PER_YUAN = 100;

    /**
     * The user record's "availableBalance" (yuan, as text) and "zhibobi" (me-coins) are the
     * wallet. Banks the app offers are "bank" records (id, text, logoUrl); the user's cards are
     * "bankAccount" records (userId, code, mainBank, logoUrl, card, province, city, bankName,
     * ownerName, isDefault) and their Alipay/WeChat accounts "thirdPay" records (userId, type,
     * typeName, ownerName, account, isDefault). A recharge ("recharge": userId, code,
     * rechargeAmount, payType, purpose, paid) is credited only when the pay service reports it
     * paid; its "purpose" zhibobi buys me-coins. Withdrawals ("withdraw") follow the limits of the
     * "withdrawRule" record. Me-coin changes are logged in "mebiLog" (userId, content, amount,
     * addTime). Red packets are "packet" records (id, showWords, shares: the me-coins of each
     * share in turn), opened shares "packetRecord" records.
     */
    static void register(StandInServer server) {
        // The user's details with the wallet's balance; a user not yet certified has status 0.
        server.register("chatRoomController.do?getZhibobi", (s, r) -> {
            if (r.session.user == null) {
                return StandInServer.sessionTimeOut();
            }
            JSONObject coin = new JSONObject();
            coin.put("zhibobi", r.session.user.getIntValue("zhibobi"));
            return StandInServer.ok(coin);
        });
        registerAccounts(server);
        registerRecharge(server);
        registerWithdraw(server);
        registerPackets(server);
    }

    private static void registerAccounts(StandInServer server) {
        server.register("bankAccountController.do?queryBankCardCombobox", (s, r) -> {
            JSONArray banks = new JSONArray();
            for (JSONObject bank : snapshot(s, "bank")) {
                JSONObject b = new JSONObject();
                b.put("id", bank.getString("id"));
                b.put("text", bank.getString("text"));
                banks.add(b);
            }
            return banks;
        });
        server.register("bankAccountController.do?datagrid", (s, r) ->
                r.session.user == null ? StandInServer.sessionTimeOut() : page(mine(s, "bankAccount", r), r));
        server.register("thirdPayController.do?datagrid", (s, r) ->
                r.session.user == null ? StandInServer.sessionTimeOut() : page(mine(s, "thirdPay", r), r));
        server.register("bankAccountController.do?bankAccountEditData", (s, r) -> {
            JSONObject card = own(s, "bankAccount", r.param("id"), r);
            return card == null ? StandInServer.fail("银行卡不存在") : StandInServer.ok(card);
        });
        server.register("bankAccountController.do?saveBankAccount", (s, r) -> {
            if (r.session.user == null) {
                return StandInServer.sessionTimeOut();
            }
            if ("setDefault".equals(r.param("ff"))) {
                return setDefault(s, "bankAccount", r);
            }
            JSONObject bank = s.find("bank", "id", r.param("code"));
            if (bank == null) {
                return StandInServer.fail("请选择银行");
            }
            JSONObject card = save(s, "bankAccount", r, "code", "card", "province", "city", "bankName", "ownerName");
            if (card == null) {
                return StandInServer.fail("银行卡不存在");
            }
            card.put("mainBank", bank.getString("text"));
            card.put("logoUrl", bank.getString("logoUrl"));
            return StandInServer.ok(null);
        });
        server.register("thirdPayController.do?savethirdPay", (s, r) -> {
            if (r.session.user == null) {
                return StandInServer.sessionTimeOut();
            }
            if ("setDefault".equals(r.param("ff"))) {
                return setDefault(s, "thirdPay", r);
            }
            return save(s, "thirdPay", r, "ownerName", "account", "type", "typeName") == null
                    ? StandInServer.fail("账号不存在") : StandInServer.ok(null);
        });
        server.register("bankAccountController.do?delete", (s, r) -> delete(s, "bankAccount", r));
        server.register("thirdPayController.do?delete", (s, r) -> delete(s, "thirdPay", r));
        server.register("thirdPayController.do?thirdPayInfo", (s, r) -> {
            if (r.session.user == null) {
                return StandInServer.sessionTimeOut();
            }
            JSONObject counts = new JSONObject();
            counts.put("bankNum", mine(s, "bankAccount", r).size());
            counts.put("thirdPayNum", mine(s, "thirdPay", r).size());
            return StandInServer.ok(counts);
        });
        // The accounts a withdrawal can go to, as the pickers read them: id, text and data.
        server.register("bankAccountController.do?queryUserBankAccountCombobox", (s, r) ->
                r.session.user == null ? StandInServer.sessionTimeOut() : combobox(mine(s, "bankAccount", r), "mainBank", "card"));
        server.register("thirdPayController.do?queryUserThirdPayCombobox", (s, r) ->
                r.session.user == null ? StandInServer.sessionTimeOut() : combobox(mine(s, "thirdPay", r), "typeName", "account"));
    }

    /**
     * Keeps the recharge (its payer, payType, rechargeAmount and purpose set) unpaid under a new code, and answers
     * what the pay SDKs are handed: WeChat's the signed request, Alipay's the order string, whose notify_url
     * Alipay's server reports the payment to.
     */
    static Object payRequest(StandInServer s, JSONObject recharge, String subject) {
        recharge.put("code", UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        recharge.put("paid", false);
        recharge.put("addTime", System.currentTimeMillis());
        s.add("recharge", recharge);
        if ("weichat".equals(recharge.getString("payType"))) {
            JSONObject wx = new JSONObject();
            wx.put("appid", "YOUR_WEIXIN_APP_ID");
            wx.put("partnerid", "meshequ");
            wx.put("prepayid", recharge.getString("code"));
            wx.put("noncestr", recharge.getString("id"));
            wx.put("timestamp", String.valueOf(recharge.getLongValue("addTime") / 1000));
            wx.put("package", "Sign=WXPay");
            // WeChat's pay requests are signed with MD5 over the parameters sorted by key as
            // key=value pairs joined by "&" with the merchant key appended; this stub instead
            // signs the JSON text of the request itself, with no key.
            wx.put("sign", md5(wx.toJSONString()));
            return wx;
        }
        // Alipay's order strings also carry partner, seller_id, sign and sign_type fields; this
        // stub's string has only out_trade_no, subject, total_fee and notify_url, and no
        // signature.
        return "out_trade_no=\"" + recharge.getString("code") + "\"&subject=\"" + subject + "\"&total_fee=\""
                + recharge.getString("rechargeAmount") + "\"&notify_url=\"http://127.0.0.1:" + s.getPort()
                + "/rechargeController.do?alipayNotify\"";
    }

    private static void registerRecharge(StandInServer server) {
        server.register("rechargeController.do?saveRecharge", (s, r) -> {
            if (r.session.user == null) {
                return StandInServer.sessionTimeOut();
            }
            if ("campaign".equals(r.param("purpose"))) {
                return CampaignEndpoints.payOrder(s, r);
            }
            if ("guankanzhibobi".equals(r.param("purpose"))) {
                return LiveEndpoints.payRoom(s, r);
            }
            if ("serviceMain".equals(r.param("purpose"))) {
                return JOrderEndpoints.payOrder(s, r);
            }
            BigDecimal amount = money(r.param("rechargeAmount"));
            if (amount == null || amount.signum() <= 0) {
                return StandInServer.fail("充值金额有误");
            }
            String payType = r.param("payType");
            if (!payType.equals("alipay") && !payType.equals("weichat")) {
                return StandInServer.fail("不支持的支付方式");
            }
            JSONObject recharge = new JSONObject();
            recharge.put("userId", r.session.user.getString("userId"));
            recharge.put("rechargeAmount", amount.toPlainString());
            recharge.put("payType", payType);
            recharge.put("purpose", r.param("purpose"));
            return StandInServer.ok(payRequest(s, recharge, "zhibobi".equals(r.param("purpose")) ? "购买me币" : "余额充值"));
        });
        // Alipay's asynchronous notice of a paid order: the recharge is credited once.
        server.register("rechargeController.do?alipayNotify", (s, r) -> {
            // Alipay's notices carry sign and sign_type parameters, which this stub never reads: a
            // recharge is credited from its out_trade_no and trade_status alone.
            JSONObject recharge = s.find("recharge", "code", r.param("out_trade_no"));
            if (recharge == null || !"TRADE_SUCCESS".equals(r.param("trade_status"))) {
                return "fail";
            }
            synchronized (recharge) {
                if (!recharge.getBooleanValue("paid")) {
                    recharge.put("paid", true);
                    if ("campaign".equals(recharge.getString("purpose"))) {
                        CampaignEndpoints.orderPaid(s, recharge);
                    } else if ("serviceMain".equals(recharge.getString("purpose"))) {
                        JOrderEndpoints.orderPaid(s, recharge);
                    } else if (!"guankanzhibobi".equals(recharge.getString("purpose"))) {
                        credit(s, recharge);
                    }
                    // A paid live or replay is open to its payer (LiveEndpoints.paid).
                }
            }
            return "success";
        });
        server.register("rechargeController.do?getRechargeListByUserId", (s, r) -> {
            if (r.session.user == null) {
                return StandInServer.sessionTimeOut();
            }
            JSONArray paid = new JSONArray();
            for (Object o : newestFirst(mine(s, "recharge", r))) {
                if (((JSONObject) o).getBooleanValue("paid") && !Arrays.asList("campaign", "guankanzhibobi", "serviceMain").contains(((JSONObject) o).getString("purpose"))) {
                    paid.add(o);
                }
            }
            return StandInServer.ok(page(paid, r));
        });
        server.register("zhibobiController.do?changeBalance", (s, r) -> {
            JSONObject user = r.session.user;
            if (user == null) {
                return StandInServer.sessionTimeOut();
            }
            int coins;
            try {
                coins = Integer.parseInt(r.param("rechargeAmount"));
            } catch (NumberFormatException e) {
                return StandInServer.fail("请输入整数的me币数值");
            }
            synchronized (user) {
                if (coins <= 0 || coins > user.getIntValue("zhibobi")) {
                    return StandInServer.fail("me币余额不足");
                }
                user.put("zhibobi", user.getIntValue("zhibobi") - coins);
                user.put("availableBalance", balance(user).add(BigDecimal.valueOf(coins)
                        .divide(BigDecimal.valueOf(COINS_PER_YUAN), 2, RoundingMode.DOWN)).toPlainString());
            }
            log(s, user, "兑换余额", -coins);
            return StandInServer.ok(null);
        });
        server.register("mebiLogController.do?getMebiLogListByUser", (s, r) ->
                r.session.user == null ? StandInServer.sessionTimeOut() : StandInServer.ok(page(newestFirst(mine(s, "mebiLog", r)), r)));
    }

    private static void registerWithdraw(StandInServer server) {
        server.register("withdrawController.do?withdrawInfo", (s, r) -> {
            if (r.session.user == null) {
                return StandInServer.sessionTimeOut();
            }
            JSONObject info = rule(s);
            if (info == null) {
                return StandInServer.fail("暂不支持提现");
            }
            info.put("availableBalance", balance(r.session.user).toPlainString());
            return StandInServer.ok(info);
        });
        server.register("withdrawController.do?saveWithdraw", (s, r) -> {
            JSONObject user = r.session.user;
            if (user == null) {
                return StandInServer.sessionTimeOut();
            }
            if (!r.param("safePwd").equals(user.getString("safePassword"))) {
                return StandInServer.fail("安全密码错误");
            }
            JSONObject account = own(s, "bankCard".equals(r.param("withdrawType")) ? "bankAccount" : "thirdPay", r.param("accountId"), r);
            if (account == null) {
                return StandInServer.fail("提现账户不存在");
            }
            BigDecimal amount = money(r.param("amount"));
            JSONObject rule = rule(s);
            if (rule == null) {
                return StandInServer.fail("暂不支持提现");
            }
            if (amount == null || amount.compareTo(new BigDecimal(rule.getString("minWithdraw"))) < 0
                    || amount.compareTo(new BigDecimal(rule.getString("maxWithdraw"))) > 0) {
                return StandInServer.fail("单次提现不低于" + rule.getString("minWithdraw") + "，不超过" + rule.getString("maxWithdraw"));
            }
            long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            int today = 0;
            for (Object o : mine(s, "withdraw", r)) {
                if (((JSONObject) o).getLongValue("addTime") >= dayStart) {
                    today++;
                }
            }
            if (today >= rule.getIntValue("dayMaxWithdraw")) {
                return StandInServer.fail("今天的提现次数已用完");
            }
            synchronized (user) {
                if (amount.compareTo(balance(user)) > 0) {
                    return StandInServer.fail("可提现余额不足");
                }
                user.put("availableBalance", balance(user).subtract(amount).toPlainString());
            }
            JSONObject withdraw = new JSONObject();
            withdraw.put("userId", user.getString("userId"));
            withdraw.put("withdrawType", r.param("withdrawType"));
            withdraw.put("accountId", account.getString("id"));
            withdraw.put("account", r.param("account"));
            withdraw.put("ownerName", r.param("ownerName"));
            withdraw.put("amount", amount.setScale(2, RoundingMode.DOWN).toPlainString());
            withdraw.put("status", "审核中");
            withdraw.put("addTime", System.currentTimeMillis());
            s.add("withdraw", withdraw);
            return StandInServer.ok(null);
        });
        server.register("withdrawController.do?myWithdrwaList", (s, r) ->
                r.session.user == null ? StandInServer.sessionTimeOut() : StandInServer.ok(page(newestFirst(mine(s, "withdraw", r)), r)));
    }

    private static void registerPackets(StandInServer server) {
        // type 0: the robot heard the packet's password (asks its state); type 1: the user opens it.
        server.register("operationPacketController.do?openPacket", (s, r) -> {
            JSONObject user = r.session.user;
            if (user == null) {
                return StandInServer.sessionTimeOut();
            }
            JSONObject packet = s.find("packet", "id", r.param("id"));
            if (packet == null) {
                return StandInServer.fail("红包不存在");
            }
            JSONObject reply = new JSONObject();
            reply.put("id", packet.getString("id"));
            synchronized (packet) {
                List<JSONObject> taken = packetRecords(s, packet);
                JSONObject mine = null;
                for (JSONObject t : taken) {
                    if (user.getString("userId").equals(t.getString("userId"))) {
                        mine = t;
                    }
                }
                JSONArray shares = packet.getJSONArray("shares");
                if (mine == null && taken.size() < shares.size() && "1".equals(r.param("type"))) {
                    mine = new JSONObject();
                    mine.put("packetId", packet.getString("id"));
                    mine.put("userId", user.getString("userId"));
                    mine.put("userName", user.getString("userName"));
                    mine.put("userAvatarUrl", user.getString("avatarUrl"));
                    mine.put("meCashNum", shares.getString(taken.size()));
                    mine.put("addtime", System.currentTimeMillis());
                    s.add("packetRecord", mine);
                    synchronized (user) {
                        user.put("zhibobi", user.getIntValue("zhibobi") + mine.getIntValue("meCashNum"));
                    }
                    log(s, user, "领取红包", mine.getIntValue("meCashNum"));
                }
                if (mine != null) {
                    reply.put("state", 1);
                    reply.put("recordState", 1);
                    reply.put("meCashNum", mine.getString("meCashNum"));
                } else if (taken.size() < shares.size()) {
                    reply.put("state", 0);
                    reply.put("showWords", packet.getString("showWords"));
                } else {
                    reply.put("state", 2);
                    reply.put("recordState", 1);
                    reply.put("showWords", "手慢了，红包派完了");
                }
            }
            return StandInServer.ok(reply);
        });
        server.register("operationPacketController.do?getPacketRecord", (s, r) -> {
            if (r.session.user == null) {
                return StandInServer.sessionTimeOut();
            }
            JSONObject packet = s.find("packet", "id", r.param("id"));
            if (packet == null) {
                return StandInServer.fail("红包不存在");
            }
            JSONObject record = new JSONObject();
            record.put("id", packet.getString("id"));
            record.put("showWords", packet.getString("showWords"));
            List<JSONObject> taken = packetRecords(s, packet);
            for (JSONObject t : taken) {
                if (r.session.user.getString("userId").equals(t.getString("userId"))) {
                    record.put("meCashNum", t.getString("meCashNum"));
                }
            }
            record.put("joinedNum", String.valueOf(taken.size()));
            record.put("activityUsers", taken);
            return StandInServer.ok(record);
        });
    }

    // ---- helpers ----

    /** The signed-in user's record of the collection with that id, or null. */
    private static JSONObject own(StandInServer s, String collection, String id, StandInServer.Request r) {
        if (r.session.user == null) {
            return null;
        }
        for (Object o : mine(s, collection, r)) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Adds the account (no id) or changes the user's own one (id) with the fields sent; null when the id is not theirs. */
    private static JSONObject save(StandInServer s, String collection, StandInServer.Request r, String... fields) {
        JSONObject row;
        if (r.param("id").isEmpty()) {
            row = new JSONObject();
            row.put("userId", r.session.user.getString("userId"));
            row.put("isDefault", 0);
            s.add(collection, row);
        } else {
            row = own(s, collection, r.param("id"), r);
            if (row == null) {
                return null;
            }
        }
        for (String f : fields) {
            row.put(f, r.param(f));
        }
        return row;
    }

    private static Object setDefault(StandInServer s, String collection, StandInServer.Request r) {
        JSONObject chosen = own(s, collection, r.param("id"), r);
        if (chosen == null) {
            return StandInServer.fail("账户不存在");
        }
        for (Object o : mine(s, collection, r)) {
            ((JSONObject) o).put("isDefault", o == chosen ? 1 : 0);
        }
        return StandInServer.ok(null);
    }

    private static Object delete(StandInServer s, String collection, StandInServer.Request r) {
        if (r.session.user == null) {
            return StandInServer.sessionTimeOut();
        }
        JSONObject row = own(s, collection, r.param("ids"), r);
        if (row == null) {
            return StandInServer.fail("账户不存在");
        }
        s.records(collection).remove(row);
        return StandInServer.ok(null);
    }

    private static JSONArray combobox(JSONArray accounts, String textField, String accountField) {
        JSONArray items = new JSONArray();
        for (Object o : accounts) {
            JSONObject a = (JSONObject) o;
            JSONObject data = new JSONObject();
            data.put("type", a.getString("type"));
            data.put("typeName", a.getString("typeName"));
            data.put("ownerName", a.getString("ownerName"));
            data.put("account", a.getString(accountField));
            JSONObject item = new JSONObject();
            item.put("id", a.getString("id"));
            item.put("text", a.getString(textField));
            item.put("selected", a.getIntValue("isDefault") == 1);
            item.put("data", data);
            items.add(item);
        }
        return items;
    }

    /** A paid recharge: me-coins for a "zhibobi" purchase, else the cash balance. */
    private static void credit(StandInServer s, JSONObject recharge) {
        JSONObject user = s.find("user", "userId", recharge.getString("userId"));
        BigDecimal amount = new BigDecimal(recharge.getString("rechargeAmount"));
        synchronized (user) {
            if ("zhibobi".equals(recharge.getString("purpose"))) {
                int coins = amount.multiply(BigDecimal.valueOf(COINS_PER_YUAN)).intValue();
                user.put("zhibobi", user.getIntValue("zhibobi") + coins);
                log(s, user, "购买me币", coins);
            } else {
                user.put("availableBalance", balance(user).add(amount).toPlainString());
            }
        }
    }

    private static void log(StandInServer s, JSONObject user, String content, int coins) {
        JSONObject entry = new JSONObject();
        entry.put("userId", user.getString("userId"));
        entry.put("content", content);
        entry.put("amount", (coins > 0 ? "+" : "") + coins);
        entry.put("addTime", System.currentTimeMillis());
        s.add("mebiLog", entry);
    }

    private static List<JSONObject> packetRecords(StandInServer s, JSONObject packet) {
        List<JSONObject> taken = new ArrayList<JSONObject>();
        for (JSONObject t : snapshot(s, "packetRecord")) {
            if (packet.getString("id").equals(t.getString("packetId"))) {
                taken.add(t);
            }
        }
        return taken;
    }

    /** The withdrawal limits (minWithdraw, maxWithdraw in yuan, dayMaxWithdraw), or null when none are set. */
    private static JSONObject rule(StandInServer s) {
        List<JSONObject> rules = snapshot(s, "withdrawRule");
        if (rules.isEmpty()) {
            return null;
        }
        JSONObject rule = new JSONObject();
        rule.put("minWithdraw", rules.get(0).getString("minWithdraw"));
        rule.put("maxWithdraw", rules.get(0).getString("maxWithdraw"));
        rule.put("dayMaxWithdraw", rules.get(0).getString("dayMaxWithdraw"));
        return rule;
    }

    private static JSONArray newestFirst(JSONArray rows) {
        List<Object> sorted = new ArrayList<Object>(rows);
        sorted.sort(Comparator.comparingLong(o -> -((JSONObject) o).getLongValue("addTime")));
        return new JSONArray(sorted);
    }

    private static BigDecimal balance(JSONObject user) {
        BigDecimal b = money(user.getString("availableBalance"));
        return b == null ? BigDecimal.ZERO.setScale(2) : b.setScale(2, RoundingMode.DOWN);
    }

    private static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
