// Stand-in for the chat demo module's DemoDBManager: the signed-in user's local store (invitation messages), kept in memory.
package com.hyphenate.chatuidemo.db;

import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoDBManager {
    private static final DemoDBManager INSTANCE = new DemoDBManager();

    /** One stored invitation or notice: who it is from, why, when, and whether it was seen. */
    static final class InviteRow {
        String from;
        String reason;
        long time;
        boolean unread = true;
    }

    private final Map<String, List<InviteRow>> invitesByUser = new HashMap<String, List<InviteRow>>();
    private String openUser;

    private DemoDBManager() {
    }

    public static DemoDBManager getInstance() {
        return INSTANCE;
    }

    /** The invitation table of the signed-in user (opened on first use); an empty table when nobody is signed in. */
    synchronized List<InviteRow> invites() {
        if (openUser == null) openUser = EMClient.getInstance().getCurrentUser();
        if (openUser == null) return new ArrayList<InviteRow>();
        List<InviteRow> rows = invitesByUser.get(openUser);
        if (rows == null) {
            rows = new ArrayList<InviteRow>();
            invitesByUser.put(openUser, rows);
        }
        return rows;
    }

    /** Closes the open store; the next use opens the store of whoever is signed in then. */
    public synchronized void closeDB() {
        openUser = null;
    }
}
