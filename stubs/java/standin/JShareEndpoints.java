// The stand-in server's endpoints for the shared services marketplace (the J discovery page, the
// service lists, a service's detail, collections and comments, publishing a service): each answers
// from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class JShareEndpoints extends Endpoints {

    /**
     * Records: "service" (JShareBean's fields: id, userId, type — share, publiship, skill,
     * commodity, activity, seekhelp —, name, content, tag, price, costPrice, isDiscount,
     * attachUrl, attachUrls, address, latitude, longitude, status, addTime, ...); "serviceType"
     * (the marketplace's type bar: type, seviceName, content — the group's subtitle); "robotFunc"
     * (the discovery page's function bar: type, title); "serviceBanner" (the marketplace's
     * banners, BannerInfo's fields); "serviceCollect" (serviceId, userId); "serviceComment"
     * (serviceId, userId, content, addTime). The discovery page's sections come from the "share"
     * records (type video, article, vr), the "service" records (publiship, commodity) and the
     * "chatRoom" records (as the live endpoints list them). Lists come newest first (addTime).
     */
    static void register(StandInServer server) {
        // ---- the discovery page ----
        server.register("robotFuncsController.do?getRobotFuncList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return StandInServer.ok(new JSONArray(new ArrayList<Object>(snapshot(s, "robotFunc"))));
            }
        });
        server.register("serviceController.do?getFindList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject find = new JSONObject();
                find.put("videoList", findShares(s, "video"));
                find.put("articleList", findShares(s, "article"));
                find.put("vrList", findShares(s, "vr"));
                find.put("publishIpList", services(s, "publiship", viewer(r)));
                find.put("shopList", services(s, "commodity", viewer(r)));
                find.put("liveStreamList", LiveEndpoints.sorted(s, LiveEndpoints.rooms(s, "", ""), r));
                return StandInServer.ok(find);
            }
        });

        // ---- the marketplace ----
        server.register("serviceController.do?getServiceList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return StandInServer.ok(new JSONArray(new ArrayList<Object>(snapshot(s, "serviceType"))));
            }
        });
        server.register("activitiShopController.do?getActivitiShopList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return StandInServer.ok(new JSONArray(new ArrayList<Object>(snapshot(s, "serviceBanner"))));
            }
        });
        server.register("serviceController.do?getServiceRecommendList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                // One group a type (the asked type, or every type for "hot"), its newest services.
                String type = r.param("type");
                JSONArray groups = new JSONArray();
                for (JSONObject t : snapshot(s, "serviceType")) {
                    if (!type.equals("hot") && !type.equals(t.getString("type"))) {
                        continue;
                    }
                    JSONArray children = services(s, t.getString("type"), viewer(r));
                    if (children.isEmpty()) {
                        continue;
                    }
                    JSONObject group = new JSONObject();
                    group.put("type", t.getString("type"));
                    group.put("title", t.getString("seviceName"));
                    group.put("content", t.getString("content"));
                    group.put("childServiceList", new JSONArray(children.subList(0, Math.min(4, children.size()))));
                    groups.add(group);
                }
                return StandInServer.ok(groups);
            }
        });
        server.register("serviceController.do?getServiceLikeList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                // The services of the type (any for "hot") nearest to the point first.
                final double lat = DiscoveryEndpoints.number(r.param("latitude"));
                final double lng = DiscoveryEndpoints.number(r.param("longitude"));
                List<Object> rows = new ArrayList<Object>(services(s, r.param("type").equals("hot") ? "" : r.param("type"), viewer(r)));
                Collections.sort(rows, new Comparator<Object>() {
                    @Override
                    public int compare(Object a, Object b) {
                        return Double.compare(metres((JSONObject) a, lat, lng), metres((JSONObject) b, lat, lng));
                    }
                });
                return StandInServer.ok(new JSONArray(rows));
            }
        });
        server.register("serviceController.do?getChildServiceList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return StandInServer.ok(page(services(s, r.param("type"), viewer(r)), r));
            }
        });

        // ---- a service ----
        server.register("serviceController.do?getServiceDetails", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject service = s.find("service", "id", r.param("id"));
                if (service == null) {
                    return StandInServer.fail("该服务不存在");
                }
                JSONObject row = service(s, service, viewer(r));
                JSONArray comments = comments(s, service.getString("id"));
                row.put("commentNum", comments.size());
                row.put("serviceComment", new JSONArray(comments.subList(0, Math.min(3, comments.size()))));
                return StandInServer.ok(row);
            }
        });
        server.register("serviceMainController.do?saveServiceCollect", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                if (s.find("service", "id", r.param("id")) == null) {
                    return StandInServer.fail("该服务不存在");
                }
                if (collect(s, r.param("id"), me) == null) {
                    JSONObject mark = new JSONObject();
                    mark.put("serviceId", r.param("id"));
                    mark.put("userId", me);
                    mark.put("addTime", System.currentTimeMillis());
                    s.add("serviceCollect", mark);
                }
                return PersonEndpoints.message(StandInServer.ok(null), "收藏成功");
            }
        });
        server.register("serviceMainController.do?cancelServiceCollect", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject mark = collect(s, r.param("id"), me);
                if (mark == null) {
                    return StandInServer.fail("您还没有收藏");
                }
                s.records("serviceCollect").remove(mark);
                return PersonEndpoints.message(StandInServer.ok(null), "已取消收藏");
            }
        });
        server.register("serviceController.do?getServiceCommentList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return StandInServer.ok(page(comments(s, r.param("id")), r));
            }
        });
        server.register("serviceMainController.do?saveServiceComment", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                if (s.find("service", "id", r.param("id")) == null) {
                    return StandInServer.fail("该服务不存在");
                }
                if (r.param("content").trim().isEmpty()) {
                    return StandInServer.fail("评论内容不能为空");
                }
                JSONObject comment = new JSONObject();
                comment.put("serviceId", r.param("id"));
                comment.put("userId", me);
                comment.put("content", r.param("content"));
                comment.put("addTime", String.valueOf(System.currentTimeMillis()));
                if (!r.param("orderId").isEmpty()) {
                    // A review of a used order (JOrderCommentActivity): the order is then reviewed.
                    JSONObject order = s.find("serviceOrder", "id", r.param("orderId"));
                    if (order == null || !me.equals(order.getString("userId")) || order.getIntValue("status") != JOrderEndpoints.TO_REVIEW) {
                        return StandInServer.fail("该订单不能评价");
                    }
                    order.put("status", JOrderEndpoints.REVIEWED);
                    comment.put("orderId", order.getString("id"));
                    comment.put("sellerId", order.getString("sellerId"));
                    comment.put("type", "order");
                }
                s.add("serviceComment", comment);
                return PersonEndpoints.message(StandInServer.ok(null), "评论成功");
            }
        });

        // ---- publishing ----
        server.register("serviceMainController.do?addServiceMain", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                if (r.param("name").trim().isEmpty() || r.param("type").isEmpty()) {
                    return StandInServer.fail("请填写标题");
                }
                JSONObject service = new JSONObject();
                service.put("userId", me);
                for (String field : new String[]{"type", "name", "content", "tag", "address", "price", "costPrice",
                        "attachUrls", "startDate", "endDate", "activityPlace", "category", "sendMibi"}) {
                    service.put(field, r.param(field));
                }
                String[] pictures = r.param("attachUrls").split(",");
                service.put("attachUrl", pictures[0]);
                for (String field : new String[]{"isDiscount", "onlineService", "everyCount"}) {
                    service.put(field, (int) DiscoveryEndpoints.number(r.param(field)));
                }
                service.put("latitude", DiscoveryEndpoints.number(r.param("latitude")));
                service.put("longitude", DiscoveryEndpoints.number(r.param("longitude")));
                service.put("status", 0);
                service.put("addTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                s.add("service", service);
                return PersonEndpoints.message(StandInServer.ok(null), "发布成功");
            }
        });
    }

    /** The signed-in user's id, or "" when nobody is signed in. */
    static String viewer(StandInServer.Request r) {
        return r.session.user == null ? "" : r.session.user.getString("userId");
    }

    /** The services of the type (every type for ""), newest first, each as JShareBean reads it. */
    static JSONArray services(StandInServer s, String type, String me) {
        JSONArray rows = new JSONArray();
        for (JSONObject service : CardEndpoints.newestFirst(s, "service")) {
            if (type.isEmpty() || type.equals(service.getString("type"))) {
                rows.add(service(s, service, me));
            }
        }
        return rows;
    }

    /** A service with its owner's name, picture, type and sex, and whether I collected it. */
    static JSONObject service(StandInServer s, JSONObject service, String me) {
        JSONObject row = (JSONObject) service.clone();
        JSONObject owner = s.find("user", "userId", service.getString("userId"));
        if (owner != null) {
            row.put("userName", owner.getString("userName"));
            row.put("userAvatarUrl", owner.getString("avatarUrl"));
            row.put("userType", owner.getIntValue("userType"));
            row.put("userSex", owner.getIntValue("sex"));
        }
        row.put("isCollect", !me.isEmpty() && collect(s, service.getString("id"), me) != null ? 1 : 0);
        return row;
    }

    static JSONObject collect(StandInServer s, String serviceId, String me) {
        for (JSONObject mark : snapshot(s, "serviceCollect")) {
            if (serviceId.equals(mark.getString("serviceId")) && me.equals(mark.getString("userId"))) {
                return mark;
            }
        }
        return null;
    }

    /** A service's comments, newest first, each with its author's name and picture (JCommentBean). */
    static JSONArray comments(StandInServer s, String serviceId) {
        JSONArray rows = new JSONArray();
        for (JSONObject c : CardEndpoints.newestFirst(s, "serviceComment")) {
            if (serviceId.equals(c.getString("serviceId"))) {
                JSONObject row = (JSONObject) c.clone();
                JSONObject author = s.find("user", "userId", c.getString("userId"));
                if (author != null) {
                    row.put("userName", author.getString("userName"));
                    row.put("userAvatarUrl", author.getString("avatarUrl"));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** The shares of the type as the discovery page reads them (JFindBean): attachUrl1, attachUrl2 the first two attachments. */
    static JSONArray findShares(StandInServer s, String type) {
        JSONArray rows = new JSONArray();
        for (JSONObject share : CardEndpoints.newestFirst(s, "share")) {
            if (type.equals(share.getString("type"))) {
                JSONObject row = CardEndpoints.share(s, share, "");
                String[] attachs = String.valueOf(share.getString("attachUrls")).split(",");
                row.put("attachUrl1", attachs[0]);
                row.put("attachUrl2", attachs.length > 1 ? attachs[1] : "");
                rows.add(row);
            }
        }
        return rows;
    }

    static double metres(JSONObject row, double lat, double lng) {
        return DiscoveryEndpoints.metres(lat, lng, row.getDoubleValue("latitude"), row.getDoubleValue("longitude"));
    }
}
