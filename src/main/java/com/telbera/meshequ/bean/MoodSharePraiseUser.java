/*
 * Praise-list row: the praising user's id, name, avatar and numeric type, with nothing about the
 * share itself.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A user who praised a share.
 */
public class MoodSharePraiseUser implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String userName;
    public String avatarUrl;
    public int userType;
}
