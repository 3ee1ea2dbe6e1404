/*
 * Maps an SMS-service speech result to an Android screen plus a reply string. For SEND, it
 * resolves a recipient number and opens the system compose screen through sendSmsWithBody. VIEW
 * opens the message list. Any other operation, or any exception along the way, leaves the default
 * refusal reply.
 */
package com.telbera.meshequ.util.robot.util;

import android.content.Intent;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IFlySMSUtil {

	public static String smsServiceEvent(JSONObject jsonObject) throws JSONException {
		String strAnswer = "对不起，您的要求小me做不到";
		try {
			String operation = jsonObject.optString("operation");
			if (operation.equals("SEND")) {
				String phoneNum = "";
				// The contact name is resolved first through IFlyCallUtil. The "code" slot is read
				// only if that yields no number, so a matched contact wins over spoken digits.
				try {
					String peopleName = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("name");
					if (!StringUtil.isEmpty(peopleName)) {
						phoneNum = IFlyCallUtil.getContactNumberByName(peopleName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (StringUtil.isEmpty(phoneNum)) {
						phoneNum = jsonObject.getJSONObject("semantic").getJSONObject("slots").optString("code");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The compose screen opens even without a number, because sendSmsWithBody then
				// just leaves out the address extra.
				sendSmsWithBody(phoneNum, "");// 短信内容由用户自行填写
				strAnswer = "正在打开发短信";
			}else if(operation.equals("VIEW")){
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setType("vnd.android-dir/mms-sms");
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyApplication.applicationContext.startActivity(intent);
				strAnswer = "正在打开短信列表";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strAnswer;
	}

	/**
	 * Extras are added only for non-empty values, so any omitted field starts blank on the system
	 * compose screen.
	 */
	public static void sendSmsWithBody(String number, String body) {
		// 调用系统发短信的页面
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 设置发送的号码
		if (!StringUtil.isEmpty(number)) {
			intent.putExtra("address", number);
		}
		// 设置发送的内容
		if (!StringUtil.isEmpty(body)) {
			intent.putExtra("sms_body", body);
		}
		// 设置发送短信的type
		intent.setType("vnd.android-dir/mms-sms");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 启动发送短信的页面
		MyApplication.applicationContext.startActivity(intent);
	}
}
