/*
 * User section built on the same shared list layout, plus a divider line. setData shows the list
 * and divider, fills the list through a FriendAdapter and opens a chat with the tapped friend.
 */
package com.telbera.meshequ.view.mainrecview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.friend.GoToFriendUtil;
import com.telbera.meshequ.adapter.FriendAdapter;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.List;

public class FriendView extends AbstractCustomView {

	TextView tv_title;
	MyListView listview_data_layout;
	View line ;
	Context context;
	/**
	 * The null parent selects the three-argument createView. context is assigned after super
	 * returns, so viewCreate cannot use it.
	 */
	public FriendView(Context ctx) {
		super(ctx, (ViewGroup) null);
		this.context = ctx;
	}
	public FriendView(Context ctx, ViewGroup parent) {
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
		// The divider is looked up here but made visible only once setData runs.
		line = v.findViewById(R.id.line);
	}

	public void setData(final List<FriendBean>  data){
		tv_title.setText("用户");
		// The list is made visible explicitly before the adapter is set.
		listview_data_layout.setVisibility(View.VISIBLE);
		listview_data_layout.setAdapter(new FriendAdapter(context,data));
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Casts the stored context to Activity, so this view must be built with an
				// Activity context or the tap fails.
				GoToFriendUtil.goToChat((Activity) context , data.get(position));
			}
		});
		line.setVisibility(View.VISIBLE);
	}

}
