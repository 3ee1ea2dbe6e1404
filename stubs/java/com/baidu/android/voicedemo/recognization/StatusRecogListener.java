// Stand-in for the Baidu speech demo's StatusRecogListener: a recognition listener base that keeps the
// recogniser's current status; subclasses override the callbacks and call super.
package com.baidu.android.voicedemo.recognization;

/**
 * The status is kept as a string here, whereas the Baidu demo keeps an int taken from its IStatus
 * constants.
 */
public class StatusRecogListener {
    /** One of "idle", "ready", "speaking", "recognizing", "finished". */
    protected String status = "idle";

    public void onAsrReady() {
        status = "ready";
    }

    public void onAsrBegin() {
        status = "speaking";
    }

    public void onAsrEnd() {
        status = "recognizing";
    }

    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
    }

    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        status = "finished";
    }

    public void onAsrFinish(RecogResult recogResult) {
        status = "finished";
    }

    public void onAsrFinishError(int errorCode, int subErrorCode, String errorMessage, String descMessage,
                                 RecogResult recogResult) {
        status = "finished";
    }

    public void onAsrLongFinish() {
        status = "finished";
    }

    public void onAsrVolume(int volumePercent, int volume) {
    }

    public void onAsrAudio(byte[] data, int offset, int length) {
    }

    public void onAsrExit() {
        status = "idle";
    }

    public void onAsrOnlineNluResult(String nluResult) {
    }

    public void onOfflineLoaded() {
    }

    public void onOfflineUnLoaded() {
    }
}
