/*
 * Adapts a list of GroupBean entries to rows showing a logo, a group name, an optional distance
 * and a description, reusing inflated rows through the Holder stored in each view's tag.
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
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private Context ctx;
	private List<GroupBean> data;

	/**
	 * ctx and data are set only for a non-null list; otherwise getCount returns 0 and no rows are
	 * drawn.
	 */
	public GroupAdapter(Context ctx, List<GroupBean> data) {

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
			view = View.inflate(ctx, R.layout.item_group, null);
			mHolder = new Holder();
			mHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			mHolder.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
			mHolder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			mHolder.tv_des = (TextView) view.findViewById(R.id.tv_des);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}

		MyFunc.displayImage("http://203.0.113.10:8080/" + data.get(pos).logo, mHolder.iv_icon,
				R.drawable.default_group_bg_img);
		mHolder.tv_group_name.setText(data.get(pos).groupName);
		// The distance is hidden when it is empty or is the literal text "null", and shown
		// otherwise; visibility is set on both branches because views are recycled.
		if (!TextUtils.isEmpty(data.get(pos).distance) && !data.get(pos).distance.equals("null")) {
			mHolder.tv_distance.setVisibility(View.VISIBLE);
			mHolder.tv_distance.setText(""+data.get(pos).distance);
		}else{
			mHolder.tv_distance.setVisibility(View.GONE);
		}
		// The same empty or "null" cases clear the description, so a recycled row never shows the
		// previous group's text.
		if (!TextUtils.isEmpty(data.get(pos).description) && !data.get(pos).description.equals("null")) {
			mHolder.tv_des.setText(""+data.get(pos).description);
		}else{
			mHolder.tv_des.setText("");
		}

		return view;
	}

	class Holder {
		ImageView iv_icon;
		TextView tv_group_name, tv_distance, tv_des;
	}
}
