/*
 * Acts as the single shared factory and binder for the five module row types used by
 * AllModuleLayoutAdapter. Each get method builds a new module view from a context and the list
 * parent. Each set method hands a list to that view's setData inside a try block that prints and
 * drops any exception, so a failing bind does not escape the adapter's getView.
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
import com.telbera.meshequ.view.mainrecview.FriendView;
import com.telbera.meshequ.view.mainrecview.GroupView;
import com.telbera.meshequ.view.mainrecview.LiveView;
import com.telbera.meshequ.view.mainrecview.MoodShareView;

import java.util.List;

public enum AllModuleView {

	/**
	 * The one enum constant is the shared instance; it holds no fields, so calls share no state.
	 */
	INSTANCE;

	/**
	 * Any exception thrown by setData is printed and swallowed, and the call simply returns.
	 */
	@SuppressWarnings("unchecked")
	public void setLiveView(Context context, LiveView view, List<LiveBean> item) {
		try {
			view.setData(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds a new view; the adapter calls this only when no recycled row is available,
	 * so each row owns one instance.
	 */
	public LiveView getLiveView(Context context, ViewGroup parent) {
		LiveView view = new LiveView(context, parent);
		return view;
	}

	/**
	 * Follows the same pattern as setLiveView: errors from setData are printed and not rethrown.
	 */
	@SuppressWarnings("unchecked")
	public void setCampaignView(Context context, CampaignView view, List<Campaign> item) {
		try {
			view.setData(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CampaignView getCampaignView(Context context, ViewGroup parent) {
		CampaignView view = new CampaignView(context, parent);
		return view;
	}

	/**
	 * Binds the friend list the same way, swallowing any exception from setData.
	 */
	@SuppressWarnings("unchecked")
	public void setFriendView(Context context, FriendView view, List<FriendBean> item) {
		try {
			view.setData(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FriendView getFriendView(Context context, ViewGroup parent) {
		FriendView view = new FriendView(context, parent);
		return view;
	}

	/**
	 * Binds the group list the same way, swallowing any exception from setData.
	 */
	@SuppressWarnings("unchecked")
	public void setGroupView(Context context, GroupView view, List<GroupBean> item) {
		try {
			view.setData(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public GroupView getGroupView(Context context, ViewGroup parent) {
		GroupView view = new GroupView(context, parent);
		return view;
	}

	/**
	 * Binds the mood-share list the same way, swallowing any exception from setData.
	 */
	@SuppressWarnings("unchecked")
	public void setMoodShareView(Context context, MoodShareView view, List<MoodShare> item) {
		try {
			view.setData(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MoodShareView getMoodShareView(Context context, ViewGroup parent) {
		MoodShareView view = new MoodShareView(context, parent);
		return view;
	}

}
