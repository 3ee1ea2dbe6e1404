/*
 * Share comment threaded through parentId, so top-level comments and replies share one type.
 * addTime is millisecond text and needs Long.parseLong before it can be formatted as a date.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A comment on a share; userName1 is the author of the comment replied to (parentId).
 */
public class MoodComment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String shareId;
    /** "-1" or empty for a top-level comment. */
    public String parentId;
    public String content;
    /** Time in epoch milliseconds, as text. */
    public String addTime;
    public String userId;
    public String userName;
    public String avatarUrl;
    public int userType;
    public String userName1;
}
