// The stand-in server's endpoints for robot creation and the AI assistant (figures, voices, backgrounds, the robot record, skills, events, trained pairs): each answers from the records the server keeps.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AiEndpoints extends Endpoints {

    /**
     * Collections: "figure" (id, name, defaultImg), "voice" (id, name, imgurl, content, parame, type,
     * isRec), "gallery" (id, name, galleryUserPath), "robot" (userid, robotid, phoneNumber, ...),
     * "skill" (userid, skillName, greetings, sortnum), "matter" (the events: userid, content,
     * alertTime, isAlert, remark, flag) and "qa" (the trained pairs: robotid, question, answer).
     * The user's choices are in their "configuration" record (figureId, voiceId, galleryId).
     */
    static void register(StandInServer server) {
        registerOlder(server);
        registerFaceApi(server);
        server.register("comFigureController.do?getMyFigureList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                return StandInServer.ok(chosen(s, r, "figure", "figureId"));
            }
        });
        server.register("comVoiceController.do?getComVoiceList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                return StandInServer.ok(chosen(s, r, "voice", "voiceId"));
            }
        });
        server.register("comGalleryLogController.do?getMyComGalleryLogList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                if (r.session.user == null) {
                    return StandInServer.sessionTimeOut();
                }
                return StandInServer.ok(snapshot(s, "gallery"));
            }
        });
        server.register("updateRobot.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject robot = r.param("userid").isEmpty() ? null : s.find("robot", "userid", r.param("userid"));
                if (robot == null) {
                    robot = s.find("robot", "phoneNumber", r.param("phoneNumber"));
                }
                if (robot == null) {
                    robot = s.add("robot", new JSONObject());
                    robot.put("robotid", robot.getString("id"));
                    robot.put("userid", r.param("userid").isEmpty() ? robot.getString("id") : r.param("userid"));
                }
                for (String key : new String[]{"phoneNumber", "gender", "figureid", "voiceid", "figureUrl", "nickName", "robotNumber"}) {
                    if (r.params.containsKey(key)) {
                        robot.put(key, r.param(key));
                    }
                }
                return response(JSON.toJSONString(robot));
            }
        });
        server.register("getMySkillList.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                List<JSONObject> skills = new ArrayList<JSONObject>();
                for (JSONObject skill : snapshot(s, "skill")) {
                    if (r.param("userid").equals(skill.getString("userid"))) {
                        skills.add(skill);
                    }
                }
                Collections.sort(skills, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Integer.compare(a.getIntValue("sortnum"), b.getIntValue("sortnum"));
                    }
                });
                return response(JSON.toJSONString(skills));
            }
        });
        server.register("queryFutureList.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return response(JSON.toJSONString(matters(s, r.param("userid"), false)));
            }
        });
        server.register("queryPastList.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return response(JSON.toJSONString(matters(s, r.param("userid"), true)));
            }
        });
        server.register("batchDelete.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                List<String> ids = Arrays.asList(r.param("matterids").split(","));
                for (JSONObject matter : snapshot(s, "matter")) {
                    if (ids.contains(matter.getString("id")) && r.param("userid").equals(matter.getString("userid"))) {
                        s.records("matter").remove(matter);
                    }
                }
                return response(null);
            }
        });
        server.register("getList.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray pairs = new JSONArray();
                for (JSONObject qa : snapshot(s, "qa")) {
                    if (r.param("robotid").equals(qa.getString("robotid"))) {
                        JSONObject pair = new JSONObject();
                        pair.put("mainid", qa.getString("id"));
                        pair.put("robotid", qa.getString("robotid"));
                        pair.put("question", qa.getString("question"));
                        pair.put("answer", qa.getString("answer"));
                        pair.put("extendJson", qa.getString("extend_json") == null ? "" : qa.getString("extend_json"));
                        pair.put("trainStatus", qa.getString("trainStatus"));
                        pairs.add(pair);
                    }
                }
                int limit = Integer.parseInt(r.param("limit"));
                int from = Integer.parseInt(r.param("page")) * limit;
                JSONArray page = new JSONArray();
                for (int i = from; i < pairs.size() && i < from + limit; i++) {
                    page.add(pairs.get(i));
                }
                JSONObject reply = response(page.toJSONString());
                reply.put("total", pairs.size());
                return reply;
            }
        });
        server.register("updateInfo.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject qa = s.find("qa", "id", r.param("mainid"));
                if (qa == null) {
                    return failed("没有这条问答");
                }
                qa.put("question", r.param("questions[]"));
                qa.put("answer", r.param("answers[]"));
                qa.put("extend_json", r.param("extend_json"));
                qa.put("trainStatus", "0");
                return response(qa.getString("id"));
            }
        });
        server.register("delete.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                return s.remove("qa", "id", r.param("mainid")) ? response(null) : failed("没有这条问答");
            }
        });
        server.register("train.do", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                List<String> ids = Arrays.asList(r.param("ids").split(","));
                for (JSONObject qa : snapshot(s, "qa")) {
                    if (r.param("robotid").equals(qa.getString("robotid")) && (r.param("ids").isEmpty() || ids.contains(qa.getString("id")))) {
                        qa.put("trainStatus", "1");
                    }
                }
                return response(null);
            }
        });
    }

    /**
     * The older robot screens: the system figures of a group ("figureChild": figureChildId, figureChildName,
     * figurePath) and the face service that the server asks for a styled figure (the photo uploaded
     * before, a style of "faceStyle": type, code, color; the face's age and gender from "face").
     */
    static void registerOlder(StandInServer server) {
        server.register("comFigureChildController.do?getMyFigureChildList", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray rows = new JSONArray();
                for (JSONObject child : snapshot(s, "figureChild")) {
                    if (r.param("figureChildId").equals(child.getString("figureChildId"))) {
                        rows.add(child);
                    }
                }
                return StandInServer.ok(rows);
            }
        });
        server.register("userPositionController.do?getPtuFaceage", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONObject file = s.find("file", "path", "/" + r.param("imagePath"));
                JSONObject style = style(s, r.param("type"), r.param("model"));
                List<JSONObject> faces = snapshot(s, "face");
                if (file == null || style == null || faces.isEmpty()) {
                    return StandInServer.fail(file == null ? "图片不存在" : style == null ? "没有这个样式" : "没有检测到人脸");
                }
                String image = styled(java.util.Base64.getDecoder().decode(file.getString("base64")), style);
                if (image == null) {
                    return StandInServer.fail("图片无法识别");
                }
                JSONObject obj = new JSONObject();
                obj.put("image", image);
                obj.put("age", faces.get(0).getIntValue("age"));
                obj.put("gender", faces.get(0).getIntValue("gender"));
                return StandInServer.ok(obj);
            }
        });
    }

    /**
     * The face API (api.ai.qq.com, over https): face detection answers the run's "face" record for a
     * picture it can read; make-up (type 1), face merge (type 2) and decorations (type 3) lay the
     * "faceStyle" of that type and code over the picture. Failures answer a non-zero ret.
     */
    static void registerFaceApi(StandInServer server) {
        // For any image ImageIO can read, this stub answers the age, gender and beauty of the
        // first "face" record without looking at the picture. The real face detection service
        // finds the faces in the image itself and also reports where each one lies and more of its
        // traits.
        server.register("api.ai.qq.com/fcgi-bin/face/face_detectface", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                // Only the image and style parameters are read here. The real face API also
                // requires app_id, time_stamp, nonce_str and a sign over the request, and refuses
                // a request whose sign does not match.
                List<JSONObject> faces = snapshot(s, "face");
                if (!readable(r.param("image")) || faces.isEmpty()) {
                    return faceReply(16402, "no face in image", null);
                }
                JSONObject face = new JSONObject();
                for (String key : new String[]{"age", "gender", "beauty"}) {
                    face.put(key, faces.get(0).getIntValue(key));
                }
                JSONArray list = new JSONArray();
                list.add(face);
                JSONObject data = new JSONObject();
                data.put("face_list", list);
                return faceReply(0, "ok", data);
            }
        });
        // These stubs only tint the whole picture with the style's colour (see styled) and ignore
        // any face in it. The real make-up, merge and decoration services change the face
        // according to the chosen model.
        String[][] kinds = {{"ptu_facecosmetic", "1", "cosmetic"}, {"ptu_facemerge", "2", "model"}, {"ptu_facedecoration", "3", "decoration"}};
        for (final String[] kind : kinds) {
            server.register("api.ai.qq.com/fcgi-bin/ptu/" + kind[0], new StandInServer.Endpoint() {
                @Override
                public Object handle(StandInServer s, StandInServer.Request r) {
                    JSONObject style = style(s, kind[1], r.param(kind[2]));
                    String image = style == null || !readable(r.param("image")) ? null
                            : styled(java.util.Base64.getMimeDecoder().decode(r.param("image")), style);
                    if (image == null) {
                        return faceReply(style == null ? 16396 : 16402, style == null ? "no such model" : "no face in image", null);
                    }
                    JSONObject data = new JSONObject();
                    data.put("image", image);
                    return faceReply(0, "ok", data);
                }
            });
        }
    }

    static boolean readable(String base64) {
        try {
            return javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(java.util.Base64.getMimeDecoder().decode(base64))) != null;
        } catch (IllegalArgumentException | java.io.IOException e) {
            return false;
        }
    }

    static JSONObject faceReply(int ret, String msg, JSONObject data) {
        JSONObject reply = new JSONObject();
        reply.put("ret", ret);
        reply.put("msg", msg);
        reply.put("data", data == null ? new JSONObject() : data);
        return reply;
    }

    static JSONObject style(StandInServer s, String type, String code) {
        for (JSONObject style : snapshot(s, "faceStyle")) {
            if (type.equals(style.getString("type")) && code.equals(style.getString("code"))) {
                return style;
            }
        }
        return null;
    }

    /** The photo with the style's colour laid over it at a third of its strength, as base64 JPEG; null when the bytes are no image. */
    static String styled(byte[] photo, JSONObject style) {
        try {
            java.awt.image.BufferedImage in = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(photo));
            if (in == null) {
                return null;
            }
            java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(in.getWidth(), in.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = out.createGraphics();
            g.drawImage(in, 0, 0, null);
            g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 1f / 3));
            g.setColor(java.awt.Color.decode(style.getString("color")));
            g.fillRect(0, 0, in.getWidth(), in.getHeight());
            g.dispose();
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(out, "jpg", bytes);
            return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The collection's records, the one the user's configuration names under the key marked isUse 1. */
    static JSONArray chosen(StandInServer s, StandInServer.Request r, String collection, String key) {
        JSONObject config = s.find("configuration", "userId", r.session.user.getString("userId"));
        String current = config == null ? null : config.getJSONObject("configInfo").getString(key);
        JSONArray rows = new JSONArray();
        for (JSONObject row : snapshot(s, collection)) {
            JSONObject copy = (JSONObject) row.clone();
            copy.put("isUse", row.getString("id").equals(current) ? 1 : 0);
            rows.add(copy);
        }
        return rows;
    }

    /** The user's events by the day of their alert time: those due before now (past) or the others. */
    static Map<String, JSONArray> matters(StandInServer s, String userId, boolean past) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject matter : snapshot(s, "matter")) {
            String when = matter.getString("alertTime") == null ? "" : matter.getString("alertTime");
            boolean due = !when.isEmpty() && when.compareTo(now) < 0;
            if (userId.equals(matter.getString("userid")) && due == past) {
                JSONObject event = (JSONObject) matter.clone();
                event.put("matterid", matter.getString("id"));
                rows.add(event);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return day(a).compareTo(day(b));
            }
        });
        Map<String, JSONArray> byDay = new LinkedHashMap<String, JSONArray>();
        for (JSONObject event : rows) {
            if (!byDay.containsKey(day(event))) {
                byDay.put(day(event), new JSONArray());
            }
            byDay.get(day(event)).add(event);
        }
        return byDay;
    }

    /** The day an event is listed under: that of its alert time, else of its creation. */
    static String day(JSONObject event) {
        String when = event.getString("alertTime");
        if (when == null || when.isEmpty()) {
            when = event.getString("createtime") == null ? "" : event.getString("createtime");
        }
        return when.length() >= 10 ? when.substring(0, 10) : when;
    }

    /** A robot server's refusal (JsonResponse with a non-zero resultCode). */
    static JSONObject failed(String msg) {
        JSONObject r = response(null);
        r.put("resultCode", 1);
        r.put("msg", msg);
        return r;
    }
}
