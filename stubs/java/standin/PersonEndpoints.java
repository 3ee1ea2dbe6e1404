// The stand-in server's endpoints for the person center, profile, settings, feedback, uploads and
// certification: each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the app's person-center, profile, feedback, upload and certification requests from the
 * records the server keeps. register maps each request path to an Endpoint. Most of them are Mine
 * subclasses, which answer sessionTimeOut when there is no signed-in session user and otherwise
 * pass that user to answer. Apply copies a certification's fields onto the user record, sets
 * certificateStatus to 2 (pending) and removes any earlier audit record of that kind.
 * checkAuditState and getCorporateCertification then report the audit record the platform adds
 * later, and give no result until one exists.
 */
class PersonEndpoints extends Endpoints {

    /**
     * Records: "user" (the profile fields the app saves, userType 0 plain / 1 talent / 2 shop and
     * certificateStatus 0 none / 1 certified / 2 pending / 3 refused, and what a certification
     * sent); "platform" (contactUsPhone); "attention" (userId follows attentionId); "share"
     * (MoodShare: id, userId, type ...); "shareCollect" and "chatRoomCollect" (userId with shareId
     * or chatRoomId); "chatRoom" (LiveBean); "replay" (ReplayListHistoryBean: userId is the
     * owner); "bankAccount" and "thirdPay" (userId); "problemFeedback" (userId, type,
     * feedBackContent, status "1" once answered, answerContent, addTime); "audit" (userId, type
     * realName or corporate, result, remark: the platform's verdict on an application); "area"
     * (id, text, parentId); "file" (path, base64: uploads, served at their path).
     */
    static void register(StandInServer server) {
        server.register("userController.do?myInfo2ForApp", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
                JSONObject info = profile(user);
                JSONObject platform = first(s, "platform");
                if (platform != null) {
                    info.put("contactUsPhone", platform.getString("contactUsPhone"));
                }
                return StandInServer.ok(info);
            }
        });
        server.register("userController.do?myInfoForApp", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
                return StandInServer.ok(profile(user));
            }
        });

        // ---- collections, shares and replays ----
        server.register("shareController.do?collectShareDatagrid", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
                JSONArray rows = new JSONArray();
                for (Object o : mine(s, "shareCollect", r)) {
                    JSONObject share = s.find("share", "id", ((JSONObject) o).getString("shareId"));
                    if (share != null && (r.param("type").isEmpty() || r.param("type").equals(share.getString("type")))) {
                        JSONObject row = (JSONObject) share.clone();
                        row.put("isCollect", true);
                        rows.add(row);
                    }
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        server.register("chatRoomCollectController.do?myCollectChatRoomList", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
                JSONArray rows = new JSONArray();
                for (Object o : mine(s, "chatRoomCollect", r)) {
                    JSONObject room = s.find("chatRoom", "id", ((JSONObject) o).getString("chatRoomId"));
                    if (room != null) {
                        rows.add(LiveEndpoints.live(s, room));
                    }
                }
                return StandInServer.ok(page(rows, r));
            }
        });
        server.register("chatRoomCollectController.do?cancel", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
                for (Object o : mine(s, "chatRoomCollect", r)) {
                    if (r.param("chatRoomId").equals(((JSONObject) o).getString("chatRoomId"))) {
                        s.records("chatRoomCollect").remove(o);
                        return message(StandInServer.ok(null), "取消收藏成功");
                    }
                }
                return StandInServer.fail("您没有收藏这个直播");
            }
        });

        // ---- pages, feedback ----
        for (final String name : new String[]{"about_mobile", "darenAgree"}) {
            server.register("loginController.do?" + name, new StandInServer.Endpoint() {
                @Override
                public Object handle(StandInServer s, StandInServer.Request r) {
                    JSONObject page = s.find("agreement", "name", name);
                    return page == null ? "" : page.getString("content");
                }
            });
        }
        server.register("problemFeedbackController.do?saveProblemFeedback", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
                if (r.param("type").isEmpty() || r.param("feedBackContent").isEmpty()) {
                    return StandInServer.fail("请填写反馈类型和内容");
                }
                JSONObject feedback = new JSONObject();
                feedback.put("userId", user.getString("userId"));
                feedback.put("type", r.param("type"));
                feedback.put("feedBackContent", r.param("feedBackContent"));
                feedback.put("status", "0");
                feedback.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                s.add("problemFeedback", feedback);
                return message(StandInServer.ok(null), "提交成功，感谢您的反馈");
            }
        });
        server.register("problemFeedbackController.do?getFeedbackList", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
                int size = r.param("pageSize").isEmpty() ? 10 : Integer.parseInt(r.param("pageSize"));
                int from = (Integer.parseInt(r.param("pageNo")) - 1) * size;
                JSONArray rows = mine(s, "problemFeedback", r);
                java.util.Collections.reverse(rows);
                return StandInServer.ok(new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))));
            }
        });

        // ---- uploads: each file is kept and served at its path; the answer lists their paths ----
        server.register("attachController.do?uploadFiles", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray saved = new JSONArray();
                for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
                    String path = "upload/files/" + UUID.randomUUID().toString().replace("-", "") + "_" + r.param(e.getKey());
                    JSONObject file = new JSONObject();
                    file.put("path", "/" + path);
                    file.put("base64", java.util.Base64.getEncoder().encodeToString(e.getValue()));
                    if (r.session.user != null) {
                        file.put("userId", r.session.user.getString("userId"));
                    }
                    s.add("file", file);
                    JSONObject row = new JSONObject();
                    row.put("name", r.param(e.getKey()));
                    row.put("downloadUrl", path);
                    // The address a page shows the picture at (the article editors put it in their HTML).
                    row.put("remoteShowUrl", "http://" + r.host + "/" + path);
                    saved.add(row);
                }
                return saved.isEmpty() ? StandInServer.fail("没有上传文件") : message(StandInServer.ok(saved), "上传成功");
            }
        });

        // ---- certification ----
        server.register("userCertificateController.do?memberRealNameInfoForApp", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
                return StandInServer.ok(pick(user, "userName", "trueName", "inHandCardImg"));
            }
        });
        server.register("userCertificateController.do?checkAuditState", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
                JSONObject audit = audit(s, user, r.param("type"));
                return audit == null ? StandInServer.fail("暂无审核结果") : StandInServer.ok(pick(audit, "result", "remark"));
            }
        });
        server.register("userCertificateController.do?realName", new Apply(1, "realName", "trueName", "inHandCardImg"));
        server.register("userCertificateController.do?realUserName", new Apply(1, "realName", "trueName", "IDCode", "inHandCardImg"));
        server.register("userCertificateController.do?doCorporateCertificationApply", new Apply(2, "corporate",
                "company", "industryProvince", "industryCity", "industryArea", "industryStreet", "industryProvinceName",
                "industryCityName", "industryAreaName", "industryStreetName", "workAddr", "mainWork",
                "commonSealAttachment", "fronCardImg"));
        server.register("userCertificateController.do?doServiceShopAuth", new Apply(2, "corporate",
                "company", "trueName", "commonSealAttachment", "fronCardImg"));
        server.register("userCertificateController.do?getCorporateCertification", new Mine() {
            @Override
            Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
                JSONObject reply = new JSONObject();
                // Nothing is answered for the company until the user has applied.
                reply.put("user", user.get("company") == null ? null : pick(user, "company", "mainWork", "workAddr", "commonSealAttachment", "fronCardImg",
                        "industryProvince", "industryProvinceName", "industryCity", "industryCityName", "industryArea",
                        "industryAreaName", "industryStreet", "industryStreetName"));
                JSONObject audit = audit(s, user, "corporate");
                reply.put("hasRes", audit != null);
                if (audit != null) {
                    reply.putAll(pick(audit, "result", "remark"));
                }
                return StandInServer.ok(reply);
            }
        });
        // The area picker reads a plain array of {id, text}: the top level, or the children of id.
        server.register("areaController.do?queryAreaCombobox", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray rows = new JSONArray();
                for (JSONObject area : snapshot(s, "area")) {
                    String parent = area.getString("parentId") == null ? "" : area.getString("parentId");
                    if (parent.equals(r.param("id"))) {
                        rows.add(pick(area, "id", "text"));
                    }
                }
                return rows;
            }
        });
    }

    /** An endpoint for the signed-in user only. */
    abstract static class Mine implements StandInServer.Endpoint {
        @Override
        public Object handle(StandInServer s, StandInServer.Request r) {
            return r.session.user == null ? StandInServer.sessionTimeOut() : answer(s, r, r.session.user);
        }

        abstract Object answer(StandInServer s, StandInServer.Request r, JSONObject user);
    }

    /**
     * A certification application: its fields are kept on the user, who becomes of that user type
     * and waits for the platform's audit (status 2); an earlier verdict is void.
     */
    static class Apply extends Mine {
        private final int userType;
        private final String kind;
        private final String[] fields;

        Apply(int userType, String kind, String... fields) {
            this.userType = userType;
            this.kind = kind;
            this.fields = fields;
        }

        @Override
        Object answer(StandInServer s, StandInServer.Request r, JSONObject user) {
            for (String field : fields) {
                if (r.param(field).isEmpty() && !field.startsWith("industry")) {
                    return StandInServer.fail("请填写完整的认证信息");
                }
            }
            for (String field : fields) {
                user.put(field, r.param(field));
            }
            user.put("userType", userType);
            user.put("certificateStatus", 2);
            JSONObject old = audit(s, user, kind);
            if (old != null) {
                s.records("audit").remove(old);
            }
            return message(StandInServer.ok(null), "提交成功，请等待审核");
        }
    }

    /** The user's own details as UserInfoBean and the profile screen read them. */
    static JSONObject profile(JSONObject user) {
        JSONObject info = publicUser(user);
        for (String key : new String[]{"userType", "certificateStatus", "sex"}) {
            if (info.get(key) == null) {
                info.put(key, 0);
            }
        }
        return info;
    }

    static JSONObject audit(StandInServer s, JSONObject user, String kind) {
        for (JSONObject audit : snapshot(s, "audit")) {
            if (user.getString("userId").equals(audit.getString("userId")) && kind.equals(audit.getString("type"))) {
                return audit;
            }
        }
        return null;
    }

    static JSONArray where(StandInServer s, String collection, String field, String value) {
        JSONArray rows = new JSONArray();
        for (JSONObject row : snapshot(s, collection)) {
            if (value.equals(row.getString(field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    static JSONObject first(StandInServer s, String collection) {
        java.util.List<JSONObject> rows = snapshot(s, collection);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static JSONObject pick(JSONObject from, String... keys) {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            if (from.get(key) != null) {
                out.put(key, from.get(key));
            }
        }
        return out;
    }
}
