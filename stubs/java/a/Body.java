// Stand-in for the obfuscated OkHttp copy inside the speech SDK copied into com.quavador: its ResponseBody (the app never names
// the class, only calls d() and c()), handing on to okhttp3.
package a;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class Body {
    private final ResponseBody body;

    Body(ResponseBody body) {
        this.body = body;
    }

    /** string() */
    public String d() throws IOException {
        return body.string();
    }

    /** source() */
    public Source c() {
        return new Source(body);
    }
}
