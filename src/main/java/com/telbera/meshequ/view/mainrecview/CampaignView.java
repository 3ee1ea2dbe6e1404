/*
 * Campaign section of the recommendation screen. It inflates the shared list layout, and setData
 * titles it, fills the list through a CampaignAdapter and opens the campaign detail screen for the
 * tapped entry's id.
 */
package com.telbera.meshequ.view.mainrecview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.campaign.CampaignDetailActivity;
import com.telbera.meshequ.adapter.CampaignAdapter;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.List;

public class CampaignView extends AbstractCustomView {

	TextView tv_title;
	MyListView listview_data_layout;
	Context context;
	/**
	 * The null parent selects the three-argument createView. context is stored only after super
	 * returns, so it is not yet set while viewCreate runs.
	 */
	public CampaignView(Context ctx) {
		super(ctx, (ViewGroup) null);
		this.context = ctx;
	}
	public CampaignView(Context ctx, ViewGroup parent) {
		super(ctx, parent);
		this.context = ctx;
	}
	@Override
	public View createView(Context ctx, LayoutInflater inflater,
			ViewGroup parent) {
		// attachToRoot is false, so the caller must add getView() to a container itself.
		return inflater.inflate(R.layout.main_recommend_data_layout, parent, false);
	}
	@Override
	public void viewCreate(View v) {
		super.viewCreate(v);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		listview_data_layout = (MyListView) v.findViewById(R.id.listview_data_layout);
	}

	/**
	 * Call only after construction. The click handler reads the same list given to the adapter, so
	 * row n opens data.get(n).id.
	 */
	public void setData(final List<Campaign> data){
		tv_title.setText("活动");
		listview_data_layout.setAdapter(new CampaignAdapter(context,data,false));
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CampaignDetailActivity.launche(context, data.get(position).id, false);
			}
		});
	};
}
