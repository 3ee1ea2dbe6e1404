/*
 * Recommend-page module in which ModuleCode decides which one of the five list fields a screen
 * should read; the other lists belong to other module kinds.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One module of the recommend page; ModuleCode says which list it holds (0 live, 1 campaign,
 * 2 talent, 3 group, 4 mood share).
 */
public class MainRecommendBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int ModuleCode;
    public List<LiveBean> mLiveBeanList;
    public List<Campaign> mCampaignList;
    public List<FriendBean> mFriendBeanList;
    public List<GroupBean> mGroupBeanList;
    public List<MoodShare> mMoodShareList;
}
