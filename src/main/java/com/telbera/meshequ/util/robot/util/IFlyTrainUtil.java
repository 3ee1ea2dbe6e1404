/*
 * Returns the service's answer text for a train query, or a waiting message when that text is
 * missing or empty.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IFlyTrainUtil {

	public static String trainServiceEvent(JSONObject jsonObject) throws JSONException {
		String strAnswer = "";
		try {
			strAnswer = jsonObject.optJSONObject("answer").optString("text");
		} catch (Exception e) {
		}
		if (StringUtil.isEmpty(strAnswer)) {
			strAnswer = "正在查询，请稍后";
		}
		return strAnswer;
	}

}
