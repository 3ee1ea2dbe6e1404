// Stand-in for the iFlytek MSC speech SDK's TextUnderstanderListener (text understanding callbacks).
package com.iflytek.cloud;

public interface TextUnderstanderListener {
    void onResult(UnderstanderResult result);

    void onError(SpeechError error);
}
