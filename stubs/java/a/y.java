// Stand-in for the obfuscated OkHttp copy inside the speech SDK copied into com.quavador: y is Request and y.a_2 its Builder,
// handing on to okhttp3.
package a;

import okhttp3.Request;

public final class y {
    final Request request;

    y(Request request) {
        this.request = request;
    }

    public static final class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url(String) */
        public a_2 a(String url) {
            builder.url(url);
            return this;
        }

        /** header(name, value) */
        public a_2 b(String name, String value) {
            builder.header(name, value);
            return this;
        }

        /** post(body) */
        public a_2 a(z body) {
            builder.post(body.body);
            return this;
        }

        /** build() */
        public y a() {
            return new y(builder.build());
        }
    }
}
