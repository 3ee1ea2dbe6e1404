/*
 * Serializable holder of share content, filled either through the public fields after the empty
 * constructor or all at once through the four-argument one.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * What to share to other apps: title, text, link and the drawable id of the image.
 */
public class ShareBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String text;
    public String url;
    /** Drawable resource id of the share image. */
    public int imageRes;

    /**
     * Leaves the strings null and imageRes at 0, which is never a valid resource id.
     */
    public ShareBean() {
    }

    public ShareBean(String title, String text, String url, int imageRes) {
        this.title = title;
        this.text = text;
        this.url = url;
        this.imageRes = imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public int getImageRes() {
        return imageRes;
    }
}
