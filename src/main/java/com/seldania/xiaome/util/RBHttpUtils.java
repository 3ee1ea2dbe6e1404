/*
 * Sends a URL-encoded form by POST over HttpURLConnection and reads the whole reply as UTF-8 text.
 * The call blocks until the reply has been read or a timeout fires. Network failures reach the
 * caller as IOException, and a reply other than 200 comes back as "".
 */
package com.seldania.xiaome.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP form posts.
 */
public class RBHttpUtils {

    /**
     * Posts the params as an UTF-8 form and returns the response body ("" for a non-200 answer).
     */
    public static String submitPostData(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Keys and values are form-encoded, so a space becomes "+" and "&" becomes "%26".
                // A null value is sent as an empty value, e.g. "a=&b=1", and not as the text
                // "null".
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        // The body is encoded before the connection is opened, so its exact byte length is known
        // for Content-Length.
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The connect wait is 10 s and the read wait is 20 s. When either runs out, a
            // SocketTimeoutException, which is an IOException, goes to the caller.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // This is the byte count of the UTF-8 body, not the character count, so Chinese text
            // counts three bytes per character.
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // Any code other than 200 returns "" without reading the body, and this includes other
            // 2xx codes such as 201.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at end of stream, and never 0 for a non-empty buffer, so the loop
            // ends only when the body is fully read.
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // In finally, the connection is released on every path, including the early "" return
            // and any exception.
            conn.disconnect();
        }
    }
}
