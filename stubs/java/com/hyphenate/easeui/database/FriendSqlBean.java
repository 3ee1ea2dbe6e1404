// Stand-in for the chat UI kit's FriendSqlBean: one stored user row (id, name, avatar, user type).
package com.hyphenate.easeui.database;

public class FriendSqlBean {
    private String userId;
    private String userName;
    private String avatarUrl;
    private int userType;

    public FriendSqlBean() {
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
