package com.quavador.tts;

/**
 * Told once when the playback of one text is over (completed or stopped).
 */
public interface PlayCallback {
    void onDone();
}
