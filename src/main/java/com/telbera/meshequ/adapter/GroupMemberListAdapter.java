/*
 * Feeds a ListView with the members of a group chat, one row per FriendBean showing avatar, name
 * and an admin tag. Rows are recycled through a Holder kept in the view's tag, and admin and
 * non-admin rows are reported as two separate view types.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

/**
 * 群聊中群成员列表的Adapter
 */
public class GroupMemberListAdapter extends BaseAdapter {

	private Context ctx;
	private List<FriendBean> data;

	/**
	 * When data is null neither field is set, so getCount reports 0 and getView is never asked for
	 * a row.
	 */
	public GroupMemberListAdapter(Context ctx, List<FriendBean> data) {
		if (data != null) {
			this.ctx = ctx;
			this.data = data;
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

	/**
	 * Must cover the values 0 and 1 returned by getItemViewType, because ListView keeps a separate
	 * recycle pool for each type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Admins map to type 1 and everyone else to 0, so a recycled view is only handed back for
		// a row of the same kind.
		return data.get(position).isGroupAdmin ? 1 : 0;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup arg2) {
		Holder mHolder;
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_group_member_list, null);
			mHolder = new Holder();
			mHolder.iv_friend = (ImageView) view.findViewById(R.id.iv_friend);
			mHolder.tv_friend_name = (TextView) view
					.findViewById(R.id.tv_friend_name);
			mHolder.tv_group_admin = (TextView) view
					.findViewById(R.id.tv_group_admin);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}

		MyFunc.displayImage("http://203.0.113.10:8080/" + data.get(pos).avatarUrl,
				mHolder.iv_friend, R.drawable.default_user_bg_img);
		// Concatenating with "" shows a null userName as the text "null" instead of passing null
		// to setText.
		mHolder.tv_friend_name.setText("" + data.get(pos).userName);
		// Both branches set the visibility because a recycled view may still show the tag from the
		// row it displayed before.
		if (data.get(pos).isGroupAdmin) {
			mHolder.tv_group_admin.setVisibility(View.VISIBLE);
		}else{
			mHolder.tv_group_admin.setVisibility(View.GONE);
		}
		return view;
	}

	class Holder {
		ImageView iv_friend;
		TextView tv_friend_name;
		TextView tv_group_admin;
	}

}
