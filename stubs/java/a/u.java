// Stand-in for the obfuscated OkHttp copy inside the speech SDK copied into com.quavador: u is MediaType, handing on to okhttp3.
package a;

import okhttp3.MediaType;

public final class u {
    final MediaType type;

    private u(MediaType type) {
        this.type = type;
    }

    /** MediaType.parse */
    public static u a(String value) {
        MediaType parsed = MediaType.parse(value);
        return parsed == null ? null : new u(parsed);
    }
}
