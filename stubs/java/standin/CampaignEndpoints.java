// The stand-in server's endpoints for campaigns and campaign orders (browse, detail, publish, sign-up, pay, orders, refunds, reviews): each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class CampaignEndpoints extends Endpoints {

    /** Order states, as the app's OrderStatusUtil names them. */
    static final int CANCELLED = 0, UNPAID = 1, TO_USE = 3, TO_REVIEW = 4, REVIEWED = 5, REFUND_ASKED = 6,
            REFUNDED = 7, REFUND_REFUSED = 8, COMPLAINED = 9, COMPLAINT_WON = 11;

    /**
     * Records: "campaign" (the Campaign fields; userId the publisher, groupId the "group" record's
     * id, attachs the pictures, biaoqian its tags, status 1 listed / 2 delisted), "group" (the
     * GroupBean fields, with their "groupMember" records as GroupEndpoints keeps them), "comment" (campaignId,
     * orderId, userId, content, campaignStar, serviceStar, funStar, descStar, replayContent,
     * attachs), "campaignOrder" (id, code, confirmCode, campaignId, userId the buyer,
     * campaignCount, amount, status), "orderRefund" (orderId, amount, name, reason, attachs,
     * rejecteReason, complainReason), "campaignCollect" and "concern" (userId with campaignId /
     * concernId), "coupon" and "userCoupon" (userId, couponId, used), "recharge" (WalletEndpoints';
     * orderCode the order a campaign payment pays), "report", and the talent's and the shop's profiles
     * ("userCertificate", "shopCertificate": userId and the TalentBean / ShopBean fields).
     */
    static void register(StandInServer server) {
        browse(server);
        detail(server);
        publish(server);
        signUp(server);
        orders(server);
    }

    // ---- browsing ----

    private static void browse(StandInServer server) {
        server.register("campaignController.do?nearCampaignList", new StandInServer.Endpoint() {
            @Override
            public Object handle(final StandInServer s, StandInServer.Request r) {
                List<JSONObject> rows = listed(s);
                final String type = r.param("type");
                final double lat = number(r.param("latitude")), lng = number(r.param("longitude"));
                Collections.sort(rows, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        if (type.equals("near")) {
                            return Double.compare(metres(a, lat, lng), metres(b, lat, lng));
                        }
                        if (type.equals("hot")) {
                            return heat(s, b) - heat(s, a);
                        }
                        return String.valueOf(b.getString("addTime")).compareTo(String.valueOf(a.getString("addTime")));
                    }
                });
                return found(page(views(s, rows, r), r));
            }
        });
        server.register("campaignController.do?queryCampaigns", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                List<String> tags = words(r.param("biaoqian"));
                for (JSONObject c : listed(s)) {
                    String word = r.param("keyword");
                    boolean byWord = word.isEmpty() || contains(c.getString("name"), word) || contains(c.getString("content"), word)
                            || contains(c.getString("biaoqian"), word) || contains(c.getString("lonlaAddr"), word);
                    boolean byTag = tags.isEmpty();
                    for (String tag : tags) {
                        byTag |= words(c.getString("biaoqian")).contains(tag);
                    }
                    if (byWord && byTag) {
                        rows.add(c);
                    }
                }
                return found(page(views(s, rows, r), r));
            }
        });
        server.register("campaignController.do?getCampaignListByIds", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (String id : words(r.param("ids"))) {
                    JSONObject c = s.find("campaign", "id", id);
                    if (c != null) {
                        rows.add(c);
                    }
                }
                return found(page(views(s, rows, r), r));
            }
        });
        server.register("campaignController.do?getPublishCampaignList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String userId = r.param("userId");
                if (userId.isEmpty() && r.session.user != null) {
                    userId = r.session.user.getString("userId");
                }
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject c : snapshot(s, "campaign")) {
                    if (userId.equals(c.getString("userId"))) {
                        rows.add(c);
                    }
                }
                return found(page(views(s, rows, r), r));
            }
        });
    }

    // ---- a talent's or shop's page ----

    /** The certified profile ("userCertificate" for talents, "shopCertificate" for shops) with the user's name and avatar. */
    private static JSONObject profile(StandInServer s, String collection, String userId) {
        JSONObject cert = s.find(collection, "userId", userId);
        JSONObject u = s.find("user", "userId", userId);
        if (cert == null || u == null) {
            return null;
        }
        JSONObject p = (JSONObject) cert.clone();
        p.put("userName", u.getString("userName"));
        p.put("avatarUrl", u.getString("avatarUrl"));
        return p;
    }

    // ---- a campaign's page ----

    private static void detail(StandInServer server) {
        server.register("userCertificateController.do?getUserInfo", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject p = profile(s, "userCertificate", r.param("userId"));
                return p == null ? StandInServer.fail("该用户还不是达人") : found(p);
            }
        });
        server.register("shopCertificateController.do?getShopInfo", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject p = profile(s, "shopCertificate", r.param("userId"));
                return p == null ? StandInServer.fail("该用户还不是商家") : found(p);
            }
        });
        server.register("campaignController.do?getCampaignInfo", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject c = s.find("campaign", "id", r.param("id"));
                if (c == null) {
                    return StandInServer.fail("该活动已不存在");
                }
                JSONObject detail = new JSONObject();
                detail.put("campaign", view(s, c, r));
                detail.put("group", s.find("group", "id", c.getString("groupId")));
                detail.put("user", owner(s, c.getString("userId")));
                JSONArray coupons = new JSONArray();
                for (JSONObject coupon : snapshot(s, "coupon")) {
                    if (CouponEndpoints.appliesTo(coupon, c) && CouponEndpoints.state(coupon).equals(CouponEndpoints.RUNNING)) {
                        coupons.add(coupon);
                    }
                }
                detail.put("busiCouponList", coupons);
                JSONArray joined = new JSONArray();
                for (String userId : participants(s, c.getString("id"))) {
                    JSONObject u = s.find("user", "userId", userId);
                    JSONObject p = new JSONObject();
                    p.put("id", userId);
                    p.put("userName", u == null ? "" : u.getString("userName"));
                    p.put("avatarUrl", u == null ? "" : u.getString("avatarUrl"));
                    p.put("userType", u == null ? 0 : u.getIntValue("userType"));
                    joined.add(p);
                }
                detail.put("campaignUserList", joined);
                return found(detail);
            }
        });
        server.register("campaignCommentController.do?campaignCommentList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray rows = new JSONArray();
                for (JSONObject c : snapshot(s, "comment")) {
                    if (r.param("campaignId").equals(c.getString("campaignId"))) {
                        JSONObject row = (JSONObject) c.clone();
                        JSONObject u = s.find("user", "userId", c.getString("userId"));
                        if (u != null) {
                            row.put("userName", u.getString("userName"));
                            row.put("avatarUrl", u.getString("avatarUrl"));
                            row.put("userType", u.getIntValue("userType"));
                        }
                        rows.add(row);
                    }
                }
                return found(page(rows, r));
            }
        });
        server.register("campaignCollectController.do?saveCampaignCollect", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return link(s, r, "campaignCollect", "campaignId", true, "收藏成功");
            }
        });
        server.register("campaignCollectController.do?delete", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return link(s, r, "campaignCollect", "campaignId", false, "已取消收藏");
            }
        });
        server.register("userConcernController.do?saveUserConcern", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user != null && r.param("concernId").equals(r.session.user.getString("userId"))) {
                    return StandInServer.fail("不能关注自己");
                }
                return link(s, r, "concern", "concernId", true, "关注成功");
            }
        });
        server.register("userCouponController.do?saveUserCoupon", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject coupon = s.find("coupon", "id", r.param("couponId"));
                if (coupon == null) {
                    return StandInServer.fail("该优惠券已领完");
                }
                if (!CouponEndpoints.state(coupon).equals(CouponEndpoints.RUNNING)) {
                    return StandInServer.fail("该优惠券不在领取时间内");
                }
                String me = r.session.user.getString("userId");
                int claimed = 0;
                for (JSONObject held : snapshot(s, "userCoupon")) {
                    if (me.equals(held.getString("userId")) && coupon.getString("id").equals(held.getString("couponId"))) {
                        return StandInServer.fail("您已经领取过该优惠券了");
                    }
                    claimed += coupon.getString("id").equals(held.getString("couponId")) ? 1 : 0;
                }
                if (coupon.getString("publishAccount") != null && coupon.getString("publishAccount").matches("\\d+")
                        && claimed >= Integer.parseInt(coupon.getString("publishAccount"))) {
                    return StandInServer.fail("该优惠券已领完");
                }
                JSONObject held = new JSONObject();
                held.put("userId", me);
                held.put("couponId", coupon.getString("id"));
                held.put("used", false);
                s.add("userCoupon", held);
                return ok("领取成功", null);
            }
        });
        server.register("reportController.do?saveReport", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject report = new JSONObject();
                report.put("userId", r.session.user.getString("userId"));
                report.put("type", r.param("type"));
                report.put("targetId", r.param("id"));
                report.put("reason", r.param("reason"));
                report.put("content", r.param("content"));
                s.add("report", report);
                return ok("举报成功，我们会尽快处理", null);
            }
        });
    }

    // ---- publishing and managing one's own campaigns ----

    private static void publish(StandInServer server) {
        server.register("campaignController.do?saveCampaign", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                String me = r.session.user.getString("userId");
                JSONObject group = s.find("group", "id", r.param("groupId"));
                if (group == null || !java.util.Arrays.asList("owner", "admin").contains(GroupEndpoints.role(s, group, me))) {
                    return StandInServer.fail("只有群主或管理员才能在该社群发起活动");
                }
                JSONObject c;
                if (r.param("id").isEmpty()) {
                    c = new JSONObject();
                    c.put("userId", me);
                    c.put("status", 1);
                    c.put("addTime", now());
                } else {
                    c = s.find("campaign", "id", r.param("id"));
                    if (c == null || !me.equals(c.getString("userId"))) {
                        return StandInServer.fail("只能编辑自己发布的活动");
                    }
                }
                for (String field : Arrays.asList("groupId", "name", "content", "notice", "startDate", "endDate", "lonlaAddr", "campaignCost")) {
                    c.put(field, r.param(field));
                }
                c.put("latitude", number(r.param("latitude")));
                c.put("longitude", number(r.param("longitude")));
                c.put("publishCount", (int) number(r.param("publishCount")));
                c.put("refundAnytime", (int) number(r.param("refundAnytime")));
                c.put("attachs", new JSONArray(new ArrayList<Object>(words(r.param("attachUrls")))));
                if (r.param("id").isEmpty()) {
                    s.add("campaign", c);
                }
                return ok(r.param("id").isEmpty() ? "发布成功" : "修改成功", null);
            }
        });
        server.register("campaignController.do?setStatus", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject c = own(s, r, r.param("id"));
                if (c == null) {
                    return StandInServer.fail("只能操作自己发布的活动");
                }
                c.put("status", (int) number(r.param("status")));
                return ok(c.getIntValue("status") == 1 ? "上架成功" : "下架成功", null);
            }
        });
        server.register("campaignController.do?delete", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                for (String id : words(r.param("ids"))) {
                    JSONObject c = own(s, r, id);
                    if (c == null) {
                        return StandInServer.fail("只能删除自己发布的活动");
                    }
                    s.records("campaign").remove(c);
                }
                return ok("删除成功", null);
            }
        });
    }

    // ---- signing up and paying ----

    private static void signUp(StandInServer server) {
        server.register("campaignOrderController.do?enterCampaignOrder", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject c = s.find("campaign", "id", r.param("campaignId"));
                if (c == null) {
                    return StandInServer.fail("该活动已不存在");
                }
                JSONArray plat = new JSONArray(), busi = new JSONArray();
                for (JSONObject coupon : myCoupons(s, r)) {
                    if ("platformCoupon".equals(coupon.getString("type"))) {
                        plat.add(coupon);
                    } else if (CouponEndpoints.appliesTo(coupon, c)) {
                        busi.add(coupon);
                    }
                }
                JSONObject settlement = new JSONObject();
                settlement.put("campaign", view(s, c, r));
                settlement.put("platCouponList", plat);
                settlement.put("busiCouponList", busi);
                return found(settlement);
            }
        });
        server.register("campaignOrderController.do?saveCampaignOrder", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject c = s.find("campaign", "id", r.param("campaignId"));
                if (c == null || c.getIntValue("status") != 1) {
                    return StandInServer.fail("该活动已下架");
                }
                int count = (int) number(r.param("campaignCount"));
                int places = c.getIntValue("publishCount") - joined(s, c.getString("id"));
                if (count < 1 || count > places) {
                    return StandInServer.fail("当前活动剩余报名人数：" + places);
                }
                double amount = number(c.getString("campaignCost")) * count;
                for (String couponId : Arrays.asList(r.param("platformCouponId"), r.param("busiCouponId"))) {
                    JSONObject coupon = held(s, r, couponId);
                    if (coupon != null) {
                        amount -= "rebate".equals(coupon.getString("moneyType"))
                                ? amount * (1 - number(coupon.getString("amount"))) : number(coupon.getString("amount"));
                        s.find("userCoupon", "id", coupon.getString("userCouponId")).put("used", true);
                    }
                }
                JSONObject order = new JSONObject();
                order.put("code", "CO" + System.currentTimeMillis() + s.records("campaignOrder").size());
                order.put("campaignId", c.getString("id"));
                order.put("userId", r.session.user.getString("userId"));
                order.put("campaignCount", count + "");
                order.put("amount", Math.max(0, Math.round(amount * 100) / 100.0));
                order.put("status", UNPAID);
                order.put("campaignStartDate", r.param("campaignStartDate"));
                order.put("addTime", now());
                s.add("campaignOrder", order);
                return ok("下单成功", orderView(s, order));
            }
        });
        server.register("campaignOrderController.do?doNoPayResult", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject order = s.find("campaignOrder", "code", r.param("code"));
                if (order == null || order.getIntValue("status") != UNPAID || order.getDoubleValue("amount") != 0) {
                    return StandInServer.fail("该订单需要支付");
                }
                paid(s, order);
                return ok("报名成功", null);
            }
        });
    }

    // ---- paying an order: rechargeController.do?saveRecharge with purpose "campaign" (WalletEndpoints hands it on) ----

    static Object payOrder(StandInServer s, StandInServer.Request r) {
        JSONObject order = s.find("campaignOrder", "code", r.param("code"));
        if (order == null || order.getIntValue("status") != UNPAID) {
            return StandInServer.fail("该订单不能支付");
        }
        JSONObject recharge = new JSONObject();
        recharge.put("userId", r.session.user.getString("userId"));
        recharge.put("orderCode", order.getString("code"));
        recharge.put("payType", r.param("payType"));
        recharge.put("rechargeAmount", order.getString("amount"));
        recharge.put("purpose", "campaign");
        JSONObject c = s.find("campaign", "id", order.getString("campaignId"));
        return found(WalletEndpoints.payRequest(s, recharge, c == null ? "" : c.getString("name")));
    }

    /** Alipay's notice of a paid campaign payment (WalletEndpoints hands it on): its order is paid. */
    static void orderPaid(StandInServer s, JSONObject recharge) {
        JSONObject order = s.find("campaignOrder", "code", recharge.getString("orderCode"));
        if (order != null && order.getIntValue("status") == UNPAID) {
            paid(s, order);
        }
    }

    // ---- orders: the buyer's and the seller's ----

    private static void orders(StandInServer server) {
        server.register("campaignOrderController.do?myBuyerOrderList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONArray rows = new JSONArray();
                for (JSONObject o : newestFirst(snapshot(s, "campaignOrder"))) {
                    if (r.session.user.getString("userId").equals(o.getString("userId")) && ofType(o, r.param("type"))) {
                        rows.add(orderView(s, o));
                    }
                }
                return found(page(rows, r));
            }
        });
        server.register("campaignOrderController.do?mySellerOrderList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONArray rows = new JSONArray();
                for (JSONObject o : newestFirst(snapshot(s, "campaignOrder"))) {
                    if (sellerOf(s, o, r) && ofType(o, r.param("type"))) {
                        rows.add(orderView(s, o));
                    }
                }
                return found(page(rows, r));
            }
        });
        server.register("campaignOrderController.do?getOrderInfo", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject o = s.find("campaignOrder", "id", r.param("id"));
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                if (o == null || !(r.session.user.getString("userId").equals(o.getString("userId")) || sellerOf(s, o, r))) {
                    return StandInServer.fail("订单不存在");
                }
                JSONObject c = s.find("campaign", "id", o.getString("campaignId"));
                JSONObject detail = new JSONObject();
                detail.put("campaign", c == null ? null : view(s, c, r));
                detail.put("campaignOrder", orderView(s, o));
                JSONObject seller = c == null ? null : s.find("user", "userId", c.getString("userId"));
                if (seller != null) {
                    JSONObject f = publicUser(seller);
                    f.put("id", seller.getString("userId"));
                    detail.put("seller", f);
                }
                detail.put("orderRefund", s.find("orderRefund", "orderId", o.getString("id")));
                return found(detail);
            }
        });
        server.register("campaignOrderController.do?updateCampaignOrder", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject o = s.find("campaignOrder", "id", r.param("id"));
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                boolean buyer = o != null && r.session.user.getString("userId").equals(o.getString("userId"));
                if (o == null || !(buyer || sellerOf(s, o, r))) {
                    return StandInServer.fail("订单不存在");
                }
                if (o.getIntValue("status") != UNPAID) {
                    return StandInServer.fail("只有待支付的订单才能修改");
                }
                if (r.param("status").equals(CANCELLED + "")) {
                    o.put("status", CANCELLED);
                    return ok("订单已取消", null);
                }
                if (!sellerOf(s, o, r) || !(number(r.param("amount")) >= 0)) {
                    return StandInServer.fail("请输入正确的价格");
                }
                o.put("amount", number(r.param("amount")));
                return ok("修改成功", null);
            }
        });
        server.register("campaignOrderController.do?confirmConsumerCode", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject o = s.find("campaignOrder", "confirmCode", r.param("confirmCode"));
                if (o == null || !sellerOf(s, o, r)) {
                    return StandInServer.fail("验证码错误");
                }
                if (o.getIntValue("status") != TO_USE) {
                    return StandInServer.fail("该验证码已使用");
                }
                o.put("status", TO_REVIEW);
                return ok("验证成功", null);
            }
        });
        server.register("orderRefundController.do?orderRefundApply", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject o = s.find("campaignOrder", "id", r.param("orderId"));
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                if (o == null || !r.session.user.getString("userId").equals(o.getString("userId"))
                        || (o.getIntValue("status") != TO_USE && o.getIntValue("status") != TO_REVIEW)) {
                    return StandInServer.fail("该订单不能申请退款");
                }
                s.remove("orderRefund", "orderId", o.getString("id"));
                JSONObject refund = new JSONObject();
                refund.put("orderId", o.getString("id"));
                refund.put("amount", o.getString("amount"));
                refund.put("name", r.param("name"));
                refund.put("reason", r.param("reason"));
                refund.put("attachs", new JSONArray(new ArrayList<Object>(words(r.param("attachUrls")))));
                s.add("orderRefund", refund);
                o.put("status", REFUND_ASKED);
                return ok("退款申请已提交", null);
            }
        });
        server.register("orderRefundController.do?doOrderRefundApply", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject o = s.find("campaignOrder", "id", r.param("orderId"));
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject refund = o == null ? null : s.find("orderRefund", "orderId", o.getString("id"));
                int to = (int) number(r.param("status"));
                boolean buyer = o != null && r.session.user.getString("userId").equals(o.getString("userId"));
                int from = o == null ? -1 : o.getIntValue("status");
                boolean allowed = refund != null && (sellerOf(s, o, r) && from == REFUND_ASKED && (to == REFUNDED || to == REFUND_REFUSED)
                        || buyer && from == REFUND_REFUSED && to == COMPLAINED
                        || sellerOf(s, o, r) && from == COMPLAINED && to == COMPLAINT_WON);
                if (!allowed) {
                    return StandInServer.fail("该订单不能进行此操作");
                }
                if (to == REFUND_REFUSED) {
                    refund.put("rejecteReason", r.param("rejecteReason"));
                } else if (to == COMPLAINED) {
                    refund.put("complainReason", r.param("complainReason"));
                }
                o.put("status", to);
                return ok("操作成功", null);
            }
        });
        server.register("campaignCommentController.do?saveCampaignComment", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject o = s.find("campaignOrder", "id", r.param("orderId"));
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                if (o == null || !r.session.user.getString("userId").equals(o.getString("userId")) || o.getIntValue("status") != TO_REVIEW) {
                    return StandInServer.fail("该订单不能评价");
                }
                JSONObject comment = new JSONObject();
                comment.put("campaignId", o.getString("campaignId"));
                comment.put("orderId", o.getString("id"));
                comment.put("userId", o.getString("userId"));
                for (String field : Arrays.asList("content", "campaignStar", "serviceStar", "funStar", "descStar")) {
                    comment.put(field, r.param(field));
                }
                comment.put("addTime", now());
                s.add("comment", comment);
                o.put("status", REVIEWED);
                return ok("评价成功", null);
            }
        });
    }

    // ---- shared helpers ----

    /** A query's answer: the data, with no message for the app to show. */
    private static JSONObject found(Object obj) {
        return ok("", obj);
    }

    private static JSONObject ok(String msg, Object obj) {
        JSONObject reply = StandInServer.ok(obj);
        reply.put("msg", msg);
        return reply;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** The comma-separated parts of the text, without empty ones. */
    static List<String> words(String text) {
        List<String> out = new ArrayList<String>();
        for (String w : String.valueOf(text == null ? "" : text).replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!w.trim().isEmpty()) {
                out.add(w.trim());
            }
        }
        return out;
    }

    /** Campaigns on the market, newest data first as stored. */
    private static List<JSONObject> listed(StandInServer s) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : snapshot(s, "campaign")) {
            if (c.getIntValue("status") == 1) {
                rows.add(c);
            }
        }
        return rows;
    }

    private static JSONArray views(StandInServer s, List<JSONObject> rows, StandInServer.Request r) {
        JSONArray out = new JSONArray();
        for (JSONObject c : rows) {
            out.add(view(s, c, r));
        }
        return out;
    }

    /** The campaign as the app reads it (Campaign), with what is counted from the other records. */
    private static JSONObject view(StandInServer s, JSONObject c, StandInServer.Request r) {
        JSONObject v = (JSONObject) c.clone();
        JSONObject owner = s.find("user", "userId", c.getString("userId"));
        v.put("avatarUrl", owner == null ? "" : owner.getString("avatarUrl"));
        JSONObject group = s.find("group", "id", c.getString("groupId"));
        v.put("hxGroupId", group == null ? "" : group.getString("groupId"));
        List<String> attachs = words(c.getString("attachs"));
        v.put("attachUrl1", attachs.isEmpty() ? "" : attachs.get(0));
        v.put("campaignNum", joined(s, c.getString("id")));
        int collects = 0;
        for (JSONObject link : snapshot(s, "campaignCollect")) {
            collects += c.getString("id").equals(link.getString("campaignId")) ? 1 : 0;
        }
        v.put("collectNum", collects);
        int good = 0, middle = 0, bad = 0;
        for (JSONObject comment : snapshot(s, "comment")) {
            if (c.getString("id").equals(comment.getString("campaignId"))) {
                int star = (int) number(comment.getString("campaignStar"));
                good += star >= 4 ? 1 : 0;
                middle += star == 3 ? 1 : 0;
                bad += star <= 2 ? 1 : 0;
            }
        }
        v.put("commentGoodNum", good);
        v.put("commentMiddleNum", middle);
        v.put("commentBadNum", bad);
        double lat = number(r.param("latitude")), lng = number(r.param("longitude"));
        if (!Double.isNaN(lat) && !Double.isNaN(lng) && (lat != 0 || lng != 0)) {
            double m = metres(c, lat, lng);
            v.put("distance", m < 1000 ? Math.round(m) + "m" : String.format(Locale.US, "%.1fkm", m / 1000));
        }
        return v;
    }

    private static double metres(JSONObject c, double lat, double lng) {
        double dLat = Math.toRadians(c.getDoubleValue("latitude") - lat);
        double dLng = Math.toRadians(c.getDoubleValue("longitude") - lng) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
    }

    /** How much a campaign is wanted: its participants and its collects. */
    private static int heat(StandInServer s, JSONObject c) {
        int collects = 0;
        for (JSONObject link : snapshot(s, "campaignCollect")) {
            collects += c.getString("id").equals(link.getString("campaignId")) ? 1 : 0;
        }
        return joined(s, c.getString("id")) + collects;
    }

    /** Orders that hold a place: paid and not refunded or cancelled. */
    private static boolean holdsPlace(JSONObject o) {
        int st = o.getIntValue("status");
        return st != CANCELLED && st != UNPAID && st != REFUNDED && st != COMPLAINT_WON;
    }

    /** The places taken in the campaign (the count of each order that holds a place). */
    private static int joined(StandInServer s, String campaignId) {
        int n = 0;
        for (JSONObject o : snapshot(s, "campaignOrder")) {
            if (campaignId.equals(o.getString("campaignId")) && holdsPlace(o)) {
                n += (int) number(o.getString("campaignCount"));
            }
        }
        return n;
    }

    private static List<String> participants(StandInServer s, String campaignId) {
        List<String> users = new ArrayList<String>();
        for (JSONObject o : snapshot(s, "campaignOrder")) {
            if (campaignId.equals(o.getString("campaignId")) && holdsPlace(o) && !users.contains(o.getString("userId"))) {
                users.add(o.getString("userId"));
            }
        }
        return users;
    }

    /** The publisher with counts and ratings (CampaignDetail.Owner). */
    static JSONObject owner(StandInServer s, String userId) {
        JSONObject u = s.find("user", "userId", userId);
        if (u == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        for (String field : Arrays.asList("userId", "userType", "userName", "avatarUrl")) {
            o.put(field, u.get(field));
        }
        List<String> campaigns = new ArrayList<String>();
        for (JSONObject c : snapshot(s, "campaign")) {
            if (userId.equals(c.getString("userId"))) {
                campaigns.add(c.getString("id"));
            }
        }
        o.put("publishCount", campaigns.size());
        int concerns = 0;
        for (JSONObject link : snapshot(s, "concern")) {
            concerns += userId.equals(link.getString("concernId")) ? 1 : 0;
        }
        o.put("concernCount", concerns);
        for (String star : Arrays.asList("serviceStar", "funStar", "descStar")) {
            double mine = 0, all = 0;
            int nMine = 0, nAll = 0;
            for (JSONObject comment : snapshot(s, "comment")) {
                double v = number(comment.getString(star));
                if (!Double.isNaN(v)) {
                    all += v;
                    nAll++;
                    if (campaigns.contains(comment.getString("campaignId"))) {
                        mine += v;
                        nMine++;
                    }
                }
            }
            double avg = nMine == 0 ? 5 : mine / nMine;
            double others = nAll == 0 ? 5 : all / nAll;
            o.put(star, String.format(Locale.US, "%.1f", avg));
            o.put(star + "Compare", avg > others ? "高于同行" : avg < others ? "低于同行" : "持平同行");
        }
        return o;
    }

    /** Adds (or removes) the signed-in user's link record to the target named by the parameter. */
    private static Object link(StandInServer s, StandInServer.Request r, String collection, String field, boolean add, String msg) {
        if (r.session.user == null) {
            return StandInServer.sessionTimeOut();
        }
        String me = r.session.user.getString("userId");
        JSONObject found = null;
        for (JSONObject link : snapshot(s, collection)) {
            if (me.equals(link.getString("userId")) && r.param(field).equals(link.getString(field))) {
                found = link;
            }
        }
        if (add && found == null) {
            JSONObject link = new JSONObject();
            link.put("userId", me);
            link.put(field, r.param(field));
            s.add(collection, link);
        } else if (!add && found != null) {
            s.records(collection).remove(found);
        }
        return ok(msg, null);
    }

    /** The campaign with that id when the signed-in user published it, else null. */
    private static JSONObject own(StandInServer s, StandInServer.Request r, String id) {
        JSONObject c = s.find("campaign", "id", id);
        return r.session.user != null && c != null && r.session.user.getString("userId").equals(c.getString("userId")) ? c : null;
    }

    private static boolean sellerOf(StandInServer s, JSONObject order, StandInServer.Request r) {
        JSONObject c = s.find("campaign", "id", order.getString("campaignId"));
        return c != null && r.session.user != null && r.session.user.getString("userId").equals(c.getString("userId"));
    }

    /** The list tabs: all, pay (unpaid), comfirm (to use), comment (to review), refund (refunds and complaints). */
    private static boolean ofType(JSONObject o, String type) {
        int st = o.getIntValue("status");
        if (type.equals("pay")) {
            return st == UNPAID;
        } else if (type.equals("comfirm")) {
            return st == TO_USE;
        } else if (type.equals("comment")) {
            return st == TO_REVIEW;
        } else if (type.equals("refund")) {
            return st >= REFUND_ASKED && st <= COMPLAINT_WON;
        }
        return true;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<JSONObject>(rows);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return String.valueOf(b.getString("addTime")).compareTo(String.valueOf(a.getString("addTime")));
            }
        });
        return out;
    }

    /** The order as the app reads it (CampaignOrder). */
    private static JSONObject orderView(StandInServer s, JSONObject o) {
        JSONObject v = (JSONObject) o.clone();
        JSONObject c = s.find("campaign", "id", o.getString("campaignId"));
        v.put("campaignName", c == null ? "" : c.getString("name"));
        List<String> attachs = c == null ? new ArrayList<String>() : words(c.getString("attachs"));
        v.put("campaignLogo", attachs.isEmpty() ? "" : attachs.get(0));
        JSONObject buyer = s.find("user", "userId", o.getString("userId"));
        v.put("userName", buyer == null ? "" : buyer.getString("userName"));
        return v;
    }

    /** Paid: the order gets its consumer code and waits to be used. */
    private static void paid(StandInServer s, JSONObject order) {
        order.put("status", TO_USE);
        order.put("confirmCode", String.format(Locale.US, "%08d", Math.abs((order.getString("id") + order.getString("code")).hashCode()) % 100000000));
    }

    /** The signed-in user's unused coupons that run now, as the coupon rows read them (counts, status 1: usable), each with the id of the userCoupon record that holds it. */
    static List<JSONObject> myCoupons(StandInServer s, StandInServer.Request r) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject held : snapshot(s, "userCoupon")) {
            JSONObject coupon = s.find("coupon", "id", held.getString("couponId"));
            if (coupon != null && !held.getBooleanValue("used") && r.session.user.getString("userId").equals(held.getString("userId"))
                    && CouponEndpoints.state(coupon).equals(CouponEndpoints.RUNNING)) {
                JSONObject c = CouponEndpoints.view(s, coupon, CouponEndpoints.RUNNING);
                c.put("userCouponId", held.getString("id"));
                out.add(c);
            }
        }
        return out;
    }

    /** The signed-in user's unused coupon with that id, or null. */
    static JSONObject held(StandInServer s, StandInServer.Request r, String couponId) {
        for (JSONObject coupon : myCoupons(s, r)) {
            if (coupon.getString("id").equals(couponId)) {
                return coupon;
            }
        }
        return null;
    }
}
