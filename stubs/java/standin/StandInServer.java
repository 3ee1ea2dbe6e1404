// Stand-in for the app's own server (which cannot be had): a small HTTP server on 127.0.0.1 that
// keeps what the app sends it and answers from that, in the JSON shapes the app's parsing reads.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app reaches it through a SOCKS front (when the system property meshequ.server names that
 * front, the app routes every outside address to it), so a request keeps its own Host. An endpoint
 * is named by host and path ("mobilecdn.kugou.com/api/v3/search/song"), or by its path's last part
 * and the query's first word ("loginController.do?checkuser"). Records live in named collections
 * (JSON objects), filled from a data file at start and by what the app sends.
 */
public class StandInServer {

    /** One request as an endpoint sees it. */
    public static class Request {
        public final String endpoint;
        public final Map<String, String> params;
        public final Session session;
        /** The files of a multipart form, by field name (the field's parameter is the file's name). */
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        /** The host (and port) the client addressed, as in its Host header. */
        public String host = "";

        Request(String endpoint, Map<String, String> params, Session session) {
            this.endpoint = endpoint;
            this.params = params;
            this.session = session;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    /** What the server knows of one client (a JSESSIONID cookie). */
    public static class Session {
        public final String id;
        /** The record of the signed-in user, or null. */
        public JSONObject user;

        Session(String id) {
            this.id = id;
        }
    }

    /** An endpoint: answers with the body to send (usually a JsonResult envelope). */
    public interface Endpoint {
        Object handle(StandInServer server, Request request);
    }

    private final Map<String, List<JSONObject>> collections = new ConcurrentHashMap<String, List<JSONObject>>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** Every request received, in order: endpoint and parameters. */
    private final List<String> log = new ArrayList<String>();
    private HttpServer http;
    private java.net.ServerSocket socks;

    public StandInServer() {
        Endpoints.registerAll(this);
    }

    public void register(String endpoint, Endpoint handler) {
        if (endpoints.containsKey(endpoint)) {
            throw new IllegalStateException("endpoint registered twice: " + endpoint);
        }
        endpoints.put(endpoint, handler);
    }

    /** Loads a data file: a JSON object whose keys are collection names and values arrays of records. */
    public StandInServer load(File file) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        for (String name : data.keySet()) {
            JSONArray rows = data.getJSONArray(name);
            for (int i = 0; i < rows.size(); i++) {
                add(name, rows.getJSONObject(i));
            }
        }
        return this;
    }

    /** Forgets every record and session (a fresh server for the next run). */
    public void clear() {
        collections.clear();
        sessions.clear();
    }

    public StandInServer start() throws IOException {
        try {
            Tls.setUp();
        } catch (Exception e) {
            throw new IOException("the stand-in's https certificate", e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        socks = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptSocks();
            }
        }, "stand-in socks");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "127.0.0.1:port" of the SOCKS front, the value for the app's meshequ.server setting. */
    public String address() {
        return "127.0.0.1:" + socks.getLocalPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        try {
            socks.close();
        } catch (IOException ignored) {
        }
    }

    // ---- SOCKS 5 front: every connection, whatever address it asks for, reaches the HTTP server ----

    private void acceptSocks() {
        while (!socks.isClosed()) {
            try {
                final java.net.Socket client = socks.accept();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tunnel(client);
                    }
                }, "stand-in socks client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(java.net.Socket client) {
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            in.readUnsignedByte();
            in.skipBytes(in.readUnsignedByte());
            // The version byte and the list of offered methods are read past unchecked, and the
            // answer always picks method 0, no authentication. A SOCKS 5 server, by contrast,
            // picks one of the methods the client offered, or answers that none fits.
            out.write(new byte[]{5, 0});
            in.readUnsignedByte();
            in.readUnsignedByte();
            in.readUnsignedByte();
            int type = in.readUnsignedByte();
            in.skipBytes(type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte());
            in.readUnsignedShort();
            out.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
            out.flush();
            java.net.Socket server = new java.net.Socket(java.net.Proxy.NO_PROXY);
            server.connect(new InetSocketAddress("127.0.0.1", getPort()));
            int first = in.read();
            if (first == 0x16) {
                // A TLS handshake (an https address): answered with the stand-in's certificate (Tls).
                java.net.Socket tls = Tls.accept(client, first);
                pump(server.getInputStream(), tls.getOutputStream(), tls);
                pump(tls.getInputStream(), server.getOutputStream(), server);
                return;
            }
            if (first >= 0) {
                server.getOutputStream().write(first);
            }
            pump(server.getInputStream(), out, client);
            pump(in, server.getOutputStream(), server);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void pump(final InputStream from, final OutputStream to, final java.net.Socket closeAtEnd) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                try {
                    int n;
                    while ((n = from.read(buf)) > 0) {
                        to.write(buf, 0, n);
                        to.flush();
                    }
                } catch (IOException ignored) {
                } finally {
                    try {
                        if (closeAtEnd instanceof javax.net.ssl.SSLSocket) {
                            closeAtEnd.close(); // a TLS connection cannot be half-closed
                        } else {
                            closeAtEnd.shutdownOutput();
                        }
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "stand-in socks pump");
        t.setDaemon(true);
        t.start();
    }

    // ---- records ----

    public List<JSONObject> records(String collection) {
        List<JSONObject> list = collections.get(collection);
        if (list == null) {
            list = java.util.Collections.synchronizedList(new ArrayList<JSONObject>());
            collections.put(collection, list);
        }
        return list;
    }

    public JSONObject add(String collection, JSONObject record) {
        if (!record.containsKey("id")) {
            record.put("id", UUID.randomUUID().toString().replace("-", ""));
        }
        records(collection).add(record);
        return record;
    }

    /** The first record of the collection whose field equals the value, or null. */
    public JSONObject find(String collection, String field, Object value) {
        synchronized (records(collection)) {
            for (JSONObject r : records(collection)) {
                Object v = r.get(field);
                if (v != null && value != null && String.valueOf(v).equals(String.valueOf(value))) {
                    return r;
                }
            }
        }
        return null;
    }

    public boolean remove(String collection, String field, Object value) {
        JSONObject r = find(collection, field, value);
        return r != null && records(collection).remove(r);
    }

    public List<String> requestLog() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    // ---- replies in the app's JsonResult shape: success, msg, obj (a JSON text), status ----

    public static JSONObject ok(Object obj) {
        JSONObject r = new JSONObject(new LinkedHashMap<String, Object>());
        r.put("success", true);
        r.put("msg", "操作成功");
        r.put("status", "1");
        r.put("obj", obj == null ? null : (obj instanceof String ? obj : JSON.toJSONString(obj)));
        return r;
    }

    public static JSONObject fail(String msg) {
        JSONObject r = new JSONObject(new LinkedHashMap<String, Object>());
        r.put("success", false);
        r.put("msg", msg);
        r.put("status", "0");
        return r;
    }

    /** The reply the app reads as "log in again". */
    public static JSONObject sessionTimeOut() {
        JSONObject r = fail("请重新登录");
        r.put("status", "sessionTimeOut");
        return r;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            String query = uri.getRawQuery();
            Map<String, String> params = new LinkedHashMap<String, String>();
            Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
            String action = "";
            if (query != null) {
                String[] parts = query.split("&");
                if (!parts[0].contains("=")) {
                    action = parts[0];
                }
                parse(query, params);
            }
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(exchange.getRequestBody());
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parse(new String(body, StandardCharsets.UTF_8), params);
                } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
                }
            }
            String last = path.substring(path.lastIndexOf('/') + 1);
            String endpoint = action.isEmpty() ? last : last + "?" + action;
            String host = exchange.getRequestHeaders().getFirst("Host");
            String hostPath = (host == null ? "" : host.replaceAll(":\\d+$", "")) + path;
            Session session = session(exchange);
            synchronized (log) {
                log.add(endpoint + " " + params);
            }
            Endpoint handler = endpoints.get(hostPath);
            if (handler == null) {
                handler = endpoints.get(endpoint);
            }
            if (handler == null) {
                handler = endpoints.get(last);
            }
            if (handler == null) {
                // A file kept by the server ("file" records: path and content, or base64 for bytes) is served as it is.
                JSONObject file = find("file", "path", path);
                if (file != null && file.containsKey("base64")) {
                    send(exchange, 200, java.util.Base64.getDecoder().decode(file.getString("base64")));
                } else if (file != null) {
                    send(exchange, 200, file.getString("content"));
                } else {
                    send(exchange, 404, "no such endpoint: " + endpoint);
                }
                return;
            }
            Request request = new Request(endpoint, params, session);
            request.files.putAll(files);
            request.host = host == null ? "" : host;
            Object reply = handler.handle(this, request);
            send(exchange, 200, reply instanceof String ? (String) reply : JSON.toJSONString(reply));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e));
        }
    }

    private Session session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
        sessions.put(s.id, s);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + s.id + "; Path=/");
        return s;
    }

    private static void parse(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A multipart form's text fields go to params; a file field's parameter is its file name, its bytes go to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            int next = text.indexOf("\r\n" + delimiter, start);
            int headEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    params.put(name.group(1), file.group(1));
                    files.put(name.group(1), data);
                } else {
                    params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** Runs the server alone: java standin.StandInServer [data.json]; prints its address. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        if (args.length > 0) {
            server.load(new File(args[0]));
        }
        server.start();
        System.out.println("stand-in server on " + server.address());
    }

}
