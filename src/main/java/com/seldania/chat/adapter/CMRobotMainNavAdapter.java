/*
 * Shows a list of navigation places as rows with a logo, title, distance, description, address
 * text and a star rating, and starts route finding when a row is tapped. getView inflates or
 * reuses a row, caches its child views in a Holder through setTag, fills them from the
 * CMRobotNavBean at that position and binds three click listeners. Each listener calls getRoute,
 * which wraps the place's title and coordinates in a CMResultKeyWordBean and broadcasts it under
 * the ROBOT_SERVICE_FIND_ROUTE action. Whatever receives that broadcast does the routing.
 */
package com.seldania.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldania.chat.bean.CMResultKeyWordBean;
import com.seldania.chat.bean.CMRobotNavBean;
import com.telbera.meshequ.util.MyFunc;
import com.seldania.chat.util.robot.lib.CMRobotServiceType;
import com.telbera.meshequ.R;
import com.telbera.meshequ.util.RegexManager;

import java.util.List;

/**
 * 
 * @note 描述： 导航
 * 
 */
public class CMRobotMainNavAdapter extends BaseAdapter {

	private List<CMRobotNavBean> datas;
	private Context ctx;

	/**
	 * Both fields are set only when the list is non-null. With a null list, getCount reports 0 and
	 * ctx also stays null, so getRoute and inflation would fail if they were reached.
	 */
	public CMRobotMainNavAdapter(Context ctx, List<CMRobotNavBean> datas) {
		if (datas != null) {
			this.ctx = ctx;
			this.datas = datas;
		}
	}

	@Override
	public int getCount() {
		// A null list makes the adapter empty, so the list view never asks getView for a row.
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
	public View getView(final int pos, View convertView, ViewGroup parent) {
		Holder mHolder = null;
		// A null convertView means a new row is inflated and its lookups cached in a Holder.
		// Otherwise the row is recycled and its Holder comes back from getTag, so every field
		// below must be set again for the current item.
		if (convertView == null) {
			convertView = View.inflate(ctx,
					R.layout.cm_item_robot_main_navs_list_item, null);
			mHolder = new Holder();
			mHolder.iv_shop_logo = (ImageView) convertView
					.findViewById(R.id.iv_shop_logo);
			mHolder.iv_nav_icon = (ImageView) convertView
					.findViewById(R.id.iv_nav_icon);
			mHolder.tv_nav_title = (TextView) convertView
					.findViewById(R.id.tv_nav_title);
			mHolder.tv_nav_desc = (TextView) convertView
					.findViewById(R.id.tv_nav_desc);
			mHolder.tv_nav_distance = (TextView) convertView
					.findViewById(R.id.tv_nav_distance);
			mHolder.tv_nav_content = (TextView) convertView
					.findViewById(R.id.tv_nav_content);
			mHolder.iv_xingxing_01 = (ImageView) convertView
					.findViewById(R.id.iv_xingxing_01);
			mHolder.iv_xingxing_02 = (ImageView) convertView
					.findViewById(R.id.iv_xingxing_02);
			mHolder.iv_xingxing_03 = (ImageView) convertView
					.findViewById(R.id.iv_xingxing_03);
			mHolder.iv_xingxing_04 = (ImageView) convertView
					.findViewById(R.id.iv_xingxing_04);
			mHolder.iv_xingxing_05 = (ImageView) convertView
					.findViewById(R.id.iv_xingxing_05);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// A null entry skips all binding, so a recycled row keeps whatever the previous item
		// showed.
		final CMRobotNavBean data = datas.get(pos);
		if (data != null) {
			MyFunc.displayImage(data.getLogo(), mHolder.iv_shop_logo,
					R.drawable.default_loading_square_img);
			// The empty-string prefix turns a null title into the literal text "null" instead of
			// throwing.
			mHolder.tv_nav_title.setText("" + data.getTitle());
			// The distance is shown with the 米 (metres) suffix, so a distance of 350 reads "350米".
			mHolder.tv_nav_distance.setText(data.getDistance() + "米");
			mHolder.tv_nav_desc.setText("" + data.getDesc());
			mHolder.tv_nav_content.setText("" + data.getContent());
			// The rating is used only if it is non-empty and passes RegexManager.isNum once its
			// dots are removed. The dots are removed so that a decimal such as "3.5" is checked as
			// "35".
			if (!TextUtils.isEmpty(data.getRating())
					&& RegexManager.isNum(data.getRating().replace(".", ""))) {
				Double rating = Double.valueOf(data.getRating());
				// Each branch sets all five stars because a recycled row may still show another
				// item's count. Stars round down: 1.8 shows one star, 3.5 shows three, 4.9 shows
				// four, and 5 or more shows five.
				if (rating < 2) {
					mHolder.iv_xingxing_01.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_02.setVisibility(View.GONE);
					mHolder.iv_xingxing_03.setVisibility(View.GONE);
					mHolder.iv_xingxing_04.setVisibility(View.GONE);
					mHolder.iv_xingxing_05.setVisibility(View.GONE);
				} else if (rating < 3) {
					mHolder.iv_xingxing_01.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_02.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_03.setVisibility(View.GONE);
					mHolder.iv_xingxing_04.setVisibility(View.GONE);
					mHolder.iv_xingxing_05.setVisibility(View.GONE);
				} else if (rating < 4) {
					mHolder.iv_xingxing_01.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_02.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_03.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_04.setVisibility(View.GONE);
					mHolder.iv_xingxing_05.setVisibility(View.GONE);
				} else if (rating < 5) {
					mHolder.iv_xingxing_01.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_02.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_03.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_04.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_05.setVisibility(View.GONE);
				} else if (rating >= 5) {
					mHolder.iv_xingxing_01.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_02.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_03.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_04.setVisibility(View.VISIBLE);
					mHolder.iv_xingxing_05.setVisibility(View.VISIBLE);
				}
			} else {
				// A missing or non-numeric rating hides every star.
				mHolder.iv_xingxing_01.setVisibility(View.GONE);
				mHolder.iv_xingxing_02.setVisibility(View.GONE);
				mHolder.iv_xingxing_03.setVisibility(View.GONE);
				mHolder.iv_xingxing_04.setVisibility(View.GONE);
				mHolder.iv_xingxing_05.setVisibility(View.GONE);
			}
			// The listeners are rebound on every getView so that a recycled row routes to its
			// current item rather than the one it first showed.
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
	 * Only title, content, lat and lon are copied into a fresh CMRobotNavBean, and that bean is
	 * the destination. The title is the search keyword, and the "content" extra is the text to
	 * display. The action string and the two extra keys must match whatever receives this
	 * broadcast.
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
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	class Holder {
		ImageView iv_shop_logo;
		ImageView iv_nav_icon;
		TextView tv_nav_title;
		TextView tv_nav_desc;
		TextView tv_nav_distance;
		TextView tv_nav_content;
		ImageView iv_xingxing_01;
		ImageView iv_xingxing_02;
		ImageView iv_xingxing_03;
		ImageView iv_xingxing_04;
		ImageView iv_xingxing_05;
	}
}
