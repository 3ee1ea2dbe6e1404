/*
 * Settings that pick a background, a figure and a voice; the int selectors galleryId and
 * userFigureType decide which of the paired path fields a screen should read.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * The user's look-and-voice configuration: background, figure and voice.
 */
public class ConfigFeatureBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0 means the user's own background (userGalleryPath), otherwise galleryUserPath. */
    public int galleryId;
    public String userGalleryPath;
    public String galleryUserPath;
    /** 0 means the user's avatar, otherwise a system figure. */
    public int userFigureType;
    public String userFigurePath;
    public int voiceType;
    public String parame;
}
