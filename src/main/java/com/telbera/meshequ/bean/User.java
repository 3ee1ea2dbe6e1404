/*
 * Serializable holder of the login reply's user data; userType is a boxed Integer, so unboxing it
 * while it is null throws a NullPointerException.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * The signed-in user as the login replies give it; imPassword signs in to the chat server.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String userName;
    public String avatarUrl;
    public String mobile;
    /** 0 plain user, 1 talent, 2 shop; null when the reply has none. */
    public Integer userType;
    public String usertoken;
    public String imPassword;
}
