// Part of the stand-in for the iFlytek MSC speech SDK: the cloud semantic (understanding) service that its
// understanders ask. The service itself cannot be had; the request goes to its address and whatever answers there
// (the stand-in server, from the understanding results the run loaded) gives the result JSON for the text.
package com.iflytek.cloud;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

final class Semantics {
    private static final String URL = "http://api.xfyun.cn/v1/aiui/v1/text_semantic";

    private Semantics() {
    }

    /** The understanding result JSON for the text; null when the service cannot be reached. */
    static String understand(String text) {
        HttpUrl url = HttpUrl.parse(URL).newBuilder().addQueryParameter("text", text == null ? "" : text).build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The error the SDK reports for a failed network request. */
    static SpeechError networkError() {
        return new SpeechError(20001, "网络连接异常");
    }
}
