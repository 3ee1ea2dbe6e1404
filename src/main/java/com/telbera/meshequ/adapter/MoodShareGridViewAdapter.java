/*
 * Backs a GridView of square thumbnails for a mood share, each cell built from a path string
 * joined to a fixed server prefix. Tapping a cell opens ImagePagerActivity at that index over the
 * whole list. Cells reuse a Holder kept in the view tag.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.photoview.image.ImagePagerActivity;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class MoodShareGridViewAdapter extends BaseAdapter {
	private Context ctx;
	private List<String> data;

	/**
	 * Null data leaves both fields unset, and getCount then returns 0, so getView is never called.
	 */
	public MoodShareGridViewAdapter(Context ctx, List<String> data) {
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
		Holder mHolder;
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_mood_share_gridview_layout, null);
			mHolder = new Holder();
			mHolder.img_list_item=(ImageView)view.findViewById(R.id.img_list_item);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}

		// Reapplied on every call, so each cell is a square of side
		// MyConstant.squareOneThirdWidth.
		mHolder.img_list_item.setLayoutParams(new LinearLayout.LayoutParams(MyConstant.squareOneThirdWidth, MyConstant.squareOneThirdWidth));
		MyFunc.displayImage("http://203.0.113.10:8080/"+data.get(pos), mHolder.img_list_item,
				R.drawable.default_loading_square_img);
		// Replaced on every getView, so a recycled cell opens the pager at its current pos rather
		// than the one it was first created for.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImagePagerActivity.launche(ctx,pos,data);
			}
		});
		return view;
	}

	class Holder {
		ImageView img_list_item;
	}
}
