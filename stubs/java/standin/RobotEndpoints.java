// The stand-in server's endpoints for the robot (knowledge base, chat robot, events, music and place search): each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Imitates the robot's own servers and three public services (Kugou music search, the Tuling chat
 * robot, and AMap place search and geocoding) by matching requests against kept records.
 * saveInfo.do stores a question and answer. chat.do and the Tuling path both answer through
 * findAnswer from those same records. The song and place handlers filter their records by
 * substring containment in either direction.
 */
class RobotEndpoints extends Endpoints {

    /**
     * The robot's servers: the knowledge base ("qa": question, answer, and optionally the category,
     * object and list of a skill answer, given directly or as extend_json), its events ("matter"),
     * the music search ("song": songname, singername, filename, hash, url), the place search
     * ("place") and the chit-chat robot, which answers from the same knowledge base.
     */
    static void register(StandInServer server) {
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
                JSONObject matter = s.find("matter", "id", r.param("matterid"));
                if (matter == null) {
                    matter = s.add("matter", new JSONObject());
                    matter.put("createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                    matter.put("flag", "0");
                }
                matter.put("userid", r.param("userid"));
                for (String key : new String[]{"content", "alertTime", "isAlert", "remark", "flag"}) {
                    if (r.params.containsKey(key)) {
                        matter.put(key, r.param(key));
                    }
                }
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
                    // Also a keyword that names the place with its city and district ("广州荔湾区白天鹅宾馆").
                    boolean matches = contains(place.getString("title"), keywords) || contains(place.getString("typeDes"), keywords)
                            || contains(keywords, place.getString("title"));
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
                // Unlike the AMap regeo service, which resolves any coordinate, this answers with
                // the kept place nearest by squared difference of latitude and longitude in
                // degrees. It gives status "0" only when no place is kept at all.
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
                    // The address parts go straight onto regeocode here, whereas AMap nests
                    // province, city, district, township and building inside
                    // regeocode.addressComponent and keeps only formatted_address beside it.
                    JSONObject regeo = new JSONObject();
                    String province = part(nearest, "provinceName");
                    String township = part(nearest, "township");
                    regeo.put("province", province);
                    regeo.put("city", nearest.getString("cityName"));
                    regeo.put("district", nearest.getString("adName"));
                    regeo.put("township", township);
                    regeo.put("building", part(nearest, "building"));
                    regeo.put("formatted_address", province + nearest.getString("cityName") + nearest.getString("adName") + township + nearest.getString("snippet"));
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

    /** An optional part of a place's address ("" when the place has none). */
    static String part(JSONObject place, String key) {
        return place.getString(key) == null ? "" : place.getString(key);
    }
}
