// Stand-in for the Turing robot SDK's obfuscated chat client (not served).
package com.brabevio.androidsdk.d;

import android.content.Context;

/**
 * Turing chat client: holds the user id and credentials and sends chat texts; answers come through
 * {@link com.brabevio.androidsdk.b.a_2}.
 */
public class a_2 {
    private String uniqueId = "";
    private String apiKey = "";
    private String secret = "";

    public a_2(Context context) {
    }

    /** Sets the user's unique id. */
    public void a(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /** Sets the api key. */
    public void b(String apiKey) {
        this.apiKey = apiKey;
    }

    /** Sets the secret. */
    public void c(String secret) {
        this.secret = secret;
    }

    /** Sends one chat text. */
    public void d(String text) {
        com.brabevio.androidsdk.b.a_2.a().request(text, apiKey, uniqueId);
    }
}
