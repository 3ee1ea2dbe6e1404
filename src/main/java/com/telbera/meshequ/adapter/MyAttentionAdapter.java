/*
 * Binds a list of followed users to rows that show an avatar and a user name. A Holder is kept in
 * each row's tag, so recycled rows skip the findViewById lookups.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.MyAttention;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class MyAttentionAdapter extends BaseAdapter {
	private Context ctx;
	private List<MyAttention> data;

	/**
	 * A null list leaves both fields unset, and getCount turns that into an empty list of 0 rows.
	 */
	public MyAttentionAdapter(Context ctx, List<MyAttention> data) {
		if(data!=null){
			this.ctx=ctx;
			this.data=data;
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
			convertView = View.inflate(ctx, R.layout.item_my_attention_user, null);
			mHolder = new Holder();
			mHolder.iv_friend = (ImageView) convertView.findViewById(R.id.iv_friend);
			mHolder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		
		MyFunc.displayImage("http://203.0.113.1:8080/"+data.get(pos).avatarUrl, mHolder.iv_friend, R.drawable.default_user_bg_img);
		// Concatenating with an empty string turns a null name into the text "null" instead of
		// failing.
		mHolder.tv_friend_name.setText(""+data.get(pos).userName);
		return convertView;
	}

}
