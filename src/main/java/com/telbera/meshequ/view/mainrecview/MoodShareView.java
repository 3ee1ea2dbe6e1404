/*
 * Share-feed section on the shared list layout. setData titles it, binds a MoodShareAdapter, shows
 * the divider and opens the share detail screen for the tapped entry.
 */
package com.telbera.meshequ.view.mainrecview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.share.ShareDetailActivity;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.List;

public class MoodShareView extends AbstractCustomView {

	TextView tv_title;
	MyListView listview_data_layout;
	View line ;
	Context context;
	public MoodShareView(Context ctx) {
		// The null parent selects the three-argument createView. context is set after super
		// returns, so it is null during viewCreate.
		super(ctx, (ViewGroup) null);
		this.context = ctx;
	}
	public MoodShareView(Context ctx, ViewGroup parent) {
		super(ctx, parent);
		this.context = ctx;
	}
	@Override
	public View createView(Context ctx, LayoutInflater inflater,
			ViewGroup parent) {
		return inflater.inflate(R.layout.main_recommend_data_layout, parent, false);
	}
	@Override
	public void viewCreate(View v) {
		super.viewCreate(v);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		listview_data_layout = (MyListView) v.findViewById(R.id.listview_data_layout);
		// The divider is looked up here and made visible only once data arrives.
		line = v.findViewById(R.id.line);
	}

	public void setData(final List<MoodShare> data){
		tv_title.setText("新鲜事");
		listview_data_layout.setAdapter(new MoodShareAdapter(context,data,false,true));
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The whole entry object goes to the detail screen rather than only its id;
					// row n passes data.get(n).
					ShareDetailActivity.launche(context,data.get(position),false,false,false);
			}
		});
		line.setVisibility(View.VISIBLE);
	}

}
