// The stand-in server's endpoints for the safe (payment) password and the phone check: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONObject;

import cn.smssdk.SMSSDK;

class SecurityEndpoints extends Endpoints {

    /**
     * The signed-in user's safe password is the "safePassword" field of their "user" record (absent
     * until one is set); the record's "countryName" and "countryCode" go with its "mobile". A code
     * sent by SMS is checked with the SMS service, as the app's server checks it with Mob's.
     */
    static void register(StandInServer server) {
        server.register("userController.do?isSetSafePAssword", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                return hasSafePassword(r.session.user) ? StandInServer.ok(null) : StandInServer.fail("您还未设置安全密码");
            }
        });
        server.register("userController.do?saveUserSafePassword", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject user = r.session.user;
                if (user == null) {
                    return StandInServer.sessionTimeOut();
                }
                if (r.params.containsKey("primarySafePassword")) {
                    // Changing: the old safe password must be the one kept.
                    if (!hasSafePassword(user) || !r.param("primarySafePassword").equals(user.getString("safePassword"))) {
                        return StandInServer.fail("原安全密码错误");
                    }
                    user.put("safePassword", r.param("newSafePassword"));
                } else {
                    // Setting: the login password proves the account.
                    if (!r.param("password").equals(user.getString("password"))) {
                        return StandInServer.fail("登录密码错误");
                    }
                    user.put("safePassword", r.param("safePassword"));
                }
                return StandInServer.ok(null);
            }
        });
        server.register("userController.do?getUserCountryAndPhone", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject user = r.session.user;
                if (user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject phone = new JSONObject();
                phone.put("countryName", user.getString("countryName"));
                phone.put("countryCode", user.getString("countryCode"));
                phone.put("mobile", user.getString("mobile"));
                return StandInServer.ok(phone);
            }
        });
        server.register("userController.do?saveUserSafePassword2", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject user = r.session.user;
                if (user == null) {
                    return StandInServer.sessionTimeOut();
                }
                if (!r.param("phone").equals(user.getString("mobile"))) {
                    return StandInServer.fail("手机号码与账号不符");
                }
                if (!SMSSDK.verify(r.param("countryCode"), r.param("phone"), r.param("verifyCode"))) {
                    return StandInServer.fail("验证码错误");
                }
                user.put("safePassword", r.param("safePassword"));
                return StandInServer.ok(null);
            }
        });
    }

    private static boolean hasSafePassword(JSONObject user) {
        String safe = user.getString("safePassword");
        return safe != null && !safe.isEmpty();
    }
}
