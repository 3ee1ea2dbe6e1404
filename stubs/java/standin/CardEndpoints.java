// The stand-in server's endpoints for the name card (a user's profile, the relation to them, their shares and replays), the global search and the service search: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CardEndpoints extends Endpoints {

    /**
     * Shares are "share" records (MoodShare's fields: id, userId, type, title, content, attachs,
     * addTime, ...), replays "replay" records (ReplayListHistoryBean's: id, userId, chatRoomId,
     * streamId, groupName, url, logo, addTime), live rooms "chatRoom" records (LiveBean's) and
     * services "service" records (JShareBean's). Users, friends, follows and groups are the records
     * that ContactsEndpoints and GroupEndpoints keep. Lists come newest first (addTime).
     */
    static void register(StandInServer server) {
        server.register("userController.do?getUser", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject user = s.find("user", "userId", r.param("userId"));
                if (user == null) {
                    return StandInServer.fail("该用户不存在");
                }
                JSONObject u = ContactsEndpoints.profile(user);
                u.put("birthday", millis(user.getString("birthday")));
                return StandInServer.ok(u);
            }
        });
        server.register("friendController.do?getRelationByUserId", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                String other = r.param("userId");
                if (s.find("user", "userId", other) == null) {
                    return StandInServer.fail("该用户不存在");
                }
                JSONObject relation = new JSONObject();
                relation.put("isFocus", ContactsEndpoints.follows(s, me, other) ? 1 : 0);
                relation.put("isFans", ContactsEndpoints.follows(s, other, me) ? 1 : 0);
                relation.put("isFriend", ContactsEndpoints.isFriend(s, me, other) ? 1 : 0);
                return StandInServer.ok(relation);
            }
        });
        server.register("shareController.do?getMyShares", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                String owner = r.param("userId").isEmpty() ? me : r.param("userId");
                JSONArray rows = new JSONArray();
                for (JSONObject share : newestFirst(s, "share")) {
                    if (owner.equals(share.getString("userId"))) {
                        rows.add(share(s, share, me));
                    }
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        server.register("qiniuController.do?getAllStreamHistory", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                String owner = r.param("userId").isEmpty() && r.param("chatRoomId").isEmpty() ? me : r.param("userId");
                JSONArray rows = new JSONArray();
                for (JSONObject replay : newestFirst(s, "replay")) {
                    boolean ownerMatches = owner.isEmpty() || owner.equals(replay.getString("userId"));
                    boolean roomMatches = r.param("chatRoomId").isEmpty() || r.param("chatRoomId").equals(replay.getString("chatRoomId"));
                    if (ownerMatches && roomMatches) {
                        rows.add(replay);
                    }
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        server.register("qiniuController.do?deleteStreamHistory", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                return deleteOwn(s, "replay", r.param("ids"), me, "该回放不存在");
            }
        });
        server.register("groupController.do?searchListByKeyword", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String keyword = r.param("keyword").trim();
                String me = r.session.user == null ? "" : r.session.user.getString("userId");
                JSONArray users = new JSONArray();
                for (JSONObject user : snapshot(s, "user")) {
                    if (contains(user.getString("userName"), keyword)) {
                        users.add(ContactsEndpoints.friendBean(s, user, me));
                    }
                }
                JSONArray groups = new JSONArray();
                for (JSONObject g : snapshot(s, "group")) {
                    if (contains(g.getString("groupName"), keyword) || contains(g.getString("description"), keyword)) {
                        groups.add(GroupEndpoints.groupInfo(s, g, r));
                    }
                }
                JSONArray shares = new JSONArray();
                for (JSONObject share : newestFirst(s, "share")) {
                    if (contains(share.getString("title"), keyword) || contains(share.getString("content"), keyword)) {
                        shares.add(share(s, share, me));
                    }
                }
                JSONObject found = new JSONObject();
                found.put("chatRoomList", LiveEndpoints.sorted(s, LiveEndpoints.rooms(s, keyword, ""), r));
                found.put("darenList", users);
                found.put("groupList", groups);
                found.put("shareList", shares);
                return StandInServer.ok(found);
            }
        });
        server.register("serviceController.do?searchServiceList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String keyword = r.param("keyword").trim();
                JSONArray rows = new JSONArray();
                for (JSONObject service : newestFirst(s, "service")) {
                    if (contains(service.getString("name"), keyword) || contains(service.getString("content"), keyword)
                            || contains(service.getString("tag"), keyword)) {
                        JSONObject row = (JSONObject) service.clone();
                        JSONObject owner = s.find("user", "userId", service.getString("userId"));
                        if (owner != null) {
                            row.put("userName", owner.getString("userName"));
                            row.put("userAvatarUrl", owner.getString("avatarUrl"));
                            row.put("userType", owner.getIntValue("userType"));
                        }
                        rows.add(row);
                    }
                }
                return StandInServer.ok(page(rows, r));
            }
        });
    }

    /** A share as MoodShare reads it: with its author's name, picture and type, and whether I follow the author. */
    static JSONObject share(StandInServer s, JSONObject share, String me) {
        JSONObject row = (JSONObject) share.clone();
        JSONObject author = s.find("user", "userId", share.getString("userId"));
        if (author != null) {
            row.put("userName", author.getString("userName"));
            row.put("userAttavar", author.getString("avatarUrl"));
            row.put("userType", author.getIntValue("userType"));
        }
        row.put("attention", !me.isEmpty() && ContactsEndpoints.follows(s, me, share.getString("userId")) ? "1" : "0");
        return row;
    }

    /** Removes the records (ids, comma-separated) of the collection that belong to me; others are refused. */
    static JSONObject deleteOwn(StandInServer s, String collection, String ids, String me, String missing) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String id : Arrays.asList(ids.split(","))) {
            JSONObject row = s.find(collection, "id", id);
            if (row == null) {
                return StandInServer.fail(missing);
            }
            if (!me.equals(row.getString("userId"))) {
                return StandInServer.fail("只能删除自己发布的内容");
            }
            found.add(row);
        }
        s.records(collection).removeAll(found);
        JSONObject reply = StandInServer.ok(null);
        reply.put("msg", "删除成功");
        return reply;
    }

    static List<JSONObject> newestFirst(StandInServer s, String collection) {
        List<JSONObject> rows = snapshot(s, collection);
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return String.valueOf(b.getString("addTime")).compareTo(String.valueOf(a.getString("addTime")));
            }
        });
        return rows;
    }

    /** A date kept as "yyyy-MM-dd" as the server's JSON writes dates: milliseconds, as text; else as it is. */
    static String millis(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return date;
        }
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
        } catch (ParseException e) {
            return date;
        }
    }
}
