/*
 * Renders group members from FriendBean entries, where two sentinel ids turn a row into an action
 * tile. "-2" opens SelectFriendActivity with groupId and isNewAdd set to true, and "-1" opens
 * DeleteGroupMemberActivity with groupId. Ordinary member rows show an avatar and a name; tapping
 * one copies the row into a new FriendBean and passes it to GoToFriendUtil.goToChat. The caller
 * decides whether the sentinel entries are in data, and the adapter only renders what it is given.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.group.DeleteGroupMemberActivity;
import com.telbera.meshequ.activity.group.SelectFriendActivity;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

	private Activity ctx;
	private List<FriendBean> data;
	private boolean isOwner = false,isAdmin = false;
	private String id,ownerId,groupId;
	/**
	 * Every field is assigned only when data is non-null; with a null list getCount returns 0 and
	 * nothing is shown.
	 */
	public GroupMemberAdapter(Activity ctx, List<FriendBean> data,String id,String groupId,String ownerId,boolean isOwner,boolean isAdmin) {

		if (data != null) {
			this.ctx = ctx;
			this.data = data;
			this.id = id;
			this.groupId = groupId;
			this.ownerId = ownerId;
			this.isOwner = isOwner;
			this.isAdmin = isAdmin;
		}
	}

	@Override
	public int getCount() {

		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {

		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {

		Holder mHolder = null;
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_group_member, null);
			mHolder = new Holder();
			mHolder.friend_layout = (LinearLayout) view.findViewById(R.id.friend_layout);
			mHolder.tv_friend_name = (TextView) view
					.findViewById(R.id.tv_friend_name);
			mHolder.iv_friend = (ImageView) view.findViewById(R.id.iv_friend);
			mHolder.option_layout = (RelativeLayout) view.findViewById(R.id.option_layout);
			mHolder.iv_option_friend = (ImageView) view.findViewById(R.id.iv_option_friend);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}

		// id "-2" marks the add-member entry, id "-1" the remove-member entry
		if (data.get(pos).id.equals("-2")) {
			mHolder.friend_layout.setVisibility(View.GONE);
			mHolder.option_layout.setVisibility(View.VISIBLE);
			mHolder.iv_option_friend.setImageResource(R.drawable.icon_group_member_add);
			// The add tile passes isNewAdd as true along with the groupId.
			mHolder.option_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ctx, SelectFriendActivity.class);
					intent.putExtra("groupId", groupId);
					intent.putExtra("isNewAdd", true);
					ctx.startActivity(intent);
				}
			});
		}else if(data.get(pos).id.equals("-1")){
			mHolder.friend_layout.setVisibility(View.GONE);
			mHolder.option_layout.setVisibility(View.VISIBLE);
			mHolder.iv_option_friend.setImageResource(R.drawable.icon_group_member_cut);
			// The remove tile passes only the groupId to the delete screen.
			mHolder.option_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ctx, DeleteGroupMemberActivity.class);
					intent.putExtra("groupId", groupId);
					ctx.startActivity(intent);
				}
			});
		}else{
			// Both layouts' visibility is set on every bind because a recycled view may previously
			// have been an action tile.
			mHolder.friend_layout.setVisibility(View.VISIBLE);
			mHolder.option_layout.setVisibility(View.GONE);
			
			MyFunc.displayImage("http://203.0.113.10:8080/" + data.get(pos).avatarUrl, mHolder.iv_friend,
					R.drawable.default_user_bg_img);
			mHolder.tv_friend_name.setText(""+data.get(pos).userName);
		
			// The click copies id, userName, avatarUrl and userType from the row at click time
			// into a new FriendBean, so the chat screen receives only those four fields.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FriendBean mFriendBean = new FriendBean();
					mFriendBean.id = data.get(pos).id;
					if (data != null) {
						mFriendBean.userName = data.get(pos).userName;
						mFriendBean.avatarUrl = data.get(pos).avatarUrl;
					}
					mFriendBean.userType = data.get(pos).userType;
					GoToFriendUtil.goToChat(ctx, mFriendBean);
				}
			});
		}
		return view;
	}

	class Holder {
		ImageView iv_friend , iv_option_friend;
		TextView tv_friend_name;
		RelativeLayout option_layout;
		LinearLayout friend_layout;
	}
}
