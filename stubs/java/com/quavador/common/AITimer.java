// Stand-in for the DUI-lite speech SDK (not served): its AITimer, with the members the code calls.
package com.quavador.common;

import java.util.Timer;

/**
 * One shared daemon timer for periodic engine tasks (e.g. playback progress).
 */
public final class AITimer extends Timer {
    private static AITimer instance;

    private AITimer() {
        super("AITimer", true);
    }

    public static synchronized AITimer getInstance() {
        if (instance == null) {
            instance = new AITimer();
        }
        return instance;
    }
}
