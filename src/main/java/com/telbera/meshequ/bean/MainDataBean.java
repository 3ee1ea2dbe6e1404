/*
 * Main-data reply: the user's main group, a flag for whether the user has friends, and a nested
 * Share with its own flag and background url.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * The user's main group and share settings.
 */
public class MainDataBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public GroupBean group;
    public boolean hasFriend;
    public Share share;

    /**
     * Static nested class, so it serializes on its own; hasShare stays false when unset.
     */
    public static class Share implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean hasShare;
        /** Background image url. */
        public String url;
    }
}
