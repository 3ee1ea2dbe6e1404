/*
 * Horizontal RecyclerView adapter for recommended live groups, showing each group's logo as a
 * square and its name. The adapter is itself the click listener for every item view.
 * onBindViewHolder stores the item's position in the view tag, and onClick reads it back and
 * passes it to the listener registered through setOnItemClickListener.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.util.MyConstant;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class LiveRecommendHorizontalAdapter extends RecyclerView.Adapter<LiveRecommendHorizontalAdapter.ViewHolder> implements View.OnClickListener{

	private List<LiveBean> data;
	private Context ctx;
	
	/**
	 * Fields are set only when data is non-null; the list is kept by reference.
	 */
	public LiveRecommendHorizontalAdapter(Context ctx, List<LiveBean> data) {
		if(data != null){
			this.ctx = ctx;
			this.data = data;
		}
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = View.inflate(ctx, R.layout.item_live_recommend, null);
		ViewHolder viewHolder = new ViewHolder(view);
		// The adapter is attached once at creation, so recycled views keep it and only the tag
		// changes per bind.
		view.setOnClickListener(this);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int i) {
		MyFunc.displayImage(data.get(i).logo, viewHolder.img_list_item, R.drawable.default_live_bg_img);
		// The logo's layout params are replaced on every bind with a square whose side is
		// MyConstant.squareOneThirdWidth.
		viewHolder.img_list_item.setLayoutParams(new LinearLayout.LayoutParams(MyConstant.squareOneThirdWidth, MyConstant.squareOneThirdWidth));
		viewHolder.text_list_item.setText(""+data.get(i).groupName);
		// The tag is refreshed on each bind, so a click reports the position the view currently
		// shows.
		viewHolder.itemView.setTag(i);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder {
		// 每个Item中的控件
		ImageView img_list_item;
		TextView text_list_item;

		public ViewHolder(View itemView) {
			super(itemView);
			img_list_item = (ImageView) itemView.findViewById(R.id.img_list_item);
			text_list_item = (TextView) itemView.findViewById(R.id.text_list_item);
		}
	}
	
	/**
	 * Stays null until setOnItemClickListener is called; clicks before that are ignored.
	 */
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	
	public static interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}
	
	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Casts the tag to Integer, which is the position stored during binding.
		if (mOnItemClickListener != null) {
			// 点击事件进行回调
			mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
		}
	}

}
