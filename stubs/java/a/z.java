// Stand-in for the obfuscated OkHttp copy inside the speech SDK copied into com.quavador: z is RequestBody, handing on to okhttp3.
package a;

import okhttp3.RequestBody;

public final class z {
    final RequestBody body;

    private z(RequestBody body) {
        this.body = body;
    }

    /** RequestBody.create(mediaType, content) */
    public static z a(u mediaType, String content) {
        return new z(RequestBody.create(mediaType == null ? null : mediaType.type, content));
    }
}
