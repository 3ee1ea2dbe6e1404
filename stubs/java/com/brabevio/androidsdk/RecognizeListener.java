// Stand-in for the Turing robot SDK (not served): its RecognizeListener, with the members the code calls.
package com.brabevio.androidsdk;

/**
 * Callbacks of a speech recognition session, on the main thread.
 */
public interface RecognizeListener {
    void onRecordStart();

    void onRecordEnd();

    void onRecognizeResult(String result);

    void onRecognizeError(String error);
}
