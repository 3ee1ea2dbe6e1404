/*
 * Group-detail reply: the GroupBean, its members as FriendBean records, and the owner's name,
 * avatar, signature and userType flattened into top-level fields.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the group detail request: the group, its owner and its members.
 */
public class GroupDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public GroupBean groupInfo;
    public List<FriendBean> userList;
    public String ownerUserName;
    public String ownerAvatar;
    public String ownerSignature;
    public int userType;
}
