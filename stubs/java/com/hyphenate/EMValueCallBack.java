// Stand-in for the Hyphenate chat SDK's EMValueCallBack: the result callback of an SDK call that hands back a value.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
