// The stand-in server's endpoints, area by area (a class each), and the helpers they share.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Endpoints {

    /** Each area's endpoints are in a class of its own, registered here. */
    static void registerAll(StandInServer server) {
        AccountEndpoints.register(server);
        HomeEndpoints.register(server);
        RobotEndpoints.register(server);
        AiEndpoints.register(server);
        SecurityEndpoints.register(server);
        ContactsEndpoints.register(server);
        GroupEndpoints.register(server);
        WalletEndpoints.register(server);
        CampaignEndpoints.register(server);
        PersonEndpoints.register(server);
        CardEndpoints.register(server);
        MapEndpoints.register(server);
        DiscoveryEndpoints.register(server);
        LiveEndpoints.register(server);
        ShareEndpoints.register(server);
        FloatRobotEndpoints.register(server);
        CouponEndpoints.register(server);
        JShareEndpoints.register(server);
        JOrderEndpoints.register(server);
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

    /** The user record as the app reads it (User): without the password and the safe password. */
    static JSONObject publicUser(JSONObject user) {
        JSONObject u = (JSONObject) user.clone();
        u.remove("password");
        u.remove("safePassword");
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

    static String normalize(String text) {
        return text == null ? "" : text.replaceAll("[\\s\\p{Punct}，。？！、；：“”‘’]", "");
    }

    static boolean contains(String text, String part) {
        return text != null && part != null && !part.isEmpty() && text.contains(part);
    }

    static List<JSONObject> snapshot(StandInServer s, String collection) {
        List<JSONObject> rows = s.records(collection);
        synchronized (rows) {
            return new ArrayList<JSONObject>(rows);
        }
    }

    /** The robot servers' reply shape (JsonResponse): resultCode 0 and the payload in obj. */
    static JSONObject response(Object obj) {
        JSONObject r = new JSONObject();
        r.put("resultCode", 0);
        r.put("total", 0);
        r.put("obj", obj);
        return r;
    }

    static JSONObject places(JSONArray pois) {
        JSONObject r = new JSONObject();
        r.put("status", "1");
        r.put("count", pois.size());
        r.put("pois", pois);
        return r;
    }

    /** The reply with the message the app shows. */
    static JSONObject message(JSONObject reply, String msg) {
        reply.put("msg", msg);
        return reply;
    }
}
