// The stand-in server's endpoints for the older home: the discovery feed (banners and the recommended
// lives, campaigns, talents, groups and shares), the older 'me' tab (profile, avatar) and the city
// list: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class DiscoveryEndpoints extends Endpoints {

    /**
     * Records: "banner" (BannerInfo: logo, title, type, content); "chatRoom" (LiveBean fields,
     * latitude and longitude); "campaign" (Campaign fields, status 2 delisted); "user" (userType
     * 1 talent / 2 shop, certificateStatus 1 certified) with their "position"; "group" (GroupBean
     * fields); "share" (MoodShare fields, userId the author, addTime); "platform"
     * (contactUsPhone); "area" (id, text, parentId: "" for the top level).
     */
    static void register(StandInServer server) {
        server.register("activitiController.do?getActivitiList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray banners = new JSONArray();
                banners.addAll(snapshot(s, "banner"));
                return StandInServer.ok(banners);
            }
        });
        server.register("chatRoomController.do?recommandChatRoomList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return StandInServer.ok(page(nearest(LiveEndpoints.rooms(s, "", "").toJavaList(JSONObject.class), r), r));
            }
        });
        server.register("campaignController.do?recommandCampaignList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                List<JSONObject> listed = new java.util.ArrayList<JSONObject>();
                for (JSONObject c : snapshot(s, "campaign")) {
                    if (c.getIntValue("status") != 2) {
                        listed.add(c);
                    }
                }
                return StandInServer.ok(page(nearest(listed, r), r));
            }
        });
        server.register("groupController.do?recommandGroups", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return StandInServer.ok(page(nearest(snapshot(s, "group"), r), r));
            }
        });
        server.register("userCertificateController.do?getRecomandUserList", new StandInServer.Endpoint() {
            @Override
            public Object handle(final StandInServer s, StandInServer.Request r) {
                // Certified talents and shops, the nearest to the point first.
                final double lat = number(r.param("latitude"));
                final double lng = number(r.param("longitude"));
                List<JSONObject> talents = new java.util.ArrayList<JSONObject>();
                for (JSONObject user : snapshot(s, "user")) {
                    int type = user.getIntValue("userType");
                    if ((type == 1 || type == 2) && user.getIntValue("certificateStatus") == 1) {
                        talents.add(user);
                    }
                }
                Collections.sort(talents, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(ContactsEndpoints.distance(s, a, lat, lng), ContactsEndpoints.distance(s, b, lat, lng));
                    }
                });
                String me = r.session.user == null ? "" : r.session.user.getString("userId");
                JSONArray rows = new JSONArray();
                for (JSONObject user : talents) {
                    rows.add(ContactsEndpoints.friendBean(s, user, me));
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        server.register("shareController.do?remendShareDatagrid", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                // The newest shares first, each with its author's name and type.
                List<JSONObject> shares = snapshot(s, "share");
                Collections.sort(shares, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(number(b.getString("addTime")), number(a.getString("addTime")));
                    }
                });
                JSONArray rows = new JSONArray();
                for (JSONObject share : shares) {
                    JSONObject row = (JSONObject) share.clone();
                    JSONObject author = s.find("user", "userId", share.getString("userId"));
                    if (author != null) {
                        row.put("userName", author.getString("userName"));
                        row.put("userAttavar", author.getString("avatarUrl"));
                        row.put("userType", author.getIntValue("userType"));
                    }
                    rows.add(row);
                }
                return StandInServer.ok(page(rows, r));
            }
        });

        // ---- the signed-in user's profile and avatar ----
        server.register("userController.do?portraitUpload", new ContactsEndpoints.Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, String me) {
                if (r.param("avatarUrl").isEmpty()) {
                    return StandInServer.fail("请上传头像");
                }
                r.session.user.put("avatarUrl", r.param("avatarUrl"));
                JSONObject reply = StandInServer.ok(null);
                reply.put("msg", "头像修改成功");
                return reply;
            }
        });

        // The area picker reads a plain array of {id, text}: the top level, or the children of id.
    }

    /** The records (with latitude and longitude) nearest to the request's point first, each with its distance in metres. */
    static JSONArray nearest(List<JSONObject> records, StandInServer.Request r) {
        final double lat = number(r.param("latitude"));
        final double lng = number(r.param("longitude"));
        JSONArray rows = new JSONArray();
        for (JSONObject record : records) {
            JSONObject row = (JSONObject) record.clone();
            row.put("distance", String.valueOf(Math.round(metres(lat, lng, number(record.getString("latitude")), number(record.getString("longitude"))))));
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return Double.compare(number(((JSONObject) a).getString("distance")), number(((JSONObject) b).getString("distance")));
            }
        });
        return rows;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.toRadians(lat1);
        double b = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((a - b) / 2), 2)
                + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng1 - lng2) / 2), 2);
        return 2 * 6378137.0 * Math.asin(Math.sqrt(h));
    }

    static double number(String text) {
        try {
            return text == null || text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
