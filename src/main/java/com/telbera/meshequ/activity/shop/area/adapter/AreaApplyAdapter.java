/*
 * Binds a list of AreaData to rows of item_area_apply_item. Each row shows the apply icon, a title
 * prefixed with a handled or pending tag, and the applicant followed by the time. Rows are
 * recycled through a Holder kept as the view tag, so child lookups happen only when a row is first
 * inflated.
 */
package com.telbera.meshequ.activity.shop.area.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.shop.area.AreaData;

import java.util.List;

public class AreaApplyAdapter extends BaseAdapter {
	private Context ctx;
	private List<AreaData> data;

	/**
	 * The list is kept by reference, so later changes to it are what the rows show; with null data
	 * both fields stay unset and getCount reports zero.
	 */
	public AreaApplyAdapter(Context ctx, List<AreaData> data) {
		if (data != null) {
			this.ctx = ctx;
			this.data = data;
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
		// Ids are the positions themselves, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		Holder mHolder;
		// A new row looks up its children once and caches them in a Holder tag; a recycled row
		// reads that Holder back, which relies on every row being tagged here.
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_area_apply_item, null);
			mHolder = new Holder();
			mHolder.iv_img = (ImageView) view.findViewById(R.id.iv_apply_logo);// 图标
			mHolder.tv_title = (TextView) view
					.findViewById(R.id.tv_apply_title);// 标题
			mHolder.tv_time = (TextView) view.findViewById(R.id.tv_apply_time);// 申请人和时间
			mHolder.tv_detail = (TextView) view
					.findViewById(R.id.tv_apply_detail);// 详情
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}
		// Every bind resets the title, time line, listener and icon, so nothing from the row's
		// previous item survives recycling.
		if(data.get(pos).isHandled()){
			mHolder.tv_title.setText("【已处理】"+data.get(pos).getTitle());//标题
		}else{
			mHolder.tv_title.setText("【待处理】"+data.get(pos).getTitle());//标题
		}
		// For example, author A with time T renders as the applicant label, A, three spaces, then
		// T.
		mHolder.tv_time.setText("申请人："+data.get(pos).getAuthor()+"   "+data.get(pos).getTime());//申请人和时间
		mHolder.tv_detail.setOnClickListener(new OnClickListener(){//详情 
			@Override
			public void onClick(View v) {

			}
		});
		mHolder.iv_img.setImageResource(R.drawable.icon_area_apply);//设置图标
		return view;
	}

	class Holder {
		/* 图标 */
		ImageView iv_img;
		/* 标题 */
		TextView tv_title;
		;
		/* 申请人和时间 */
		TextView tv_time;
		;
		/* 详情 */
		TextView tv_detail;
		;
	}
}
