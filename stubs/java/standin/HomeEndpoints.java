// The stand-in server's endpoints for the home (positions, robot configuration, messages, update, online parameters): each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Registers handlers that read and write the server's record lists. Saving a position updates the
 * user's "position" record or adds one. The configuration lookup fails when no record matches. The
 * message list and delete-all answer a session timeout when nobody is logged in. The version check
 * returns code 0 with the record of highest versionCode, or null data when there is none. The
 * online configuration merges every record into one object and drops its id.
 */
class HomeEndpoints extends Endpoints {

    /**
     * The home's data: positions ("position", one per user), the robot configuration
     * ("configuration": userId, configInfo, WW), the user's messages ("message": userId and the
     * NoticeMessage fields), the update service's versions ("appVersion": versionName,
     * versionCode, downloadURL, releaseNote) and the statistics service's online parameters
     * ("onlineConfig").
     */
    static void register(StandInServer server) {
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
}
