/*
 * Serializable holder of four result lists, one per kind; any list not filled stays null, so check
 * it before iterating.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The results of a search over all kinds: live broadcasts, talents, groups and shares.
 */
public class SearchAllBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<LiveBean> chatRoomList;
    public List<FriendBean> darenList;
    public List<GroupBean> groupList;
    public List<MoodShare> shareList;
}
