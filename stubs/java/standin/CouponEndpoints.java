// The stand-in server's endpoints for coupons (a shop's own coupons, the coupons a user holds) and for the
// shop manager's screens that CampaignEndpoints does not answer (reviews and replies, saving the talent's or
// shop's profile): each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class CouponEndpoints extends Endpoints {

    /** The coupon lists' states: 1 running (usable), 2 ended (a holder's: used), 3 not started (a holder's: expired). */
    static final String RUNNING = "1", ENDED = "2", NOT_STARTED = "3";

    /**
     * Records: "coupon" (the CouponManageBean fields; userId the shop that published it, campaignId the
     * campaigns it is for, comma-joined, empty for all of the shop's, type "platformCoupon" for a red packet,
     * publishAccount how many there are), "userCoupon" (userId, couponId, used), "comment" and "campaign" as
     * CampaignEndpoints keeps them, "userCertificate" and "shopCertificate" (userId and the profile's fields).
     */
    static void register(StandInServer server) {
        coupons(server);
        shop(server);
    }

    private static void coupons(StandInServer server) {
        server.register("couponController.do?saveCoupon", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                String me = r.session.user.getString("userId");
                for (String id : words(r.param("campaignId"))) {
                    JSONObject c = s.find("campaign", "id", id);
                    if (c == null || !me.equals(c.getString("userId"))) {
                        return StandInServer.fail("只能为自己发布的活动发券");
                    }
                }
                if (r.param("title").trim().isEmpty() || time(r.param("startTime")) == null || time(r.param("endTime")) == null) {
                    return StandInServer.fail("请填写完整的优惠券信息");
                }
                JSONObject coupon = new JSONObject();
                coupon.put("userId", me);
                for (String field : Arrays.asList("title", "moneyType", "amount", "totalAmount", "publishAccount", "startTime",
                        "endTime", "type", "campaignId", "obtainType", "content")) {
                    coupon.put(field, r.param(field));
                }
                coupon.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                s.add("coupon", coupon);
                return done("发布成功", null);
            }
        });
        server.register("couponController.do?getMyPublishCouponList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONArray rows = new JSONArray();
                for (JSONObject coupon : snapshot(s, "coupon")) {
                    if (r.session.user.getString("userId").equals(coupon.getString("userId")) && state(coupon).equals(r.param("status"))) {
                        rows.add(view(s, coupon, state(coupon)));
                    }
                }
                return done("", page(rows, r));
            }
        });
        server.register("couponController.do?delete", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject coupon = s.find("coupon", "id", r.param("id"));
                if (coupon == null || !r.session.user.getString("userId").equals(coupon.getString("userId"))) {
                    return StandInServer.fail("只能删除自己发布的优惠券");
                }
                s.records("coupon").remove(coupon);
                return done("删除成功", null);
            }
        });
        server.register("userCouponController.do?myCouponList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONArray rows = new JSONArray();
                for (JSONObject held : mine(s, "userCoupon", r).toJavaList(JSONObject.class)) {
                    JSONObject coupon = s.find("coupon", "id", held.getString("couponId"));
                    if (coupon == null) {
                        continue;
                    }
                    String status = held.getBooleanValue("used") ? ENDED : state(coupon).equals(ENDED) ? NOT_STARTED : RUNNING;
                    if (status.equals(r.param("status"))) {
                        rows.add(view(s, coupon, status));
                    }
                }
                return done("", page(rows, r));
            }
        });
    }

    private static void shop(StandInServer server) {
        server.register("campaignCommentController.do?getPublishCampaignCommentList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                String me = r.session.user.getString("userId");
                JSONArray rows = new JSONArray();
                for (JSONObject comment : snapshot(s, "comment")) {
                    JSONObject c = s.find("campaign", "id", comment.getString("campaignId"));
                    if (c != null && me.equals(c.getString("userId"))) {
                        JSONObject row = (JSONObject) comment.clone();
                        JSONObject u = s.find("user", "userId", comment.getString("userId"));
                        if (u != null) {
                            row.put("userName", u.getString("userName"));
                            row.put("avatarUrl", u.getString("avatarUrl"));
                            row.put("userType", u.getIntValue("userType"));
                        }
                        rows.add(row);
                    }
                }
                JSONObject oral = new JSONObject();
                oral.put("user", CampaignEndpoints.owner(s, me));
                oral.put("commentList", page(rows, r));
                return done("", oral);
            }
        });
        server.register("campaignCommentController.do?replayCampaignComment", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject comment = s.find("comment", "id", r.param("id"));
                JSONObject c = comment == null ? null : s.find("campaign", "id", comment.getString("campaignId"));
                if (c == null || !r.session.user.getString("userId").equals(c.getString("userId"))) {
                    return StandInServer.fail("只能回复自己活动的评价");
                }
                if (r.param("replayContent").trim().isEmpty()) {
                    return StandInServer.fail("请先输入回复内容哦");
                }
                comment.put("replayContent", r.param("replayContent"));
                return done("回复成功", null);
            }
        });
        server.register("userCertificateController.do?saveUserInfo", new SaveProfile("userCertificate", "请先完成达人认证",
                "trueName", "degree", "school", "major", "occupation", "language1", "languageLevle1", "language2", "languageLevle2", "introduce"));
        server.register("shopCertificateController.do?saveShopInfo", new SaveProfile("shopCertificate", "请先完成商家认证",
                "company", "workAddr", "mainWork", "introduce"));
    }

    /** Saves the signed-in user's certified profile (talent or shop): only one that certification made. */
    private static class SaveProfile implements StandInServer.Endpoint {
        private final String collection, notCertified;
        private final List<String> fields;

        SaveProfile(String collection, String notCertified, String... fields) {
            this.collection = collection;
            this.notCertified = notCertified;
            this.fields = Arrays.asList(fields);
        }

        @Override
        public Object handle(StandInServer s, StandInServer.Request r) {
            if (r.session.user == null || !r.session.user.getString("userId").equals(r.param("userId"))) {
                return StandInServer.sessionTimeOut();
            }
            JSONObject profile = s.find(collection, "userId", r.param("userId"));
            if (profile == null) {
                return StandInServer.fail(notCertified);
            }
            for (String field : fields) {
                profile.put(field, r.param(field));
            }
            return done("保存成功", null);
        }
    }

    /** Whether the coupon may be used for the campaign: one of its campaigns, or any of its shop's when it names none. */
    static boolean appliesTo(JSONObject coupon, JSONObject campaign) {
        List<String> ids = words(coupon.getString("campaignId"));
        return ids.contains(campaign.getString("id"))
                || ids.isEmpty() && campaign.getString("userId") != null && campaign.getString("userId").equals(coupon.getString("userId"));
    }

    /** The coupon's time state now: RUNNING, NOT_STARTED or ENDED. */
    static String state(JSONObject coupon) {
        Date now = new Date(), start = time(coupon.getString("startTime")), end = time(coupon.getString("endTime"));
        if (start != null && now.before(start)) {
            return NOT_STARTED;
        }
        return end != null && now.after(end) ? ENDED : RUNNING;
    }

    /**
     * The coupon as the app reads it (CouponManageBean): with its list state and how many were claimed; a
     * platform's red packet that names no count was given to each holder, so as many were issued as are held.
     */
    static JSONObject view(StandInServer s, JSONObject coupon, String status) {
        JSONObject v = (JSONObject) coupon.clone();
        int claimed = 0;
        for (JSONObject held : snapshot(s, "userCoupon")) {
            claimed += coupon.getString("id").equals(held.getString("couponId")) ? 1 : 0;
        }
        v.put("getAccount", claimed + "");
        if (v.getString("publishAccount") == null) {
            v.put("publishAccount", claimed + "");
        }
        v.put("status", status);
        return v;
    }

    private static Date time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text == null ? "" : text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static List<String> words(String text) {
        List<String> out = new java.util.ArrayList<String>();
        for (String w : String.valueOf(text == null ? "" : text).split(",")) {
            if (!w.trim().isEmpty() && !w.trim().equals("-1")) {
                out.add(w.trim());
            }
        }
        return out;
    }

    private static JSONObject done(String msg, Object obj) {
        JSONObject reply = StandInServer.ok(obj);
        reply.put("msg", msg);
        return reply;
    }
}
