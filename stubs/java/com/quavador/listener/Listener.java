// Stand-in for the DUI-lite speech SDK (not served): its Listener, with the members the code calls.
package com.quavador.listener;

import com.quavador.AIError;

/**
 * Callbacks of an engine processor, on the main thread.
 */
public interface Listener {
    /** 0 on success, -1 on failure. */
    void onInit(int status);

    void onError(AIError error);

    /** A finished job's result, e.g. the path of a built grammar. */
    void onResult(String result);
}
