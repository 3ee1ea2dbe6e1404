// Stand-in for the obfuscated OkHttp copy inside the speech SDK copied into com.quavador: the BufferedSource of a response body
// (the app never names the class, only calls f()), handing on to okhttp3.
package a;

import java.io.InputStream;

import okhttp3.ResponseBody;

public final class Source {
    private final ResponseBody body;

    Source(ResponseBody body) {
        this.body = body;
    }

    /** inputStream() */
    public InputStream f() {
        return body.byteStream();
    }
}
