// The stand-in server's endpoints for signing in and out, registration and passwords: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

class AccountEndpoints extends Endpoints {

    /**
     * loginController: sign in and out, registration, passwords. Users are records of the "user"
     * collection (userId, userName, password, mobile, avatarUrl, userType, usertoken,
     * imPassword); a user signs in with the user name or the mobile number. SMS codes are checked
     * with the SMS service (cn.smssdk). The robot server signs in by phone number from the
     * "robot" records (RobotInfo: userid, robotid, robotNumber, phoneNumber, ...). The agreement
     * pages are "agreement" records (name, content).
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
        server.register("loginController.do?isExit", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (s.find("user", "mobile", r.param("phone")) == null) {
                    return StandInServer.fail("该手机号码未注册");
                }
                return message(StandInServer.ok(null), "该手机号码已注册");
            }
        });
        server.register("loginController.do?register", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (!r.param("password").equals(r.param("rePassword"))) {
                    return StandInServer.fail("两次密码输入不一致");
                }
                if (s.find("user", "mobile", r.param("mobile")) != null) {
                    return StandInServer.fail("该手机号码已注册");
                }
                if (s.find("user", "userName", r.param("userName")) != null) {
                    return StandInServer.fail("该用户名已被使用");
                }
                JSONObject user = newUser(s, r.param("userName"), r.param("mobile"));
                user.put("password", r.param("password"));
                return message(StandInServer.ok(null), "注册成功");
            }
        });
        server.register("loginController.do?noPasswordLogin", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                String mobile = r.param("mobile");
                if (!cn.smssdk.SMSSDK.verify(r.param("countryCode"), mobile, r.param("verifyCode"))) {
                    return StandInServer.fail("验证码错误");
                }
                // A phone number signed in for the first time is registered with it as its name.
                JSONObject user = s.find("user", "mobile", mobile);
                if (user == null) {
                    user = newUser(s, mobile, mobile);
                }
                r.session.user = user;
                return StandInServer.ok(publicUser(user));
            }
        });
        server.register("loginController.do?findps2", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (s.find("user", "mobile", r.param("phone")) == null) {
                    return StandInServer.fail("该手机号码未注册");
                }
                if (!cn.smssdk.SMSSDK.verify(r.param("countryCode"), r.param("phone"), r.param("verifyCode"))) {
                    return StandInServer.fail("验证码错误");
                }
                return StandInServer.ok(null);
            }
        });
        server.register("loginController.do?findps4", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject user = s.find("user", "mobile", r.param("phone"));
                if (user == null) {
                    return StandInServer.fail("该手机号码未注册");
                }
                user.put("password", r.param("password"));
                return message(StandInServer.ok(null), "密码修改成功");
            }
        });
        server.register("loginController.do?regAgree", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject page = s.find("agreement", "name", "regAgree");
                return page == null ? "" : page.getString("content");
            }
        });
        server.register("userController.do?saveUserPassword", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                if (!r.param("primaryPassword").equals(r.session.user.getString("password"))) {
                    return StandInServer.fail("原密码错误");
                }
                r.session.user.put("password", r.param("newPassword"));
                return message(StandInServer.ok(null), "密码修改成功");
            }
        });
        server.register("userController.do?updateUserName", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                JSONObject other = s.find("user", "userName", r.param("userName"));
                if (other != null && other != r.session.user) {
                    return StandInServer.fail("该用户名已被使用");
                }
                r.session.user.put("userName", r.param("userName"));
                return StandInServer.ok(null);
            }
        });
        server.register("userController.do?saveUserBasics", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                for (String key : new String[]{"birthday", "sex", "signature", "address", "avatarUrl"}) {
                    if (r.params.containsKey(key)) {
                        r.session.user.put(key, r.param(key));
                    }
                }
                // The profile answers the e-mail address as "mail".
                if (r.params.containsKey("email")) {
                    r.session.user.put("mail", r.param("email"));
                }
                return StandInServer.ok(null);
            }
        });
        // The robot's look and voice, kept in the user's "configuration" record (ConfigBean's shape).
        server.register("userPositionController.do?updateUserCommunication", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                String userId = r.session.user.getString("userId");
                JSONObject config = s.find("configuration", "userId", userId);
                if (config == null) {
                    config = new JSONObject();
                    config.put("userId", userId);
                    config.put("configInfo", new JSONObject());
                    s.add("configuration", config);
                }
                JSONObject info = config.getJSONObject("configInfo");
                for (String key : new String[]{"galleryId", "userGalleryPath", "userFigurePath", "voiceId"}) {
                    if (r.params.containsKey(key)) {
                        info.put(key, r.param(key));
                    }
                }
                if (r.params.containsKey("userGalleryPath")) {
                    info.put("galleryId", 0);
                }
                // A gallery picture, a figure or a voice chosen by id: what the app reads of it comes along.
                JSONObject gallery = s.find("gallery", "id", r.param("galleryId"));
                if (gallery != null) {
                    info.put("galleryUserPath", gallery.getString("galleryUserPath"));
                }
                if (r.params.containsKey("userFigureType")) {
                    info.put("userFigureType", r.param("userFigureType"));
                    info.put("figureId", r.param("figureId"));
                }
                JSONObject voice = s.find("voice", "id", r.param("voiceId"));
                if (voice != null) {
                    info.put("voiceType", voice.getIntValue("type"));
                    info.put("parame", voice.getString("parame"));
                }
                return StandInServer.ok(null);
            }
        });
        server.register("loginByPhoneNumber.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject robot = s.find("robot", "phoneNumber", r.param("phoneNumber"));
                return response(robot == null ? null : JSON.toJSONString(robot));
            }
        });
    }

    /** A new user record with fresh ids and chat password. */
    private static JSONObject newUser(StandInServer s, String userName, String mobile) {
        JSONObject user = new JSONObject();
        user.put("userId", UUID.randomUUID().toString().replace("-", ""));
        user.put("userName", userName);
        user.put("mobile", mobile);
        user.put("avatarUrl", "");
        user.put("userType", 0);
        user.put("usertoken", UUID.randomUUID().toString().replace("-", ""));
        user.put("imPassword", UUID.randomUUID().toString().replace("-", ""));
        return s.add("user", user);
    }
}
