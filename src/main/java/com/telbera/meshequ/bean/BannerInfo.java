package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One banner image: logo is the image path, type/title/content say where a tap leads.
 */
public class BannerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String logo;
    public String title;
    public String type;
    public String content;
}
