// The stand-in server's endpoints for live rooms and their replays: lists and searches, creating a
// room, entering a private one, gifts and me-coins, collecting, replays; each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class LiveEndpoints extends Endpoints {

    /**
     * Records: "chatRoom" (a live room as LiveBean: id, groupId the chat room, zhiBoId the stream,
     * groupName, description, logo, ownerId, status 1 while live / 0 ended, rtmpPublishUrl,
     * rtmpLiveUrls, streamStatus "disconnected" once the stream broke off, isCharge "1" with price
     * to watch, maxUsers, userCount, biaoqian, latitude, longitude, lonlaAddr, updateTime);
     * "replay" (a replay as ReplayListHistoryBean: id, chatRoomId the room's id, streamId,
     * userId the owner, groupName, url, logo, addTime); "chatRoomCollect" (userId, chatRoomId);
     * "giftType" (type, name, price in me-coins); "gift" (what was sent); "recharge" (payments the
     * app asked for: userId, purpose, type, zhiboId, amount, payType, code, paid once Alipay's notice came); a
     * user's me-coins are the user record's "zhibobi".
     */
    static void register(StandInServer server) {
        server.register("chatRoomController.do?chatRoomList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return StandInServer.ok(page(sorted(s, rooms(s, "", ""), r), r));
            }
        });
        server.register("chatRoomController.do?zhiboList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return StandInServer.ok(page(sorted(s, rooms(s, r.param("keyword"), r.param("biaoqian")), r), r));
            }
        });
        server.register("chatRoomController.do?createChatRoom", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject me) {
                if (r.param("groupName").trim().isEmpty()) {
                    return StandInServer.fail("请输入直播标题");
                }
                if ("1".equals(r.param("isCharge")) && number(r.param("price")) <= 0) {
                    return StandInServer.fail("请输入正确的观看价格");
                }
                String stamp = String.valueOf(System.currentTimeMillis());
                JSONObject room = new JSONObject();
                room.put("groupId", stamp);
                room.put("zhiBoId", "z" + stamp);
                for (String field : new String[]{"groupName", "description", "logo", "isCharge", "price", "lonlaAddr"}) {
                    room.put(field, r.param(field));
                }
                room.put("latitude", number(r.param("latitude")));
                room.put("longitude", number(r.param("longitude")));
                room.put("ownerId", me.getString("userId"));
                room.put("status", 1);
                room.put("streamStatus", "connected");
                room.put("userCount", "0");
                room.put("rtmpPublishUrl", "rtmp://publish.live.stand-in/live/z" + stamp);
                room.put("rtmpLiveUrls", "rtmp://play.live.stand-in/live/z" + stamp);
                room.put("updateTime", stamp);
                s.add("chatRoom", room);
                return message(StandInServer.ok(live(s, room)), "创建直播成功");
            }
        });
        server.register("chatRoomController.do?getZhiboRechargeInfo", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject me) {
                boolean replay = "history".equals(r.param("type"));
                JSONObject history = replay ? s.find("replay", "id", r.param("zhiboId")) : null;
                JSONObject room = s.find("chatRoom", "id", replay ? (history == null ? null : history.getString("chatRoomId")) : r.param("zhiboId"));
                if (room == null || (replay && history == null)) {
                    return StandInServer.fail(replay ? "该回放不存在" : "该直播不存在");
                }
                JSONObject info = new JSONObject();
                info.put("streamStatus", room.getString("streamStatus"));
                boolean owner = me.getString("userId").equals(room.getString("ownerId"));
                if (!replay && !owner && room.getIntValue("maxUsers") > 0 && room.getIntValue("userCount") >= room.getIntValue("maxUsers")) {
                    JSONObject full = StandInServer.fail("该直播室观众已达上限了哦，稍后再来吧！");
                    full.put("status", "2");
                    return full;
                }
                if (!owner && "1".equals(room.getString("isCharge")) && !paid(s, me, r.param("type"), r.param("zhiboId"))) {
                    info.put("amount", number(room.getString("price")));
                    JSONObject pay = StandInServer.fail(replay ? "该回放需要付费观看" : "该直播需要付费观看");
                    pay.put("obj", info.toJSONString());
                    return pay;
                }
                return StandInServer.ok(info);
            }
        });
        server.register("chatRoomController.do?sendGift", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject me) {
                JSONObject room = s.find("chatRoom", "groupId", r.param("groupId"));
                JSONObject type = s.find("giftType", "type", r.param("type"));
                if (room == null || type == null) {
                    return StandInServer.fail(room == null ? "该直播不存在" : "没有这个礼物");
                }
                int price = type.getIntValue("price");
                synchronized (s) {
                    if (me.getIntValue("zhibobi") < price) {
                        return StandInServer.fail("me币余额不足，请先充值");
                    }
                    me.put("zhibobi", me.getIntValue("zhibobi") - price);
                    JSONObject owner = s.find("user", "userId", room.getString("ownerId"));
                    if (owner != null) {
                        owner.put("zhibobi", owner.getIntValue("zhibobi") + price);
                    }
                }
                JSONObject gift = new JSONObject();
                gift.put("userId", me.getString("userId"));
                gift.put("chatRoomId", room.getString("id"));
                gift.put("type", r.param("type"));
                gift.put("price", price);
                s.add("gift", gift);
                return message(StandInServer.ok(null), "赠送成功");
            }
        });
        server.register("chatRoomCollectController.do?collect", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject me) {
                if (s.find("chatRoom", "id", r.param("chatRoomId")) == null) {
                    return StandInServer.fail("该直播不存在");
                }
                if (collected(s, me, r.param("chatRoomId")) != null) {
                    return StandInServer.fail("您已经收藏过这个直播了");
                }
                JSONObject c = new JSONObject();
                c.put("userId", me.getString("userId"));
                c.put("chatRoomId", r.param("chatRoomId"));
                s.add("chatRoomCollect", c);
                return message(StandInServer.ok(null), "收藏成功");
            }
        });
        server.register("qiniuController.do?getStreamHistory2", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return StandInServer.ok(page(replays(s, "chatRoomId", r.param("chatRoomId")), r));
            }
        });
        server.register("qiniuController.do?getStreamHistory", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray withReplays = new JSONArray();
                for (Object room : rooms(s, r.param("keyword"), "")) {
                    if (!replays(s, "chatRoomId", ((JSONObject) room).getString("id")).isEmpty()) {
                        withReplays.add(room);
                    }
                }
                return StandInServer.ok(page(withReplays, r));
            }
        });
    }

    /** An endpoint for the signed-in user's record; others are told to sign in again. */
    abstract static class Mine implements StandInServer.Endpoint {
        @Override
        public Object handle(StandInServer s, StandInServer.Request r) {
            if (r.session.user == null) {
                return StandInServer.sessionTimeOut();
            }
            return answer(s, r, r.session.user);
        }

        abstract Object answer(StandInServer s, StandInServer.Request r, JSONObject me);
    }

    /** The rooms (as LiveBean) whose name, introduction, labels or owner have the keyword and that carry one of the labels. */
    static JSONArray rooms(StandInServer s, String keyword, String labels) {
        JSONArray rows = new JSONArray();
        for (JSONObject room : snapshot(s, "chatRoom")) {
            JSONObject live = live(s, room);
            boolean named = keyword.isEmpty();
            for (String field : new String[]{"groupName", "description", "biaoqian", "updateUserName"}) {
                named |= contains(live.getString(field), keyword);
            }
            boolean labelled = labels.isEmpty();
            for (String label : labels.split(",")) {
                labelled |= !label.isEmpty() && ("," + room.getString("biaoqian") + ",").contains("," + label + ",");
            }
            if (named && labelled) {
                rows.add(live);
            }
        }
        return rows;
    }

    /** A room as the app's LiveBean reads it: with its owner's name and picture and, once ended, its newest replay. */
    static JSONObject live(StandInServer s, JSONObject room) {
        JSONObject live = (JSONObject) room.clone();
        JSONObject owner = s.find("user", "userId", room.getString("ownerId"));
        if (owner != null) {
            live.put("updateUserName", owner.getString("userName"));
            live.put("avatarUrl", owner.getString("avatarUrl"));
            live.put("userType", owner.getIntValue("userType"));
        }
        int collects = 0;
        for (JSONObject c : snapshot(s, "chatRoomCollect")) {
            if (room.getString("id").equals(c.getString("chatRoomId"))) {
                collects++;
            }
        }
        live.put("collectNum", String.valueOf(collects));
        if (room.getIntValue("status") == 0) {
            JSONArray replays = replays(s, "chatRoomId", room.getString("id"));
            if (!replays.isEmpty()) {
                live.put("historyId", replays.getJSONObject(0).getString("id"));
                live.put("url", replays.getJSONObject(0).getString("url"));
            }
        }
        return live;
    }

    /** The lists' orders: "hot" most watched first, "near" nearest to latitude/longitude first, else newest first. */
    static JSONArray sorted(StandInServer s, JSONArray rows, final StandInServer.Request r) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : rows) {
            list.add((JSONObject) o);
        }
        final String type = r.param("type");
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                if ("hot".equals(type)) {
                    return Integer.compare(b.getIntValue("userCount"), a.getIntValue("userCount"));
                }
                if ("near".equals(type)) {
                    return Double.compare(far(a), far(b));
                }
                return Long.compare(b.getLongValue("updateTime"), a.getLongValue("updateTime"));
            }

            private double far(JSONObject room) {
                double d = GroupEndpoints.distance(room, r);
                return d < 0 ? Double.MAX_VALUE : d;
            }
        });
        return new JSONArray(new ArrayList<Object>(list));
    }

    /** The replays whose field has the value, newest first. */
    static JSONArray replays(StandInServer s, String field, String value) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject h : snapshot(s, "replay")) {
            if (value.equals(h.getString(field))) {
                list.add(h);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("addTime"), a.getLongValue("addTime"));
            }
        });
        return new JSONArray(new ArrayList<Object>(list));
    }

    static JSONObject collected(StandInServer s, JSONObject me, String chatRoomId) {
        for (JSONObject c : snapshot(s, "chatRoomCollect")) {
            if (me.getString("userId").equals(c.getString("userId")) && chatRoomId.equals(c.getString("chatRoomId"))) {
                return c;
            }
        }
        return null;
    }

    /** rechargeController.do?saveRecharge for purpose "guankanzhibobi" (WalletEndpoints hands it on): paying to watch a private live or its replay. */
    static Object payRoom(StandInServer s, StandInServer.Request r) {
        JSONObject me = r.session.user;
        JSONObject order = new JSONObject();
        order.put("userId", me.getString("userId"));
        for (String field : new String[]{"purpose", "type", "zhiboId", "payType", "rechargeAmount"}) {
            order.put(field, r.param(field));
        }
        JSONObject history = "history".equals(r.param("type")) ? s.find("replay", "id", r.param("zhiboId")) : null;
        JSONObject room = s.find("chatRoom", "id", history == null ? r.param("zhiboId") : history.getString("chatRoomId"));
        if (room == null) {
            return StandInServer.fail("该直播不存在");
        }
        double amount = number(room.getString("price"));
        if (amount <= 0) {
            return StandInServer.fail("请输入正确的金额");
        }
        order.put("amount", amount);
        order.put("rechargeAmount", room.getString("price"));
        return StandInServer.ok(WalletEndpoints.payRequest(s, order, r.param("purpose")));
    }

    /** Whether the user has paid to watch that live (type "zhibo") or replay ("history"). */
    static boolean paid(StandInServer s, JSONObject me, String type, String zhiboId) {
        for (JSONObject p : snapshot(s, "recharge")) {
            if (me.getString("userId").equals(p.getString("userId")) && "guankanzhibobi".equals(p.getString("purpose"))
                    && type.equals(p.getString("type")) && zhiboId.equals(p.getString("zhiboId")) && p.getBooleanValue("paid")) {
                return true;
            }
        }
        return false;
    }

    static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
