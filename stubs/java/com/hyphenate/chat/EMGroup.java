// Stand-in for the Hyphenate chat SDK's EMGroup: a chat group's id, name and owner.
package com.hyphenate.chat;

public class EMGroup {
    private final String groupId;
    private String groupName;
    private String owner;

    EMGroup(String groupId, String groupName, String owner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.owner = owner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /** The owner's user name, or null when it is not known on this device. */
    public String getOwner() {
        return owner;
    }
}
