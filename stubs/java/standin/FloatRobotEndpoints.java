// The stand-in server's endpoints for the older voice robot's outside services: the speech SDK's cloud semantic
// (understanding) service, answered from the understanding results the run loaded.
package standin;

import com.alibaba.fastjson.JSONObject;

class FloatRobotEndpoints extends Endpoints {

    /**
     * The semantic service: an "understanding" record ({text, result}) gives the result for its text (punctuation
     * and spaces aside), with the text asked and rc 0; a text no record holds is not understood (rc 4).
     */
    static void register(StandInServer server) {
        server.register("api.xfyun.cn/v1/aiui/v1/text_semantic", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String text = r.param("text");
                String wanted = normalize(text);
                JSONObject result = new JSONObject();
                for (JSONObject u : snapshot(s, "understanding")) {
                    if (!wanted.isEmpty() && normalize(u.getString("text")).equals(wanted)) {
                        result = (JSONObject) u.getJSONObject("result").clone();
                        result.put("rc", 0);
                    }
                }
                if (result.isEmpty()) {
                    result.put("rc", 4);
                }
                result.put("text", text);
                return result;
            }
        });
    }
}
