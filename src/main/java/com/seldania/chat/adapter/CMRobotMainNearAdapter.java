/*
 * Shows a list of nearby places as rows with a distance, a title and an address, and starts route
 * finding when one is tapped. getView reuses rows through a Holder stored with setTag, fills it
 * from the CMRobotNavBean at that position and binds the title, address and icon to getRoute.
 * getRoute copies the place's title, content and coordinates into a CMResultKeyWordBean and
 * broadcasts it with the ROBOT_SERVICE_FIND_ROUTE action.
 */
package com.seldania.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldania.chat.bean.CMResultKeyWordBean;
import com.seldania.chat.bean.CMRobotNavBean;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.telbera.meshequ.R;

import java.util.List;

/**
 * 
 * @note 描述：附近
 * 
 */
public class CMRobotMainNearAdapter extends BaseAdapter {

	private List<CMRobotNavBean> datas;
	private Context ctx;

	/**
	 * Both fields are set only when the list is non-null, so a null list leaves an empty adapter
	 * and a null ctx.
	 */
	public CMRobotMainNearAdapter(Context ctx, List<CMRobotNavBean> datas) {
		if (datas != null) {
			this.ctx = ctx;
			this.datas = datas;
		}
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		// New rows are inflated and their lookups cached. Recycled rows take their Holder back
		// from the tag and must have every field rebound.
		if (convertView == null) {
			convertView = View.inflate(ctx,
					R.layout.cm_item_robot_main_near_list, null);
			mHolder = new Holder();
			mHolder.tv_nav_distance = (TextView) convertView
					.findViewById(R.id.tv_nav_distance);
			mHolder.tv_nav_title = (TextView) convertView
					.findViewById(R.id.tv_nav_title);
			// The Holder's content view is the address view of this layout, so an item's content
			// is shown as its address.
			mHolder.tv_nav_content = (TextView) convertView
					.findViewById(R.id.tv_nav_addr);
			mHolder.iv_nav_icon = (ImageView) convertView
					.findViewById(R.id.iv_nav_icon);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		final CMRobotNavBean data = datas.get(pos);
		// A null entry skips binding, so a recycled row keeps its earlier text.
		if (data != null) {
			// Distance is given the 米 suffix, and the empty-string prefixes show a null title or
			// content as "null".
			mHolder.tv_nav_distance.setText(data.getDistance() + "米");
			mHolder.tv_nav_title.setText("" + data.getTitle());
			mHolder.tv_nav_content.setText("" + data.getContent());
			// The listeners are rebound per call so that taps on reused rows act on the current
			// item.
			mHolder.tv_nav_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getRoute(data);
				}
			});
			mHolder.tv_nav_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getRoute(data);
				}
			});
			mHolder.iv_nav_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getRoute(data);
				}
			});
		}
		return convertView;
	}

	/**
	 * The destination bean carries only title, content, lat and lon. The broadcast's "content"
	 * extra is the title to display, and "mCMResultKeyWordBean" holds the destination.
	 */
	public void getRoute(final CMRobotNavBean data) {
		CMResultKeyWordBean mCMResultKeyWordBean = new CMResultKeyWordBean();
		mCMResultKeyWordBean.keyword = data.getTitle();// 目的地
		CMRobotNavBean mCMRobotNavBeanPlace = new CMRobotNavBean();
		mCMRobotNavBeanPlace.setTitle(data.getTitle());
		mCMRobotNavBeanPlace.setContent(data.getContent());
		mCMRobotNavBeanPlace.setLat(data.getLat());
		mCMRobotNavBeanPlace.setLon(data.getLon());
		mCMResultKeyWordBean.mCMRobotNavBeanPlace = mCMRobotNavBeanPlace;// 目的地坐标
		Intent mIntent = new Intent(CMRobotServiceType.ROBOT_SERVICE_FIND_ROUTE);
		mIntent.putExtra("content", "" + data.getTitle()); // 页面上显示
		mIntent.putExtra("mCMResultKeyWordBean", mCMResultKeyWordBean);
		ctx.sendBroadcast(mIntent);
	}

	/**
	 * Cached child views of one row.
	 */
	class Holder {
		ImageView iv_nav_icon;
		TextView tv_nav_title;
		TextView tv_nav_distance;
		TextView tv_nav_content;
	}
}
