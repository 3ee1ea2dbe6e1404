// Stand-in for the Turing robot SDK's obfuscated request dispatcher (not served): sends a chat text to
// the Turing chat service's address and hands its JSON answer to the registered listener on the main thread.
package com.brabevio.androidsdk.b;

import android.os.Handler;
import android.os.Looper;

import com.brabevio.androidsdk.HttpRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class a_2 {
    private static final String API = "http://www.tuling123.com/openapi/api";
    private static final a_2 INSTANCE = new a_2();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HttpRequestListener listener;

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(HttpRequestListener listener) {
        this.listener = listener;
    }

    /** Sends one chat text for the user with that api key. */
    public void request(String text, String apiKey, String userId) {
        Request request = new Request.Builder().url(API).post(new FormBody.Builder()
                .add("key", apiKey).add("info", text).add("userid", userId).build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                deliver(null, -1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    deliver(body, 0, null);
                } else {
                    deliver(null, response.code(), body);
                }
            }
        });
    }

    private void deliver(final String result, final int code, final String error) {
        final HttpRequestListener l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    l.onSuccess(result);
                } else {
                    l.onFail(code, error);
                }
            }
        });
    }
}
