// Stand-in for the Hyphenate chat SDK's EMGroupManager: keeps the groups in memory, loaded from the groups stored on the device.
package com.hyphenate.chat;

import com.hyphenate.easeui.database.GroupProvider;
import com.hyphenate.easeui.database.GroupSqlBean;

import java.util.HashMap;
import java.util.Map;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();

    EMGroupManager() {
    }

    /** Loads every group stored on the device (GroupProvider rows) into memory. */
    public synchronized void loadAllGroups() {
        for (GroupSqlBean row : GroupProvider.findAll()) {
            put(row);
        }
    }

    /** The group with this id, from memory or from the groups stored on the device; null if unknown. */
    public synchronized EMGroup getGroup(String groupId) {
        if (groupId == null) return null;
        EMGroup group = groups.get(groupId);
        if (group == null) {
            GroupSqlBean row = GroupProvider.findByGroupId(groupId);
            if (row != null) group = put(row);
        }
        return group;
    }

    private EMGroup put(GroupSqlBean row) {
        if (row.getGroupId() == null) return null;
        EMGroup group = groups.get(row.getGroupId());
        if (group == null) {
            // The owner is always null here, and groups come from the app's GroupProvider rows
            // rather than from the SDK's own store of groups fetched from the server.
            group = new EMGroup(row.getGroupId(), row.getGroupName(), null);
            groups.put(row.getGroupId(), group);
        } else if (row.getGroupName() != null) {
            group.setGroupName(row.getGroupName());
        }
        return group;
    }
}
