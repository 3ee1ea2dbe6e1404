// Stand-in for the AMap search SDK's AMapException: a checked exception carrying a message.
package com.amap.api.services.core;

public class AMapException extends Exception {
    /** The code a search reports when it succeeded. */
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String message) {
        super(message);
    }
}
