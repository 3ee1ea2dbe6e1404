// Stand-in for the chat UI kit's GroupProvider: keeps the group rows (GroupSqlBean) in memory, keyed by chat group id.
package com.hyphenate.easeui.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupProvider {
    private static final Map<String, GroupSqlBean> ROWS = new LinkedHashMap<String, GroupSqlBean>();

    public static synchronized void saveOrUpdate(GroupSqlBean bean) {
        if (bean != null && bean.getGroupId() != null) ROWS.put(bean.getGroupId(), bean.copy());
    }

    public static void saveOrUpdate(Context context, GroupSqlBean bean) {
        saveOrUpdate(bean);
    }

    public static synchronized void saveOrUpdateAll(Context context, List<GroupBean> list) {
        if (list == null) return;
        for (GroupBean g : list) {
            if (g == null || g.groupId == null) continue;
            GroupSqlBean row = new GroupSqlBean();
            row.setId(g.id);
            row.setGroupId(g.groupId);
            row.setGroupName(g.groupName);
            row.setLogo(g.logo);
            ROWS.put(g.groupId, row);
        }
    }

    /** The row for this chat group id (a copy), or null. */
    public static synchronized GroupSqlBean findByGroupId(String groupId) {
        GroupSqlBean row = groupId == null ? null : ROWS.get(groupId);
        return row == null ? null : row.copy();
    }

    public static synchronized List<GroupSqlBean> findAll() {
        List<GroupSqlBean> all = new ArrayList<GroupSqlBean>();
        for (GroupSqlBean row : ROWS.values()) all.add(row.copy());
        return all;
    }
}
