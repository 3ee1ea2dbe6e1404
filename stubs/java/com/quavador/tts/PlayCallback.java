// Stand-in for the DUI-lite speech SDK (not served): its PlayCallback, with the members the code calls.
package com.quavador.tts;

/**
 * Told once when the playback of one text is over (completed or stopped).
 */
public interface PlayCallback {
    void onDone();
}
