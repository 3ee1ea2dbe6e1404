// Stand-in for the Hyphenate chat SDK's EMChatManager: keeps each signed-in user's conversations in memory and tells listeners about arriving messages.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    /** user name -> (conversation id -> conversation) */
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<String, Map<String, EMConversation>>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** The current user's conversations, or null when nobody is signed in. */
    private Map<String, EMConversation> current() {
        String user = client.getCurrentUser();
        if (user == null) return null;
        Map<String, EMConversation> map = conversationsByUser.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, EMConversation>();
            conversationsByUser.put(user, map);
        }
        return map;
    }

    /** Opens the signed-in user's conversation store (kept in memory for the process's life). */
    public synchronized void loadAllConversations() {
        current();
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        if (listener != null) listeners.remove(listener);
    }

    /** A copy of the current user's conversations, keyed by conversation id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> map = current();
        return map == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<String, EMConversation>(map);
    }

    public synchronized EMConversation getConversation(String id) {
        Map<String, EMConversation> map = current();
        return map == null || id == null ? null : map.get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        Map<String, EMConversation> map = current();
        if (map == null || id == null) return null;
        EMConversation conversation = map.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            map.put(id, conversation);
        }
        return conversation;
    }

    /** Removes the conversation (and with it its messages, all kept in memory). */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        Map<String, EMConversation> map = current();
        return map != null && id != null && map.remove(id) != null;
    }

    public synchronized int getUnreadMsgsCount() {
        Map<String, EMConversation> map = current();
        int count = 0;
        if (map != null) {
            for (EMConversation c : map.values()) count += c.getUnreadMsgCount();
        }
        return count;
    }

    /** Sends a message: it is kept in the conversation with its addressee (the user, group or room). */
    public void sendMessage(EMMessage message) {
        if (message == null) return;
        synchronized (this) {
            if (client.getCurrentUser() == null || message.getTo() == null) return;
            message.setFrom(client.getCurrentUser());
            message.setDirection(EMMessage.Direct.SEND);
            message.setUnread(false);
            getConversation(message.getTo(), EMConversation.typeOf(message.getChatType()), true).appendMessage(message);
        }
    }

    /**
     * Messages that arrive from the server for the signed-in user (the stand-in's way in for them):
     * they are kept in their conversations as unread and the message listeners are told on the SDK thread.
     */
    public void receiveMessages(List<EMMessage> messages) {
        final List<EMMessage> chats = new ArrayList<EMMessage>();
        final List<EMMessage> cmds = new ArrayList<EMMessage>();
        synchronized (this) {
            if (client.getCurrentUser() == null || messages == null) return;
            for (EMMessage m : messages) {
                if (m == null) continue;
                m.setDirection(EMMessage.Direct.RECEIVE);
                boolean cmd = m.getType() == EMMessage.Type.CMD;
                m.setUnread(!cmd);
                String id = m.conversationId();
                if (id == null) continue;
                getConversation(id, EMConversation.typeOf(m.getChatType()), true).appendMessage(m);
                (cmd ? cmds : chats).add(m);
            }
        }
        if (chats.isEmpty() && cmds.isEmpty()) return;
        EMClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener l : listeners) {
                    if (!chats.isEmpty()) l.onMessageReceived(new ArrayList<EMMessage>(chats));
                    if (!cmds.isEmpty()) l.onCmdMessageReceived(new ArrayList<EMMessage>(cmds));
                }
            }
        });
    }
}
