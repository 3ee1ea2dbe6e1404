// The stand-in server's endpoints for mood shares (lists, search, detail, praise, collect, comments,
// publish, delete) and the people and groups near by: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ShareEndpoints extends Endpoints {

    /**
     * Shares are "share" records (id, userId, type, title, content, attachUrls — comma-separated
     * paths —, address, latitude, longitude, addTime in epoch milliseconds, readNum, original,
     * biaoqian). Who praised or collected a share is kept in "sharePraise" and "shareCollect"
     * records (shareId, userId), comments in "shareComment" records (id, shareId, userId,
     * content, parentId — the comment replied to, or "-1" —, addTime). Follows are the
     * "attention" records, positions the "position" records, groups the "group" records and
     * their members the "groupMember" records; the live rooms ("chatRoom" records, as the live
     * endpoints list them) are the broadcasts shown with the first page of a share list.
     */
    static void register(StandInServer server) {
        server.register("shareController.do?totalListForApp", new StandInServer.Endpoint() {
            @Override
            public Object handle(final StandInServer s, StandInServer.Request r) {
                List<JSONObject> shares = snapshot(s, "share");
                String type = r.param("minetype");
                if (type.equals("hot")) {
                    Collections.sort(shares, newestFirst());
                    Collections.sort(shares, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            return heat(s, b) - heat(s, a);
                        }
                    });
                } else if (type.equals("near")) {
                    final double lat = number(r.param("latitude"));
                    final double lng = number(r.param("longitude"));
                    List<JSONObject> located = new ArrayList<JSONObject>();
                    for (JSONObject share : shares) {
                        if (number(share.getString("latitude")) != 0 && number(share.getString("longitude")) != 0) {
                            located.add(share);
                        }
                    }
                    shares = located;
                    Collections.sort(shares, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            return Double.compare(meters(a, lat, lng), meters(b, lat, lng));
                        }
                    });
                } else {
                    Collections.sort(shares, newestFirst());
                }
                JSONObject lists = new JSONObject();
                lists.put("shareList", page(rows(s, shares, r), r));
                lists.put("groupList", "1".equals(r.param("pageNo")) ? LiveEndpoints.sorted(s, LiveEndpoints.rooms(s, "", ""), r) : new JSONArray());
                return StandInServer.ok(lists);
            }
        });
        server.register("shareController.do?datagridForApp", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String keyword = r.param("keyword").trim();
                List<String> tags = r.param("biaoqian").isEmpty() ? new ArrayList<String>() : Arrays.asList(r.param("biaoqian").split(","));
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject share : snapshot(s, "share")) {
                    JSONObject author = s.find("user", "userId", share.getString("userId"));
                    boolean typeOk = r.param("type").isEmpty() || r.param("type").equals(share.getString("type"));
                    boolean keywordOk = keyword.isEmpty() || contains(share.getString("title"), keyword)
                            || contains(share.getString("content"), keyword)
                            || (author != null && contains(author.getString("userName"), keyword));
                    boolean tagOk = tags.isEmpty();
                    for (String tag : tags) {
                        tagOk |= Arrays.asList(String.valueOf(share.getString("biaoqian")).split(",")).contains(tag);
                    }
                    if (typeOk && keywordOk && tagOk) {
                        found.add(share);
                    }
                }
                Collections.sort(found, newestFirst());
                return StandInServer.ok(page(rows(s, found, r), r));
            }
        });
        server.register("shareController.do?getShare", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject share = s.find("share", "id", r.param("id"));
                return share == null ? StandInServer.fail("该分享已被删除") : StandInServer.ok(row(s, share, viewer(r)));
            }
        });
        server.register("shareController.do?saveshare", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject share = new JSONObject();
                share.put("userId", me);
                for (String field : new String[]{"type", "title", "content", "attachUrls", "address", "biaoqian"}) {
                    share.put(field, r.param(field));
                }
                share.put("latitude", number(r.param("latitude")));
                share.put("longitude", number(r.param("longitude")));
                share.put("original", r.param("original").isEmpty() ? 0 : Integer.parseInt(r.param("original")));
                share.put("readNum", 0);
                share.put("addTime", System.currentTimeMillis());
                s.add("share", share);
                return message(StandInServer.ok(null), "发布成功");
            }
        });
        server.register("shareController.do?delete", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                for (String id : r.param("ids").split(",")) {
                    JSONObject share = s.find("share", "id", id);
                    if (share == null || !me.equals(share.getString("userId"))) {
                        return StandInServer.fail("只能删除自己的分享");
                    }
                    s.records("share").remove(share);
                    for (String collection : new String[]{"shareComment", "sharePraise", "shareCollect"}) {
                        for (JSONObject row : snapshot(s, collection)) {
                            if (id.equals(row.getString("shareId"))) {
                                s.records(collection).remove(row);
                            }
                        }
                    }
                }
                return message(StandInServer.ok(null), "删除成功");
            }
        });
        server.register("shareController.do?praise", new Mark("sharePraise", true, "点赞成功", "您已经赞过了"));
        server.register("shareController.do?cancelPraise", new Mark("sharePraise", false, "已取消点赞", "您还没有赞过"));
        server.register("shareController.do?collect", new Mark("shareCollect", true, "收藏成功", "您已经收藏过了"));
        server.register("shareController.do?cancelColect", new Mark("shareCollect", false, "已取消收藏", "您还没有收藏"));
        server.register("shareController.do?praiseShareDatagrid", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray users = new JSONArray();
                for (JSONObject praise : marks(s, "sharePraise", r.param("shareId"))) {
                    JSONObject user = s.find("user", "userId", praise.getString("userId"));
                    if (user != null) {
                        JSONObject row = new JSONObject();
                        for (String field : new String[]{"userId", "userName", "avatarUrl", "userType"}) {
                            row.put(field, user.get(field));
                        }
                        users.add(row);
                    }
                }
                return StandInServer.ok(page(users, r));
            }
        });
        server.register("shareController.do?commentShare", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                if (s.find("share", "id", r.param("shareId")) == null) {
                    return StandInServer.fail("该分享已被删除");
                }
                if (r.param("content").trim().isEmpty()) {
                    return StandInServer.fail("评论内容不能为空");
                }
                JSONObject comment = new JSONObject();
                comment.put("shareId", r.param("shareId"));
                comment.put("userId", me);
                comment.put("content", r.param("content"));
                comment.put("parentId", r.param("commentId").isEmpty() ? "-1" : r.param("commentId"));
                comment.put("addTime", System.currentTimeMillis());
                s.add("shareComment", comment);
                return message(StandInServer.ok(null), "评论成功");
            }
        });
        server.register("shareController.do?commentShareDatagrid", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                List<JSONObject> comments = marks(s, "shareComment", r.param("shareId"));
                Collections.sort(comments, newestFirst());
                JSONArray rows = new JSONArray();
                for (JSONObject c : comments) {
                    JSONObject row = (JSONObject) c.clone();
                    row.put("addTime", c.getString("addTime"));
                    author(s, row, c.getString("userId"));
                    JSONObject parent = s.find("shareComment", "id", c.getString("parentId"));
                    JSONObject parentAuthor = parent == null ? null : s.find("user", "userId", parent.getString("userId"));
                    if (parentAuthor != null) {
                        row.put("userName1", parentAuthor.getString("userName"));
                    }
                    rows.add(row);
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        server.register("shareController.do?cancelCommentShare", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                JSONObject comment = s.find("shareComment", "id", r.param("id"));
                if (comment == null || !me.equals(comment.getString("userId"))) {
                    return StandInServer.fail("只能删除自己的评论");
                }
                s.records("shareComment").remove(comment);
                return message(StandInServer.ok(null), "删除成功");
            }
        });
    }

    /** Praises or collects (on) a share, or takes that back (off), for the signed-in user. */
    static class Mark extends ContactsEndpoints.Mine {
        final String collection;
        final boolean on;
        final String done;
        final String refused;

        Mark(String collection, boolean on, String done, String refused) {
            this.collection = collection;
            this.on = on;
            this.done = done;
            this.refused = refused;
        }

        @Override
        Object answer(StandInServer s, StandInServer.Request r, String me) {
            String id = r.param("id");
            if (s.find("share", "id", id) == null) {
                return StandInServer.fail("该分享已被删除");
            }
            JSONObject mine = null;
            for (JSONObject m : marks(s, collection, id)) {
                mine = me.equals(m.getString("userId")) ? m : mine;
            }
            if ((mine != null) == on) {
                return StandInServer.fail(refused);
            }
            if (on) {
                JSONObject m = new JSONObject();
                m.put("shareId", id);
                m.put("userId", me);
                m.put("addTime", System.currentTimeMillis());
                s.add(collection, m);
            } else {
                s.records(collection).remove(mine);
            }
            return message(StandInServer.ok(null), done);
        }
    }

    /** A share as the app's MoodShare reads it, seen by the user me ("" when nobody signed in). */
    static JSONObject row(StandInServer s, JSONObject share, String me) {
        JSONObject row = (JSONObject) share.clone();
        String id = share.getString("id");
        String authorId = share.getString("userId");
        JSONObject author = author(s, row, authorId);
        row.put("userAttavar", author == null ? null : author.getString("avatarUrl"));
        row.put("addTime", share.getString("addTime"));
        List<String> attachs = new ArrayList<String>();
        for (String path : String.valueOf(share.getString("attachUrls")).split(",")) {
            if (!path.isEmpty() && !path.equals("null")) {
                attachs.add(path);
            }
        }
        row.put("attachs", attachs);
        row.put("attachUrl1", attachs.size() > 0 ? attachs.get(0) : null);
        row.put("attachUrl2", attachs.size() > 1 ? attachs.get(1) : null);
        row.put("commentNum", marks(s, "shareComment", id).size());
        row.put("praiseNum", marks(s, "sharePraise", id).size());
        row.put("collectNum", marks(s, "shareCollect", id).size());
        row.put("isPraise", marked(s, "sharePraise", id, me));
        row.put("isCollect", marked(s, "shareCollect", id, me));
        boolean follows = ContactsEndpoints.follows(s, me, authorId);
        row.put("attention", !follows ? "0" : ContactsEndpoints.follows(s, authorId, me) ? "2" : "1");
        return row;
    }

    static JSONArray rows(StandInServer s, List<JSONObject> shares, StandInServer.Request r) {
        JSONArray rows = new JSONArray();
        for (JSONObject share : shares) {
            rows.add(row(s, share, viewer(r)));
        }
        return rows;
    }

    /** Puts the author's name and type into the row; returns the author's record. */
    static JSONObject author(StandInServer s, JSONObject row, String userId) {
        JSONObject author = s.find("user", "userId", userId);
        if (author != null) {
            row.put("userName", author.getString("userName"));
            row.put("userType", author.getIntValue("userType"));
            row.put("avatarUrl", author.getString("avatarUrl"));
        }
        return author;
    }

    static String viewer(StandInServer.Request r) {
        return r.session.user == null ? "" : r.session.user.getString("userId");
    }

    static List<JSONObject> marks(StandInServer s, String collection, String shareId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject m : snapshot(s, collection)) {
            if (shareId.equals(m.getString("shareId"))) {
                found.add(m);
            }
        }
        return found;
    }

    static boolean marked(StandInServer s, String collection, String shareId, String userId) {
        for (JSONObject m : marks(s, collection, shareId)) {
            if (userId.equals(m.getString("userId"))) {
                return true;
            }
        }
        return false;
    }

    /** Praises and comments together: the hottest share first. */
    static int heat(StandInServer s, JSONObject share) {
        return marks(s, "sharePraise", share.getString("id")).size() + marks(s, "shareComment", share.getString("id")).size();
    }

    static Comparator<JSONObject> newestFirst() {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("addTime"), a.getLongValue("addTime"));
            }
        };
    }

    static double meters(JSONObject place, double lat, double lng) {
        double lat2 = Math.toRadians(number(place.getString("latitude")));
        double lat1 = Math.toRadians(lat);
        double dLng = Math.toRadians(number(place.getString("longitude")) - lng);
        double a = Math.pow(Math.sin((lat1 - lat2) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * Math.asin(Math.sqrt(a)) * 6378137.0;
    }

    static double number(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
