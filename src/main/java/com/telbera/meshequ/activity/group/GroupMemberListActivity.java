/*
 * Shows the members of a group chat and, for the group owner, lets them grant or remove the admin
 * role by swiping a row. initView reads id, groupId, ownerId and isOwner from the launch extras.
 * Every onResume fetches the group details by groupId, and a usable reply feeds initData, which
 * binds the adapter and installs the swipe menu only when isOwner is true. The swipe actions call
 * setAdmin or cancelAdmin; on success these flip that member's isGroupAdmin flag and redraw the
 * list in place. A transport failure opens a retry dialog that either reloads or closes the
 * screen.
 */
package com.telbera.meshequ.activity.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.base.SwipeBackActivity;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.GroupMemberListAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.GroupDetailBean;
import com.telbera.meshequ.bean.JsonResult;
import com.telbera.meshequ.dialog.CommitProgress;
import com.telbera.meshequ.dialog.TipDialog;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.MyHttpRequest;
import com.telbera.meshequ.util.MyUrl;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  群成员列表界面
 */
public class GroupMemberListActivity extends SwipeBackActivity
{
	private GroupDetailBean   mGroupDetailBean ;
	private CommitProgress   mLoadGroupUserCP ;
	private TipDialog 	   mLoadGroupUserTipDialog ;
	private LinearLayout     null_data_layout ;
	private SwipeMenuListView      listview_data_layout ;
	private GroupMemberListAdapter  mGroupMemberListAdapter ;
	/**
	 * Backs the adapter and the position lookups in the item and menu listeners. initData swaps in
	 * the fetched list and hands that same object to the new adapter, so positions line up.
	 */
	private List<FriendBean>         userList = new ArrayList<FriendBean>() ;
	private String id="" ;
	private String groupId="" ;
	private String ownerId="" ;
	private boolean isOwner = false ;      //  是否为群主
	
	
	/**
	 * Entry point for this screen; the four values travel as intent extras under the same keys
	 * that initView reads back.
	 */
	public static void launche(Context ctx, String id, String groupId, String ownerId, boolean isOwner)
	{
		Intent  intent = new Intent() ;
		intent.setClass(ctx, GroupMemberListActivity.class) ;
		intent.putExtra("id", id) ;
		intent.putExtra("groupId", groupId) ;
		intent.putExtra("ownerId", ownerId) ;
		intent.putExtra("isOwner", isOwner) ;
		ctx.startActivity(intent);
	}

	
	/**
	 * Because the fetch runs here, the list is loaded again each time the screen returns to the
	 * foreground, for example after coming back from SelectFriendActivity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		loadGroupData() ;
	}
	
	
	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_group_member) ;
		initSwipeBackView() ;
		titleText("群成员") ;
		
		//******添加群成员
		setRightBtnImg01(R.drawable.icon_top_right_add).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(userList==null){
					showToast(R.string.toast_connect_fail) ;
					return ;
				}
				// The friend picker opens only if checkLogin(false) passes. It receives the chat's
				// groupId and isNewAdd=true.
				if(checkLogin(false)){
					Intent  intent = new Intent() ;
					intent.setClass(GroupMemberListActivity.this, SelectFriendActivity.class) ;
					intent.putExtra("groupId", groupId) ;     //******群聊id groupId
					intent.putExtra("isNewAdd", true) ;
					if(userList!=null){
						FriendBean mFriendBean = new FriendBean() ;
						mFriendBean.id = ownerId ;
						userList.add(mFriendBean) ;
					}
					startActivity(intent) ;
				}
			}
		}) ;
		
		// id and groupId are different identifiers: getGroupInfo is queried with groupId, while
		// setAdmin and cancelAdmin send id under the key groupId.
		id = getIntent().getStringExtra("id");                        //******群聊id  不是groupId
		groupId = getIntent().getStringExtra("groupId");
		ownerId = getIntent().getStringExtra("ownerId");
		isOwner = getIntent().getBooleanExtra("isOwner", false);
		
		listview_data_layout = (SwipeMenuListView) findViewById(R.id.listview_data_layout) ;
		null_data_layout = (LinearLayout) findViewById(R.id.null_data_layout) ;
	}
	
	
	/**
	 * Each attempt creates a new progress indicator and posts groupId. The reply is parsed twice,
	 * first as a JsonResult envelope and then its obj string as a GroupDetailBean. initData is
	 * reached only when the envelope succeeds, the activity is not finishing, and obj, the bean
	 * and its userList are all non-null.
	 */
	private void loadGroupData()
	{
		mLoadGroupUserCP = new CommitProgress(GroupMemberListActivity.this, "正在连接");
		new MyHttpRequest(MyUrl.IP + "groupController.do?getGroupInfo")
		{
			@Override
			public void onSuccess(String resultStr)
			{
				mLoadGroupUserCP.hide();
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				if(jsonIsSuccess(result)){
					if(!isFinishing()){
						if (jsonObjNotNull(result)) {
							mGroupDetailBean = MyFunc.jsonParce(result.obj, GroupDetailBean.class);
							if (mGroupDetailBean != null) {
								if (mGroupDetailBean.userList != null) {
									initData();
								}
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String msg)
			{
				// Only a transport failure reaches the retry dialog; a reply that parses but
				// reports failure does not.
				mLoadGroupUserCP.hide();
				loadGroupDataFail();
			}

			@Override
			public void buildParams()
			{
				addParam("groupId", groupId);
			}
		};
	}
	
	
	/**
	 * Any earlier dialog is dismissed first, so repeated failures do not stack dialogs. The new
	 * one cannot be cancelled, so the user must choose retry (reload) or back (finish).
	 */
	private void loadGroupDataFail()
	{
		if(mLoadGroupUserTipDialog!=null){
			mLoadGroupUserTipDialog.dismiss() ;
			mLoadGroupUserTipDialog = null ;
		}
		mLoadGroupUserTipDialog = new TipDialog(this, new TipDialog.TipInterface(){
			@Override
			public void okClick()
			{
				loadGroupData() ;
			}
			@Override
			public void cancelClick()
			{
				finish() ;
			}
		}) ;
		mLoadGroupUserTipDialog.setCancelable(false); 
		mLoadGroupUserTipDialog.setTip("群成员获取失败").setBtnOkTxt("重试").setBtnCancelTxt("返回").show() ;
	}
	
	
	/**
	 * A non-empty list shows the list view and hides the empty placeholder; an empty one does the
	 * reverse. The adapter is rebuilt on every call. A tap opens the member detail using the id
	 * and userType at that position.
	 */
	protected void initData()
	{
		if(mGroupDetailBean.userList!=null && mGroupDetailBean.userList.size()>0){
			//********显示成员
			listview_data_layout.setVisibility(View.VISIBLE) ;
			null_data_layout.setVisibility(View.GONE) ;
			userList.clear() ;
			userList = mGroupDetailBean.userList ;
			mGroupMemberListAdapter = new GroupMemberListAdapter(this, userList) ;
			listview_data_layout.setAdapter(mGroupMemberListAdapter) ;
			// 设置creator
			if(isOwner){
				// Non-owners never get a menu creator, so their rows cannot be swiped.
				setListMenu() ;
			}
			//*****item的点击事件
			listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					GoToFriendUtil.goToDetail(GroupMemberListActivity.this, userList.get(position).id, userList.get(position).userType);
				}
			});
		}else{
			//********显示无数据
			listview_data_layout.setVisibility(View.GONE) ;
			null_data_layout.setVisibility(View.VISIBLE) ;
		}
	}
	
	
	//**********群主才可以设置群管理员和取消群管理员
	private void setListMenu()
	{
		// Each row gets exactly one 100dp swipe button, labelled by the row's view type. Type 0
		// gets "set admin" on the theme colour; any other type gets "remove admin" on orange.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(GroupMemberListActivity.this);
				if(menu.getViewType()==0){
					openItem.setTitle("设置管理员");
					openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.theme)));
				}else{
					openItem.setTitle("移除管理员");
					openItem.setBackground(new ColorDrawable(Color.parseColor("#f47935")));
				}
				openItem.setWidth(ScreenUtil.dipToPx(GroupMemberListActivity.this, 100));
				openItem.setTitleSize(16);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
			}
		};
		//**********设置creator
		listview_data_layout.setMenuCreator(creator);
		//**********设置listener
		listview_data_layout.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				// Index 0 is the only button ever created. On a type 0 row it sets admin unless
				// the member's id equals the stored USERID, which shows a toast instead; any other
				// type cancels admin.
				FriendBean item = userList.get(position) ;
				switch (index) {
					case 0:
						if(menu.getViewType()==0){
							if(!item.id.equals(PrefereUtil.getString(PrefereUtil.USERID))){
								setAdmin(position, item) ;
							}else{
								showToast("不能设置自己为管理员哦") ;
							}
						}else{
							cancelAdmin(position, item) ;
						}
						break ;
				}
			}
		}) ;
	}
	
	
	// 设置管理员
	private void setAdmin(final int position, final FriendBean mFriendBean)
	{
		// Posts the launch id as groupId, the member's id and result=1. The server message is
		// shown whatever the outcome, and only success marks the row at position as admin.
		new MyHttpRequest(MyUrl.IP + "groupManagerController.do?groupManagerResult")
		{
			@Override
			public void onSuccess(String resultStr)
			{
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result) ;
				if (jsonIsSuccess(result)) {
					userList.get(position).isGroupAdmin = true ;
					mGroupMemberListAdapter.notifyDataSetChanged(); // 刷新数据
				}
			}

			@Override
			public void onFailure(String msg)
			{
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams()
			{
				addParam("groupId", id);
				addParam("userId", mFriendBean.id);
				addParam("result", "1");
			}
		};
	}
	
	
	// 取消群管理员
	private void cancelAdmin(final int position, final FriendBean mFriendBean)
	{
		// Mirrors setAdmin but calls deleteGroupManager without a result parameter; success clears
		// isGroupAdmin on the row at position and redraws.
		new MyHttpRequest(MyUrl.IP + "groupManagerController.do?deleteGroupManager")
		{
			@Override
			public void onSuccess(String resultStr)
			{
				JsonResult result = MyFunc.jsonParce(resultStr, JsonResult.class);
				jsonShowMsg(result) ;
				if (jsonIsSuccess(result)) {
					userList.get(position).isGroupAdmin = false ;
					mGroupMemberListAdapter.notifyDataSetChanged(); 			//刷新数据
				}
			}

			@Override
			public void onFailure(String msg)
			{
				showToast(R.string.toast_connect_fail);
			}

			@Override
			public void buildParams()
			{
				addParam("groupId", id);
				addParam("userId", mFriendBean.id);
			}
		};
	}
	
}
