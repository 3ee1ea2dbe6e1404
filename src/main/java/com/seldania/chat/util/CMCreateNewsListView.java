/*
 * Turns a JSON array of articles into beans, splits the first nine into three pages of up to
 * three, and shows each non-empty page as a list inside a ViewPager with one dot indicator per
 * page. setView does all the work: the mapView methods build one list adapter per page and store
 * it in a field, so the later notifyDataSetChanged calls reach them. Playing and page-selection
 * state lives outside this object, in maps of the row adapter keyed by rootPos, which lets a
 * rebuilt row restore the playing item or the last page shown.
 */
package com.seldania.chat.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldania.chat.CMApplication;
import com.seldania.chat.adapter.CMMyViewAdapter;
import com.seldania.chat.adapter.CMRobotMainAdapter;
import com.seldania.chat.adapter.CMRobotMainNewsAdapter;
import com.seldania.chat.bean.CMRobotMoreBean;
import com.seldania.chat.view.ListGridExtend.CMMyListView;
import com.telbera.meshequ.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMCreateNewsListView {
	
	/**
	 * Number of pages, and so of dots, built by the latest setView; the page listener divides by
	 * it.
	 */
	public int imgTipsCount = 0;
	//1-3
	public List<CMRobotMoreBean> datas01;
	//4-6
	public List<CMRobotMoreBean> datas02;
	//7-9
	public List<CMRobotMoreBean> datas03;
	
	public CMRobotMainNewsAdapter mCMRobotMainNewsAdapter01;
	public CMRobotMainNewsAdapter mCMRobotMainNewsAdapter02;
	public CMRobotMainNewsAdapter mCMRobotMainNewsAdapter03;
	
	public int currentPagerNum = 0;
	
	public Context ctx;
	
	public int rootPos = 0;
	
	/**
	 * rootPos is this row's index in CMApplication.mRobotChatDatas and the key used in the row
	 * adapter's maps; the three page lists stay empty until setView fills them.
	 */
	public CMCreateNewsListView(Context c, int pos) {
		ctx = c;
		rootPos = pos;
		currentPagerNum = 0;
		datas01 = new ArrayList<CMRobotMoreBean>();
		datas02 = new ArrayList<CMRobotMoreBean>();
		datas03 = new ArrayList<CMRobotMoreBean>();
	}
	
	/**
	 * 1 咨询
	 * @param showJson
	 * @param vp_news
	 * @param view_group_news
	 */
	public void setView(final CMRobotMainAdapter mCMRobotMainAdapter, final String showJson, 
			final ViewPager vp_news, LinearLayout view_group_news) {
		List<CMRobotMoreBean> mRobotMoreDatas = new ArrayList<CMRobotMoreBean>();
		JSONArray moreArr = null;
		// Malformed JSON is only logged: moreArr stays null, no beans are made, and no pages or
		// dots are shown.
		try {
			moreArr = new JSONArray(showJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (moreArr != null && moreArr.length() > 0) {
			for (int i = 0; i < moreArr.length(); i++) {
				JSONObject moreObj = moreArr.optJSONObject(i);
				CMRobotMoreBean moreData = new CMRobotMoreBean();
				moreData.setTitle(moreObj.optString("article"));
				moreData.setMp3Url(moreObj.optString("audio_url"));
				moreData.setBannerUrl(moreObj.optString("img_url"));
				moreData.setType(1);
				//是否正在播放（在咨询情况下）--> 最后一次播放
				if (i == 0 && rootPos == CMApplication.mRobotChatDatas.size() - 1 && 
						CMApplication.mRobotChatDatas.get(rootPos).getiFlyTypeSub() == 1) {
					//置为0
					CMApplication.mRobotChatDatas.get(rootPos).setiFlyTypeSub(0);
					//是否在播放状态中
					mCMRobotMainAdapter.currentPlayPositionMap.clear();
					mCMRobotMainAdapter.currentPlayPositionMap.put(rootPos, 0);
					moreData.setPlaying(true);
				} else {
					moreData.setPlaying(false);
				}
				mRobotMoreDatas.add(moreData);
			}
		}
		datas01.clear();
		datas02.clear();
		datas03.clear();
		// Items go to pages by index: 0-2, 3-5, 6-8. Seven items give pages of 3, 3 and 1;
		// anything past index 8 is dropped.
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
		//pager adapter
		ArrayList<View> viewList = new ArrayList<View>();
		View view1= View.inflate(ctx, R.layout.cm_item_robot_main_news_list, null);
		View view2 = View.inflate(ctx, R.layout.cm_item_robot_main_news_list, null);
		View view3= View.inflate(ctx, R.layout.cm_item_robot_main_news_list, null);
		// Pages fill in order, so a non-empty later page means the earlier ones are full and
		// viewList positions match page numbers; five items give two pages and two dots.
		imgTipsCount = 0;
		if (datas01.size() > 0) {
			mapView1(ctx, mCMRobotMainAdapter, view1, datas01);
			viewList.add(view1);
			++imgTipsCount;
		}
		if (datas02.size() > 0) {
			mapView2(ctx, mCMRobotMainAdapter, view2, datas02);
			viewList.add(view2);
			++imgTipsCount;
		}
		if (datas03.size() > 0) {
			mapView3(ctx, mCMRobotMainAdapter, view3, datas03);
			viewList.add(view3);
			++imgTipsCount;
		}
		//提示
		if (mCMRobotMainNewsAdapter01 != null) 
			mCMRobotMainNewsAdapter01.notifyDataSetChanged();
		if (mCMRobotMainNewsAdapter02 != null) 
			mCMRobotMainNewsAdapter02.notifyDataSetChanged();
		if (mCMRobotMainNewsAdapter03 != null) 
			mCMRobotMainNewsAdapter03.notifyDataSetChanged();
		view_group_news.removeAllViews();
		// One dot per page, the first drawn as checked to match the pager's starting page.
		final ImageView tips[] = new ImageView[imgTipsCount];
		for (int i = 0; i < imgTipsCount; i++) {
			ImageView imageView = new ImageView(ctx);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(10, 10);
			imageView.setLayoutParams(params2);
			tips[i] = imageView;

			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.icon_point_checked);
			} else {
				tips[i].setBackgroundResource(R.drawable.icon_point_normal);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

			params.leftMargin = 5;
			params.rightMargin = 5;
			view_group_news.addView(imageView, params);
		}
		vp_news.setAdapter(new CMMyViewAdapter(viewList));
		vp_news.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mCMRobotMainNewsAdapter01 != null) 
					mCMRobotMainNewsAdapter01.notifyDataSetChanged();
				if (mCMRobotMainNewsAdapter02 != null) 
					mCMRobotMainNewsAdapter02.notifyDataSetChanged();
				if (mCMRobotMainNewsAdapter03 != null) 
					mCMRobotMainNewsAdapter03.notifyDataSetChanged();
				// The pager holds imgTipsCount pages, so position already indexes a dot;
				// setImageBackground also saves it as this row's page.
				setImageBackground(tips, position % imgTipsCount, mCMRobotMainAdapter);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The play map stores a flat item index 0-8, turned here into a page and an offset within
		// it: 4 opens page 1 and marks datas02 item 1 as playing. Larger values fall back to the
		// saved page.
		if (mCMRobotMainAdapter.currentPlayPositionMap.get(rootPos) != null) {//刷新恢复
			int currentValue = mCMRobotMainAdapter.currentPlayPositionMap.get(rootPos);
			if (currentValue < 3) {//[0,3)
				vp_news.setCurrentItem(0);
				datas01.get(currentValue).setPlaying(true);
				mCMRobotMainNewsAdapter01.notifyDataSetChanged();
			} else if (currentValue < 6) {//[3,6)
				vp_news.setCurrentItem(1);
				datas02.get(currentValue - 3).setPlaying(true);
				mCMRobotMainNewsAdapter02.notifyDataSetChanged();
			} else if (currentValue < 9) {//[6,9)
				vp_news.setCurrentItem(2);
				datas03.get(currentValue - 6).setPlaying(true);
				mCMRobotMainNewsAdapter03.notifyDataSetChanged();
			} else {//恢复
				if (mCMRobotMainAdapter.initNewsPagerNumMap.containsKey(rootPos))
					vp_news.setCurrentItem(mCMRobotMainAdapter.initNewsPagerNumMap.get(rootPos));
			}
		} else {//初始化
			// With nothing playing, reopen the page last recorded by setImageBackground, if any.
			if (mCMRobotMainAdapter.initNewsPagerNumMap.containsKey(rootPos)) 
				vp_news.setCurrentItem(mCMRobotMainAdapter.initNewsPagerNumMap.get(rootPos));
		}
	}
	
	/**
	 * 1
	 * @param ctx
	 * @param view1
	 * @param datas
	 */
	private void mapView1(final Context ctx, final CMRobotMainAdapter mCMRobotMainAdapter, 
			View view1, List<CMRobotMoreBean> datas) {
		CMMyListView float_news_data_listview = (CMMyListView) view1.findViewById(R.id.float_news_data_listview);
		// The adapter gets its own page list plus all three lists and rootPos; the field is
		// reassigned on every call that has data for the first page.
		mCMRobotMainNewsAdapter01 = new CMRobotMainNewsAdapter(ctx, mCMRobotMainAdapter, 
				datas, datas01, datas02, datas03, rootPos);
		float_news_data_listview.setAdapter(mCMRobotMainNewsAdapter01);
	}

	/**
	 * 2
	 * @param ctx
	 * @param view2
	 * @param datas
	 */
	private void mapView2(final Context ctx, final CMRobotMainAdapter mCMRobotMainAdapter, 
			View view2, List<CMRobotMoreBean> datas) {
		CMMyListView float_news_data_listview = (CMMyListView) view2.findViewById(R.id.float_news_data_listview);
		mCMRobotMainNewsAdapter02 = new CMRobotMainNewsAdapter(ctx, mCMRobotMainAdapter, 
				datas, datas01, datas02, datas03, rootPos);
		float_news_data_listview.setAdapter(mCMRobotMainNewsAdapter02);
	}

	/**
	 * 3
	 * @param ctx
	 * @param view3
	 * @param datas
	 */
	private void mapView3(final Context ctx, final CMRobotMainAdapter mCMRobotMainAdapter, 
			View view3, List<CMRobotMoreBean> datas) {
		CMMyListView float_news_data_listview = (CMMyListView) view3.findViewById(R.id.float_news_data_listview);
		mCMRobotMainNewsAdapter03 = new CMRobotMainNewsAdapter(ctx, mCMRobotMainAdapter, 
				datas, datas01, datas02, datas03, rootPos);
		float_news_data_listview.setAdapter(mCMRobotMainNewsAdapter03);
	}

	/**
	 * Checks dot selectItems, clears the rest, and records selectItems in initNewsPagerNumMap
	 * under rootPos so the next setView for this row reopens that page.
	 */
	private void setImageBackground(ImageView[] tips, int selectItems, CMRobotMainAdapter mCMRobotMainAdapter) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				//记录当前选中的页
				if (mCMRobotMainAdapter.initNewsPagerNumMap.containsKey(rootPos)) {
					mCMRobotMainAdapter.initNewsPagerNumMap.remove(rootPos);
				}
				mCMRobotMainAdapter.initNewsPagerNumMap.put(rootPos, selectItems);
				tips[i].setBackgroundResource(R.drawable.icon_point_checked);
			} else {
				tips[i].setBackgroundResource(R.drawable.icon_point_normal);
			}
		}
	}

}
