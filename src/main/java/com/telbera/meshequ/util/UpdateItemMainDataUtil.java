/*
 * Applies a local change to one campaign or mood-share item inside the home page's recommended
 * list so the screen reflects it without reloading. Both methods walk each MainRecommendBean and
 * its inner list, match items by id, then remove the item or adjust its counters and flags
 * according to the action string, and refresh the adapter. Loops read shallow snapshot copies of
 * the outer and inner lists while edits go to the live lists at the same indexes; the snapshots
 * hold the same object references.
 */
package com.telbera.meshequ.util;

import android.text.TextUtils;

import com.telbera.meshequ.adapter.MainRecommendLayoutAdapter;
import com.telbera.meshequ.bean.Campaign;
import com.telbera.meshequ.bean.MainRecommendBean;
import com.telbera.meshequ.bean.MoodShare;

import java.util.ArrayList;

public class UpdateItemMainDataUtil {

	/** 更新本地首页活动数据收藏数，删除等 **/
	public static void updateItemCampaignData(String mCam_id, String deletePraiseStat,
			MainRecommendLayoutAdapter adapter, ArrayList<MainRecommendBean> mainRecommendBeanList) {

		// A null or empty action string does nothing at all, not even an adapter refresh.
		if (!TextUtils.isEmpty(deletePraiseStat)) {

			ArrayList<MainRecommendBean> mMainRecommendBeanListTemp = new ArrayList<MainRecommendBean>();
			mMainRecommendBeanListTemp.addAll(mainRecommendBeanList);

			for (int i = 0; i < mMainRecommendBeanListTemp.size(); i++) {

				// Beans without a campaign list are skipped, so mixed lists of campaign and
				// mood-share beans can share one outer list.
				if(mMainRecommendBeanListTemp.get(i) == null || mMainRecommendBeanListTemp.get(i).mCampaignList == null){
					continue;
				}

				ArrayList<Campaign> mCampaign_List_Temp = new ArrayList<Campaign>();
				mCampaign_List_Temp.addAll(mMainRecommendBeanListTemp.get(i).mCampaignList);

				for (int j = 0; j < mCampaign_List_Temp.size(); j++) {
					if(mCampaign_List_Temp.get(j) == null || TextUtils.isEmpty(mCampaign_List_Temp.get(j).id)){
						continue;
					}
					// A null mCam_id never matches, since equals(null) is false; items with a null
					// or empty id were already skipped above.
					if (mCampaign_List_Temp.get(j).id.equals(mCam_id)) {
						// Any action other than the three handled strings changes nothing, though
						// the adapter is still refreshed below.
						if (deletePraiseStat.equals("delete")) { // 删除
							mainRecommendBeanList.get(i).mCampaignList.remove(j);
						} else if (deletePraiseStat.equals("collect")){ // 收藏
							mainRecommendBeanList.get(i).mCampaignList.get(j).collectNum ++;
						} else if (deletePraiseStat.equals("cancel_collect")){ // 取消收藏
							mainRecommendBeanList.get(i).mCampaignList.get(j).collectNum --;
						} 
					}
				}

				// Sits inside the outer loop, so an outer list with three beans holding non-null
				// campaign lists triggers three refreshes per call.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}
		}

	}

	
	/** 更新本地首页心情数据收藏，点赞，评论数，等等 **/
	public static void updateItemShareData(String mShareID, String deletePraiseStat,
			MainRecommendLayoutAdapter adapter, ArrayList<MainRecommendBean> mainRecommendBeanList) {
		if (!TextUtils.isEmpty(deletePraiseStat)) {
			ArrayList<MainRecommendBean> mMainRecommendBeanListTemp = new ArrayList<MainRecommendBean>();
			mMainRecommendBeanListTemp.addAll(mainRecommendBeanList);
			for (int i = 0; i < mMainRecommendBeanListTemp.size(); i++) {
				// Beans without a mood-share list are skipped here the same way campaign-less
				// beans are skipped above.
				if(mMainRecommendBeanListTemp.get(i) == null || mMainRecommendBeanListTemp.get(i).mMoodShareList == null){
					continue;
				}
				ArrayList<MoodShare> mMoodShare_List_Temp = new ArrayList<MoodShare>();
				mMoodShare_List_Temp.addAll(mMainRecommendBeanListTemp.get(i).mMoodShareList);
				
				for (int j = 0; j < mMoodShare_List_Temp.size(); j++) {
					
					if(mMoodShare_List_Temp.get(j) == null || TextUtils.isEmpty(mMoodShare_List_Temp.get(j).id)){
						continue;
					}
					
					if (mMoodShare_List_Temp.get(j).id.equals(mShareID)) {
						// Each matched action removes the item or moves one counter by exactly
						// one; collect and praise also set their boolean flag, while comment
						// touches only commentNum.
						if (deletePraiseStat.equals("delete")) { // 删除
							mainRecommendBeanList.get(i).mMoodShareList.remove(j);
						} else if (deletePraiseStat.equals("comment")){ // 评论
							mainRecommendBeanList.get(i).mMoodShareList.get(j).commentNum ++;
						} else if (deletePraiseStat.equals("cancel_comment")){ // 取消评论
							mainRecommendBeanList.get(i).mMoodShareList.get(j).commentNum --;
						} else if (deletePraiseStat.equals("collect")){ // 收藏
							mainRecommendBeanList.get(i).mMoodShareList.get(j).collectNum ++;
							mainRecommendBeanList.get(i).mMoodShareList.get(j).isCollect = true;
						} else if (deletePraiseStat.equals("cancel_collect")){ // 取消收藏
							mainRecommendBeanList.get(i).mMoodShareList.get(j).collectNum --;
							mainRecommendBeanList.get(i).mMoodShareList.get(j).isCollect = false;
						} else if (deletePraiseStat.equals("praise")){ // 点赞
							// The snapshot holds the same MoodShare references as the live list,
							// so this increment reaches the same object the next line updates.
							mMainRecommendBeanListTemp.get(i).mMoodShareList.get(j).praiseNum ++;
							mainRecommendBeanList.get(i).mMoodShareList.get(j).isPraise = true;
						} else if (deletePraiseStat.equals("cancel_praise")){ // 取消点赞
							mainRecommendBeanList.get(i).mMoodShareList.get(j).praiseNum --;
							mainRecommendBeanList.get(i).mMoodShareList.get(j).isPraise = false;
						} 
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}

		}
	}

}
