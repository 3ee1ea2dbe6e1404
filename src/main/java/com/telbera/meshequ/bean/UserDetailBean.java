/*
 * Serializable holder for another user's card; unlike User, userType here is a primitive int that
 * defaults to 0, and birthday must be parsed as a long before use.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * Another user's profile for the name card.
 */
public class UserDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String userName;
    public String avatarUrl;
    public int userType;
    public String signature;
    /** "0" male, otherwise female. */
    public String sex;
    /** Epoch milliseconds, as text. */
    public String birthday;
}
