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
        robot(server);
    }

    /** loginController: sign in and out. Users are records of the "user" collection. */
    private static void login(StandInServer server) {
        server.register("loginController.do?logout", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                r.session.user = null;
                return StandInServer.ok(null);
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
