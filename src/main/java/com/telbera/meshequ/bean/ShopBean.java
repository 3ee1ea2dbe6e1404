/*
 * Serializable holder of a shop's name, avatar url, company, work address, main business and
 * introduction, all as text.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A shop's profile.
 */
public class ShopBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userName;
    public String avatarUrl;
    public String company;
    public String workAddr;
    public String mainWork;
    public String introduce;
}
