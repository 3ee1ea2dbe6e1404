/*
 * Feeds a ListView of recommendation modules, where each row is one of five module kinds chosen by
 * the bean's ModuleCode. getItemViewType returns that code as the view type. On a fresh row,
 * getView asks the MainRecommendView singleton for the matching view wrapper and stores a holder
 * for it in the row's tag. On every call, getView then hands the list for that kind from the bean
 * to the same singleton to bind. The isSearch flag is passed through unchanged on each bind call.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telbera.meshequ.bean.MainRecommendBean;
import com.telbera.meshequ.view.mainrecview.CampaignView;
import com.telbera.meshequ.view.mainrecview.GroupView;
import com.telbera.meshequ.view.mainrecview.LiveView;
import com.telbera.meshequ.view.mainrecview.MoodShareView;
import com.telbera.meshequ.view.mainrecview.TalentView;

import java.util.ArrayList;
import java.util.List;

public class MainRecommendLayoutAdapter extends BaseAdapter {

    public Context ctx;
    /**
     * The constructor replaces this list. getCount treats null as empty, but getItem and getView
     * index the list directly, so they rely on it being non-null whenever getCount is above zero.
     */
    public List<MainRecommendBean> data = new ArrayList<>();
    /**
     * Forwarded to every MainRecommendView set call. Of those, only the talent binder uses it.
     */
    public boolean isSearch = false;

    public MainRecommendLayoutAdapter(Context context, ArrayList<MainRecommendBean> data, boolean isSearch) {
        this.ctx = context;
        this.data = data;
        this.isSearch = isSearch;
    }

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
        // Must cover every ModuleCode that getItemViewType can return. The framework expects types
        // from 0 to 4, which matches the five switch cases in getView.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // The module code is the view type itself. For example, a ModuleCode of 3 makes a group
        // row and 4 makes a mood-share row.
        MainRecommendBean module = (MainRecommendBean) getItem(position);
        int type = module.ModuleCode;
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Context context = parent.getContext();

        Holder0 mHolder0 = null;
        Holder1 mHolder1 = null;
        Holder2 mHolder2 = null;
        Holder3 mHolder3 = null;
        Holder4 mHolder4 = null;

        int currentType = getItemViewType(position); //取得布局类型ID

        // With no recycled row, create the module view for this type and tag its root with a
        // holder, so the row can be recovered when it is recycled later.
        if (convertView == null) {

            switch (currentType) {

                case 0:

                    mHolder0 = new Holder0();
                    mHolder0.mLiveView = MainRecommendView.INSTANCE.getLiveView(context, parent);
                    convertView = mHolder0.mLiveView.getView();
                    convertView.setTag(mHolder0);

                    break;
                case 1:

                    mHolder1 = new Holder1();
                    mHolder1.mCampaignView = MainRecommendView.INSTANCE.getCampaignView(context, parent);
                    convertView = mHolder1.mCampaignView.getView();
                    convertView.setTag(mHolder1);
                    break;
                case 2:

                    mHolder2 = new Holder2();
                    mHolder2.mTalentView = MainRecommendView.INSTANCE.getTalentView(context, parent);
                    convertView = mHolder2.mTalentView.getView();
                    convertView.setTag(mHolder2);
                    break;
                case 3:

                    mHolder3 = new Holder3();
                    mHolder3.mGroupView = MainRecommendView.INSTANCE.getGroupView(context, parent);
                    convertView = mHolder3.mGroupView.getView();
                    convertView.setTag(mHolder3);
                    break;
                case 4:

                    mHolder4 = new Holder4();
                    mHolder4.mMoodShareView = MainRecommendView.INSTANCE.getMoodShareView(context, parent);
                    convertView = mHolder4.mMoodShareView.getView();
                    convertView.setTag(mHolder4);
                    break;
                default:
                    break;
            }
        } else {

            // ListView only offers a recycled row for a position of the same view type, so the tag
            // holds the holder class that matches currentType.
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
                default:
                    break;
            }
        }

        // After the switches, at most one holder is non-null, and it decides which list of the
        // bean is bound. For example, type 2 binds mFriendBeanList into the talent view.
        MainRecommendBean item = data.get(position);

        if (mHolder0 != null) {

            MainRecommendView.INSTANCE.setLiveView(context, mHolder0.mLiveView, item.mLiveBeanList, isSearch);

        } else if (mHolder1 != null) {

            MainRecommendView.INSTANCE.setCampaignView(context, mHolder1.mCampaignView, item.mCampaignList, isSearch);

        } else if (mHolder2 != null) {

            MainRecommendView.INSTANCE.setTalentView(context, mHolder2.mTalentView, item.mFriendBeanList, isSearch);

        } else if (mHolder3 != null) {

            MainRecommendView.INSTANCE.setGroupView(context, mHolder3.mGroupView, item.mGroupBeanList, isSearch);

        } else if (mHolder4 != null) {

            MainRecommendView.INSTANCE.setMoodShareView(context, mHolder4.mMoodShareView, item.mMoodShareList, isSearch);

        } else {

            // A code outside 0 to 4 leaves every holder null, so a blank placeholder view is
            // returned and nothing is bound.
            convertView = new View(context);
        }

        return convertView;
    }


    /**
     * There is one holder per module kind. Each keeps the wrapper object whose getView root is the
     * row, so a recycled row can be rebound without rebuilding it.
     */
    static class Holder0 {
        LiveView mLiveView;
    }

    static class Holder1 {
        CampaignView mCampaignView;
    }

    static class Holder2 {
        TalentView mTalentView;
    }

    static class Holder3 {
        GroupView mGroupView;
    }

    static class Holder4 {
        MoodShareView mMoodShareView;
    }
}
