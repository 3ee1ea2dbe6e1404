// The stand-in server's file upload (attachController.do?uploadFiles, the app's UploadUtil multipart
// posts): each file is kept as a "file" record and served at its path; the answer lists the paths.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

class UploadEndpoints extends Endpoints {

    static void register(StandInServer server) {
        server.register("attachController.do?uploadFiles", new StandInServer.Endpoint() {
            @Override
            public Object handle(StandInServer s, StandInServer.Request r) {
                JSONArray saved = new JSONArray();
                for (Map.Entry<String, StandInServer.Part> e : r.files.entrySet()) {
                    String path = "upload/files/" + UUID.randomUUID().toString().replace("-", "") + "_" + e.getValue().fileName;
                    JSONObject file = new JSONObject();
                    file.put("path", "/" + path);
                    file.put("base64", java.util.Base64.getEncoder().encodeToString(e.getValue().bytes));
                    s.add("file", file);
                    JSONObject row = new JSONObject();
                    row.put("name", e.getValue().fileName);
                    row.put("downloadUrl", path);
                    saved.add(row);
                }
                if (saved.isEmpty()) {
                    return StandInServer.fail("没有上传文件");
                }
                JSONObject reply = StandInServer.ok(saved);
                reply.put("msg", "上传成功");
                return reply;
            }
        });
    }
}
