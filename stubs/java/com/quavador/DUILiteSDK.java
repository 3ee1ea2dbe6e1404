// Stand-in for the DUI-lite speech SDK (not served): its DUILiteSDK, with the members the code calls.
package com.quavador;

/**
 * SDK entry types. Auth reports the result of authorisation through {@link InitListener}.
 */
public final class DUILiteSDK {
    private DUILiteSDK() {
    }

    public interface InitListener {
        void success();

        void error(String code, String message);
    }
}
