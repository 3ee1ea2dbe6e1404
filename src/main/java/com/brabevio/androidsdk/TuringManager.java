package com.brabevio.androidsdk;

import android.content.Context;

import com.brabevio.androidsdk.d.a_2;

public class TuringManager {
    private a_2 client;

    /**
     * The two strings are set on the client in this order, after it is built from the context.
     */
    public TuringManager(Context paramContext, String paramString1, String paramString2) {
        this.client = new a_2(paramContext);
        this.client.b(paramString1);
        this.client.c(paramString2);
    }

    public void requestTuring(String paramString) {
        this.client.d(paramString);
    }

    /**
     * The listener goes to an object from a static call, not to this manager's client.
     */
    public void setHttpRequestListener(HttpRequestListener paramHttpRequestListener) {
        com.brabevio.androidsdk.b.a_2.a().a(paramHttpRequestListener);
    }

    public void setUniqueID(String paramString) {
        this.client.a(paramString);
    }
}
