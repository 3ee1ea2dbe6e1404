/*
 * Friend-detail reply: a nested UserData profile plus a boolean friendship flag. UserData is a
 * static nested class, so it can be built and serialized on its own; its sex field is text, unlike
 * the int userType.
 */
package com.telbera.meshequ.bean;

import java.io.Serializable;

/**
 * Reply of the friend detail request: the user and whether they are a friend.
 */
public class FriendDetailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public UserData user;
    public boolean isFriend;

    /** The user's profile. */
    public static class UserData implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id;
        public String userName;
        public String avatarUrl;
        public int userType;
        public String signature;
        /** "0" or "1". */
        public String sex;
        public String mobile;
        /**
         * Birthday is kept as unparsed text.
         */
        public String birthday;
        public String address;
    }
}
