package com.brabevio.androidsdk;

/**
 * Callbacks of a text-to-speech job, on the main thread.
 */
public interface TTSListener {
    void onSpeechStart();

    void onSpeechFinish();

    void onSpeechCancel();
}
