/*
 * Base record for find-screen rows, extended by MoodShare. It keeps attachUrl1, attachUrl2 and
 * attachUrls as three separate text fields, and readNum as an int counter.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * An item of the find screen lists (video, AR, VR, article, shop).
 */
public class JFindBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String title;
    public String content;
    public String userName;
    public String userAttavar;
    public String attachUrl1;
    public String attachUrl2;
    public String attachUrls;
    public int readNum;
}
