// Stand-in for zhy's okhttputils (not served): form POSTs on the real okhttp3 client, with the
// replies handed back on the main thread. Cookies go through java.net.CookieHandler's default.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
        // Unlike okhttputils' default client, which keeps no cookies, this client stores and
        // replays them through the process-wide CookieHandler.
        client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                CookieHandler handler = CookieHandler.getDefault();
                if (handler == null) {
                    return;
                }
                List<String> values = new ArrayList<String>();
                for (Cookie cookie : cookies) {
                    values.add(cookie.toString());
                }
                Map<String, List<String>> headers = new HashMap<String, List<String>>();
                headers.put("Set-Cookie", values);
                try {
                    handler.put(url.uri(), headers);
                } catch (IOException ignored) {
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                CookieHandler handler = CookieHandler.getDefault();
                List<Cookie> cookies = new ArrayList<Cookie>();
                if (handler == null) {
                    return cookies;
                }
                try {
                    URI uri = url.uri();
                    Map<String, List<String>> headers = handler.get(uri, Collections.<String, List<String>>emptyMap());
                    for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                        if (!"Cookie".equalsIgnoreCase(e.getKey())) {
                            continue;
                        }
                        for (String header : e.getValue()) {
                            for (String pair : header.split(";")) {
                                Cookie c = Cookie.parse(url, pair.trim());
                                if (c != null) {
                                    cookies.add(c);
                                }
                            }
                        }
                    }
                } catch (IOException ignored) {
                }
                return cookies;
            }
        }).build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void post(Runnable r) {
        mainHandler.post(r);
    }
}
