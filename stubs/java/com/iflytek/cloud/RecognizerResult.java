// Stand-in for the iFlytek MSC speech SDK's RecognizerResult: the JSON text of one dictation result.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
