/*
 * Builds spoken replies for smart-home commands aimed at an air conditioner, a light or a webcam;
 * the code here only composes text. Each method starts from a refusal reply and replaces it only
 * when operation is "SET" and the semantic slots name a known attribute and value.
 * smartAirCtrlServiceEvent unwraps the first "moreResults" entry and reuses the air conditioner
 * handler. Because getJSONObject is used for "semantic" and "slots", a missing object throws
 * JSONException to the caller instead of returning the default reply.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFlySmartHomeUtil {
	
	/**
	 * attr picks the switch, temperature, mode, fan speed or query branch. attrType then decides
	 * whether attrValue is read as an object with a sign and offset, as a string, or as an
	 * integer.
	 */
	public static String smartAirServiceEvent(JSONObject jsonObject) throws JSONException {
		String strAnswer = "对不起，您的要求小me做不到";
		String operationStr = jsonObject.optString("operation");
		if("SET".equals(operationStr)){
			String attr = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attr");
			String attrType = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attrType");
			// 空调开关
			if (attr.equals("开关")) {
				String attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attrValue");
				if (attrValue.equals("开")) {
					strAnswer = "已为您打开空调";
				} else if (attrValue.equals("关")) {
					strAnswer = "空调已关闭";
				}
			}// 空调温度
			else if(attr.equals("温度")){
				// The sign key may arrive as "direction" or as "direct", so both are tried.
				// Example: {"direction":"+","offset":"2"} gives "空调温度已调高2度", while any other sign
				// keeps the refusal.
				if(attrType.trim().equals("Object(digital)")){
					JSONObject attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optJSONObject("attrValue");
					String direct = attrValue.optString("direction");
					if(StringUtil.isEmpty(direct)){
						direct = attrValue.optString("direct");
					}
					String offset = attrValue.optString("offset");
					if (direct.equals("+")) {
						strAnswer = "空调温度已调高" + offset + "度";
					} else if (direct.equals("-")) {
						strAnswer = "空调温度已调低" + offset + "度";
					}
				}else if(attrType.trim().equals("String")){
					String attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attrValue");
					if(attrValue.equalsIgnoreCase("MAX")){
						strAnswer = "警告：空调温度已设为最高";
					}else if(attrValue.equalsIgnoreCase("MIN")){
						strAnswer = "警告：空调温度已设为最低";
					}
				}else if(attrType.trim().equals("Integer")){
					// optInt returns -1 when attrValue is missing or not numeric, which falls into
					// the out-of-range message. Accepted values run from 16 to 30 inclusive.
					int attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optInt("attrValue", -1);
					if(attrValue<=30&&attrValue>=16){
						strAnswer = "空调温度已设为"+attrValue+"度";
					}else{
						strAnswer = "小me提示您，温度设定不能低于16度，不能高于30度";
					}
				}
			}// 空调工作模式
			else if(attr.equals("制冷")|| attr.equals("制热") || attr.equals("除湿") || attr.equals("送风") || attr.equals("上下扫风") || attr.equals("左右扫风") || attr.equals("省电") || attr.equals("语音")){
				strAnswer = "空调已进入"+attr+"模式";
			}// 空调风速
			else if(attr.equals("风速")){
				if(attrType.trim().equals("Object(digital)")){
					JSONObject attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optJSONObject("attrValue");
					String direct = attrValue.optString("direction");
					if(StringUtil.isEmpty(direct)){
						direct = attrValue.optString("direct");
					}
					String offset = attrValue.optString("offset");
					if (direct.equals("+")) {
						strAnswer = "空调风速已调高" + offset + "级";
					} else if (direct.equals("-")) {
						strAnswer = "空调风速已调低" + offset + "级";
					}
				}else if(attrType.trim().equals("String")){
					String attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attrValue");
					if(attrValue.equalsIgnoreCase("MAX")){
						strAnswer = "警告：空调风速已设为最高";
					}else if(attrValue.equalsIgnoreCase("MIN")){
						strAnswer = "警告：空调风速已设为最低";
					}else{
						// Unlike the temperature branch, any other string value here is echoed
						// back as a fan mode name.
						strAnswer = "警告：空调风速已设为"+attrValue+"模式";
					}
				}else if(attrType.trim().equals("Integer")){
					int attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optInt("attrValue", -1);
					// Only levels 1 to 4 are accepted. Zero, negatives and the -1 default also get
					// the "over 4" message.
					if(attrValue==1||attrValue==2||attrValue==3||attrValue==4){
						strAnswer = "空调风速已设为"+attrValue+"级";
					}else{
						strAnswer = "小me提示您，您的空调风速不能超过4级";
					}
				}
			}// 空调查询
			else if(attr.equals("查询")){
				
			}
		}
		return strAnswer;
	}
	
	public static String smartAirCtrlServiceEvent(JSONObject jsonObject) throws JSONException {
		String strAnswer = "对不起，您的要求小me做不到";
		String operationStr = jsonObject.optString("operation");
		if("SET".equals(operationStr)){
			// Only the first entry is used, and an empty or missing array keeps the refusal. That
			// entry must itself carry operation "SET" for smartAirServiceEvent to produce
			// anything.
			JSONArray resultArr = jsonObject.optJSONArray("moreResults");
			if(resultArr != null && resultArr.length()>0){
				JSONObject jObj = resultArr.optJSONObject(0);
				strAnswer = smartAirServiceEvent(jObj);
			}
		}
		return strAnswer;
	}
	
	/**
	 * Follows the same switch and object/string/integer pattern as the air conditioner handler,
	 * but with the brightness attribute and an integer range of 1 to 100 inclusive.
	 */
	public static String smartLightServiceEvent(JSONObject jsonObject) throws JSONException {
		String strAnswer = "对不起，您的要求小me做不到";
		String operationStr = jsonObject.optString("operation");
		if("SET".equals(operationStr)){
			String attr = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attr");
			String attrType = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attrType");
			// 灯光开关
			if (attr.equals("开关")) {
				String attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attrValue");
				if (attrValue.equals("开")) {
					strAnswer = "已为您开灯";
				} else if (attrValue.equals("关")) {
					strAnswer = "灯已关闭";
				}
			}// 灯光亮度调节
			else if(attr.equals("亮度")){
				if(attrType.trim().equals("Object(digital)")){
					JSONObject attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optJSONObject("attrValue");
					String direct = attrValue.optString("direction");
					if(StringUtil.isEmpty(direct)){
						direct = attrValue.optString("direct");
					}
					String offset = attrValue.optString("offset");
					if (direct.equals("+")) {
						strAnswer = "灯的亮度已调高" + offset + "度";
					} else if (direct.equals("-")) {
						strAnswer = "灯的亮度已调低" + offset + "度";
					}
				}else if(attrType.trim().equals("String")){
					String attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attrValue");
					if(attrValue.equalsIgnoreCase("MAX")){
						strAnswer = "警告：灯的亮度已设为最高";
					}else if(attrValue.equalsIgnoreCase("MIN")){
						strAnswer = "警告：灯的亮温度已设为最低";
					}
				}else if(attrType.trim().equals("Integer")){
					int attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optInt("attrValue", -1);
					if(attrValue<=100&&attrValue>=1){
						strAnswer = "灯的亮度已设为"+attrValue+"度";
					}else{
						strAnswer = "小me提示您，温度设定不能低于1度，不能高于100度";
					}
				}
			}
		}
		return strAnswer;
	}
	
	/**
	 * Only the switch attribute with a value of "开" or "关" changes the reply.
	 */
	public static String smartWebcamServiceEvent(JSONObject jsonObject) throws JSONException {
		String strAnswer = "对不起，您的要求小me做不到";
		String operationStr = jsonObject.optString("operation");
		if("SET".equals(operationStr)){
			String attr = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attr");
			jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attrType");
			// 摄像头开关
			if (attr.equals("开关")) {
				String attrValue = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("attrValue");
				if (attrValue.equals("开")) {
					strAnswer = "已为您打开摄像头";
				} else if (attrValue.equals("关")) {
					strAnswer = "摄像头已关闭";
				}
			}// 摄像头调转方向
			else if(attr.equals("摄像方向")){ 
				
			}
		}
		return strAnswer;
	}
	
}
