// Stand-in for the chat UI kit's FriendProvider: keeps the user rows (FriendSqlBean) in memory, keyed by user id.
package com.hyphenate.easeui.database;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendProvider {
    private static final Map<String, FriendSqlBean> ROWS = new LinkedHashMap<String, FriendSqlBean>();

    /** The row for this user id (a copy), or null. */
    public static synchronized FriendSqlBean findById(String userId) {
        FriendSqlBean row = userId == null ? null : ROWS.get(userId);
        return row == null ? null : row.copy();
    }

    public static synchronized void saveOrUpdate(FriendSqlBean bean) {
        if (bean != null && bean.getUserId() != null) ROWS.put(bean.getUserId(), bean.copy());
    }

    /** Customer-service accounts are kept like any other user row. */
    public static void saveOrUpdateKeFu(FriendSqlBean bean) {
        saveOrUpdate(bean);
    }

    public static synchronized void saveOrUpdateAll(Context context, List<FriendBean> list) {
        if (list == null) return;
        for (FriendBean f : list) {
            if (f == null || f.id == null) continue;
            FriendSqlBean row = new FriendSqlBean();
            row.setUserId(f.id);
            row.setUserName(f.userName);
            row.setAvatarUrl(f.avatarUrl);
            row.setUserType(f.userType);
            ROWS.put(f.id, row);
        }
    }
}
