package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One block of an article being written: a text part and/or a local picture path.
 */
public class ArticleItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content;
    public String picLocalPath;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicLocalPath() {
        return picLocalPath;
    }

    public void setPicLocalPath(String picLocalPath) {
        this.picLocalPath = picLocalPath;
    }
}
