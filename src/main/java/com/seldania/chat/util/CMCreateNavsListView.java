/*
 * Splits a list of navigation beans into up to three pages of three and shows each non-empty page
 * as a list in a ViewPager with dot indicators. setView partitions the beans into datas01–03,
 * builds one CMRobotMainNavAdapter per non-empty page through mapView1–3, and draws one dot per
 * page. Whenever the user changes page, setImageBackground records the selected page in the main
 * adapter's initNavsPagerNumMap under rootPos, and the end of setView reads that entry back, so a
 * rebuilt pager reopens on the page last shown for the same rootPos.
 */
package com.seldania.chat.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldania.chat.adapter.CMMyViewAdapter;
import com.seldania.chat.adapter.CMRobotMainAdapter;
import com.seldania.chat.adapter.CMRobotMainNavAdapter;
import com.seldania.chat.bean.CMRobotNavBean;
import com.seldania.chat.view.ListGridExtend.CMMyListView;
import com.telbera.meshequ.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：图灵机器人应答向导List内容填充页
 *
 */
public class CMCreateNavsListView {

	/**
	 * Page adapters, null until a page is first built, then replaced by a new instance on each
	 * rebuild of that page.
	 */
	public CMRobotMainNavAdapter mCMRobotMainNavAdapter01;
	public CMRobotMainNavAdapter mCMRobotMainNavAdapter02;
	public CMRobotMainNavAdapter mCMRobotMainNavAdapter03;

	public Context ctx;

	/**
	 * Beans 0–2, 3–5 and 6–8 of the latest list; cleared and refilled on each setView call.
	 */
	public List<CMRobotNavBean> datas01;
	public List<CMRobotNavBean> datas02;
	public List<CMRobotNavBean> datas03;

	public int currentPagerNum = 0;

	/**
	 * Key under which this pager's selected page is saved in and restored from
	 * initNavsPagerNumMap.
	 */
	public int rootPos = 0;

	/**
	 * Count of non-empty pages, 0 to 3; sets the number of dots and the modulo used by the page
	 * listener.
	 */
	public int imgTipsCount = 0;

	public CMCreateNavsListView(Context ctx, int rootPos) {
		this.ctx = ctx;
		this.rootPos = rootPos;
		currentPagerNum = 0;
		datas01 = new ArrayList<CMRobotNavBean>();
		datas02 = new ArrayList<CMRobotNavBean>();
		datas03 = new ArrayList<CMRobotNavBean>();
	}

	/**
	 * mCMRobotNavBeanList must be non-null; bean i goes to page i / 3 and beans after index 8 are
	 * not shown.
	 */
	public void setView(final CMRobotMainAdapter mCMRobotMainAdapter, List<CMRobotNavBean> mCMRobotNavBeanList, ViewPager vp_navs, LinearLayout view_group_news) {
		datas01.clear();
		datas02.clear();
		datas03.clear();
		if (mCMRobotNavBeanList.size() > 0) {
			for (int i = 0; i < mCMRobotNavBeanList.size(); i++) {
				if (i == 0 || i == 1 || i == 2) {
					datas01.add(mCMRobotNavBeanList.get(i));
				}
				if (i == 3 || i == 4 || i == 5) {
					datas02.add(mCMRobotNavBeanList.get(i));
				}
				if (i == 6 || i == 7 || i == 8) {
					datas03.add(mCMRobotNavBeanList.get(i));
				}
			}
		}
		// Refreshes only adapters left from an earlier call; pages with data get new adapters
		// below.
		if (mCMRobotMainNavAdapter01 != null) {
			mCMRobotMainNavAdapter01.notifyDataSetChanged();
		}
		if (mCMRobotMainNavAdapter02 != null) {
			mCMRobotMainNavAdapter02.notifyDataSetChanged();
		}
		if (mCMRobotMainNavAdapter03 != null) {
			mCMRobotMainNavAdapter03.notifyDataSetChanged();
		}

		final ArrayList<View> viewList = new ArrayList<View>();
		// All three views are inflated, but only pages with data are added, so viewList has no
		// gaps and pager position n matches dot n.
		final View view1 = View.inflate(ctx, R.layout.cm_item_robot_main_navs_list, null);
		final View view2 = View.inflate(ctx, R.layout.cm_item_robot_main_navs_list, null);
		final View view3 = View.inflate(ctx, R.layout.cm_item_robot_main_navs_list, null);
		imgTipsCount = 0;
		if (datas01.size() > 0) {
			mapView1(ctx, mCMRobotMainAdapter, view1, datas01);
			viewList.add(view1);
			imgTipsCount += 1;
		}
		if (datas02.size() > 0) {
			mapView2(ctx, mCMRobotMainAdapter, view2, datas02);
			viewList.add(view2);
			imgTipsCount += 1;
		}
		if (datas03.size() > 0) {
			mapView3(ctx, mCMRobotMainAdapter, view3, datas03);
			viewList.add(view3);
			imgTipsCount += 1;
		}

		// Dots are rebuilt for the current page count, with dot 0 checked to match the pager's
		// first page.
		view_group_news.removeAllViews();
		final ImageView[] tips = new ImageView[3];
		for (int i = 0; i < imgTipsCount; i++) {
			ImageView imageView = new ImageView(ctx);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.icon_point_checked);
			} else {
				tips[i].setBackgroundResource(R.drawable.icon_point_normal);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			view_group_news.addView(imageView, layoutParams);
		}

		vp_navs.setAdapter(new CMMyViewAdapter(viewList));
		// On each page change all adapters are refreshed and dot position % imgTipsCount is
		// selected, which also saves that page for rootPos.
		vp_navs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mCMRobotMainNavAdapter01 != null) {
					mCMRobotMainNavAdapter01.notifyDataSetChanged();
				}
				if (mCMRobotMainNavAdapter02 != null) {
					mCMRobotMainNavAdapter02.notifyDataSetChanged();
				}
				if (mCMRobotMainNavAdapter03 != null) {
					mCMRobotMainNavAdapter03.notifyDataSetChanged();
				}
				setImageBackground(tips, position % imgTipsCount, mCMRobotMainAdapter);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Reopens the page saved for rootPos; for example, if the user had moved to page 1 before
		// this row was rebuilt, the pager opens on page 1 again rather than page 0.
		if (mCMRobotMainAdapter.initNavsPagerNumMap.containsKey(rootPos)) {
			vp_navs.setCurrentItem(mCMRobotMainAdapter.initNavsPagerNumMap.get(rootPos));
		}
	}

	/**
	 * Builds page one's adapter over the datas argument and keeps it in mCMRobotMainNavAdapter01
	 * for later refreshes; mapView2 and mapView3 do the same for pages two and three.
	 */
	private void mapView1(Context ctx, CMRobotMainAdapter mCMRobotMainAdapter, View view1, List<CMRobotNavBean> datas) {
		CMMyListView float_news_data_listview = (CMMyListView) view1.findViewById(R.id.float_navs_data_listview);
		mCMRobotMainNavAdapter01 = new CMRobotMainNavAdapter(ctx, datas);
		float_news_data_listview.setAdapter(mCMRobotMainNavAdapter01);
	}

	private void mapView2(Context ctx, CMRobotMainAdapter mCMRobotMainAdapter, View view2, List<CMRobotNavBean> datas) {
		CMMyListView float_news_data_listview = (CMMyListView) view2.findViewById(R.id.float_navs_data_listview);
		mCMRobotMainNavAdapter02 = new CMRobotMainNavAdapter(ctx, datas);
		float_news_data_listview.setAdapter(mCMRobotMainNavAdapter02);
	}

	private void mapView3(Context ctx, CMRobotMainAdapter mCMRobotMainAdapter, View view3, List<CMRobotNavBean> datas) {
		CMMyListView float_news_data_listview = (CMMyListView) view3.findViewById(R.id.float_navs_data_listview);
		mCMRobotMainNavAdapter03 = new CMRobotMainNavAdapter(ctx, datas);
		float_news_data_listview.setAdapter(mCMRobotMainNavAdapter03);
	}

	/**
	 * Saves selectItems under rootPos before checking its dot, so the choice survives a rebuild;
	 * with two pages and position 1, the map gets 1 for rootPos, dot 1 is checked, dot 0 reset and
	 * null slot 2 skipped.
	 */
	private void setImageBackground(ImageView[] tips, int selectItems, CMRobotMainAdapter mCMRobotMainAdapter) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				if (mCMRobotMainAdapter.initNavsPagerNumMap.containsKey(rootPos)) {
					mCMRobotMainAdapter.initNavsPagerNumMap.remove(rootPos);
				}
				mCMRobotMainAdapter.initNavsPagerNumMap.put(rootPos, selectItems);
				tips[i].setBackgroundResource(R.drawable.icon_point_checked);
			} else if (tips[i] != null) {
				tips[i].setBackgroundResource(R.drawable.icon_point_normal);
			}
		}
	}
}
