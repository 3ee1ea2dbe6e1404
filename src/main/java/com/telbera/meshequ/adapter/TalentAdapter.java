/*
 * Binds FriendBean entries to item_talent rows showing an avatar at a fixed height, the user name
 * and the signature, reusing views through Holder.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class TalentAdapter extends BaseAdapter {

	private Context ctx;
	private List<FriendBean> data;

	/**
	 * When data is null no field is set, so getCount reports 0.
	 */
	public TalentAdapter(Context ctx, List<FriendBean> data) {
		if (null != data) {
			this.ctx = ctx;
			this.data = data;
		}
	}

	@Override
	public int getCount() {
		return null == data ? 0 : data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null == data ? null : data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	class Holder {
		ImageView iv_img;
		TextView tv_name;
		TextView tv_des;
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2) {
		Holder mHolder;
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_talent, null);
			mHolder = new Holder();
			mHolder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
			mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			mHolder.tv_des = (TextView) view.findViewById(R.id.tv_des);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}
		// The avatar path is appended to a fixed server prefix; ic_talent shows while the image
		// loads.
		MyFunc.displayImage("http://203.0.113.10:8080/"+data.get(pos).avatarUrl,
				mHolder.iv_img, R.drawable.ic_talent);
		
				// Width fills the parent and height is fixed at MyConstant.talentLayoutHeight,
				// reapplied on every bind.
				mHolder.iv_img.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						MyConstant.talentLayoutHeight));
			
		mHolder.tv_name.setText(data.get(pos).userName);
		

		// An empty signature or the literal text "null" shows blank; the else branch also clears
		// text a recycled view kept from its previous row.
		if (!TextUtils.isEmpty(data.get(pos).signature)
				&& !data.get(pos).signature.equals("null")) {
			mHolder.tv_des.setText("" + data.get(pos).signature);
		} else {
			mHolder.tv_des.setText("");
		}

		return view;
	}
}
