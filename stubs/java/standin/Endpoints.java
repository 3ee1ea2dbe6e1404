// The stand-in server's endpoints, area by area: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Endpoints {

    static void registerAll(StandInServer server) {
        login(server);
        home(server);
        robot(server);
    }

    /**
     * loginController: sign in and out. Users are records of the "user" collection (userId,
     * userName, password, mobile, avatarUrl, userType, usertoken, imPassword); a user signs in
     * with the user name or the mobile number.
     */
    private static void login(StandInServer server) {
        server.register("loginController.do?checkuser", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String account = r.param("userName");
                JSONObject user = s.find("user", "userName", account);
                if (user == null) {
                    user = s.find("user", "mobile", account);
                }
                if (user == null || !r.param("password").equals(user.getString("password"))) {
                    return StandInServer.fail("用户名或密码错误");
                }
                r.session.user = user;
                return StandInServer.ok(publicUser(user));
            }
        });
        server.register("loginController.do?logout", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                r.session.user = null;
                return StandInServer.ok(null);
            }
        });
    }

    /**
     * The home's data: positions ("position", one per user), the robot configuration
     * ("configuration": userId, configInfo, WW), the user's messages ("message": userId and the
     * NoticeMessage fields), the update service's versions ("appVersion": versionName,
     * versionCode, downloadURL, releaseNote) and the statistics service's online parameters
     * ("onlineConfig").
     */
    private static void home(StandInServer server) {
        server.register("userPositionController.do?saveUserPosition", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject position = s.find("position", "userId", r.param("userId"));
                if (position == null) {
                    position = s.add("position", new JSONObject());
                }
                position.put("userId", r.param("userId"));
                position.put("longitude", r.param("longitude"));
                position.put("latitude", r.param("latitude"));
                return StandInServer.ok(null);
            }
        });
        server.register("userPositionController.do?getUserConfiguration", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject config = s.find("configuration", "userId", r.param("userId"));
                return config == null ? StandInServer.fail("没有配置") : StandInServer.ok(config);
            }
        });
        server.register("messageController.do?getMessageList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                return StandInServer.ok(page(mine(s, "message", r), r));
            }
        });
        server.register("messageController.do?delAll", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                s.records("message").removeAll(mine(s, "message", r));
                return StandInServer.ok(null);
            }
        });
        server.register("www.pgyer.com/apiv2/app/check", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject newest = null;
                for (JSONObject v : snapshot(s, "appVersion")) {
                    if (newest == null || v.getIntValue("versionCode") > newest.getIntValue("versionCode")) {
                        newest = v;
                    }
                }
                JSONObject reply = new JSONObject();
                reply.put("code", 0);
                reply.put("data", newest);
                return reply;
            }
        });
        server.register("sunflower.xfyun.cn/onlineconfig", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject config = new JSONObject();
                for (JSONObject c : snapshot(s, "onlineConfig")) {
                    config.putAll(c);
                }
                config.remove("id");
                return config;
            }
        });
    }

    /**
     * The robot's servers: the knowledge base ("qa": question, answer, and optionally the category,
     * object and list of a skill answer, given directly or as extend_json), its events ("matter"),
     * the music search ("song": songname, singername, filename, hash, url), the place search
     * ("place") and the chit-chat robot, which answers from the same knowledge base.
     */
    private static void robot(StandInServer server) {
        server.register("saveInfo.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject qa = new JSONObject();
                qa.put("robotid", r.param("robotid"));
                qa.put("question", r.param("questions[]"));
                qa.put("answer", r.param("answers[]"));
                qa.put("extend_json", r.param("extend_json"));
                return response(s.add("qa", qa).getString("id"));
            }
        });
        server.register("chat.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String text = r.param("text");
                JSONObject reply = new JSONObject();
                reply.put("input_text", text);
                JSONObject qa = findAnswer(s, r.param("robotid"), text);
                if (qa == null) {
                    reply.put("ret", "12115");
                    return reply;
                }
                reply.put("ret", "0");
                reply.put("answer", qa.getString("answer"));
                JSONObject skill = qa;
                if (qa.getString("extend_json") != null && qa.getString("extend_json").startsWith("{")) {
                    skill = JSON.parseObject(qa.getString("extend_json"));
                }
                for (String key : new String[]{"category", "object", "list"}) {
                    Object v = skill.get(key);
                    reply.put(key, v == null || v instanceof String ? v : JSON.toJSONString(v));
                }
                return reply;
            }
        });
        server.register("www.tuling123.com/openapi/api", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject qa = findAnswer(s, "", r.param("info"));
                JSONObject reply = new JSONObject();
                reply.put("code", qa == null ? 40002 : 100000);
                reply.put("text", qa == null ? "" : qa.getString("answer"));
                return reply;
            }
        });
        server.register("addOrUpdateMatter.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject matter = s.find("matter", "id", r.param("id"));
                if (matter == null) {
                    matter = s.add("matter", new JSONObject());
                }
                matter.put("userid", r.param("userid"));
                matter.put("content", r.param("content"));
                matter.put("alertTime", r.param("alertTime"));
                return response(matter.getString("id"));
            }
        });
        server.register("mobilecdn.kugou.com/api/v3/search/song", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String keyword = r.param("keyword");
                JSONArray info = new JSONArray();
                for (JSONObject song : snapshot(s, "song")) {
                    String singer = song.getString("singername");
                    String name = song.getString("songname");
                    if (contains(keyword, singer) || contains(keyword, name) || contains(singer + name, keyword)) {
                        info.add(song);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("info", info);
                data.put("total", info.size());
                JSONObject reply = new JSONObject();
                reply.put("status", 1);
                reply.put("data", data);
                return reply;
            }
        });
        server.register("m.kugou.com/app/i/getSongInfo.php", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject song = s.find("song", "hash", r.param("hash"));
                JSONObject reply = new JSONObject();
                reply.put("hash", r.param("hash"));
                reply.put("url", song == null ? "" : song.getString("url"));
                return reply;
            }
        });
        server.register("restapi.amap.com/v3/place/text", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String keywords = r.param("keywords");
                String city = r.param("city");
                boolean cityLimit = Boolean.parseBoolean(r.param("citylimit"));
                JSONArray pois = new JSONArray();
                for (JSONObject place : snapshot(s, "place")) {
                    boolean matches = contains(place.getString("title"), keywords) || contains(place.getString("typeDes"), keywords);
                    if (matches && (!cityLimit || city.isEmpty() || contains(place.getString("cityName"), city))) {
                        pois.add(place);
                    }
                }
                return places(pois);
            }
        });
        server.register("restapi.amap.com/v3/geocode/regeo", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String[] lngLat = r.param("location").split(",");
                double lng = Double.parseDouble(lngLat[0]);
                double lat = Double.parseDouble(lngLat[1]);
                JSONObject nearest = null;
                double best = Double.MAX_VALUE;
                for (JSONObject place : snapshot(s, "place")) {
                    double d = Math.pow(place.getDoubleValue("latitude") - lat, 2) + Math.pow(place.getDoubleValue("longitude") - lng, 2);
                    if (d < best) {
                        best = d;
                        nearest = place;
                    }
                }
                JSONObject reply = new JSONObject();
                reply.put("status", nearest == null ? "0" : "1");
                if (nearest != null) {
                    JSONObject regeo = new JSONObject();
                    regeo.put("city", nearest.getString("cityName"));
                    regeo.put("district", nearest.getString("adName"));
                    regeo.put("formatted_address", nearest.getString("cityName") + nearest.getString("adName") + nearest.getString("snippet"));
                    reply.put("regeocode", regeo);
                }
                return reply;
            }
        });
        server.register("restapi.amap.com/v3/place/detail", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray pois = new JSONArray();
                JSONObject place = s.find("place", "id", r.param("id"));
                if (place != null) {
                    pois.add(place);
                }
                return places(pois);
            }
        });
    }

    /** The records of the collection that belong to the signed-in user (their userId). */
    static JSONArray mine(StandInServer s, String collection, StandInServer.Request r) {
        JSONArray rows = new JSONArray();
        for (JSONObject row : snapshot(s, collection)) {
            if (r.session.user.getString("userId").equals(row.getString("userId"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** One page of the rows when the request asks for one (pageNo from 1, pageSize), else all of them. */
    static JSONArray page(JSONArray rows, StandInServer.Request r) {
        if (r.param("pageNo").isEmpty() || r.param("pageSize").isEmpty()) {
            return rows;
        }
        int size = Integer.parseInt(r.param("pageSize"));
        int from = (Integer.parseInt(r.param("pageNo")) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < rows.size() && i < from + size; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** The user record as the app reads it (User): without the password. */
    static JSONObject publicUser(JSONObject user) {
        JSONObject u = (JSONObject) user.clone();
        u.remove("password");
        return u;
    }

    /** The trained pair whose question is the text (punctuation and spaces aside), for the robot or any robot. */
    static JSONObject findAnswer(StandInServer s, String robotId, String text) {
        String wanted = normalize(text);
        for (JSONObject qa : snapshot(s, "qa")) {
            String owner = qa.getString("robotid");
            boolean forRobot = robotId.isEmpty() || owner == null || owner.isEmpty() || owner.equals(robotId);
            if (forRobot && !wanted.isEmpty() && normalize(qa.getString("question")).equals(wanted)) {
                return qa;
            }
        }
        return null;
    }

    private static String normalize(String text) {
        return text == null ? "" : text.replaceAll("[\\s\\p{Punct}，。？！、；：“”‘’]", "");
    }

    private static boolean contains(String text, String part) {
        return text != null && part != null && !part.isEmpty() && text.contains(part);
    }

    static List<JSONObject> snapshot(StandInServer s, String collection) {
        List<JSONObject> rows = s.records(collection);
        synchronized (rows) {
            return new ArrayList<JSONObject>(rows);
        }
    }

    /** The robot servers' reply shape (JsonResponse): resultCode 0 and the payload in obj. */
    private static JSONObject response(Object obj) {
        JSONObject r = new JSONObject();
        r.put("resultCode", 0);
        r.put("total", 0);
        r.put("obj", obj);
        return r;
    }

    private static JSONObject places(JSONArray pois) {
        JSONObject r = new JSONObject();
        r.put("status", "1");
        r.put("count", pois.size());
        r.put("pois", pois);
        return r;
    }
}
