// The stand-in server's endpoints for signing in and out, registration and passwords: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class AccountEndpoints extends Endpoints {

    /**
     * loginController: sign in and out. Users are records of the "user" collection (userId,
     * userName, password, mobile, avatarUrl, userType, usertoken, imPassword); a user signs in
     * with the user name or the mobile number.
     */
    static void register(StandInServer server) {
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
}
