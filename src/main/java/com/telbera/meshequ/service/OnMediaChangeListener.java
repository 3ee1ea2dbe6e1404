/*
 * Callbacks for media playback changes: play, pause, stop and completion.
 */
package com.telbera.meshequ.service;

public interface OnMediaChangeListener extends com.seldania.chat.service.CMOnMediaChangeListener {
    void onMediaPlay();

    void onMediaPause();

    void onMediaStop();

    void onMediaCompletion();
}
