// Stand-in for zhy's okhttputils StringCallback (not served), in the shape the app overrides.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class StringCallback {
    public void onBefore(Request request, int id) {
    }

    public void onAfter(int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onFailure(Call call, Exception e, int id);

    public abstract void onSuccess(String response, int id);
}
