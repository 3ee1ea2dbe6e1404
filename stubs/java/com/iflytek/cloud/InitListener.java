// Stand-in for the iFlytek MSC speech SDK's InitListener: told once an engine object is ready (0 = success).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
