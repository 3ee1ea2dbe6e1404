// The stand-in server's endpoints for friends, phone contacts, user search, fans and follows, followed shops and talents: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ContactsEndpoints extends Endpoints {

    /**
     * Relations between users ("user" records, by userId): "friend" (userId has friendId as a
     * friend), "attention" (userId follows attentionId), "concern" (userId follows the shop or
     * talent concernId). A user's profile fields (signature, sex, birthday, address) are kept in
     * the user record; "position" records (userId, latitude, longitude) place users for the talent
     * list.
     */
    static void register(StandInServer server) {
        server.register("friendController.do?myFriendList", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                return StandInServer.ok(page(friends(s, me), r));
            }
        });
        server.register("friendController.do?myFriendAllList", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                return StandInServer.ok(friends(s, me));
            }
        });
        server.register("friendController.do?delete", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                List<String> ids = Arrays.asList(r.param("ids").split(","));
                for (JSONObject f : snapshot(s, "friend")) {
                    if (me.equals(f.getString("userId")) && ids.contains(f.getString("friendId"))) {
                        s.records("friend").remove(f);
                    }
                }
                return StandInServer.ok(null);
            }
        });
        server.register("friendController.do?saveFriend", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject user = r.param("mobile").isEmpty()
                        ? s.find("user", "userId", r.param("friendId")) : s.find("user", "mobile", r.param("mobile"));
                if (user == null) {
                    return StandInServer.fail("该用户还没有注册");
                }
                String friendId = user.getString("userId");
                if (!isFriend(s, me, friendId)) {
                    JSONObject f = new JSONObject();
                    f.put("userId", me);
                    f.put("friendId", friendId);
                    s.add("friend", f);
                }
                return StandInServer.ok(null);
            }
        });
        server.register("friendController.do?myContactListGroup", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                // The phone book's entries that are users, then the others; a group each.
                JSONArray users = new JSONArray();
                JSONArray others = new JSONArray();
                JSONArray contacts = r.param("contactList").isEmpty() ? new JSONArray() : JSON.parseArray(r.param("contactList"));
                for (int i = 0; i < contacts.size(); i++) {
                    JSONObject contact = contacts.getJSONObject(i);
                    JSONObject user = s.find("user", "mobile", contact.getString("mobile"));
                    if (user != null) {
                        users.add(friendBean(s, user, me));
                    } else {
                        JSONObject row = new JSONObject();
                        row.put("userName", contact.getString("userName"));
                        row.put("mobile", contact.getString("mobile"));
                        row.put("isFriend", 0);
                        others.add(row);
                    }
                }
                JSONArray groups = new JSONArray();
                for (JSONArray group : Arrays.asList(users, others)) {
                    if (!group.isEmpty()) {
                        JSONObject g = new JSONObject();
                        g.put("user", group.toJSONString());
                        groups.add(g);
                    }
                }
                return StandInServer.ok(groups);
            }
        });
        server.register("friendController.do?findFriend", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                String keyword = r.param("keyword").trim();
                JSONArray found = new JSONArray();
                for (JSONObject user : snapshot(s, "user")) {
                    if (contains(user.getString("userName"), keyword) || keyword.equals(user.getString("mobile"))) {
                        found.add(friendBean(s, user, me));
                    }
                }
                return StandInServer.ok(page(found, r));
            }
        });
        server.register("friendController.do?getFriendInfo", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject user = s.find("user", "userId", r.param("friendId"));
                if (user == null) {
                    return StandInServer.fail("该用户不存在");
                }
                JSONObject detail = new JSONObject();
                detail.put("user", profile(user));
                detail.put("isFriend", isFriend(s, me, user.getString("userId")));
                return StandInServer.ok(detail);
            }
        });
        server.register("friendController.do?getFansList", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONArray fans = new JSONArray();
                for (JSONObject a : snapshot(s, "attention")) {
                    JSONObject fan = s.find("user", "userId", a.getString("userId"));
                    if (fan != null && r.param("userId").equals(a.getString("attentionId"))) {
                        JSONObject row = friendBean(s, fan, me);
                        row.put("attention", follows(s, me, fan.getString("userId")) ? "1" : "0");
                        fans.add(row);
                    }
                }
                return StandInServer.ok(page(fans, r));
            }
        });
        server.register("friendController.do?getAttentionList", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONArray followed = new JSONArray();
                for (JSONObject a : snapshot(s, "attention")) {
                    JSONObject user = s.find("user", "userId", a.getString("attentionId"));
                    if (user != null && r.param("userId").equals(a.getString("userId"))) {
                        String id = user.getString("userId");
                        JSONObject row = friendBean(s, user, me);
                        row.put("attention", !follows(s, me, id) ? "-1" : follows(s, id, me) ? "1" : "0");
                        followed.add(row);
                    }
                }
                return StandInServer.ok(page(followed, r));
            }
        });
        server.register("friendController.do?attention", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                String id = r.param("attentionid");
                if (s.find("user", "userId", id) == null) {
                    return StandInServer.fail("该用户不存在");
                }
                for (JSONObject a : snapshot(s, "attention")) {
                    if (me.equals(a.getString("userId")) && id.equals(a.getString("attentionId"))) {
                        s.records("attention").remove(a);
                        JSONObject reply = StandInServer.ok(null);
                        reply.put("msg", "已取消关注");
                        return reply;
                    }
                }
                JSONObject a = new JSONObject();
                a.put("userId", me);
                a.put("attentionId", id);
                s.add("attention", a);
                JSONObject reply = StandInServer.ok(null);
                reply.put("msg", "关注成功");
                return reply;
            }
        });
        server.register("friendController.do?getFansCount", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                int fans = 0;
                int attention = 0;
                for (JSONObject a : snapshot(s, "attention")) {
                    fans += r.param("userId").equals(a.getString("attentionId")) ? 1 : 0;
                    attention += r.param("userId").equals(a.getString("userId")) ? 1 : 0;
                }
                JSONObject counts = new JSONObject();
                counts.put("fans", fans);
                counts.put("attention", attention);
                return StandInServer.ok(counts);
            }
        });
        server.register("userCertificateController.do?getUserList", new Mine() {
            @Override
            Object answer(final StandInServer s, StandInServer.Request r, String me) {
                // Certified users (talents, userType 1, and shops, 2), the nearest to the point first.
                final double lat = Double.parseDouble(r.param("latitude").isEmpty() ? "0" : r.param("latitude"));
                final double lng = Double.parseDouble(r.param("longitude").isEmpty() ? "0" : r.param("longitude"));
                List<JSONObject> talents = new ArrayList<JSONObject>();
                for (JSONObject user : snapshot(s, "user")) {
                    int type = user.getIntValue("userType");
                    if (type == 1 || type == 2) {
                        talents.add(user);
                    }
                }
                Collections.sort(talents, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(distance(s, a, lat, lng), distance(s, b, lat, lng));
                    }
                });
                JSONArray rows = new JSONArray();
                for (JSONObject user : talents) {
                    rows.add(friendBean(s, user, me));
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        server.register("userConcernController.do?myConcernList", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONArray rows = new JSONArray();
                if (r.param("type").equals("customer")) {
                    // A shop's customers: the users who follow it.
                    for (JSONObject c : snapshot(s, "concern")) {
                        JSONObject user = s.find("user", "userId", c.getString("userId"));
                        if (user != null && me.equals(c.getString("concernId"))) {
                            rows.add(friendBean(s, user, me));
                        }
                    }
                    return StandInServer.ok(page(rows, r));
                }
                for (Object o : mine(s, "concern", r)) {
                    JSONObject c = (JSONObject) o;
                    JSONObject user = s.find("user", "userId", c.getString("concernId"));
                    if (user != null) {
                        rows.add(friendBean(s, user, me));
                    }
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        server.register("userConcernController.do?delete", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                if (r.param("concernId").isEmpty() && !r.param("userId").isEmpty()) {
                    // A shop removes one of its customers (a user who follows it).
                    for (JSONObject c : snapshot(s, "concern")) {
                        if (me.equals(c.getString("concernId")) && r.param("userId").equals(c.getString("userId"))) {
                            s.records("concern").remove(c);
                            JSONObject reply = StandInServer.ok(null);
                            reply.put("msg", "删除成功");
                            return reply;
                        }
                    }
                    return StandInServer.fail("该用户没有关注你");
                }
                for (Object o : mine(s, "concern", r)) {
                    JSONObject c = (JSONObject) o;
                    if (r.param("concernId").equals(c.getString("concernId"))) {
                        s.records("concern").remove(c);
                        JSONObject reply = StandInServer.ok(null);
                        reply.put("msg", "已取消关注");
                        return reply;
                    }
                }
                return StandInServer.fail("没有关注该用户");
            }
        });
        server.register("userController.do?getAllUserLogo", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONArray rows = new JSONArray();
                for (JSONObject user : snapshot(s, "user")) {
                    rows.add(friendBean(s, user, me));
                }
                return StandInServer.ok(rows);
            }
        });
    }

    /** An endpoint for the signed-in user (their userId); others are told to sign in again. */
    abstract static class Mine implements StandInServer.Endpoint {
        @Override
        public Object handle(StandInServer s, StandInServer.Request r) {
            if (r.session.user == null) {
                return StandInServer.sessionTimeOut();
            }
            return answer(s, r, r.session.user.getString("userId"));
        }

        abstract Object answer(StandInServer s, StandInServer.Request r, String me);
    }

    static JSONArray friends(StandInServer s, String me) {
        JSONArray rows = new JSONArray();
        for (JSONObject f : snapshot(s, "friend")) {
            JSONObject user = s.find("user", "userId", f.getString("friendId"));
            if (user != null && me.equals(f.getString("userId"))) {
                rows.add(friendBean(s, user, me));
            }
        }
        return rows;
    }

    static boolean isFriend(StandInServer s, String me, String other) {
        for (JSONObject f : snapshot(s, "friend")) {
            if (me.equals(f.getString("userId")) && other.equals(f.getString("friendId"))) {
                return true;
            }
        }
        return false;
    }

    static boolean follows(StandInServer s, String from, String to) {
        for (JSONObject a : snapshot(s, "attention")) {
            if (from.equals(a.getString("userId")) && to.equals(a.getString("attentionId"))) {
                return true;
            }
        }
        return false;
    }

    /** A user as the app's FriendBean reads it: id is the user's id; isFriend as seen by me. */
    static JSONObject friendBean(StandInServer s, JSONObject user, String me) {
        JSONObject row = new JSONObject();
        row.put("id", user.getString("userId"));
        row.put("userName", user.getString("userName"));
        row.put("avatarUrl", user.getString("avatarUrl"));
        row.put("signature", user.getString("signature"));
        row.put("userType", user.getIntValue("userType"));
        row.put("mobile", user.getString("mobile"));
        row.put("phone", user.getString("mobile"));
        row.put("isFriend", isFriend(s, me, user.getString("userId")) ? 1 : 0);
        return row;
    }

    /** A user's profile as the friend detail reads it. */
    static JSONObject profile(JSONObject user) {
        JSONObject u = new JSONObject();
        u.put("id", user.getString("userId"));
        for (String field : new String[]{"userName", "avatarUrl", "userType", "signature", "sex", "mobile", "birthday", "address"}) {
            u.put(field, user.get(field));
        }
        return u;
    }

    static double distance(StandInServer s, JSONObject user, double lat, double lng) {
        JSONObject p = s.find("position", "userId", user.getString("userId"));
        if (p == null) {
            return Double.MAX_VALUE;
        }
        double dLat = p.getDoubleValue("latitude") - lat;
        double dLng = p.getDoubleValue("longitude") - lng;
        return dLat * dLat + dLng * dLng;
    }
}
