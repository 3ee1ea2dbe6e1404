/*
 * Classifies chat text into a service type and builds the robot's reply bean, using one lazily
 * created shared instance.
 */
package com.seldania.chat.util.robot.lib;

import android.text.TextUtils;

import com.seldania.chat.bean.CMRobotChatBean;
import com.seldania.chat.util.robot.util.CMRobotViewUtil;

public class CMRobotServiceLib {
	private static CMRobotServiceLib mInstance;

	public static CMRobotServiceLib getInstance() {
		if (mInstance == null) {
			mInstance = new CMRobotServiceLib();
		}
		return mInstance;
	}

	/** 根据文本判断服务类型 */
	public CMRobotChatBean handleText2ServiceType(String voiceText) {
		// Display and action text both start as the raw input, with type 0 and subtype 1; these
		// stay unchanged when no service type matches.
		CMRobotChatBean data = new CMRobotChatBean();
		data.setContentShow(voiceText);
		data.setContentAct(voiceText);
		data.setFromMe(false);
		data.setiFlyType(0);// 服务类型
		data.setiFlyTypeSub(1);
		String typeRet = CMRobotViewUtil.getShareTypeByContent(voiceText);

		if (!TextUtils.isEmpty(typeRet)) {
			data.setServiceType(typeRet);
			data.setContentShow(CMRobotViewUtil
					.getReplyByServiceType(typeRet));
			data.setmCMResultKeyWordBean(CMRobotViewUtil
					.getResultKeyWord(voiceText));
			// Only a keyword result whose action contains the web-search label copies its keyword
			// into showJson; a null result or an empty action leaves showJson unset.
			if(data.getmCMResultKeyWordBean() != null && !TextUtils.isEmpty(data.getmCMResultKeyWordBean().action) 	
			  && data.getmCMResultKeyWordBean().action.contains("网页搜索")){
				data.setShowJson(data.getmCMResultKeyWordBean().keyword);
			}
		}
		return data;
	}
}
