// Stand-in for the DUI-lite speech SDK (not served): its SignUtil, with the members the code calls.
package com.quavador.auth;

/**
 * Request signatures: HmacSHA1 of the content with the device secret, as hex ("" without a secret).
 */
public final class SignUtil {
    private SignUtil() {
    }

    public static String sign(String content, String secret) {
        if (secret == null || secret.isEmpty()) {
            return "";
        }
        return AuthCallback.hmacSha1Hex(content, secret);
    }
}
