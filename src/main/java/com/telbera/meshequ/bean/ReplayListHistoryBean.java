/*
 * Serializable holder for one replay entry, linking its stream and chat room ids to the owner,
 * group name, video url, logo and time, all as text.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A recorded replay of a live broadcast.
 */
public class ReplayListHistoryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Id of the replay (history). */
    public String id;
    public String streamId;
    public String chatRoomId;
    /** Owner of the broadcast. */
    public String userId;
    public String groupName;
    /** Replay video url. */
    public String url;
    public String logo;
    public String addTime;
}
