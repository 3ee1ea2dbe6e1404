/*
 * Classifies a user message into a service action string by keywords, then maps that action to a
 * fixed reply. An unmatched message gives "", which in turn gives an empty reply.
 */
package com.telbera.meshequ.util.robot.util;

public class RobotChatUtil {

	
	public static String getChatTypeByContent(String msg){
		
		String msgType= "";
		
		// The checks run in order, so a message containing "建", "群聊" and "好友" is classed as a
		// group request, not a friend request.
		if((msg.contains("建") || msg.contains("发起")) && (msg.contains("群组") || msg.contains("群聊"))){
			msgType= "com.telbera.meshequ.ROBOT_SERVICE_GROUP_NEW";
		}else if((msg.contains("加") || msg.contains("邀请")) && (msg.contains("好友") || msg.contains("朋友") || msg.contains("人"))){
			msgType= "com.telbera.meshequ.ROBOT_SERVICE_FRIEND_NEW";
		}else if((msg.contains("找") || msg.contains("联系")) && msg.contains("客服")){
			msgType= "com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT";
		}
		
		return msgType;
	}
	
	public static String getReplyByServiceType(String msgType){
		
		String responseText = "";
		
		if(msgType.equals("com.telbera.meshequ.ROBOT_SERVICE_GROUP_NEW")){
			responseText = "让我来帮你建个群组一起聊天吧";
		}else if(msgType.equals("com.telbera.meshequ.ROBOT_SERVICE_FRIEND_NEW")){
			responseText = "邀请你的朋友一起加入me社区吧";
		}else if(msgType.equals("com.telbera.meshequ.ROBOT_SERVICE_SERVICE_CHAT")){
			responseText = "正在为你联系me社区客服人员";
		}
		
		return responseText;
	}
}
