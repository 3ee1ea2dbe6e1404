/*
 * Serializable holder for one song from a robot music answer: its name and singer, the address to
 * fetch it from, its file name and hash code, and a playing flag.
 */
package com.seldania.chat.bean;

import java.io.Serializable;

/**
 * One song of the robot's music answers.
 */
public class CMRobotMusicBean implements Serializable {
    private String song;
    private String singer;
    private String songUrl;
    private String songFileName;
    /**
     * Stored as a String and unrelated to Object.hashCode(); this class never computes or checks
     * it.
     */
    private String songHashcode;
    /**
     * Every field starts as null or false until a setter runs.
     */
    private boolean playing;

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getSongFileName() {
        return songFileName;
    }

    public void setSongFileName(String songFileName) {
        this.songFileName = songFileName;
    }

    public String getSongHashcode() {
        return songHashcode;
    }

    public void setSongHashcode(String songHashcode) {
        this.songHashcode = songHashcode;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
