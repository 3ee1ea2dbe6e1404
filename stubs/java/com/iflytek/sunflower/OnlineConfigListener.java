// Stand-in for the iFlytek Sunflower statistics SDK's OnlineConfigListener (online parameters callback).
package com.iflytek.sunflower;

import org.json.JSONObject;

public interface OnlineConfigListener {
    void onDataReceived(JSONObject config);
}
