// Stand-in for the DUI-lite speech SDK (not served): its TtsParams, with the members the code calls.
package com.quavador.config;

import com.quavador.params.CloudTtsParams;

/**
 * The settings of the cloud TTS engine; the engine hands them to its synthesis thread as the request.
 */
public class TtsParams extends CloudTtsParams {

    public void setServer(String server) {
        this.server = server;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setAudioPath(String audioPath) {
        this.saveAudioPath = audioPath;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}
