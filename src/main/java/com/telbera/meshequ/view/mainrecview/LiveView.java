/*
 * Live-stream section on the shared list layout. setData titles it, binds a LiveAdapter, and sends
 * each tap either to replay or to live playback through JudgeGoToLiveUtil, depending on the
 * entry's status.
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
import com.telbera.meshequ.activity.live.JudgeGoToLiveUtil;
import com.telbera.meshequ.adapter.LiveAdapter;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.List;

public class LiveView extends AbstractCustomView {

	TextView tv_title;
	MyListView listview_data_layout;
	Context context;
	public LiveView(Context ctx) {
		// The null parent selects the three-argument createView. context is assigned only after
		// super returns.
		super(ctx, (ViewGroup) null);
		this.context = ctx;
	}
	public LiveView(Context ctx, ViewGroup parent) {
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
	}

	public void setData(final List<LiveBean> data){
		tv_title.setText("直播");
		listview_data_layout.setAdapter(new LiveAdapter(context,data));
		listview_data_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A status of 0 goes to replay with historyId and the entry's url. Any other
				// value, for example 1, goes to live with the entry's id and its RTMP publish and
				// live URLs. Both paths pass zhiBoId, groupId and ownerId, and both cast context
				// to Activity.
				if(data.get(position).status == 0)
					JudgeGoToLiveUtil.GoToReplay((Activity) context,data.get(position).historyId,data.get(position).zhiBoId,
							data.get(position).groupId,data.get(position).ownerId,data.get(position).groupName,data.get(position).url);
				else
					JudgeGoToLiveUtil.GoToLive((Activity) context,data.get(position).id,data.get(position).zhiBoId,
							data.get(position).groupId,data.get(position).ownerId,data.get(position).rtmpPublishUrl,data.get(position).rtmpLiveUrls);
			}
		});
	};
}
