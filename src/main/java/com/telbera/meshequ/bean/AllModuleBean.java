package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One block of the search-all result screen: ModuleCode says which list it carries (0 live, 1 campaign, 2 people, 3 groups, 4 shares).
 */
public class AllModuleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int ModuleCode;
    public List<LiveBean> mLiveBeanList;
    public List<Campaign> mCampaignList;
    public List<FriendBean> mFriendBeanList;
    public List<GroupBean> mGroupBeanList;
    public List<MoodShare> mMoodShareList;
}
