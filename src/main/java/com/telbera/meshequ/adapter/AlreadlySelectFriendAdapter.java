/*
 * Lists already selected friends, with the last position always drawn as an add cell instead of a
 * friend. Friend rows show an avatar loaded from a fixed server prefix plus avatarUrl, and the
 * user name, and open that friend's detail when tapped. The add cell starts SelectFriendActivity
 * for result with request code 1 and passes along the entries that have an id. Both click handlers
 * cast the context to Activity, so the adapter must be built with one.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.activity.group.SelectFriendActivity;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.util.MyFunc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlreadlySelectFriendAdapter extends BaseAdapter {

	private Context ctx;
	private List<FriendBean> data;

	/**
	 * Context and list are stored only for a non-null list; otherwise getCount returns 0, so
	 * getView is never called.
	 */
	public AlreadlySelectFriendAdapter(Context ctx, List<FriendBean> data) {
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
		Holder mHolder;
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_alreadly_friend, null);
			mHolder = new Holder();
			mHolder.friend_layout = (LinearLayout) view.findViewById(R.id.friend_layout);
			mHolder.tv_friend_name = (TextView) view.findViewById(R.id.tv_friend_name);
			mHolder.iv_friend = (ImageView) view.findViewById(R.id.iv_friend);
			mHolder.add_layout = (RelativeLayout) view.findViewById(R.id.add_layout);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}

		// The last index selects the add cell. For example, with 4 entries, positions 0 to 2 show
		// friends and position 3 shows the add button.
		if (pos != data.size() - 1) {// 添加的条目

			mHolder.friend_layout.setVisibility(View.VISIBLE);
			mHolder.add_layout.setVisibility(View.GONE);
			MyFunc.displayImage("http://203.0.113.10:8080/" + data.get(pos).avatarUrl, mHolder.iv_friend,
					R.drawable.default_user_bg_img);
			mHolder.tv_friend_name.setText(data.get(pos).userName + "");
			// The listener is set again on every bind and captures the final pos, so a recycled
			// row opens the friend at its current position rather than its old one.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					GoToFriendUtil.goToDetail((Activity) ctx, data.get(pos).id, data.get(pos).userType);

				}
			});
		} else {
			mHolder.friend_layout.setVisibility(View.GONE);
			mHolder.add_layout.setVisibility(View.VISIBLE);
			mHolder.add_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only entries with a non-empty id are passed on. With entries A, B and an
					// id-less last entry, the picker receives A and B.
					List<FriendBean> dataTemp = new ArrayList<FriendBean>();
					for (int i = 0; i < data.size(); i++) {
						if (!TextUtils.isEmpty(data.get(i).id)) {
							dataTemp.add(data.get(i));
						}
					}
					Intent intent = new Intent();
					intent.setClass(ctx, SelectFriendActivity.class);
					// The chosen result comes back to the host Activity's onActivityResult under
					// request code 1.
					intent.putExtra("mNewSelectFriendBeanList", (Serializable) dataTemp);
					((Activity) ctx).startActivityForResult(intent, 1);
				}
			});

		}

		return view;
	}

	/**
	 * Holds the views of one row, so they are looked up once when the row is inflated.
	 */
	class Holder {
		RelativeLayout add_layout;
		LinearLayout friend_layout;
		TextView tv_friend_name;
		ImageView iv_friend;
	}

}
