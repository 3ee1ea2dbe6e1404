// Stand-in for the chat demo module's InviteMessgeDao: reads and changes the signed-in user's invitation messages.
package com.hyphenate.chatuidemo.db;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class InviteMessgeDao {
    public InviteMessgeDao(Context context) {
    }

    /** Stores an unread invitation from this user (replacing an earlier one from the same user). */
    public void saveMessage(String from, String reason) {
        DemoDBManager db = DemoDBManager.getInstance();
        synchronized (db) {
            deleteMessage(from);
            DemoDBManager.InviteRow row = new DemoDBManager.InviteRow();
            row.from = from;
            row.reason = reason;
            row.time = System.currentTimeMillis();
            db.invites().add(row);
        }
    }

    public void deleteMessage(String from) {
        DemoDBManager db = DemoDBManager.getInstance();
        synchronized (db) {
            Iterator<DemoDBManager.InviteRow> it = db.invites().iterator();
            while (it.hasNext()) {
                String f = it.next().from;
                if (f == null ? from == null : f.equals(from)) it.remove();
            }
        }
    }

    public int getUnreadMessagesCount() {
        DemoDBManager db = DemoDBManager.getInstance();
        synchronized (db) {
            int count = 0;
            List<DemoDBManager.InviteRow> rows = db.invites();
            for (DemoDBManager.InviteRow row : rows) {
                if (row.unread) count++;
            }
            return count;
        }
    }
}
