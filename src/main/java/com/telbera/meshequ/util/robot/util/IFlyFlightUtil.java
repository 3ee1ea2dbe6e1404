/*
 * Returns the server's flight answer text, or a "please wait" placeholder when that text is
 * missing or empty.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 航班查询
 *
 */
public class IFlyFlightUtil {
    /**
     * 处理航班信息
     *
     * @param jsonObject
     * @return
     * @throws org.json.JSONException
     */
    public static String flightServiceEvent(JSONObject jsonObject
    ) throws JSONException {
        String strAnswer = "";
        try {
            // 获取航班信息
            strAnswer = jsonObject.optJSONObject("answer").optString("text");
        } catch (Exception ex) {
        }
        if (StringUtil.isEmpty(strAnswer)) {
            strAnswer = "正在查询，请稍后";
        }
        return strAnswer;
    }
}
