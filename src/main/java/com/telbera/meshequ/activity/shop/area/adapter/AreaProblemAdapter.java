/*
 * Binds a list of AreaData to rows that reuse the item_area_apply_item layout with the problem
 * icon and solved or unsolved wording. AreaProblemActivity builds it over its datas list, so row
 * positions match that list. Each row keeps its child views in a Holder set as the view tag, so
 * recycled rows skip the lookups.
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

public class AreaProblemAdapter extends BaseAdapter {
	private Context ctx;
	private List<AreaData> data;

	/**
	 * Stores the list reference itself; when data is null, ctx and data both stay null and
	 * getCount returns zero.
	 */
	public AreaProblemAdapter(Context ctx, List<AreaData> data) {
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
		// The id is just the position, so it changes whenever items move within the list.
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		Holder mHolder;
		// New rows look up their children once and tag themselves with a Holder; recycled rows
		// cast the tag back, relying on that tag being set here.
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_area_apply_item, null);
			mHolder = new Holder();
			mHolder.iv_img = (ImageView) view.findViewById(R.id.iv_apply_logo);// 图标
			mHolder.tv_title = (TextView) view
					.findViewById(R.id.tv_apply_title);// 标题
			mHolder.tv_time = (TextView) view.findViewById(R.id.tv_apply_time);// 发布者和时间
			mHolder.tv_detail = (TextView) view
					.findViewById(R.id.tv_apply_detail);// 详情
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}
		
		// The item is fetched once and reused for the title, author and time below.
		AreaData bean = data.get(pos);
		// The handled flag chooses the solved or unsolved prefix, and every field is reset on each
		// bind so recycled rows carry nothing over.
		if(bean.isHandled()){
			mHolder.tv_title.setText("【已解决】"+bean.getTitle());//标题
		}else{
			mHolder.tv_title.setText("【待解决】"+bean.getTitle());//标题
		}
		// For example, author A with time T renders as the publisher label, A, three spaces, then
		// T.
		mHolder.tv_time.setText("发布者："+ bean.getAuthor()+"   "+bean.getTime());//发布者和时间
		mHolder.tv_detail.setOnClickListener(new OnClickListener(){//详情 
			@Override
			public void onClick(View v) {
				
			}
		});
		mHolder.iv_img.setImageResource(R.drawable.icon_area_problem);//设置图标
		return view;
	}

	class Holder {
		/* 图标 */
		ImageView iv_img;
		/* 标题 */
		TextView tv_title;
		;
		/* 发布者和时间 */
		TextView tv_time;
		;
		/* 详情 */
		TextView tv_detail;
		;
	}
}
