/*
 * Chat group record with two separate identifier fields, id and groupId, a numeric join flag,
 * coordinates as doubles and counts as ints.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A chat group (also the group info of the group detail reply).
 */
public class GroupBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String groupId;
    public String groupName;
    public String logo;
    public String description;
    /** Kept as text; JudgeAddToGroupUtil takes it as a String. */
    public String isMain;
    /** 1 when the user has joined. */
    public int isJoin;
    /**
     * Distance is held as text, so sorting or comparing by it needs parsing first.
     */
    public String distance;
    /**
     * Coordinates default to 0.0 when unset, which is a real position and cannot be told apart
     * from a real reading at that point.
     */
    public double latitude;
    public double longitude;
    public String lonlaAddr;
    public String biaoqian;
    public String ownerId;
    public String addTime;
    public int userCount;
    public int campaignCount;
}
