/*
 * Reads the requested date phrase and the reply text from a speech-service weather result, then
 * picks the matching day's forecast from data.result. It returns both as a two-element array:
 * {reply text, forecast JSON string}. Each lookup has its own try block with an empty catch, so a
 * missing field leaves an empty string and the later steps still run.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFlyWeatherUtil {

	public static String[] weatherServiceEvent(JSONObject contentObj) throws JSONException{

		String responseText = "";
		String weatherUrl = "";
		String dateTime = "";


		try {
			// 获取查询日期文本
			dateTime = contentObj.optJSONArray("semantic").optJSONObject(0).optJSONArray("slots").optJSONObject(0).optString("value");
		} catch (Exception e) { }

		try {
			// 返回的消息文本
			responseText = contentObj.optJSONObject("answer").optString("text");

		} catch (Exception e) { }

		try {

			JSONArray mJSONArray = contentObj.getJSONObject("data").getJSONArray("result");
			// Entries in the result array are taken as day offsets: 0 is today, 1 tomorrow, 2 the
			// day after, 3 three days out.
			if(dateTime.contains("明天")){
				if (mJSONArray.length() > 1) {
					weatherUrl = mJSONArray.optJSONObject(1).toString();
				}
			}else if(dateTime.contains("大后天")){
				if (mJSONArray.length() > 3) {
					weatherUrl = mJSONArray.optJSONObject(3).toString();
				}
			}else if(dateTime.contains("后天")){
				if (mJSONArray.length() > 2) {
					weatherUrl = mJSONArray.optJSONObject(2).toString();
				}
			}

			// When no phrase matched, or the array was too short (e.g. "大后天" with only 3 entries),
			// the reply falls back to today's entry at index 0.
			if (StringUtil.isEmpty(weatherUrl)) {
				weatherUrl = mJSONArray.optJSONObject(0).toString();
			}
		} catch (Exception e1) { }

		if (StringUtil.isEmpty(responseText)) {
			responseText = "已为您查询";

		} else {
			// A this-week query that the service answers with "暂不支持" gets a note appended saying
			// today's weather was shown, which matches the index-0 fallback.
			if ((dateTime.contains("这周") || dateTime.contains("本周")) && responseText.contains("暂不支持")) {
				responseText = responseText + "已为您查询今天的天气。";
			}
		}

		return new String[]{responseText, weatherUrl};

	}

}
