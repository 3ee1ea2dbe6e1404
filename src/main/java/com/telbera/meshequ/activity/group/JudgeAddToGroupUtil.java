/*
 * Decides whether the logged-in user must join a group before opening its chat, then opens the
 * chat. A logged-out user is sent to login. Otherwise, after a one-second delay, isExistUser is
 * asked about the group id. The returned name and logo are cached in GroupProvider, and when a
 * role is reported the chat opens and Main_Update_Near_Group is broadcast. Every other outcome
 * falls through to addToGroup, which posts the join request and, on success, does the same launch
 * and broadcast.
 */
package com.telbera.meshequ.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.database.GroupProvider;
import com.hyphenate.easeui.database.GroupSqlBean;
import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.util.AppUtil;
import com.telbera.meshequ.util.BroadcastConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgeAddToGroupUtil
{
	
	//判断是否已是群成员，是则进入聊天，否则先加入群聊
	public static void judgeAddToGroup(final Activity aty, final String id, final String groupId, final String isMain)
	{
		if (Tools.isUnLogin()){				//*****未登录
			AppUtil.toLogin();
		} else {
			// This progress dialog is created before the delay and handed on to addToGroup, which
			// hides it once the join request answers.
			final CommitProgress cp = new CommitProgress(aty, "正在连接");
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run()
				{
					new MyHttpRequest(MyUrl.IP + "groupController.do?isExistUser"){
						@Override
						public void onSuccess(String resultStr){
							JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
							if(result!=null){
								// obj counts as absent when it is empty or the literal text null
								// or [null]; only otherwise is it parsed as a JSON object.
								if(!TextUtils.isEmpty(result.obj) && !result.obj.equals("null") && !result.obj.equals("[null]")){	//****** 返回了群信息
									try
									{
										JSONObject temp = new JSONObject(result.obj) ;
										GroupSqlBean mGroupSqlBean = new GroupSqlBean() ;
										mGroupSqlBean.setId(id);
										mGroupSqlBean.setGroupId(groupId);
										// A missing name falls back to groupId and a missing logo
										// to an empty string, so the cached row always has both
										// fields set.
										if(!temp.isNull("groupName")){	//****** 群聊名
											mGroupSqlBean.setGroupName(temp.getString("groupName"));	
										}else{
											mGroupSqlBean.setGroupName(groupId) ;
										}
										if(!temp.isNull("groupLogo")){	//****** 群聊logo
											mGroupSqlBean.setLogo(temp.getString("groupLogo"));
										}else{
											mGroupSqlBean.setLogo("") ;
										}
										// The group is cached before the membership check, so it
										// is saved even when the user still has to join.
										GroupProvider.saveOrUpdate(mGroupSqlBean);
										// A role counts as membership unless it is missing, empty,
										// "no" or "null"; for example, role "no" leads to
										// addToGroup.
										if(!temp.isNull("role") && !TextUtils.isEmpty(temp.getString("role")) && !temp.getString("role").equals("no") && !temp.getString("role").equals("null")){		//****** 已是群成员
											cp.hide();
											goToChat(aty, id, groupId, isMain) ;
											//****************发送广播
											Intent intent= new Intent();
											intent.setAction(BroadcastConstant.Main_Update_Near_Group);
											intent.putExtra("id", id);
											intent.putExtra("option", "add_group");
											aty.sendBroadcast(intent);
										}else{		//****** 不是群成员，则加入群聊
											addToGroup(cp, aty, id, groupId, isMain) ;
										}
									}
									catch (JSONException e)
									{
										e.printStackTrace();
										addToGroup(cp, aty, id, groupId, isMain) ;
									}
								}else{
									addToGroup(cp, aty, id, groupId, isMain) ;
								}
							}else{
								addToGroup(cp, aty, id, groupId, isMain) ;
							}
						}
						@Override
						public void onFailure(String msg){
							cp.hide();
							addToGroup(cp, aty, id, groupId, isMain) ;
						}
						@Override
						public void buildParams(){
							addParam("id", id);
						}
					};
				}
			}, 1000);
		}
	}
	
	// 加入群聊
	public static void addToGroup(final CommitProgress cp, final Activity aty, final String id, final String groupId, final String isMain)
	{
		// Posts groupId and the current user's id under userIds. On failure it toasts the server
		// msg when there is one, and otherwise the generic connect-fail text. The generic text is
		// also shown for an unparseable reply or a transport failure.
		new MyHttpRequest(MyUrl.IP + "groupController.do?addUserFromGroup"){
			@Override
			public void onSuccess(String resultStr){
				cp.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if(result!=null){
					if(result.success){
						goToChat(aty, id, groupId, isMain) ;
						//****************发送广播
						Intent intent= new Intent();
						intent.setAction(BroadcastConstant.Main_Update_Near_Group);
						intent.putExtra("id", id);
						intent.putExtra("option", "add_group");
						aty.sendBroadcast(intent);
					}else{
						if(!TextUtils.isEmpty(result.msg)){
							Toast.makeText(aty, result.msg, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(String msg){
				cp.hide();
				Toast.makeText(aty, R.string.toast_connect_fail, Toast.LENGTH_LONG).show();
			}
			@Override
			public void buildParams(){
				addParam("groupId", "" + groupId);
				addParam("userIds", PrefereUtil.getString(PrefereUtil.USERID));
			}
		};
	}
	
	
	//去聊天
	public static void goToChat(Activity aty, String id, String groupId, String isMain)
	{
		// Opens ChatActivity as a group conversation (chatType 2) keyed by groupId, not id,
		// passing isMain through unchanged with onlyChat false.
		Intent intentTemp = new Intent();
		intentTemp.setClass(aty, ChatActivity.class);
		intentTemp.putExtra("chatType", 2);
		intentTemp.putExtra("userId", groupId);
		intentTemp.putExtra("isMain", isMain);
		intentTemp.putExtra("onlyChat", false);
		aty.startActivity(intentTemp);
	}
	
}
