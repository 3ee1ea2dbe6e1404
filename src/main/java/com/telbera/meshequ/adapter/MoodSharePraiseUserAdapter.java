/*
 * Shows each user in a list of praise users as a row with an avatar and a name, following
 * Android's BaseAdapter contract. The caller's list is held directly, so entries the caller adds
 * appear after notifyDataSetChanged. getView recycles rows through a Holder kept in each view's
 * tag.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.MoodSharePraiseUser;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class MoodSharePraiseUserAdapter extends BaseAdapter {
	private Context ctx;
	private List<MoodSharePraiseUser> data;

	/**
	 * When the list is null, neither the context nor the list is stored, so getCount reports 0 and
	 * no row is built.
	 */
	public MoodSharePraiseUserAdapter(Context ctx, List<MoodSharePraiseUser> praiseUsers) {
		if(praiseUsers!=null){
			this.ctx=ctx;
			this.data=praiseUsers;
		}
	}

	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data==null?null:data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder{
		ImageView iv_friend;
		TextView tv_friend_name;
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup arg2) {
		Holder mHolder;
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.item_moodshare_praiseuser, null);
			mHolder = new Holder();
			mHolder.iv_friend = (ImageView) convertView.findViewById(R.id.iv_friend);
			mHolder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		
		// The avatar path is appended to a fixed server prefix, and the default user image serves
		// as the placeholder.
		MyFunc.displayImage("http://203.0.113.1:8080/"+data.get(pos).avatarUrl, mHolder.iv_friend, R.drawable.default_user_bg_img);
		mHolder.tv_friend_name.setText(""+data.get(pos).userName);
		return convertView;
	}

}
