/*
 * Serializable holder of the signed-in user's details; both codes are boxed Integers that stay
 * null when unset, and the balance is text that must be parsed before arithmetic.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * The signed-in user's own details.
 */
public class UserInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userName;
    public String avatarUrl;
    public String mobile;
    public String signature;
    /** 0 plain user, 1 talent, 2 shop. */
    public Integer userType;
    /** 0 not certified, 1 certified, 2 pending, 3 refused. */
    public Integer certificateStatus;
    public String availableBalance;
    public String contactUsPhone;
}
