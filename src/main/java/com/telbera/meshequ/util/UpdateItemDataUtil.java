/*
 * Applies a user action, named by an option string, to the list entries whose key equals a given
 * id, then refreshes the list's adapter and may show the empty-data layout. Each method serves one
 * item type and follows the same pattern. A blank option does nothing. Otherwise the list is
 * copied, the copy is scanned by index, and matching entries in the original list are edited or
 * removed. Most methods match on id, but train items use mainid, event items use matterid, and the
 * follow options for mood shares use userId.
 */
package com.telbera.meshequ.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.seldania.xiaome.adapter.ManageTrainAdapter;
import com.seldania.xiaome.adapter.MyEventItemAdapter;
import com.seldania.xiaome.bean.EventBean;
import com.seldania.xiaome.bean.TrainBean;
import com.telbera.meshequ.adapter.CampaignAdapter;
import com.telbera.meshequ.adapter.LiveAdapter;
import com.telbera.meshequ.adapter.MoodShareAdapter;
import com.telbera.meshequ.adapter.NearGroupAdapter;
import com.telbera.meshequ.adapter.ReplayListHistoryAdapter;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.GroupBean;
import com.telbera.meshequ.bean.LiveBean;
import com.telbera.meshequ.bean.MoodShare;
import com.telbera.meshequ.bean.ReplayListHistoryBean;
import com.telbera.meshequ.view.ListGridExtend.MyGridView;
import com.telbera.meshequ.view.ListGridExtend.MyListView;

import java.util.ArrayList;

public class UpdateItemDataUtil {

	/**
	 * Only "add_group" changes data, setting isJoin to 1 on the matching group. Any other
	 * non-empty option still notifies the adapter and runs the empty check for each match.
	 */
	public static void updateItemNearGroupData(String id, String option, ArrayList<GroupBean> mGroupBean_List,
			NearGroupAdapter mGroupBean_Adapter, MyListView listview_data_layout, LinearLayout null_data_layout) {
		// A null or empty option returns at once, leaving the list and both views untouched.
		if (!TextUtils.isEmpty(option)) {
			ArrayList<GroupBean> mGroupBean_List_Temp = new ArrayList<GroupBean>();
			// The loop runs over this copy, so its bound stays at the starting size while the
			// original list is edited through the same index i.
			mGroupBean_List_Temp.addAll(mGroupBean_List);
			for (int i = 0; i < mGroupBean_List_Temp.size(); i++) {
				// Null entries and entries with an empty id are skipped, so the id is only
				// compared against non-blank values.
				if (mGroupBean_List_Temp.get(i) != null && !TextUtils.isEmpty(mGroupBean_List_Temp.get(i).id)) {
					if (mGroupBean_List_Temp.get(i).id.equals(id)) {
						if (option.equals("add_group")) {
							mGroupBean_List.get(i).isJoin = 1;
						}
						if (mGroupBean_Adapter != null) {
							mGroupBean_Adapter.notifyDataSetChanged();
						}
						// This check sits inside the match branch, so a list that was empty before
						// the call never changes the views.
						if (mGroupBean_List == null || mGroupBean_List.size() == 0) {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * "delete" removes the matching campaign. "collect" and "cancel_collect" add or subtract one
	 * from collectNum, so 5 becomes 6 after collect and returns to 5 after cancel_collect. Any
	 * other option only notifies the adapter.
	 */
	public static void updateItemCampaignData(String id, String option, ArrayList<Campaign> mCampaign_List,
			CampaignAdapter mCampaign_Adapter, MyListView listview_data_layout, LinearLayout null_data_layout) {
		if (!TextUtils.isEmpty(option)) {
			ArrayList<Campaign> mCampaign_List_Temp = new ArrayList<Campaign>();
			mCampaign_List_Temp.addAll(mCampaign_List);
			for (int i = 0; i < mCampaign_List_Temp.size(); i++) {
				if (mCampaign_List_Temp.get(i) != null && !TextUtils.isEmpty(mCampaign_List_Temp.get(i).id)) {
					if (mCampaign_List_Temp.get(i).id.equals(id)) {
						if (option.equals("delete")) {
							mCampaign_List.remove(i);
						} else if (option.equals("collect")) {
							mCampaign_List.get(i).collectNum += 1;
						} else if (option.equals("cancel_collect")) {
							mCampaign_List.get(i).collectNum -= 1;
						}
						if (mCampaign_Adapter != null) {
							mCampaign_Adapter.notifyDataSetChanged();
						}
						if (mCampaign_List == null || mCampaign_List.size() == 0) {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Each index is tested twice. The follow options compare userId and set attention to the
	 * string "1" or "0". The other options compare the item's own id. Unlike the sibling methods,
	 * the adapter refresh and the empty check run once, after the loop.
	 */
	public static void updateItemShareData(String id, String option, ArrayList<MoodShare> mMoodShare_List,
			MoodShareAdapter mMoodShare_Adapter, MyListView listview_data_layout, LinearLayout null_data_layout) {
		if (!TextUtils.isEmpty(option)) {
			ArrayList<MoodShare> mMoodShare_List_Temp = new ArrayList<MoodShare>();
			mMoodShare_List_Temp.addAll(mMoodShare_List);
			for (int i = 0; i < mMoodShare_List_Temp.size(); i++) {
				// 更新我关注的好友列表中按钮状态
				if (option.equals("focus")) {
					if (mMoodShare_List_Temp.get(i) != null && !TextUtils.isEmpty(mMoodShare_List_Temp.get(i).userId)) {
						if (mMoodShare_List_Temp.get(i).userId.equals(id)) {
							mMoodShare_List.get(i).attention = "1";
						}
					}
				} else if (option.equals("cancel_focus")) {
					if (mMoodShare_List_Temp.get(i) != null && !TextUtils.isEmpty(mMoodShare_List_Temp.get(i).userId)) {
						if (mMoodShare_List_Temp.get(i).userId.equals(id)) {
							mMoodShare_List.get(i).attention = "0";
						}
					}
				}
				// This test runs for every option, including the follow options, whose id would
				// have to equal a share id to take effect here.
				if (mMoodShare_List_Temp.get(i) != null && !TextUtils.isEmpty(mMoodShare_List_Temp.get(i).id)) {
					if (mMoodShare_List_Temp.get(i).id.equals(id)) {
						if (option.equals("delete")) {
							mMoodShare_List.remove(i);
						} else if (option.equals("comment")) {
							mMoodShare_List.get(i).commentNum += 1;
						} else if (option.equals("cancel_comment")) {
							mMoodShare_List.get(i).commentNum -= 1;
						} else if (option.equals("collect")) {
							mMoodShare_List.get(i).collectNum += 1;
							mMoodShare_List.get(i).isCollect = true;
						} else if (option.equals("cancel_collect")) {
							mMoodShare_List.get(i).collectNum -= 1;
							mMoodShare_List.get(i).isCollect = false;
						} else if (option.equals("praise")) {
							mMoodShare_List.get(i).praiseNum += 1;
							mMoodShare_List.get(i).isPraise = true;
						} else if (option.equals("cancel_praise")) {
							mMoodShare_List.get(i).praiseNum -= 1;
							mMoodShare_List.get(i).isPraise = false;
						}
					}
				}
			}
			// This runs whenever the option is non-empty, even if no entry matched.
			if (mMoodShare_Adapter != null) {
				mMoodShare_Adapter.notifyDataSetChanged();
			}
			if (mMoodShare_List == null || mMoodShare_List.size() == 0) {
				listview_data_layout.setVisibility(View.GONE);
				null_data_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only "delete" changes the live list. A matching entry with any other option just refreshes
	 * the adapter.
	 */
	public static void updateItemLiveData(String id, String option, ArrayList<LiveBean> mLiveBean_List,
			LiveAdapter mLiveAdapter, MyListView listview_data_layout, LinearLayout null_data_layout) {
		if (!TextUtils.isEmpty(option)) {
			ArrayList<LiveBean> mLiveBean_List_Temp = new ArrayList<LiveBean>();
			mLiveBean_List_Temp.addAll(mLiveBean_List);
			for (int i = 0; i < mLiveBean_List_Temp.size(); i++) {
				if (mLiveBean_List_Temp.get(i) != null && !TextUtils.isEmpty(mLiveBean_List_Temp.get(i).id)) {
					if (mLiveBean_List_Temp.get(i).id.equals(id)) {
						if (option.equals("delete")) {
							mLiveBean_List.remove(i);
						}
						if (mLiveAdapter != null) {
							mLiveAdapter.notifyDataSetChanged();
						}
						if (mLiveBean_List == null || mLiveBean_List.size() == 0) {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * This follows the same pattern as the live method, but hides a MyGridView instead of a list
	 * view when the list ends empty.
	 */
	public static void updateItemReplayData(String id, String option,
			ArrayList<ReplayListHistoryBean> mReplayListHistoryBean_List, ReplayListHistoryAdapter mReplayListHistoryAdapter,
			MyGridView gridview_data_layout, LinearLayout null_data_layout) {
		if (!TextUtils.isEmpty(option)) {
			ArrayList<ReplayListHistoryBean> mReplayListHistoryBean_List_Temp = new ArrayList<ReplayListHistoryBean>();
			mReplayListHistoryBean_List_Temp.addAll(mReplayListHistoryBean_List);
			for (int i = 0; i < mReplayListHistoryBean_List_Temp.size(); i++) {
				if (mReplayListHistoryBean_List_Temp.get(i) != null
						&& !TextUtils.isEmpty(mReplayListHistoryBean_List_Temp.get(i).id)) {
					if (mReplayListHistoryBean_List_Temp.get(i).id.equals(id)) {
						if (option.equals("delete")) {
							mReplayListHistoryBean_List.remove(i);
						}
						if (mReplayListHistoryAdapter != null) {
							mReplayListHistoryAdapter.notifyDataSetChanged();
						}
						if (mReplayListHistoryBean_List == null || mReplayListHistoryBean_List.size() == 0) {
							gridview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Training items are matched on mainid, not id. Only "delete" removes one.
	 */
	public static void updateItemTrainData(String id, String option, ArrayList<TrainBean> mTrainBean_List,
			ManageTrainAdapter mManageTrainAdapter, MyListView listview_data_layout, LinearLayout null_data_layout) {
		if (!TextUtils.isEmpty(option)) {
			ArrayList<TrainBean> mTrainBean_List_Temp = new ArrayList<TrainBean>();
			mTrainBean_List_Temp.addAll(mTrainBean_List);
			for (int i = 0; i < mTrainBean_List_Temp.size(); i++) {
				if (mTrainBean_List_Temp.get(i) != null && !TextUtils.isEmpty(mTrainBean_List_Temp.get(i).mainid)) {
					if (mTrainBean_List_Temp.get(i).mainid.equals(id)) {
						if (option.equals("delete")) {
							mTrainBean_List.remove(i);
						}
						if (mManageTrainAdapter != null) {
							mManageTrainAdapter.notifyDataSetChanged();
						}
						if (mTrainBean_List == null || mTrainBean_List.size() == 0) {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Event items are matched on matterid. Only "delete" changes the list.
	 */
	public static void updateItemEventData(String id, String option, ArrayList<EventBean> mEventBean_List,
			MyEventItemAdapter mMyEventItemAdapter, MyListView listview_data_layout, LinearLayout null_data_layout) {
		if (!TextUtils.isEmpty(option)) {
			ArrayList<EventBean> mEventBean_List_Temp = new ArrayList<EventBean>();
			mEventBean_List_Temp.addAll(mEventBean_List);
			for (int i = 0; i < mEventBean_List_Temp.size(); i++) {
				if (mEventBean_List_Temp.get(i) != null && !TextUtils.isEmpty(mEventBean_List_Temp.get(i).matterid)) {
					if (mEventBean_List_Temp.get(i).matterid.equals(id)) {
						if (option.equals("delete")) {
							mEventBean_List.remove(i);
						}
						if (mMyEventItemAdapter != null) {
							mMyEventItemAdapter.notifyDataSetChanged();
						}
						if (mEventBean_List == null || mEventBean_List.size() == 0) {
							listview_data_layout.setVisibility(View.GONE);
							null_data_layout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
}
