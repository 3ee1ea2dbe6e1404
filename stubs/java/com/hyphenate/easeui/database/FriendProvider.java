// Stand-in for the chat UI kit's FriendProvider: keeps the user rows (FriendSqlBean) in the app's database, keyed by user id.
package com.hyphenate.easeui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

public class FriendProvider {

    /** The row for this user id, or null. */
    public static FriendSqlBean findById(String userId) {
        if (userId == null) {
            return null;
        }
        Cursor c = EaseDb.query("friend", "userId = ?", userId);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            FriendSqlBean row = new FriendSqlBean();
            row.setUserId(c.getString(c.getColumnIndex("userId")));
            row.setUserName(c.getString(c.getColumnIndex("userName")));
            row.setAvatarUrl(c.getString(c.getColumnIndex("avatarUrl")));
            row.setUserType(c.getInt(c.getColumnIndex("userType")));
            return row;
        } finally {
            c.close();
        }
    }

    public static void saveOrUpdate(FriendSqlBean bean) {
        if (bean == null || bean.getUserId() == null) {
            return;
        }
        ContentValues row = new ContentValues();
        row.put("userId", bean.getUserId());
        row.put("userName", bean.getUserName());
        row.put("avatarUrl", bean.getAvatarUrl());
        row.put("userType", bean.getUserType());
        EaseDb.put("friend", row);
    }

    /** Customer-service accounts are kept like any other user row. */
    public static void saveOrUpdateKeFu(FriendSqlBean bean) {
        saveOrUpdate(bean);
    }

    public static void saveOrUpdateAll(Context context, List<FriendBean> list) {
        if (list == null) {
            return;
        }
        for (FriendBean f : list) {
            if (f == null || f.id == null) {
                continue;
            }
            FriendSqlBean row = new FriendSqlBean();
            row.setUserId(f.id);
            row.setUserName(f.userName);
            row.setAvatarUrl(f.avatarUrl);
            row.setUserType(f.userType);
            saveOrUpdate(row);
        }
    }
}
