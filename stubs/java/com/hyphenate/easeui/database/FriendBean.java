// Stand-in for the chat UI kit's FriendBean: a user record as the server sends it (filled by fastjson).
package com.hyphenate.easeui.database;

public class FriendBean {
    public String id;
    public String userName;
    public String avatarUrl;
    public int userType;

    public FriendBean() {
    }
}
