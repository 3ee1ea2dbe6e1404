// Stand-in for the WeChat OpenSDK's PayReq: the signed order fields of a WeChat Pay request.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    /** Every field must be filled in. */
    @Override
    public boolean checkArgs() {
        String[] all = {appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign};
        for (String s : all) {
            if (s == null || s.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
