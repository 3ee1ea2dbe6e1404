// Stand-in for the Turing robot SDK (not served): its HttpRequestListener, with the members the code calls.
package com.brabevio.androidsdk;

/**
 * Answer of a Turing chat request: the reply JSON, or a failure code and message. Called on the main thread.
 */
public interface HttpRequestListener {
    void onSuccess(String result);

    void onFail(int code, String error);
}
