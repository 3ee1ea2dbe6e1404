/*
 * General user record reused across friend, talent, group and contact lists; it carries both
 * mobile and phone, and fields a list does not fill stay null or zero.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A user as a friend, talent, group member or contact.
 */
public class FriendBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String userName;
    public String avatarUrl;
    public String signature;
    public int userType;
    public String mobile;
    public String phone;
    /** 1 when already a friend. */
    public int isFriend;
    public boolean isGroupAdmin;
}
