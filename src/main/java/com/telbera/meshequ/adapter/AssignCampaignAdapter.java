/*
 * Shows campaigns in a list, one row per Campaign. Each row has an image loaded from a fixed
 * server prefix plus attachUrl1, with a square placeholder drawable, the campaign name and its
 * content. Row views are looked up once, kept in a Holder stored as the tag, and reused when the
 * list recycles a row.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.util.MyFunc;

import java.util.List;

public class AssignCampaignAdapter extends BaseAdapter {

	private Context ctx;
	private List<Campaign> data;

	/**
	 * Fields are set only for a non-null list; with null, getCount reports no rows and getView is
	 * never reached.
	 */
	public AssignCampaignAdapter(Context ctx, List<Campaign> data) {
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
	public View getView(int pos, View view, ViewGroup parent) {
		Holder mHolder;
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_assign_campaign, null);
			mHolder = new Holder();

			mHolder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			mHolder.tv_des = (TextView) view.findViewById(R.id.tv_des);
			view.setTag(mHolder);
		} else {
			mHolder = (Holder) view.getTag();
		}

		// Image and texts are set on every bind, not only on inflation, so a recycled row shows
		// its new campaign.
		MyFunc.displayImage("http://203.0.113.10:8080/" + data.get(pos).attachUrl1, mHolder.iv_icon,
				R.drawable.default_loading_square_img);
		mHolder.tv_name.setText(data.get(pos).name + "");
		mHolder.tv_des.setText(data.get(pos).content + "");

		return view;
	}

	/**
	 * Caches the three child views found when the row is inflated.
	 */
	class Holder {
		TextView tv_name;
		ImageView iv_icon;
		TextView tv_des;
	}

}
