// Stand-in for the chat UI kit's GroupProvider: keeps the group rows (GroupSqlBean) in the app's database, keyed by chat group id.
package com.hyphenate.easeui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class GroupProvider {

    public static void saveOrUpdate(GroupSqlBean bean) {
        if (bean == null || bean.getGroupId() == null) {
            return;
        }
        ContentValues row = new ContentValues();
        row.put("groupId", bean.getGroupId());
        row.put("id", bean.getId());
        row.put("groupName", bean.getGroupName());
        row.put("logo", bean.getLogo());
        EaseDb.put("chatgroup", row);
    }

    public static void saveOrUpdate(Context context, GroupSqlBean bean) {
        saveOrUpdate(bean);
    }

    public static void saveOrUpdateAll(Context context, List<GroupBean> list) {
        if (list == null) {
            return;
        }
        for (GroupBean g : list) {
            if (g == null || g.groupId == null) {
                continue;
            }
            GroupSqlBean row = new GroupSqlBean();
            row.setId(g.id);
            row.setGroupId(g.groupId);
            row.setGroupName(g.groupName);
            row.setLogo(g.logo);
            saveOrUpdate(row);
        }
    }

    /** The row for this chat group id, or null. */
    public static GroupSqlBean findByGroupId(String groupId) {
        List<GroupSqlBean> rows = groupId == null ? new ArrayList<GroupSqlBean>() : read("groupId = ?", groupId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<GroupSqlBean> findAll() {
        return read(null);
    }

    private static List<GroupSqlBean> read(String where, String... args) {
        List<GroupSqlBean> rows = new ArrayList<GroupSqlBean>();
        Cursor c = EaseDb.query("chatgroup", where, args);
        try {
            while (c.moveToNext()) {
                GroupSqlBean row = new GroupSqlBean();
                row.setGroupId(c.getString(c.getColumnIndex("groupId")));
                row.setId(c.getString(c.getColumnIndex("id")));
                row.setGroupName(c.getString(c.getColumnIndex("groupName")));
                row.setLogo(c.getString(c.getColumnIndex("logo")));
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
