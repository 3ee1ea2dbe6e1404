/*
 * Binds FriendBean entries to item_talent_main rows: a large avatar in a sized container, the same
 * avatar again in a small image, a badge chosen by userType, the user name and the signature.
 * Image sizes come from MyConstant.squareOneHalfWidth, and the container is 48 dp taller than the
 * image. Views are reused through Holder, so every field is reset on each bind.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.ScreenUtil;

import java.util.List;

/**
 * 达人大厅Adapter +查找好友
 * 
 */
public class TalentMainAdapter extends BaseAdapter {

	private Context ctx;
	private List<FriendBean> data;

	/**
	 * When data is null no field is set, so getCount reports 0.
	 */
	public TalentMainAdapter(Context ctx, List<FriendBean> data) {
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
		RelativeLayout img_layout;
		ImageView iv_img;
		ImageView iv_img_flag;
		ImageView iv_image_small;
		TextView tv_name;
		TextView tv_des;
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2) {
		Holder mHolder;
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_talent_main, null);
			mHolder = new Holder();
			mHolder.img_layout = (RelativeLayout) view
					.findViewById(R.id.img_layout);
			mHolder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
			mHolder.iv_image_small = (ImageView) view
					.findViewById(R.id.iv_img_small);
			mHolder.iv_img_flag = (ImageView) view
					.findViewById(R.id.iv_img_flag);

			mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			mHolder.tv_des = (TextView) view.findViewById(R.id.tv_des);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}
		// 显示background图片

		MyFunc.displayImage("http://203.0.113.10:8080/"+data.get(pos).avatarUrl,
				mHolder.iv_img, R.drawable.ic_talent);
		// Container height is the image height plus 48 dp in pixels; if squareOneHalfWidth is 300
		// px and dipToPx gives 144 px at 3x density, the container is 444 px tall.
		mHolder.img_layout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						MyConstant.squareOneHalfWidth
								+ ScreenUtil.dipToPx(ctx, 48)));

		// The large image is square-sized to squareOneHalfWidth, leaving the 48 dp band of the
		// container below it.
		mHolder.iv_img.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, MyConstant.squareOneHalfWidth));
		MyFunc.displayImage("http://203.0.113.10:8080/"+data.get(pos).avatarUrl,
				mHolder.iv_image_small, R.drawable.ic_talent);
		
		
		

		// The badge is hidden first so a recycled view drops its last row's badge; userType 1
		// shows the talent icon, 2 the shop icon, and any other value shows none.
		mHolder.iv_img_flag.setVisibility(View.GONE);
		if (data.get(pos).userType == 1) {
			mHolder.iv_img_flag.setVisibility(View.VISIBLE);
			mHolder.iv_img_flag.setImageResource(R.drawable.icon_user_talent);
		} else if (data.get(pos).userType == 2) {
			mHolder.iv_img_flag.setVisibility(View.VISIBLE);
			mHolder.iv_img_flag.setImageResource(R.drawable.icon_user_shop);
		}

		mHolder.tv_name.setText("" + data.get(pos).userName);
		

		// An empty signature or the literal text "null" is replaced by the fallback text
		// 'Ta还没有添加描述'.
		if (!TextUtils.isEmpty(data.get(pos).signature)
				&& !data.get(pos).signature.equals("null")) {
			mHolder.tv_des.setText("" + data.get(pos).signature);
		} else {
			mHolder.tv_des.setText("Ta还没有添加描述");
		}

		return view;
	}
}
