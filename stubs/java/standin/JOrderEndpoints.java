// The stand-in server's endpoints for buying a service of the shared services marketplace and for
// the orders that follow (the buyer's and the seller's), the J centers' comment, collection and
// publication lists: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

class JOrderEndpoints extends Endpoints {

    // Order states as the app shows them (OrderStatusUtil).
    static final int CANCELLED = 0, UNPAID = 1, TO_USE = 3, TO_REVIEW = 4, REVIEWED = 5, REFUND_ASKED = 6,
            REFUNDED = 7, REFUND_REFUSED = 8, COMPLAINED = 9, COMPLAINT_LOST = 10, COMPLAINT_WON = 11,
            SETTLED = 12, TO_CONFIRM = 14;

    /**
     * Records: "serviceOrder" (code, servicemainId, userId — the buyer —, sellerId, campaignCount,
     * amount, status, confirmCode, addTime); "serviceOrderRefund" (orderId, amount, name, reason,
     * attachUrls, rejecteReason, complainReason); order comments are "serviceComment" records with
     * orderId, sellerId and type "order". Coupons are the campaigns' "coupon"/"userCoupon" records.
     */
    static void register(StandInServer server) {
        buy(server);
        orders(server);
        centers(server);
    }

    // ---- buying ----

    private static void buy(StandInServer server) {
        server.register("serviceOrderController.do?enterServiceOrder", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject service = s.find("service", "id", r.param("servicemainId"));
                if (service == null) {
                    return StandInServer.fail("该服务不存在");
                }
                JSONArray plat = new JSONArray();
                for (JSONObject coupon : CampaignEndpoints.myCoupons(s, r)) {
                    if ("platformCoupon".equals(coupon.getString("type"))) {
                        plat.add(coupon);
                    }
                }
                JSONObject settlement = new JSONObject();
                settlement.put("serviceMain", withSold(s, JShareEndpoints.service(s, service, me)));
                settlement.put("platCouponList", plat);
                return StandInServer.ok(settlement);
            }
        });
        server.register("serviceOrderController.do?addServiceOrder", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject service = s.find("service", "id", r.param("servicemainId"));
                if (service == null || service.getIntValue("status") != 0) {
                    return StandInServer.fail("该服务已下架");
                }
                if (me.equals(service.getString("userId"))) {
                    return StandInServer.fail("不能购买自己发布的服务");
                }
                int count = (int) DiscoveryEndpoints.number(r.param("campaignCount"));
                int left = service.getIntValue("everyCount") - sold(s, service.getString("id"));
                if (count < 1 || (service.getIntValue("everyCount") > 0 && count > left)) {
                    return StandInServer.fail("当前剩余数量：" + Math.max(0, left));
                }
                double amount = payPrice(service) * count;
                JSONObject coupon = CampaignEndpoints.held(s, r, r.param("platformCouponId"));
                if (coupon != null && "platformCoupon".equals(coupon.getString("type"))) {
                    amount -= "rebate".equals(coupon.getString("moneyType"))
                            ? amount * (1 - DiscoveryEndpoints.number(coupon.getString("amount")))
                            : DiscoveryEndpoints.number(coupon.getString("amount"));
                    s.find("userCoupon", "id", coupon.getString("userCouponId")).put("used", true);
                }
                JSONObject order = new JSONObject();
                order.put("code", "SO" + System.currentTimeMillis() + s.records("serviceOrder").size());
                order.put("servicemainId", service.getString("id"));
                order.put("userId", me);
                order.put("sellerId", service.getString("userId"));
                order.put("campaignCount", count + "");
                order.put("amount", Math.max(0, Math.round(amount * 100) / 100.0));
                order.put("status", UNPAID);
                order.put("addTime", now());
                s.add("serviceOrder", order);
                return PersonEndpoints.message(StandInServer.ok(view(s, order)), "下单成功");
            }
        });
        server.register("serviceOrderController.do?doNoPayServiceResult", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject order = s.find("serviceOrder", "code", r.param("code"));
                if (order == null || !me.equals(order.getString("userId")) || order.getIntValue("status") != UNPAID
                        || order.getDoubleValue("amount") != 0) {
                    return StandInServer.fail("该订单需要支付");
                }
                paid(order);
                return PersonEndpoints.message(StandInServer.ok(null), "下单成功");
            }
        });
    }

    /** rechargeController.do?saveRecharge with purpose "serviceMain" (WalletEndpoints hands it on): the pay order of a service order. */
    static Object payOrder(StandInServer s, StandInServer.Request r) {
        JSONObject order = s.find("serviceOrder", "code", r.param("code"));
        if (order == null || order.getIntValue("status") != UNPAID
                || !r.session.user.getString("userId").equals(order.getString("userId"))) {
            return StandInServer.fail("该订单不能支付");
        }
        String payType = r.param("payType");
        if (!payType.equals("alipay") && !payType.equals("weichat")) {
            return StandInServer.fail("不支持的支付方式");
        }
        JSONObject recharge = new JSONObject();
        recharge.put("userId", order.getString("userId"));
        recharge.put("orderCode", order.getString("code"));
        recharge.put("payType", payType);
        recharge.put("rechargeAmount", order.getString("amount"));
        recharge.put("purpose", "serviceMain");
        JSONObject service = s.find("service", "id", order.getString("servicemainId"));
        return StandInServer.ok(WalletEndpoints.payRequest(s, recharge, service == null ? "" : service.getString("name")));
    }

    /** Alipay's notice that a service order's payment went through (WalletEndpoints hands it on). */
    static void orderPaid(StandInServer s, JSONObject recharge) {
        JSONObject order = s.find("serviceOrder", "code", recharge.getString("orderCode"));
        if (order != null && order.getIntValue("status") == UNPAID) {
            paid(order);
        }
    }

    // ---- the orders ----

    private static void orders(StandInServer server) {
        server.register("serviceOrderController.do?myServiceOrderList", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                return StandInServer.ok(page(list(s, "userId", me, r.param("type")), r));
            }
        });
        server.register("serviceOrderController.do?mySellerServiceOrderList", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                return StandInServer.ok(page(list(s, "sellerId", me, r.param("type")), r));
            }
        });
        server.register("serviceOrderController.do?getServiceOrderDetails", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject order = s.find("serviceOrder", "id", r.param("id"));
                if (order == null || (!me.equals(order.getString("userId")) && !me.equals(order.getString("sellerId")))) {
                    return StandInServer.fail("该订单不存在");
                }
                JSONObject detail = new JSONObject();
                detail.put("serviceOrder", view(s, order));
                JSONObject service = s.find("service", "id", order.getString("servicemainId"));
                if (service != null) {
                    detail.put("serviceMain", JShareEndpoints.service(s, service, me));
                }
                JSONObject seller = s.find("user", "userId", order.getString("sellerId"));
                if (seller != null) {
                    JSONObject row = publicUser(seller);
                    row.put("id", seller.getString("userId"));
                    detail.put("seller", row);
                }
                JSONObject refund = s.find("serviceOrderRefund", "orderId", order.getString("id"));
                if (refund != null) {
                    JSONObject row = (JSONObject) refund.clone();
                    row.put("attachs", new JSONArray(new java.util.ArrayList<Object>(CampaignEndpoints.words(refund.getString("attachUrls")))));
                    detail.put("serviceOrderRefund", row);
                }
                return StandInServer.ok(detail);
            }
        });
        // Cancelling (status 0, buyer or seller, while unpaid) and the seller's "service done" for an online order (14).
        server.register("serviceOrderController.do?updateServiceOrder", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject order = s.find("serviceOrder", "id", r.param("id"));
                int status = (int) DiscoveryEndpoints.number(r.param("status"));
                if (order == null) {
                    return StandInServer.fail("该订单不存在");
                }
                if (status == CANCELLED && order.getIntValue("status") == UNPAID
                        && (me.equals(order.getString("userId")) || me.equals(order.getString("sellerId")))) {
                    order.put("status", CANCELLED);
                    return PersonEndpoints.message(StandInServer.ok(null), "订单已取消");
                }
                if (status == TO_CONFIRM && order.getIntValue("status") == TO_USE && me.equals(order.getString("sellerId"))) {
                    order.put("status", TO_CONFIRM);
                    order.put("sellerContent", r.param("content"));
                    return PersonEndpoints.message(StandInServer.ok(null), "已提交，等待买家确认");
                }
                return StandInServer.fail("该订单当前不能这样操作");
            }
        });
        server.register("serviceOrderController.do?buyerUpdateServiceOrder", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject order = s.find("serviceOrder", "id", r.param("id"));
                if (order == null || !me.equals(order.getString("userId")) || order.getIntValue("status") != TO_CONFIRM) {
                    return StandInServer.fail("该订单当前不能确认");
                }
                order.put("status", TO_REVIEW);
                return PersonEndpoints.message(StandInServer.ok(null), "已确认使用");
            }
        });
        server.register("serviceOrderController.do?confirmServiceConsumerCode", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                String code = r.param("confirmCode");
                for (JSONObject order : snapshot(s, "serviceOrder")) {
                    if (!code.isEmpty() && code.equals(order.getString("confirmCode")) && me.equals(order.getString("sellerId"))) {
                        if (order.getIntValue("status") != TO_USE) {
                            return StandInServer.fail("该验证码已使用");
                        }
                        order.put("status", TO_REVIEW);
                        return PersonEndpoints.message(StandInServer.ok(null), "验证成功");
                    }
                }
                return StandInServer.fail("验证码无效");
            }
        });
        server.register("serviceOrderController.do?updateServiceOrderAmount", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject order = s.find("serviceOrder", "id", r.param("id"));
                if (order == null || !me.equals(order.getString("sellerId")) || order.getIntValue("status") != UNPAID) {
                    return StandInServer.fail("该订单不能修改价格");
                }
                double amount;
                try {
                    amount = Double.parseDouble(r.param("amount"));
                } catch (NumberFormatException e) {
                    return StandInServer.fail("价格格式不正确");
                }
                if (amount < 0) {
                    return StandInServer.fail("价格格式不正确");
                }
                order.put("amount", Math.round(amount * 100) / 100.0);
                return PersonEndpoints.message(StandInServer.ok(null), "修改成功");
            }
        });
        server.register("serviceOrderRefundController.do?serviceOrderRefundApply", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject order = s.find("serviceOrder", "id", r.param("orderId"));
                if (order == null || !me.equals(order.getString("userId"))
                        || !Arrays.asList(TO_USE, TO_REVIEW, REVIEWED, TO_CONFIRM).contains(order.getIntValue("status"))) {
                    return StandInServer.fail("该订单不能申请退款");
                }
                if (order.getDoubleValue("amount") == 0) {
                    return StandInServer.fail("该订单金额为0，不能申请退款");
                }
                s.remove("serviceOrderRefund", "orderId", order.getString("id"));
                JSONObject refund = new JSONObject();
                refund.put("orderId", order.getString("id"));
                refund.put("amount", order.getString("amount"));
                for (String field : new String[]{"name", "reason", "attachUrls"}) {
                    refund.put(field, r.param(field));
                }
                refund.put("addTime", now());
                s.add("serviceOrderRefund", refund);
                order.put("status", REFUND_ASKED);
                return PersonEndpoints.message(StandInServer.ok(null), "退款申请已提交");
            }
        });
        // The seller agrees (7) or refuses (8) a refund; the buyer complains of a refusal (9); the seller agrees to the complaint (11).
        server.register("serviceOrderRefundController.do?doServiceOrderRefundApply", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject order = s.find("serviceOrder", "id", r.param("orderId"));
                JSONObject refund = order == null ? null : s.find("serviceOrderRefund", "orderId", order.getString("id"));
                int status = (int) DiscoveryEndpoints.number(r.param("status"));
                if (refund == null) {
                    return StandInServer.fail("该订单没有退款申请");
                }
                boolean seller = me.equals(order.getString("sellerId"));
                int now = order.getIntValue("status");
                if (seller && now == REFUND_ASKED && status == REFUNDED) {
                    order.put("status", REFUNDED);
                } else if (seller && now == REFUND_ASKED && status == REFUND_REFUSED) {
                    refund.put("rejecteReason", r.param("rejecteReason"));
                    order.put("status", REFUND_REFUSED);
                } else if (me.equals(order.getString("userId")) && now == REFUND_REFUSED && status == COMPLAINED) {
                    refund.put("complainReason", r.param("complainReason"));
                    order.put("status", COMPLAINED);
                } else if (seller && now == COMPLAINED && status == COMPLAINT_WON) {
                    order.put("status", COMPLAINT_WON);
                } else {
                    return StandInServer.fail("该订单当前不能这样操作");
                }
                return PersonEndpoints.message(StandInServer.ok(null), "操作成功");
            }
        });
    }

    // ---- the J centers ----

    private static void centers(StandInServer server) {
        server.register("serviceController.do?getBuyerOederCommentList", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                return StandInServer.ok(page(orderComments(s, "userId", me), r));
            }
        });
        server.register("serviceController.do?getSellerOederCommentList", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                return StandInServer.ok(page(orderComments(s, "sellerId", me), r));
            }
        });
        server.register("serviceController.do?myCollectServiceList", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONArray rows = new JSONArray();
                for (JSONObject mark : CardEndpoints.newestFirst(s, "serviceCollect")) {
                    JSONObject service = s.find("service", "id", mark.getString("serviceId"));
                    if (me.equals(mark.getString("userId")) && service != null) {
                        rows.add(JShareEndpoints.service(s, service, me));
                    }
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        // A user's services (deleted ones, status 3, only to nobody).
        server.register("serviceController.do?myChildServiceList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray rows = new JSONArray();
                for (Object o : JShareEndpoints.services(s, "", JShareEndpoints.viewer(r))) {
                    JSONObject service = (JSONObject) o;
                    if (r.param("userId").equals(service.getString("userId")) && service.getIntValue("status") != 3) {
                        rows.add(service);
                    }
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        // The owner takes a service off the shelf (2), puts it back (0) or deletes it (3).
        server.register("serviceMainController.do?updateServiceMainStatus", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject service = s.find("service", "id", r.param("id"));
                int status = (int) DiscoveryEndpoints.number(r.param("status"));
                if (service == null || !me.equals(service.getString("userId"))) {
                    return StandInServer.fail("该服务不存在");
                }
                if (!Arrays.asList(0, 2, 3).contains(status)) {
                    return StandInServer.fail("状态有误");
                }
                service.put("status", status);
                return PersonEndpoints.message(StandInServer.ok(null), "操作成功");
            }
        });
        server.register("serviceResourceController?delete", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                return CardEndpoints.deleteOwn(s, "service", r.param("ids"), me, "该服务不存在");
            }
        });
    }

    // ---- helpers ----

    /** The orders where the field (userId: the buyer's, sellerId: the seller's) is me, of the list's tab, newest first. */
    private static JSONArray list(StandInServer s, String field, String me, String type) {
        JSONArray rows = new JSONArray();
        for (JSONObject order : CardEndpoints.newestFirst(s, "serviceOrder")) {
            if (me.equals(order.getString(field)) && ofTab(order.getIntValue("status"), type)) {
                rows.add(view(s, order));
            }
        }
        return rows;
    }

    /**
     * The list tabs: all (open orders), using (unpaid, to use, to confirm), used (to review,
     * reviewed), refund (refunds and complaints), history (closed: cancelled, refunded, settled,
     * complaints decided).
     */
    private static boolean ofTab(int st, String type) {
        boolean closed = Arrays.asList(CANCELLED, REFUNDED, COMPLAINT_LOST, COMPLAINT_WON, SETTLED).contains(st);
        if (type.equals("using")) {
            return st == UNPAID || st == TO_USE || st == TO_CONFIRM;
        } else if (type.equals("used")) {
            return st == TO_REVIEW || st == REVIEWED;
        } else if (type.equals("refund")) {
            return st >= REFUND_ASKED && st <= COMPLAINT_WON;
        } else if (type.equals("history")) {
            return closed;
        }
        return !closed;
    }

    /** The order as the app reads it (JOrderBean): with its service's name, picture and way of service, and the buyer's name. */
    static JSONObject view(StandInServer s, JSONObject order) {
        JSONObject row = (JSONObject) order.clone();
        JSONObject service = s.find("service", "id", order.getString("servicemainId"));
        if (service != null) {
            row.put("serviceMainName", service.getString("name"));
            String pictures = service.getString("attachUrls");
            row.put("serviceMainLogo", pictures == null || pictures.isEmpty() ? service.getString("attachUrl") : pictures.split(",")[0]);
            row.put("onlineService", service.getIntValue("onlineService"));
        }
        JSONObject buyer = s.find("user", "userId", order.getString("userId"));
        row.put("buyerName", buyer == null ? "" : buyer.getString("userName"));
        return row;
    }

    /** Order comments where the field (userId: written by me, sellerId: on my services) is me, each with its author and service. */
    private static JSONArray orderComments(StandInServer s, String field, String me) {
        JSONArray rows = new JSONArray();
        for (JSONObject c : CardEndpoints.newestFirst(s, "serviceComment")) {
            if ("order".equals(c.getString("type")) && me.equals(c.getString(field))) {
                JSONObject row = (JSONObject) c.clone();
                JSONObject author = s.find("user", "userId", c.getString("userId"));
                if (author != null) {
                    row.put("userName", author.getString("userName"));
                    row.put("userAvatarUrl", author.getString("avatarUrl"));
                }
                JSONObject service = s.find("service", "id", c.getString("serviceId"));
                row.put("serviceName", service == null ? "" : service.getString("name"));
                rows.add(row);
            }
        }
        return rows;
    }

    /** A service with how many of it were bought (count) in orders that hold their places. */
    private static JSONObject withSold(StandInServer s, JSONObject service) {
        service.put("count", sold(s, service.getString("id")));
        return service;
    }

    private static int sold(StandInServer s, String serviceId) {
        int n = 0;
        for (JSONObject order : snapshot(s, "serviceOrder")) {
            if (serviceId.equals(order.getString("servicemainId"))
                    && !Arrays.asList(CANCELLED, REFUNDED, COMPLAINT_WON).contains(order.getIntValue("status"))) {
                n += (int) DiscoveryEndpoints.number(order.getString("campaignCount"));
            }
        }
        return n;
    }

    private static double payPrice(JSONObject service) {
        return DiscoveryEndpoints.number(service.getIntValue("isDiscount") == 1 ? service.getString("costPrice") : service.getString("price"));
    }

    /** Paid: the order gets its verify code and waits to be used. */
    private static void paid(JSONObject order) {
        order.put("status", TO_USE);
        order.put("confirmCode", String.format(Locale.US, "%08d",
                Math.abs((order.getString("id") + order.getString("code")).hashCode()) % 100000000));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
