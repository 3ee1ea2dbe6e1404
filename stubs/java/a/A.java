// Stand-in for the obfuscated OkHttp copy inside the speech SDK copied into com.quavador: A is Response, handing on to okhttp3.
package a;

import okhttp3.Response;

public final class A {
    private final Response response;

    A(Response response) {
        this.response = response;
    }

    /** code() */
    public int b() {
        return response.code();
    }

    /** body() */
    public Body f() {
        return response.body() == null ? null : new Body(response.body());
    }
}
