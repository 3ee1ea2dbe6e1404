// Stand-in for the iFlytek MSC speech SDK's SpeechUnderstanderListener (speech understanding callbacks).
package com.iflytek.cloud;

import android.os.Bundle;

public interface SpeechUnderstanderListener {
    void onResult(UnderstanderResult result);

    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
