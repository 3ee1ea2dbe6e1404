/*
 * Adapts a list of FriendBean entries to rows showing an avatar, a name and a signature, reusing
 * inflated rows through the Holder stored in each view's tag.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class FriendAdapter extends BaseAdapter {

	private Context ctx;
	private List<FriendBean> data;

	/**
	 * ctx and data are assigned only when data is non-null; otherwise both stay null and getCount
	 * reports 0, so the list shows no rows.
	 */
	public FriendAdapter(Context ctx, List<FriendBean> data) {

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

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {

		Holder mHolder = null;
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_friend, null);
			mHolder = new Holder();
			mHolder.iv_friend = (ImageView) view.findViewById(R.id.iv_friend);
			mHolder.tv_friend_name = (TextView) view
					.findViewById(R.id.tv_friend_name);
			mHolder.tv_friend_des = (TextView) view
					.findViewById(R.id.tv_friend_des);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}

		MyFunc.displayImage("http://203.0.113.10:8080/" + data.get(pos).avatarUrl, mHolder.iv_friend,
				R.drawable.default_user_bg_img);
		mHolder.tv_friend_name.setText("" + data.get(pos).userName);
		// An empty or null signature explicitly clears the text, so a recycled row does not keep
		// the previous friend's signature.
		if (!TextUtils.isEmpty(data.get(pos).signature)) {
			mHolder.tv_friend_des.setText("" + data.get(pos).signature);
		} else {
			mHolder.tv_friend_des.setText("");
		}

		return view;
	}

	class Holder {
		ImageView iv_friend;
		TextView tv_friend_name, tv_friend_des;
	}
}
