/*
 * Lists nearby groups, each with a logo, name, description, distance from the user's stored
 * location and a join control. How a row looks depends on the group's isJoin flag: joined groups
 * get a clickable row, and other groups get a visible join button. Both paths pass the group's id,
 * groupId and isMain to JudgeAddToGroupUtil, which needs the context to be an Activity. Rows are
 * recycled through a Holder kept in the view tag.
 */
package com.telbera.meshequ.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbera.meshequ.R;
import com.telbera.meshequ.activity.group.JudgeAddToGroupUtil;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.util.MyFunc;
import com.telbera.meshequ.util.PrefereUtil;
import com.telbera.meshequ.util.Tools;

import java.util.List;

public class NearGroupAdapter extends BaseAdapter {
	private Context ctx;
	private List<GroupBean> gcData;

	/**
	 * The context and list are stored only for a non-null list; otherwise the count is 0.
	 */
	public NearGroupAdapter(Context ctx, List<GroupBean> data) {
		if(data!=null){
			this.ctx=ctx;
			this.gcData=data;
		}
	}

	@Override
	public int getCount() {
		return gcData == null ? 0 : gcData.size();
	}

	@Override
	public Object getItem(int position) {
		return gcData == null ? null : gcData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder{
		ImageView 		iv_icon;
		TextView 		tv_group_name;
		TextView 		tv_des;
		Button 			btn_join;
		TextView 		tv_distance;
	}
	
	@Override
	public View getView(final int pos, View convertView, ViewGroup arg2) {
		Holder mHolder;
		if (convertView == null) {
			convertView = View.inflate(ctx, R.layout.item_near_group, null);
			mHolder = new Holder();

			mHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			mHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			mHolder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			mHolder.btn_join = (Button) convertView.findViewById(R.id.btn_join);
			mHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		
		MyFunc.displayImage("http://203.0.113.1:8080/"+gcData.get(pos).logo, mHolder.iv_icon, R.drawable.default_group_bg_img);
		mHolder.tv_group_name.setText(gcData.get(pos).groupName);
		// Distance is shown only when both of the group's coordinates are non-zero. The user's own
		// position comes from stored preferences, which default to 0.
		if(gcData.get(pos).latitude!=0&&gcData.get(pos).longitude!=0){
			double distance = Tools.getDistanceMeter(PrefereUtil.getDouble(PrefereUtil.LATITUDE, 0),
					PrefereUtil.getDouble(PrefereUtil.LONGITUDE, 0),
					gcData.get(pos).latitude,
					gcData.get(pos).longitude);
			mHolder.tv_distance.setText(Tools.getUnitShowDistance(distance));	
		}
		// A description that is empty, or that is the literal text "null", is shown as blank.
		if(!TextUtils.isEmpty(gcData.get(pos).description) && !gcData.get(pos).description.equals("null")){
			mHolder.tv_des.setText(""+gcData.get(pos).description);	
		}else{
			mHolder.tv_des.setText("");	
		}
		// When isJoin equals 1, the whole row becomes the click target with a selector background,
		// and the join button is hidden.
		if(gcData.get(pos).isJoin==1){
			convertView.setBackground(ctx.getResources().getDrawable(R.drawable.selector_item_background));
			mHolder.btn_join.setVisibility(View.GONE);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JudgeAddToGroupUtil.judgeAddToGroup((Activity) ctx, gcData.get(pos).id,gcData.get(pos).groupId,gcData.get(pos).isMain);
				}
			});
			
		}else{
			mHolder.btn_join.setVisibility(View.VISIBLE);
			
			mHolder.btn_join.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JudgeAddToGroupUtil.judgeAddToGroup((Activity) ctx, gcData.get(pos).id,gcData.get(pos).groupId,gcData.get(pos).isMain);
				}
			});
			// The background and row listener are cleared because a recycled row may still carry
			// the ones set for a joined group.
			convertView.setBackground(null);
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

}
