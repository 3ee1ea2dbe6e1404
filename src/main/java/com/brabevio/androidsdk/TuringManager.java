/*
 * Wraps one client built from the context, storing the API key and then the secret on it before
 * any text is sent through requestTuring.
 */
package com.brabevio.androidsdk;

import android.content.Context;

import com.brabevio.androidsdk.d.a_2;

public class TuringManager {
    private a_2 client;

    public TuringManager(Context context, String apiKey, String secret) {
        this.client = new a_2(context);
        this.client.b(apiKey);
        this.client.c(secret);
    }

    public void requestTuring(String text) {
        this.client.d(text);
    }

    public void setHttpRequestListener(HttpRequestListener listener) {
        // The listener goes to the object returned by the static a() call, not to this manager's
        // client.
        com.brabevio.androidsdk.b.a_2.a().a(listener);
    }

    public void setUniqueID(String uniqueId) {
        this.client.a(uniqueId);
    }
}
