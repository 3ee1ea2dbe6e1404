/*
 * Turns a JSON array string of result entries into CMTuringResult objects, splits the first nine
 * into three pages of up to three, and shows each non-empty page as a list inside a ViewPager with
 * a row of dot indicators. setView is the entry point: it refills the shared datas01–03 lists, and
 * mapView1–3 bind them to new CMRobotMainMoreAdapter instances kept in fields so the page listener
 * can refresh them later. imgTipsCount counts the non-empty pages and sets both how many dots are
 * drawn and the modulo that maps a pager position to a dot. Entries after index 8 are not shown.
 */
package com.seldania.chat.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldania.chat.adapter.CMMyViewAdapter;
import com.seldania.chat.adapter.CMRobotMainAdapter;
import com.seldania.chat.adapter.CMRobotMainMoreAdapter;
import com.seldania.chat.bean.CMTuringResult;
import com.seldania.chat.view.ListGridExtend.CMMyListView;
import com.telbera.meshequ.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：图灵机器人应答更多List内容填充页
 *
 */
public class CMCreateMoreListView {

	/**
	 * Page adapters, null until a setView call finds data for that page, then replaced by a new
	 * instance each time the page is rebuilt.
	 */
	public CMRobotMainMoreAdapter mCMRobotMainMoreAdapter01;
	public CMRobotMainMoreAdapter mCMRobotMainMoreAdapter02;
	public CMRobotMainMoreAdapter mCMRobotMainMoreAdapter03;

	public Context ctx;

	/**
	 * Backing lists for pages one to three, holding results 0–2, 3–5 and 6–8; cleared and refilled
	 * on every setView call.
	 */
	public List<CMTuringResult> datas01;
	public List<CMTuringResult> datas02;
	public List<CMTuringResult> datas03;

	public int rootPos = 0;

	/**
	 * Number of non-empty pages, 0 to 3, recomputed by each setView call.
	 */
	public int imgTipsCount = 0;

	public CMCreateMoreListView(Context ctx, int rootPos) {
		this.ctx = ctx;
		this.rootPos = rootPos;
		datas01 = new ArrayList<CMTuringResult>();
		datas02 = new ArrayList<CMTuringResult>();
		datas03 = new ArrayList<CMTuringResult>();
	}

	/**
	 * If showJson does not parse, the exception is printed and no results are built, so all three
	 * pages stay empty and no pages or dots are added.
	 */
	public void setView(final CMRobotMainAdapter mCMRobotMainAdapter, String showJson, ViewPager vp_more, LinearLayout view_group_more) {
		JSONArray moreArr = null;
		List<CMTuringResult> mRobotMoreDatas = new ArrayList<CMTuringResult>();
		try {
			moreArr = new JSONArray(showJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (moreArr != null) {
			if (moreArr.length() > 0) {
				for (int i = 0; i < moreArr.length(); i++) {
					JSONObject moreObj = moreArr.optJSONObject(i);
					CMTuringResult moreData = new CMTuringResult();

					String detailurl = moreObj.optString("detailurl");
					if (!detailurl.startsWith("http://") && !detailurl.startsWith("https://")) {
						if (detailurl.startsWith("//")) {
							detailurl = "http:" + detailurl;
						} else {
							detailurl = "http://" + detailurl;
						}
					}
					moreData.setDetailurl(detailurl);

					// The icon link gets the same scheme completion as detailurl.
					String icon = moreObj.optString("icon");
					if (!icon.startsWith("http://") && !icon.startsWith("https://")) {
						if (icon.startsWith("//")) {
							icon = "http:" + icon;
						} else {
							icon = "http://" + icon;
						}
					}
					moreData.setIcon(icon);
					// "article" sets the name with every "//" removed, and "source" becomes the
					// info, or the name when article is empty or absent; "name" and "info" then
					// follow the same rule and overwrite earlier values. For example {article:"A",
					// source:"S"} gives name "A" and info "S", while {source:"S"} gives name "S".
					if (!moreObj.isNull("article")) {
						moreData.setName(moreObj.optString("article").replace("//", ""));
					}
					if (!moreObj.isNull("source")) {
						if (TextUtils.isEmpty(moreObj.optString("article"))) {
							moreData.setName(moreObj.optString("source"));
						} else {
							moreData.setInfo(moreObj.optString("source"));
						}
					}
					if (!moreObj.isNull("name")) {
						moreData.setName(moreObj.optString("name").replace("//", ""));
					}
					if (!moreObj.isNull("info")) {
						if (TextUtils.isEmpty(moreObj.optString("name"))) {
							moreData.setName(moreObj.optString("info"));
						} else {
							moreData.setInfo(moreObj.optString("info"));
						}
					}
					mRobotMoreDatas.add(moreData);
				}
			}
		}
		datas01.clear();
		datas02.clear();
		datas03.clear();
		// Index i lands on page i / 3 for i up to 8; with five results the pages get three, two
		// and none.
		if (mRobotMoreDatas.size() > 0) {
			for (int i = 0; i < mRobotMoreDatas.size(); i++) {
				if (i == 0 || i == 1 || i == 2) {
					datas01.add(mRobotMoreDatas.get(i));
				}
				if (i == 3 || i == 4 || i == 5) {
					datas02.add(mRobotMoreDatas.get(i));
				}
				if (i == 6 || i == 7 || i == 8) {
					datas03.add(mRobotMoreDatas.get(i));
				}
			}
		}
		final ArrayList<View> viewList = new ArrayList<View>();
		// All three views are inflated, but only the pages with data are mapped and added, so
		// viewList has no gaps and pager position n matches dot n.
		final View view1 = View.inflate(ctx, R.layout.cm_item_robot_main_more_list, null);
		final View view2 = View.inflate(ctx, R.layout.cm_item_robot_main_more_list, null);
		final View view3 = View.inflate(ctx, R.layout.cm_item_robot_main_more_list, null);
		imgTipsCount = 0;
		if (datas01.size() > 0) {
			mapView1(ctx, view1, datas01);
			viewList.add(view1);
			imgTipsCount += 1;
		}
		if (datas02.size() > 0) {
			mapView2(ctx, view2, datas02);
			viewList.add(view2);
			imgTipsCount += 1;
		}
		if (datas03.size() > 0) {
			mapView3(ctx, view3, datas03);
			viewList.add(view3);
			imgTipsCount += 1;
		}
		// Refreshes every adapter that exists, including any kept from an earlier call whose page
		// was not rebuilt this time.
		if (mCMRobotMainMoreAdapter01 != null) {
			mCMRobotMainMoreAdapter01.notifyDataSetChanged();
		}
		if (mCMRobotMainMoreAdapter02 != null) {
			mCMRobotMainMoreAdapter02.notifyDataSetChanged();
		}
		if (mCMRobotMainMoreAdapter03 != null) {
			mCMRobotMainMoreAdapter03.notifyDataSetChanged();
		}
		// Dots are rebuilt from scratch; only the first imgTipsCount slots of the three-slot array
		// are filled, and dot 0 starts checked to match the pager's first page.
		view_group_more.removeAllViews();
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
			view_group_more.addView(imageView, layoutParams);
		}

		vp_more.setAdapter(new CMMyViewAdapter(viewList));
		// On each page change all adapters are refreshed and dot position % imgTipsCount is
		// highlighted; with two pages, position 1 selects dot 1.
		vp_more.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mCMRobotMainMoreAdapter01 != null) {
					mCMRobotMainMoreAdapter01.notifyDataSetChanged();
				}
				if (mCMRobotMainMoreAdapter02 != null) {
					mCMRobotMainMoreAdapter02.notifyDataSetChanged();
				}
				if (mCMRobotMainMoreAdapter03 != null) {
					mCMRobotMainMoreAdapter03.notifyDataSetChanged();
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
	}

	/**
	 * Binds page one's list to a new adapter over the datas01 field and stores it in
	 * mCMRobotMainMoreAdapter01 so setView and the page listener can refresh it.
	 */
	private void mapView1(Context ctx, View view1, List<CMTuringResult> datas) {
		CMMyListView float_more_data_listview = (CMMyListView) view1.findViewById(R.id.float_more_data_listview);
		mCMRobotMainMoreAdapter01 = new CMRobotMainMoreAdapter(ctx, datas01);
		float_more_data_listview.setAdapter(mCMRobotMainMoreAdapter01);
	}

	/**
	 * Same as mapView1 for page two, using datas02 and mCMRobotMainMoreAdapter02.
	 */
	private void mapView2(Context ctx, View view2, List<CMTuringResult> datas) {
		CMMyListView float_more_data_listview = (CMMyListView) view2.findViewById(R.id.float_more_data_listview);
		mCMRobotMainMoreAdapter02 = new CMRobotMainMoreAdapter(ctx, datas02);
		float_more_data_listview.setAdapter(mCMRobotMainMoreAdapter02);
	}

	/**
	 * Same as mapView1 for page three, using datas03 and mCMRobotMainMoreAdapter03.
	 */
	private void mapView3(Context ctx, View view3, List<CMTuringResult> datas) {
		CMMyListView float_more_data_listview = (CMMyListView) view3.findViewById(R.id.float_more_data_listview);
		mCMRobotMainMoreAdapter03 = new CMRobotMainMoreAdapter(ctx, datas03);
		float_more_data_listview.setAdapter(mCMRobotMainMoreAdapter03);
	}

	/**
	 * Checks the dot at selectItems and resets the others; the null check skips slots with no
	 * page, e.g. slot 2 when there are only two pages.
	 */
	private void setImageBackground(ImageView[] tips, int selectItems, CMRobotMainAdapter mCMRobotMainAdapter) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.icon_point_checked);
			} else if (tips[i] != null) {
				tips[i].setBackgroundResource(R.drawable.icon_point_normal);
			}
		}
	}
}
