/*
 * Shows robot skills as rows of a remote icon and a name. The icon address is the server base
 * joined directly to each bean's skillIcon path.
 */
package com.seldania.xiaome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldania.xiaome.bean.FuncBean;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class RobotFuncAdapter extends BaseAdapter {
	private List<FuncBean> data;
	private Context ctx;
	/**
	 * When data is null neither field is set, so getCount returns 0 and getView is never reached.
	 */
	public RobotFuncAdapter(Context ctx, List<FuncBean> data) {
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
	public View getView(final int pos, View view, ViewGroup arg2) {
		final Holder mHolder;
		if (view == null) {
			view = View.inflate(ctx, R.layout.cm_item_robot_func, null);
			mHolder = new Holder();

			mHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			mHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}
		// No separator is inserted, so skillIcon must begin with "/" for the joined address to be
		// well formed. The third argument is the default square image.
		MyFunc.displayImage("http://203.0.113.1:8091/robotapp"+data.get(pos).skillIcon, mHolder.iv_icon, R.drawable.default_loading_square_img);
		// A null name shows as the text "null".
		mHolder.tv_title.setText(""+data.get(pos).skillName);
		return view;
	}
	class Holder {
		public ImageView iv_icon;
		public TextView tv_title;
	}
}
