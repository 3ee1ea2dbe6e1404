/*
 * Plain serializable holder for one robot news answer, read and written only through its getters
 * and setters.
 */
package com.seldania.chat.bean;

import java.io.Serializable;

/**
 * One news item of the robot's answers: title, banner image, audio address and whether it is playing.
 */
public class CMRobotMoreBean implements Serializable {
    /**
     * A bare int; this class gives its values no meaning.
     */
    private int type;
    private String title;
    private String bannerUrl;
    private String mp3Url;
    /**
     * Mutable flag kept with the item, so a list can mark which item's audio is playing.
     */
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

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
