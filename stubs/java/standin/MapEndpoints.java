// The stand-in server's endpoints for the map screens (nearby users, groups and VR shares; the map's groups, campaigns and
// lives; places around a point; routes) and for the map service's place and direction addresses: each answers from the
// records the server keeps.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MapEndpoints extends Endpoints {
    /** What counts as near a point, in metres. */
    static final double NEAR = 5000;

    /**
     * Users are placed by their "position" record (userId, latitude, longitude, updateTime), groups
     * and campaigns by their own latitude and longitude; lives are the "chatRoom" records on air
     * (as the live endpoints build them, with the app's MapCampaignLiveBean fields), VR shares "share" records of type
     * "vr"; places are "place" records (id, title, snippet, provinceName, cityName, adName, township,
     * building, latitude, longitude).
     */
    static void register(StandInServer server) {
        server.register("userPositionController.do?getNearbyUserAndGroup", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                double lat = GroupEndpoints.number(r.param("latitude"));
                double lng = GroupEndpoints.number(r.param("longitude"));
                JSONArray users = new JSONArray();
                for (JSONObject p : near(snapshot(s, "position"), lat, lng)) {
                    JSONObject user = s.find("user", "userId", p.getString("userId"));
                    if (user != null) {
                        JSONObject u = new JSONObject();
                        for (String field : new String[]{"userId", "userName", "avatarUrl", "userType", "sex", "signature"}) {
                            u.put(field, user.get(field));
                        }
                        u.put("latitude", p.getDoubleValue("latitude"));
                        u.put("longitude", p.getDoubleValue("longitude"));
                        u.put("updateTime", p.getString("updateTime"));
                        users.add(u);
                    }
                }
                JSONArray groups = new JSONArray();
                for (JSONObject g : near(snapshot(s, "group"), lat, lng)) {
                    groups.add(GroupEndpoints.groupInfo(s, g, r));
                }
                List<JSONObject> vr = new ArrayList<JSONObject>();
                for (JSONObject share : snapshot(s, "share")) {
                    if ("vr".equals(share.getString("type"))) {
                        vr.add(share);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("online_user", users);
                data.put("near_group", groups);
                data.put("near_vr", near(vr, lat, lng));
                return StandInServer.ok(data);
            }
        });
        server.register("groupController.do?nearGroupListByMap", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                double lat = GroupEndpoints.number(r.param("latitude"));
                double lng = GroupEndpoints.number(r.param("longitude"));
                // Centres loaded before: what lies near one of them the app has already.
                JSONArray loaded = r.param("pointList").isEmpty() ? new JSONArray() : JSON.parseArray(r.param("pointList"));
                List<JSONObject> points = new ArrayList<JSONObject>();
                for (JSONObject g : fresh(near(snapshot(s, "group"), lat, lng), loaded)) {
                    point(points, g).getJSONArray("groupList").add(GroupEndpoints.groupInfo(s, g, r));
                }
                for (JSONObject c : fresh(near(snapshot(s, "campaign"), lat, lng), loaded)) {
                    JSONObject item = new JSONObject();
                    item.put("id", c.getString("id"));
                    item.put("type", "campaign");
                    item.put("name", c.getString("name"));
                    JSONArray attachs = c.getJSONArray("attachs");
                    item.put("attachUrl1", c.containsKey("attachUrl1") || attachs == null || attachs.isEmpty() ? c.getString("attachUrl1") : attachs.getString(0));
                    item.put("biaoqian", c.getString("biaoqian"));
                    item.put("campaignNum", c.getIntValue("campaignNum"));
                    JSONObject g = GroupEndpoints.group(s, c.getString("groupId"));
                    item.put("groupId", c.getString("groupId"));
                    item.put("hxGroupId", g == null ? null : g.getString("groupId"));
                    item.put("ownerId", c.getString("userId"));
                    item.put("latitude", c.getDoubleValue("latitude"));
                    item.put("longitude", c.getDoubleValue("longitude"));
                    point(points, c).getJSONArray("campaignList").add(item);
                }
                for (JSONObject room : fresh(near(snapshot(s, "chatRoom"), lat, lng), loaded)) {
                    if (room.getIntValue("status") != 1) {
                        continue;
                    }
                    JSONObject item = LiveEndpoints.live(s, room);
                    item.put("type", "live");
                    item.put("name", room.getString("groupName"));
                    item.put("attachUrl1", room.getString("logo"));
                    item.put("hxGroupId", room.getString("groupId"));
                    point(points, room).getJSONArray("campaignList").add(item);
                }
                return StandInServer.ok(points);
            }
        });
        // AMap's place search needs a "key" parameter and reports failure without one, but this
        // version never reads it. It answers only from the server's "place" records within
        // "radius" metres of "location" ("lng,lat"), and it matches "keywords" against the title
        // alone.
        server.register("restapi.amap.com/v3/place/around", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String[] lngLat = r.param("location").split(",");
                double lng = GroupEndpoints.number(lngLat[0]);
                double lat = GroupEndpoints.number(lngLat.length > 1 ? lngLat[1] : "");
                double radius = r.param("radius").isEmpty() ? 3000 : GroupEndpoints.number(r.param("radius"));
                JSONArray pois = new JSONArray();
                for (JSONObject place : byDistance(snapshot(s, "place"), lat, lng)) {
                    double d = metres(lat, lng, place.getDoubleValue("latitude"), place.getDoubleValue("longitude"));
                    if (d <= radius && (r.param("keywords").isEmpty() || contains(place.getString("title"), r.param("keywords")))) {
                        JSONObject p = (JSONObject) place.clone();
                        p.put("distance", Math.round(d));
                        pois.add(p);
                    }
                }
                return places(pois);
            }
        });
        server.register("restapi.amap.com/v3/direction/driving", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                // AMap's driving service follows the road network and estimates the taxi fare by
                // each city's rules. Here the path is straight great-circle hops, and the fare is
                // always 10 plus 2.6 a kilometre, rounded to one decimal: a 5 km path gives
                // "23.0". The "key" parameter is ignored here too.
                JSONObject reply = route(s, r, 40, "驾车");
                // A taxi's fare for the route: 10 yuan to start and 2.6 yuan a kilometre.
                JSONObject route = reply.getJSONObject("route");
                double km = route.getJSONArray("paths").getJSONObject(0).getDoubleValue("distance") / 1000;
                route.put("taxi_cost", String.valueOf(Math.round((10 + 2.6 * km) * 10) / 10.0));
                return reply;
            }
        });
        server.register("restapi.amap.com/v3/direction/walking", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return route(s, r, 5, "步行");
            }
        });
    }

    /**
     * A route from origin to destination ("lng,lat" each) through the places that lie between them
     * (inside the box they span), nearest to the origin first: one step to each, then one to the
     * destination; its time at the given speed (km/h).
     */
    static JSONObject route(StandInServer s, StandInServer.Request r, double kmh, String how) {
        // This always answers status "1" with exactly one path, even for a missing or unreadable
        // origin or destination, where AMap would report failure with status "0". Duration is
        // total metres divided by kmh/3.6 rather than timed on real roads: 2000 m walking at 5
        // km/h gives 1440 s.
        String[] from = r.param("origin").split(",");
        String[] to = r.param("destination").split(",");
        double fromLng = GroupEndpoints.number(from[0]);
        double fromLat = GroupEndpoints.number(from.length > 1 ? from[1] : "");
        double toLng = GroupEndpoints.number(to[0]);
        double toLat = GroupEndpoints.number(to.length > 1 ? to[1] : "");
        List<JSONObject> between = new ArrayList<JSONObject>();
        for (JSONObject place : byDistance(snapshot(s, "place"), fromLat, fromLng)) {
            double lat = place.getDoubleValue("latitude");
            double lng = place.getDoubleValue("longitude");
            boolean inBox = lat >= Math.min(fromLat, toLat) && lat <= Math.max(fromLat, toLat)
                    && lng >= Math.min(fromLng, toLng) && lng <= Math.max(fromLng, toLng);
            if (inBox && metres(lat, lng, toLat, toLng) > 1) {
                between.add(place);
            }
        }
        JSONArray steps = new JSONArray();
        double total = 0;
        double lat = fromLat;
        double lng = fromLng;
        for (JSONObject place : between) {
            double d = metres(lat, lng, place.getDoubleValue("latitude"), place.getDoubleValue("longitude"));
            steps.add(step(how + "到" + place.getString("title"), d));
            total += d;
            lat = place.getDoubleValue("latitude");
            lng = place.getDoubleValue("longitude");
        }
        double last = metres(lat, lng, toLat, toLng);
        steps.add(step(how + "到达目的地", last));
        total += last;
        JSONObject path = new JSONObject();
        path.put("distance", Math.round(total));
        path.put("duration", Math.round(total / (kmh / 3.6)));
        path.put("steps", steps);
        JSONArray paths = new JSONArray();
        paths.add(path);
        JSONObject route = new JSONObject();
        route.put("paths", paths);
        JSONObject reply = new JSONObject();
        reply.put("status", "1");
        reply.put("route", route);
        return reply;
    }

    static JSONObject step(String instruction, double metres) {
        JSONObject step = new JSONObject();
        step.put("instruction", instruction);
        step.put("distance", Math.round(metres));
        return step;
    }

    /** The records (latitude, longitude) within NEAR of the point, nearest first. */
    static List<JSONObject> near(List<JSONObject> rows, double lat, double lng) {
        List<JSONObject> near = new ArrayList<JSONObject>();
        for (JSONObject row : byDistance(rows, lat, lng)) {
            if (row.containsKey("latitude") && metres(lat, lng, row.getDoubleValue("latitude"), row.getDoubleValue("longitude")) <= NEAR) {
                near.add(row);
            }
        }
        return near;
    }

    /** The records near none of the centres loaded before ({latitude, longitude} objects). */
    static List<JSONObject> fresh(List<JSONObject> rows, JSONArray loaded) {
        List<JSONObject> fresh = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            boolean known = false;
            for (int i = 0; i < loaded.size(); i++) {
                JSONObject c = loaded.getJSONObject(i);
                known |= metres(c.getDoubleValue("latitude"), c.getDoubleValue("longitude"),
                        row.getDoubleValue("latitude"), row.getDoubleValue("longitude")) <= NEAR;
            }
            if (!known) {
                fresh.add(row);
            }
        }
        return fresh;
    }

    /** The map point (MapDataBean) at the record's position, added when there is none yet. */
    static JSONObject point(List<JSONObject> points, JSONObject at) {
        for (JSONObject p : points) {
            if (p.getDoubleValue("latitude") == at.getDoubleValue("latitude") && p.getDoubleValue("longitude") == at.getDoubleValue("longitude")) {
                return p;
            }
        }
        JSONObject p = new JSONObject();
        p.put("latitude", at.getDoubleValue("latitude"));
        p.put("longitude", at.getDoubleValue("longitude"));
        p.put("groupList", new JSONArray());
        p.put("campaignList", new JSONArray());
        points.add(p);
        return p;
    }

    static List<JSONObject> byDistance(List<JSONObject> rows, final double lat, final double lng) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(metres(lat, lng, a.getDoubleValue("latitude"), a.getDoubleValue("longitude")),
                        metres(lat, lng, b.getDoubleValue("latitude"), b.getDoubleValue("longitude")));
            }
        });
        return sorted;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double la1 = Math.toRadians(lat1);
        double la2 = Math.toRadians(lat2);
        double dla = la2 - la1;
        double dlo = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
