/*
 * Share post that reuses JFindBean's fields and adds its own type, author, counters, flags and
 * coordinates. A row of this type can stand for a post or for a live broadcast; live data sits in
 * flat Live_ fields rather than a nested LiveBean, so the record stays one flat object. Counters
 * are ints, and isCollect and isPraise are booleans, whereas JShareBean holds isCollect as an int.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A shared post (text, images, video, VR, article, or a live broadcast copied into the Live_*
 * fields). It extends JFindBean, which holds id, title, content, userName, userAttavar,
 * attachUrl1, attachUrl2 and readNum, because the find list casts its rows to MoodShare.
 */
public class MoodShare extends JFindBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** text, img, fresh, video, vr, article, media or live. */
    public String type;
    public String userId;
    public int userType;
    public String addTime;
    public String address;
    /** "0" not followed, "1" followed, "2" mutual. */
    public String attention;
    /**
     * Attachment list that sits alongside the inherited attachUrls text; the two are separate
     * fields, and nothing here keeps them in step.
     */
    public List<String> attachs;
    public int commentNum;
    public int praiseNum;
    public int collectNum;
    public boolean isCollect;
    public boolean isPraise;
    /** 1 when the post is original. */
    public int original;
    public double latitude;
    public double longitude;

    // A live broadcast shown in a share list: a LiveBean copied field by field.
    public String Live_id;
    public String Live_addTime;
    public String Live_createUserId;
    public String Live_createUserName;
    public String Live_updateTime;
    public String Live_updateUserId;
    public String Live_updateUserName;
    public String Live_approval;
    public String Live_biaoqian;
    public String Live_campaignCount;
    public String Live_description;
    public String Live_groupId;
    public String Live_groupName;
    public String Live_isCommand;
    public String Live_isPublic;
    /**
     * Live coordinates stay text as in LiveBean, while the post's own latitude and longitude are
     * doubles.
     */
    public String Live_latitude;
    public String Live_logo;
    public String Live_longitude;
    public String Live_lonlaAddr;
    public String Live_maxUsers;
    public String Live_ownerId;
    public String Live_userCount;
    /**
     * Follows LiveBean.status: 1 while broadcasting, 0 when only the replay is left.
     */
    public int Live_status;
    public String Live_rtmpPublishUrl;
    public String Live_zhiBoId;
    public String Live_rtmpLiveUrls;
    public String Live_chatRoomStatus;
    public String Live_isCharge;
    public String Live_personCount;
    public String Live_price;
    public String Live_collectNum;
    public String Live_url;
    public String Live_historyId;
    public String Live_historyTime;
    public String Live_userName;
    public String Live_avatarUrl;
    public int Live_userType;
}
