/*
 * Builds a reply sentence for a send-message request from the first semantic entry. It collects
 * the content, contentType and receiver slot values, then confirms the send for text or says voice
 * is not supported. Any exception leaves the reply empty, so the waiting message is returned
 * instead.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFlyWeixinUtil {

	public static String weixinServiceEvent(JSONObject contentObj) throws JSONException{

		String responseText = "";

		try {
			JSONObject mSemanticObj = contentObj.optJSONArray("semantic").optJSONObject(0);
			// 获取语义、解析指令
			mSemanticObj.optString("intent");
			JSONArray mSlotsArray = mSemanticObj.optJSONArray("slots");

			String content = "";
			String contentType = "";
			String receiver = "";
			// Slots are matched by name. A repeated name keeps the last value, and unknown names
			// are skipped.
			for(int i = 0; i < mSlotsArray.length(); i++){
				JSONObject mSlotsObj = mSlotsArray.optJSONObject(i);

				if(mSlotsObj == null || mSlotsObj.equals("")){
					continue;
				}
				if(mSlotsObj.optString("name").equals("content")){
					content = mSlotsObj.optString("value");
				}else if(mSlotsObj.optString("name").equals("contentType")){
					contentType = mSlotsObj.optString("value");
				}else if(mSlotsObj.optString("name").equals("receiver")){
					receiver = mSlotsObj.optString("value");
				}
			}

			// Any contentType other than "text", including a missing slot that leaves "", gets the
			// voice-not-supported reply.
			if(contentType.equals("text")){
				responseText = "已发送内容  " + content + "  给" + receiver;
			}else{
				responseText = "暂不支持发送语音功能";
			}

		} catch (Exception e) { }

		if (StringUtil.isEmpty(responseText)) {
			responseText = "正在查询，请稍后";
		}

		return responseText;
	}
}
