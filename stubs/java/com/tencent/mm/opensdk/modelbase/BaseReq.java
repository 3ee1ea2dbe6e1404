// Stand-in for the WeChat OpenSDK's BaseReq: the base of requests handed to IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();

    public abstract boolean checkArgs();
}
