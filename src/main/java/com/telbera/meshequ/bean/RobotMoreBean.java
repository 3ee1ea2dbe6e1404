/*
 * Serializable holder for one answer-list item behind plain getters and setters. Besides the reply
 * data it carries a playing flag, which starts false and is serialized along with the rest.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * One item of an assistant answer list (news, jokes, stories, search results). type 1 marks news
 * and 0 jokes; news keep the article link in mp3Url.
 */
public class RobotMoreBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only 1 and 0 have a stated meaning; setType stores any int without checking it.
     */
    private int type;
    private String title;
    private String bannerUrl;
    /**
     * Holds either an audio url or, for news (type 1), the article link, so readers must check
     * type before treating it as audio.
     */
    private String mp3Url;
    private String webUrl;
    private boolean playing;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
