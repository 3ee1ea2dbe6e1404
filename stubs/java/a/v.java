// Stand-in for the obfuscated OkHttp copy inside the speech SDK copied into com.quavador: v is OkHttpClient, handing on to okhttp3.
package a;

import okhttp3.OkHttpClient;

public final class v {
    /**
     * Every v shares this one static client, while each new OkHttpClient in OkHttp has its own
     * dispatcher and connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** newCall(request) */
    public e a(y request) {
        return new e(CLIENT.newCall(request.request));
    }
}
