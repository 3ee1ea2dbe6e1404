/*
 * A single-instance enum that creates and fills the five module views used by the recommendation
 * list adapter. Each get method builds a new view wrapper for the given parent. Each set method
 * passes a data list to that wrapper's setData, printing and swallowing any exception so that the
 * calling getView still returns its row. Only the talent setter forwards isSearch, and none of the
 * set methods reads its Context argument.
 */
package com.telbera.meshequ.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.FriendBean;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.view.mainrecview.CampaignView;
import com.telbera.meshequ.view.mainrecview.GroupView;
import com.telbera.meshequ.view.mainrecview.LiveView;
import com.telbera.meshequ.view.mainrecview.MoodShareView;
import com.telbera.meshequ.view.mainrecview.TalentView;

import java.util.List;

/**
 * 描述：首层视图代理
 */
public enum MainRecommendView {

    /**
     * The sole instance. Callers reach every method through it.
     */
    INSTANCE;

    public void setLiveView(Context context, LiveView view, List<LiveBean> item, boolean isSearch) {
        try {
            // Any exception from setData is printed and swallowed rather than passed to the list.
            view.setData(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LiveView getLiveView(Context context, ViewGroup viewGroup) {
        // Returns a new wrapper on every call. The adapter calls this only when it has no recycled
        // row of this type.
        return new LiveView(context, viewGroup);
    }

    public void setCampaignView(Context context, CampaignView view, List<Campaign> item, boolean isSearch) {
        try {
            view.setData(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CampaignView getCampaignView(Context context, ViewGroup viewGroup) {
        return new CampaignView(context, viewGroup);
    }

    public void setTalentView(Context context, TalentView view, List<FriendBean> item, boolean isSearch) {
        try {
            // The only binder that passes the isSearch flag on to its view.
            view.setData(item, isSearch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TalentView getTalentView(Context context, ViewGroup viewGroup) {
        return new TalentView(context, viewGroup);
    }

    public void setGroupView(Context context, GroupView view, List<GroupBean> item, boolean isSearch) {
        try {
            view.setData(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GroupView getGroupView(Context context, ViewGroup viewGroup) {
        return new GroupView(context, viewGroup);
    }

    public void setMoodShareView(Context context, MoodShareView view, List<MoodShare> item, boolean isSearch) {
        try {
            view.setData(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MoodShareView getMoodShareView(Context context, ViewGroup viewGroup) {
        return new MoodShareView(context, viewGroup);
    }
}
