// The stand-in server's endpoints for groups (create, list, detail, members, admins, owner, labels, logo, the group's campaigns), and the friend and user lists and the file upload that the group screens use: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class GroupEndpoints extends Endpoints {

    /**
     * Groups are "group" records (id, groupId — the chat group's id —, groupName, description,
     * logo, ownerId, isMain, biaoqian, lonlaAddr, latitude, longitude, addTime); who is in a group
     * is kept in "groupMember" records (groupId: the group's id, userId, admin). The labels offered
     * are "groupFlag" records (text), friendships "friend" records (userId, friendId) and campaigns
     * "campaign" records (groupId: the group's id). Requests name a group by its id or its chat
     * group's id; both are accepted.
     */
    static void register(StandInServer server) {
        server.register("groupController.do?groupFlagombobox", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray flags = new JSONArray();
                for (JSONObject f : snapshot(s, "groupFlag")) {
                    JSONObject c = new JSONObject();
                    c.put("id", f.getString("id"));
                    c.put("text", f.getString("text"));
                    c.put("selected", f.getBooleanValue("selected"));
                    flags.add(c);
                }
                return flags;
            }
        });
        server.register("groupController.do?createGroup", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                if (r.param("groupName").isEmpty()) {
                    return StandInServer.fail("请输入群名称");
                }
                String me = r.session.user.getString("userId");
                JSONObject g = new JSONObject();
                g.put("groupId", String.valueOf(System.currentTimeMillis()));
                g.put("groupName", r.param("groupName"));
                g.put("description", r.param("description"));
                g.put("biaoqian", r.param("biaoqian"));
                g.put("approval", r.param("approval"));
                g.put("lonlaAddr", r.param("lonlaAddr"));
                g.put("latitude", number(r.param("latitude")));
                g.put("longitude", number(r.param("longitude")));
                g.put("ownerId", me);
                g.put("isMain", "0");
                g.put("logo", "");
                g.put("addTime", System.currentTimeMillis());
                s.add("group", g);
                join(s, g, me);
                for (String id : ids(r.param("members"))) {
                    if (s.find("user", "userId", id) != null) {
                        join(s, g, id);
                    }
                }
                return StandInServer.ok(groupInfo(s, g, r));
            }
        });
        server.register("groupController.do?list", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONArray rows = new JSONArray();
                for (JSONObject g : groupsOf(s, r.session.user.getString("userId"), null)) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"id", "groupId", "groupName", "logo"}) {
                        row.put(key, g.get(key));
                    }
                    rows.add(row);
                }
                return StandInServer.ok(rows);
            }
        });
        server.register("groupController.do?myGroupListByGroup", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                String me = r.session.user.getString("userId");
                JSONObject record = new JSONObject();
                for (String role : new String[]{"owner", "admin", "member"}) {
                    JSONArray rows = new JSONArray();
                    for (JSONObject g : groupsOf(s, me, role)) {
                        rows.add(groupInfo(s, g, r));
                    }
                    // GroupRecordBean holds each list as JSON text.
                    record.put(role.equals("member") ? "group" : role, JSON.toJSONString(rows));
                }
                return StandInServer.ok(record);
            }
        });
        server.register("groupController.do?getOwnList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray rows = new JSONArray();
                for (JSONObject g : groupsOf(s, r.param("userId"), "owner")) {
                    rows.add(groupInfo(s, g, r));
                }
                return StandInServer.ok(rows);
            }
        });
        server.register("groupController.do?getMainGroup", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                List<JSONObject> mains = new ArrayList<JSONObject>();
                for (JSONObject g : snapshot(s, "group")) {
                    if ("1".equals(g.getString("isMain"))) {
                        mains.add(g);
                    }
                }
                byDistance(mains, r);
                JSONObject data = new JSONObject();
                data.put("group", mains.isEmpty() ? null : groupInfo(s, mains.get(0), r));
                data.put("hasFriend", !friendsOf(s, r.session.user.getString("userId")).isEmpty());
                return StandInServer.ok(data);
            }
        });
        server.register("groupController.do?nearGroupList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                List<JSONObject> groups = snapshot(s, "group");
                byDistance(groups, r);
                JSONArray rows = new JSONArray();
                for (JSONObject g : groups) {
                    rows.add(groupInfo(s, g, r));
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        server.register("groupController.do?searchGroup", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String keyword = r.param("keyword").trim();
                JSONArray rows = new JSONArray();
                for (JSONObject g : snapshot(s, "group")) {
                    if (contains(g.getString("groupName"), keyword) || contains(g.getString("description"), keyword)
                            || contains(g.getString("biaoqian"), keyword)) {
                        rows.add(groupInfo(s, g, r));
                    }
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        server.register("groupController.do?getGroupInfo", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject g = group(s, r.param("groupId"));
                if (g == null) {
                    return StandInServer.fail("该群组不存在");
                }
                JSONArray users = new JSONArray();
                for (JSONObject m : members(s, g)) {
                    JSONObject user = s.find("user", "userId", m.getString("userId"));
                    if (user != null) {
                        JSONObject u = friend(user);
                        u.put("isGroupAdmin", m.getBooleanValue("admin"));
                        users.add(u);
                    }
                }
                JSONObject detail = new JSONObject();
                detail.put("groupInfo", groupInfo(s, g, r));
                detail.put("userList", users);
                JSONObject owner = s.find("user", "userId", g.getString("ownerId"));
                if (owner != null) {
                    detail.put("ownerUserName", owner.getString("userName"));
                    detail.put("ownerAvatar", owner.getString("avatarUrl"));
                    detail.put("ownerSignature", owner.getString("signature"));
                    detail.put("userType", owner.getIntValue("userType"));
                }
                return StandInServer.ok(detail);
            }
        });
        server.register("groupController.do?isExistUser", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject g = group(s, r.param("id"));
                if (g == null) {
                    return StandInServer.fail("该群组不存在");
                }
                String role = role(s, g, r.session.user.getString("userId"));
                JSONObject info = new JSONObject();
                info.put("groupName", g.getString("groupName"));
                info.put("groupLogo", g.getString("logo"));
                info.put("role", role == null ? "no" : role);
                return StandInServer.ok(info);
            }
        });
        server.register("groupController.do?addUserFromGroup", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject g = group(s, r.param("groupId"));
                if (g == null) {
                    return StandInServer.fail("该群组不存在");
                }
                List<String> users = ids(r.param("userIds"));
                if (users.isEmpty()) {
                    return StandInServer.fail("请选择要加入的成员");
                }
                for (String id : users) {
                    if (s.find("user", "userId", id) == null) {
                        return StandInServer.fail("用户不存在");
                    }
                }
                for (String id : users) {
                    join(s, g, id);
                }
                return StandInServer.ok(null);
            }
        });
        server.register("groupController.do?deleteUserFromGroup", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject g = group(s, r.param("groupId"));
                if (g == null) {
                    return StandInServer.fail("该群组不存在");
                }
                String me = r.session.user.getString("userId");
                List<String> users = ids(r.param("userIds"));
                boolean leaving = users.size() == 1 && users.get(0).equals(me);
                if (!leaving && !"owner".equals(role(s, g, me)) && !"admin".equals(role(s, g, me))) {
                    return StandInServer.fail("只有群主和管理员可以移除成员");
                }
                if (users.contains(g.getString("ownerId"))) {
                    return StandInServer.fail(leaving ? "群主不能退出群组" : "不能移除群主");
                }
                for (String id : users) {
                    JSONObject m = member(s, g, id);
                    if (m != null) {
                        s.records("groupMember").remove(m);
                    }
                }
                return StandInServer.ok(null);
            }
        });
        server.register("groupController.do?delete", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                List<JSONObject> groups = new ArrayList<JSONObject>();
                for (String id : ids(r.param("ids"))) {
                    JSONObject g = group(s, id);
                    if (g == null) {
                        return StandInServer.fail("该群组不存在");
                    }
                    if (!g.getString("ownerId").equals(r.session.user.getString("userId"))) {
                        return StandInServer.fail("只有群主可以解散群组");
                    }
                    groups.add(g);
                }
                for (JSONObject g : groups) {
                    s.records("groupMember").removeAll(members(s, g));
                    s.records("group").remove(g);
                }
                return StandInServer.ok(null);
            }
        });
        server.register("groupController.do?saveGroupInfo", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject g = group(s, r.param("id"));
                if (g == null) {
                    return StandInServer.fail("该群组不存在");
                }
                if (!g.getString("ownerId").equals(r.session.user.getString("userId"))) {
                    return StandInServer.fail("只有群主可以修改群信息");
                }
                for (String key : new String[]{"groupName", "description", "biaoqian", "logo"}) {
                    if (r.params.containsKey(key)) {
                        g.put(key, r.param(key));
                    }
                }
                return StandInServer.ok(null);
            }
        });
        server.register("groupController.do?transferChatGroupOwner", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject g = group(s, r.param("id"));
                if (g == null) {
                    return StandInServer.fail("该群组不存在");
                }
                if (!g.getString("ownerId").equals(r.session.user.getString("userId"))) {
                    return StandInServer.fail("只有群主可以转让群组");
                }
                JSONObject next = member(s, g, r.param("ownerId"));
                if (next == null) {
                    return StandInServer.fail("对方还不是群成员");
                }
                next.put("admin", false);
                g.put("ownerId", r.param("ownerId"));
                return StandInServer.ok(null);
            }
        });
        server.register("groupManagerController.do?groupManagerApply", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject g = group(s, r.param("groupId"));
                if (g == null) {
                    return StandInServer.fail("该群组不存在");
                }
                String me = r.session.user.getString("userId");
                if (!"member".equals(role(s, g, me))) {
                    return StandInServer.fail("只有群成员可以申请成为管理员");
                }
                JSONObject notice = new JSONObject();
                notice.put("userId", g.getString("ownerId"));
                notice.put("title", "管理员申请");
                notice.put("content", r.session.user.getString("userName") + " 申请成为 " + g.getString("groupName") + " 的管理员");
                notice.put("type", "applyGroupManager");
                notice.put("businessId", g.getString("id"));
                notice.put("createUserId", me);
                notice.put("avatarUrl", r.session.user.getString("avatarUrl"));
                notice.put("addTime", System.currentTimeMillis());
                notice.put("isRead", "0");
                s.add("message", notice);
                JSONObject reply = StandInServer.ok(null);
                reply.put("msg", "申请已提交，请等待群主审核");
                return reply;
            }
        });
        server.register("groupManagerController.do?groupManagerResult", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject g = group(s, r.param("groupId"));
                if (g == null) {
                    return StandInServer.fail("该群组不存在");
                }
                if (!g.getString("ownerId").equals(r.session.user.getString("userId"))) {
                    return StandInServer.fail("只有群主可以设置管理员");
                }
                JSONObject m = member(s, g, r.param("userId"));
                if (m == null) {
                    return StandInServer.fail("对方还不是群成员");
                }
                boolean agree = "1".equals(r.param("result"));
                if (agree) {
                    m.put("admin", true);
                }
                JSONObject notice = r.param("messageId").isEmpty() ? null : s.find("message", "id", r.param("messageId"));
                if (notice != null) {
                    notice.put("isRead", "1");
                    notice.put("type", agree ? "applyGroupManagerResultAgree" : "applyGroupManagerResultRefuse");
                }
                return StandInServer.ok(null);
            }
        });
        server.register("groupManagerController.do?deleteGroupManager", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject g = group(s, r.param("groupId"));
                if (g == null) {
                    return StandInServer.fail("该群组不存在");
                }
                String me = r.session.user.getString("userId");
                String who = r.param("userId").isEmpty() ? me : r.param("userId");
                if (!who.equals(me) && !g.getString("ownerId").equals(me)) {
                    return StandInServer.fail("只有群主可以移除管理员");
                }
                JSONObject m = member(s, g, who);
                if (m == null || !m.getBooleanValue("admin")) {
                    return StandInServer.fail("对方不是管理员");
                }
                m.put("admin", false);
                return StandInServer.ok(null);
            }
        });
        server.register("campaignController.do?getGroupCampaignList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject g = group(s, r.param("groupId"));
                JSONArray rows = new JSONArray();
                if (g != null) {
                    for (JSONObject c : snapshot(s, "campaign")) {
                        if (g.getString("id").equals(c.getString("groupId"))) {
                            JSONObject row = (JSONObject) c.clone();
                            row.put("hxGroupId", g.getString("groupId"));
                            rows.add(row);
                        }
                    }
                }
                return StandInServer.ok(page(rows, r));
            }
        });
    }

    /** The group with this id or chat group id, or null. */
    static JSONObject group(StandInServer s, String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        JSONObject g = s.find("group", "id", key);
        return g != null ? g : s.find("group", "groupId", key);
    }

    static List<JSONObject> members(StandInServer s, JSONObject g) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject m : snapshot(s, "groupMember")) {
            if (g.getString("id").equals(m.getString("groupId"))) {
                rows.add(m);
            }
        }
        return rows;
    }

    static JSONObject member(StandInServer s, JSONObject g, String userId) {
        for (JSONObject m : members(s, g)) {
            if (m.getString("userId").equals(userId)) {
                return m;
            }
        }
        return null;
    }

    /** "owner", "admin", "member", or null for someone outside the group. */
    static String role(StandInServer s, JSONObject g, String userId) {
        JSONObject m = member(s, g, userId);
        if (m == null) {
            return null;
        }
        if (userId.equals(g.getString("ownerId"))) {
            return "owner";
        }
        return m.getBooleanValue("admin") ? "admin" : "member";
    }

    static void join(StandInServer s, JSONObject g, String userId) {
        if (member(s, g, userId) == null) {
            JSONObject m = new JSONObject();
            m.put("groupId", g.getString("id"));
            m.put("userId", userId);
            m.put("admin", false);
            s.add("groupMember", m);
        }
    }

    /** The groups the user is in, in the given role (any role when null). */
    static List<JSONObject> groupsOf(StandInServer s, String userId, String wanted) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject g : snapshot(s, "group")) {
            String role = role(s, g, userId);
            if (role != null && (wanted == null || wanted.equals(role))) {
                rows.add(g);
            }
        }
        return rows;
    }

    /** The group as the app reads it (GroupBean): its record with counts, and, for the request, joined and distance. */
    static JSONObject groupInfo(StandInServer s, JSONObject g, StandInServer.Request r) {
        JSONObject info = (JSONObject) g.clone();
        info.put("userCount", members(s, g).size());
        int campaigns = 0;
        for (JSONObject c : snapshot(s, "campaign")) {
            if (g.getString("id").equals(c.getString("groupId"))) {
                campaigns++;
            }
        }
        info.put("campaignCount", campaigns);
        info.put("isJoin", r.session.user != null && role(s, g, r.session.user.getString("userId")) != null ? 1 : 0);
        double d = distance(g, r);
        if (d >= 0) {
            info.put("distance", d < 1000 ? Math.round(d) + "m" : String.format(java.util.Locale.ROOT, "%.1fkm", d / 1000));
        }
        return info;
    }

    /** Metres from the request's latitude and longitude to the group, or -1 when either is unknown. */
    static double distance(JSONObject g, StandInServer.Request r) {
        double lat = number(r.param("latitude"));
        double lng = number(r.param("longitude"));
        if ((lat == 0 && lng == 0) || !g.containsKey("latitude")) {
            return -1;
        }
        double la1 = Math.toRadians(lat);
        double la2 = Math.toRadians(g.getDoubleValue("latitude"));
        double dla = la2 - la1;
        double dlo = Math.toRadians(g.getDoubleValue("longitude") - lng);
        double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static void byDistance(List<JSONObject> groups, final StandInServer.Request r) {
        Collections.sort(groups, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(a, r), distance(b, r));
            }
        });
    }

    /** The user records of the user's friends. */
    static List<JSONObject> friendsOf(StandInServer s, String userId) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject f : snapshot(s, "friend")) {
            if (userId.equals(f.getString("userId"))) {
                JSONObject user = s.find("user", "userId", f.getString("friendId"));
                if (user != null) {
                    rows.add(user);
                }
            }
        }
        return rows;
    }

    /** A user as the app reads one (FriendBean): id, name, avatar, signature, type, mobile. */
    static JSONObject friend(JSONObject user) {
        JSONObject f = new JSONObject();
        f.put("id", user.getString("userId"));
        f.put("userName", user.getString("userName"));
        f.put("avatarUrl", user.getString("avatarUrl"));
        f.put("signature", user.getString("signature"));
        f.put("userType", user.getIntValue("userType"));
        f.put("mobile", user.getString("mobile"));
        return f;
    }

    static List<String> ids(String text) {
        List<String> ids = new ArrayList<String>();
        for (String id : Arrays.asList(text.split(","))) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    static double number(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
