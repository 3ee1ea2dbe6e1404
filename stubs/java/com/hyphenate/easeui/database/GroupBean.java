// Stand-in for the chat UI kit's GroupBean: a group record as the server sends it (filled by fastjson).
package com.hyphenate.easeui.database;

public class GroupBean {
    public String id;
    public String groupId;
    public String groupName;
    public String logo;

    public GroupBean() {
    }
}
