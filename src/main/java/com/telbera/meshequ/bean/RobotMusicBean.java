/*
 * Serializable holder for one found song behind plain getters and setters. The play url stays null
 * until setSongUrl is called, so a null url means it is not yet known; the playing flag starts
 * false.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A song the assistant found: name, singer, file name, hash and, once known, its play url.
 */
public class RobotMusicBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String song;
    private String singer;
    private String songFileName;
    /**
     * Kept as text alongside the file name; nothing here derives one from the other.
     */
    private String songHashcode;
    private String songUrl;
    /**
     * Serialized with the other fields, so a copy made this way keeps the play state it had.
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

    public String getSongUrl() {
        return songUrl;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
