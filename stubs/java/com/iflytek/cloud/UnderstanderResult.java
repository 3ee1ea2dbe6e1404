// Stand-in for the iFlytek MSC speech SDK's UnderstanderResult: the JSON text of one understanding result.
package com.iflytek.cloud;

public class UnderstanderResult {
    private final String json;

    public UnderstanderResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
