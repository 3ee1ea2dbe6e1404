// Stand-in for the Hyphenate chat SDK's EMChatRoom: a chat room's id and its members, in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EMChatRoom {
    private final String id;
    private final Set<String> members = new LinkedHashSet<String>();

    EMChatRoom(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return id;
    }

    synchronized void addMember(String user) {
        members.add(user);
    }

    synchronized void removeMember(String user) {
        members.remove(user);
    }

    public synchronized List<String> getMemberList() {
        return new ArrayList<String>(members);
    }

    public synchronized int getMemberCount() {
        return members.size();
    }
}
