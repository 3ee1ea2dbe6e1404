/*
 * Shows a mixed feed in which each AllModuleBean becomes one of five module rows, picked by its
 * ModuleCode through getItemViewType. For a new row, getView asks the AllModuleView singleton to
 * build the matching module view, keeps it in a typed holder and stores that holder as the row's
 * tag. For a recycled row, it reads the holder back from the tag. After either branch at most one
 * holder variable is non-null, and that choice decides which list of the item is pushed into the
 * view; a type outside 0..4 gets a bare empty View instead.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbera.meshequ.bean.AllModuleBean;
import com.telbera.meshequ.view.mainrecview.CampaignView;
import com.telbera.meshequ.view.mainrecview.FriendView;
import com.telbera.meshequ.view.mainrecview.GroupView;
import com.telbera.meshequ.view.mainrecview.LiveView;
import com.telbera.meshequ.view.mainrecview.MoodShareView;

import java.util.ArrayList;
import java.util.List;

public class AllModuleLayoutAdapter extends BaseAdapter {
	public Context ctx;
	/**
	 * Replaced by the constructor argument, so the empty list only matters until then; getCount
	 * also treats a null list as zero rows.
	 */
	public List<AllModuleBean> data = new ArrayList<AllModuleBean>();

	public AllModuleLayoutAdapter(Context ctx, ArrayList<AllModuleBean> data) {
		this.ctx = ctx;
		this.data = data;

	}

	/**
	 * Row ids are just positions, so an id names a slot, not a particular module.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getViewTypeCount() {
		// This must match the five cases in getView. getItemViewType keeps every type in 0..4 (or
		// the ignored type), because the list's recycler indexes scrap views by type.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		AllModuleBean module = (AllModuleBean) getItem(position);
		// ModuleCode is used unchanged as the view type. For example, 2 selects the friend layout
		// and Holder2. Any other code gets the placeholder row, which the recycler leaves alone.
		int type = module.ModuleCode;
		return type >= 0 && type < 5 ? type : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent's context is used for building and binding rows, not the ctx field.
		Context context = parent.getContext();
		// The type is computed once and drives both which view is built and which holder class the
		// tag is cast to.
		int currentType = getItemViewType(position);
		Holder0 mHolder0 = null;
		Holder1 mHolder1 = null;
		Holder2 mHolder2 = null;
		Holder3 mHolder3 = null;
		Holder4 mHolder4 = null;

		if (convertView == null) {
			switch (currentType) {
			case 0:
				mHolder0 = new Holder0();
				mHolder0.mLiveView = AllModuleView.INSTANCE.getLiveView(context, parent);
				convertView = mHolder0.mLiveView.getView();
				// 给当前的头视图设置进Tag
				convertView.setTag(mHolder0);
				break;
			case 1:
				mHolder1 = new Holder1();
				mHolder1.mCampaignView = AllModuleView.INSTANCE.getCampaignView(context, parent);
				convertView = mHolder1.mCampaignView.getView();
				// 给当前的头视图设置进Tag
				convertView.setTag(mHolder1);
				break;

			case 2:
				mHolder2 = new Holder2();
				mHolder2.mFriendView = AllModuleView.INSTANCE.getFriendView(context, parent);
				convertView = mHolder2.mFriendView.getView();
				// 给当前的头视图设置进Tag
				convertView.setTag(mHolder2);
				break;
			case 3:
				mHolder3 = new Holder3();
				mHolder3.mGroupView = AllModuleView.INSTANCE.getGroupView(context, parent);
				convertView = mHolder3.mGroupView.getView();
				// 给当前的头视图设置进Tag
				convertView.setTag(mHolder3);
				break;
			case 4:
				mHolder4 = new Holder4();
				mHolder4.mMoodShareView = AllModuleView.INSTANCE.getMoodShareView(context, parent);
				convertView = mHolder4.mMoodShareView.getView();
				// 给当前的头视图设置进Tag
				convertView.setTag(mHolder4);
				break;
			}

		} else {
			// The list only hands back a recycled row from the scrap pile of the same view type,
			// so the tag cast here matches the holder built in the first switch for that type.
			switch (currentType) {
			case 0:
				mHolder0 = (Holder0) convertView.getTag();
				break;
			case 1:
				mHolder1 = (Holder1) convertView.getTag();
				break;
			case 2:
				mHolder2 = (Holder2) convertView.getTag();
				break;
			case 3:
				mHolder3 = (Holder3) convertView.getTag();
				break;

			case 4:
				mHolder4 = (Holder4) convertView.getTag();
				break;

			}
		}

		// 从集合中获取对应位置的数据
		AllModuleBean item = (AllModuleBean) data.get(position);
		// Exactly one holder is set for types 0..4. For example, type 3 leaves only mHolder3
		// non-null, so only setGroupView runs, with item.mGroupBeanList.
		if (mHolder0 != null) {
			AllModuleView.INSTANCE.setLiveView(context, mHolder0.mLiveView, item.mLiveBeanList);
		} else if (mHolder1 != null) {
			AllModuleView.INSTANCE.setCampaignView(context, mHolder1.mCampaignView, item.mCampaignList);
		} else if (mHolder2 != null) {
			AllModuleView.INSTANCE.setFriendView(context, mHolder2.mFriendView, item.mFriendBeanList);
		} else if (mHolder3 != null) {
			AllModuleView.INSTANCE.setGroupView(context, mHolder3.mGroupView, item.mGroupBeanList);
		} else if (mHolder4 != null) {
			AllModuleView.INSTANCE.setMoodShareView(context, mHolder4.mMoodShareView, item.mMoodShareList);
		} else {
			// Reached only for the ignored type: a fresh empty placeholder is made on each call
			// and is never recycled.
			convertView = new View(context);
		}

		return convertView;
	}

	/**
	 * Each holder keeps the module view object whose getView() is the row root, so a recycled row
	 * can be rebound without building a new module view.
	 */
	static class Holder0 {
		LiveView mLiveView;
	}

	static class Holder1 {
		CampaignView mCampaignView;
	}

	static class Holder2 {
		FriendView mFriendView;

	}

	static class Holder3 {
		GroupView mGroupView;

	}

	static class Holder4 {
		MoodShareView mMoodShareView;

	}

}
