// The stand-in server's endpoints, area by area: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONObject;

class Endpoints {

    static void registerAll(StandInServer server) {
        login(server);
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

    /** The user record as the app reads it (User): without the password. */
    static JSONObject publicUser(JSONObject user) {
        JSONObject u = (JSONObject) user.clone();
        u.remove("password");
        return u;
    }
}
