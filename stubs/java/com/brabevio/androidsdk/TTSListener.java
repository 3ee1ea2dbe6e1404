// Stand-in for the Turing robot SDK (not served): its TTSListener, with the members the code calls.
package com.brabevio.androidsdk;

/**
 * Callbacks of a text-to-speech job, on the main thread.
 */
public interface TTSListener {
    void onSpeechStart();

    void onSpeechFinish();

    void onSpeechCancel();
}
