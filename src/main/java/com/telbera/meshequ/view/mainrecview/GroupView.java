/*
 * Group section built on the shared list layout. setData titles it, binds a GroupAdapter, shows
 * the divider, and on a tap passes the entry's id, groupId and isMain to
 * JudgeAddToGroupUtil.judgeAddToGroup.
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
import com.telbera.meshequ.activity.group.JudgeAddToGroupUtil;
import com.telbera.meshequ.adapter.GroupAdapter;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.List;

public class GroupView extends AbstractCustomView {

	TextView tv_title;
	MyListView listview_data_layout;
	View line ;
	Context context;
	public GroupView(Context ctx) {
		// The null parent selects the three-argument createView. context is assigned after super
		// returns, so it is unset during viewCreate.
		super(ctx, (ViewGroup) null);
		this.context = ctx;
	}

	public GroupView(Context ctx, ViewGroup parent) {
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
		// The divider starts as the layout defines it and is shown only after setData.
		line = v.findViewById(R.id.line);
	}

	/**
	 * The click handler captures this list, so row n reads data.get(n).
	 */
	public void setData(final List<GroupBean> data){
		tv_title.setText("群组");
		listview_data_layout.setAdapter(new GroupAdapter(context,data));
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast requires the view to have been built with an Activity context.
				JudgeAddToGroupUtil.judgeAddToGroup((Activity) context,data.get(position).id,
						data.get(position).groupId,data.get(position).isMain);
			}
		});
		line.setVisibility(View.VISIBLE);
	}
	
}
