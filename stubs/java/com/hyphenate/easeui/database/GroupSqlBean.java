// Stand-in for the chat UI kit's GroupSqlBean: one stored group row (server id, chat group id, name, logo).
package com.hyphenate.easeui.database;

public class GroupSqlBean {
    private String id;
    private String groupId;
    private String groupName;
    private String logo;

    public GroupSqlBean() {
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
