/*
 * Serializable holder of one chat effect: its int type code and its image path, with no behaviour
 * of its own.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * A chat effect: an image shown when its key word is said; type 0 is an animated gif.
 */
public class RegardBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    /** Relative path on the file server. */
    public String imgPath;
}
