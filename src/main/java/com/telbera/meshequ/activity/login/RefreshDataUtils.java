/*
 * Seeds three fixed support contacts into the local friend store and then broadcasts actions
 * telling listeners to reload campaigns, mood shares, user group, friend and main group data, and
 * the main screen; QuickLoginActivity calls it right after a successful chat login.
 */
package com.telbera.meshequ.activity.login;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.FriendSqlBean;
import com.telbera.meshequ.util.BroadcastConstant;

public class RefreshDataUtils {

	/**
	 * Each entry has a hardcoded user ID, an empty avatar URL and user type 0, and is passed to
	 * saveOrUpdateKeFu one at a time, so each login stores the same three IDs again.
	 */
	public static void updateAllData(Context ctx) {
		FriendSqlBean mFriendSqlBean1 = new FriendSqlBean();
		mFriendSqlBean1.setUserId("33493");
		mFriendSqlBean1.setUserName("在线客服1");
		mFriendSqlBean1.setAvatarUrl("");
		mFriendSqlBean1.setUserType(0);
		FriendProvider.saveOrUpdateKeFu(mFriendSqlBean1);

		FriendSqlBean mFriendSqlBean2 = new FriendSqlBean();
		mFriendSqlBean2.setUserId("33498");
		mFriendSqlBean2.setUserName("在线客服2");
		mFriendSqlBean2.setAvatarUrl("");
		mFriendSqlBean2.setUserType(0);
		FriendProvider.saveOrUpdateKeFu(mFriendSqlBean2);

		FriendSqlBean mFriendSqlBean3 = new FriendSqlBean();
		mFriendSqlBean3.setUserId("33503");
		mFriendSqlBean3.setUserName("投诉与建议");
		mFriendSqlBean3.setAvatarUrl("");
		mFriendSqlBean3.setUserType(0);
		FriendProvider.saveOrUpdateKeFu(mFriendSqlBean3);

		/**更新Campaign*/
        Intent intentCampaign = new Intent();
        // Each broadcast is an intent with only an action and no extras, so receivers must fetch
        // their own data when they get it.
        intentCampaign.setAction(BroadcastConstant.Main_Update_Campaign);
        ctx.sendBroadcast(intentCampaign);
		/**更新MoodShare*/
        Intent intentMoodShare = new Intent();
        intentMoodShare.setAction(BroadcastConstant.Main_Update_MoodShare);
        ctx.sendBroadcast(intentMoodShare);

		/**更新用户组数据*/
		Intent intentUserGroup = new Intent();
		intentUserGroup.setAction(BroadcastConstant.Update_DataBase_UserGroup);
		ctx.sendBroadcast(intentUserGroup);
		/**更新用户好友数据*/
		Intent intentUserFriend = new Intent();
		intentUserFriend.setAction(BroadcastConstant.Update_DataBase_UserFriend);
		ctx.sendBroadcast(intentUserFriend);

		Intent intentMainGroup = new Intent();
		intentMainGroup.setAction(BroadcastConstant.Update_DataBase_MainGroup);
		ctx.sendBroadcast(intentMainGroup);

		/**更新主界面Fragment*/
		Intent intent = new Intent();
		intent.setAction(BroadcastConstant.Update_Show_MainGroup);
		ctx.sendBroadcast(intent);
	}
}
