/*
 * Followed-user row shaped like FansBean; attention is text and may be "-1", so it cannot be
 * treated as a boolean.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A user that is followed; attention is -1, 0 or 1 as text.
 */
public class FocusBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String userName;
    public String avatarUrl;
    public String signature;
    public int userType;
    public String attention;
}
