// Stand-in for the DUI-lite speech SDK (not served): its AITTSListener, with the members the code calls.
package com.quavador.export.listeners;

import com.quavador.AIError;

/**
 * Callbacks of the cloud TTS engine: init status, errors, playback ready/progress/completion per utterance id.
 */
public interface AITTSListener {
    void onInit(int status);

    void onError(String utteranceId, AIError error);

    void onReady(String utteranceId);

    void onCompletion(String utteranceId);

    void onProgress(int currentTime, int totalTime, boolean isRefTextTTSFinished);
}
