// Stand-in for the DUI-lite speech SDK (not served): its Request2, with the members the code calls.
package com.quavador.request;

import android.content.Context;

import com.quavador.AuthUtils;

import org.json.JSONObject;

/**
 * The create request of an engine: the context it runs in and its configuration values.
 */
public class Request2 {
    private final Context context;
    private final JSONObject config = new JSONObject();

    public Request2(Context context) {
        this.context = context;
    }

    public Request2 put(String key, Object value) {
        AuthUtils.putJsonValue(config, key, value);
        return this;
    }

    public Context getContext() {
        return context;
    }

    public JSONObject toJson() {
        return config;
    }
}
