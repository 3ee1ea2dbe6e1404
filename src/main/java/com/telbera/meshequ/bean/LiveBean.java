/*
 * Live broadcast record kept almost entirely as text, even counts, coordinates and flags; only
 * status and userType are ints. MoodShare copies these fields into its matching Live_ fields, so
 * adding or renaming a field here means updating that copy as well.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A live broadcast (chat room with a stream), as listed by the live screens.
 */
public class LiveBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String addTime;
    public String createUserId;
    public String createUserName;
    /** Time in epoch milliseconds, as text. */
    public String updateTime;
    public String updateUserId;
    public String updateUserName;
    public String approval;
    public String biaoqian;
    public String campaignCount;
    public String description;
    public String groupId;
    public String groupName;
    public String isCommand;
    public String isPublic;
    /**
     * Coordinates are strings here, unlike GroupBean's doubles, so parse them before any map use.
     */
    public String latitude;
    public String longitude;
    public String logo;
    public String lonlaAddr;
    public String maxUsers;
    public String ownerId;
    public String userCount;
    /** 1 while broadcasting; 0 means only the replay is left. */
    public int status;
    public String rtmpPublishUrl;
    public String zhiBoId;
    public String rtmpLiveUrls;
    public String chatRoomStatus;
    public String isCharge;
    public String personCount;
    public String price;
    public String collectNum;
    /** Replay url. */
    public String url;
    public String historyId;
    public String historyTime;
    public String userName;
    public String avatarUrl;
    public int userType;
}
