/*
 * Minimal followed-user row with id, name, avatar and numeric user type; unlike FocusBean, it has
 * no attention flag.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A user the current user follows; id is that user's id.
 */
public class MyAttention implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String userName;
    public String avatarUrl;
    public int userType;
}
