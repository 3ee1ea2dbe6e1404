// Stand-in for the Hyphenate chat SDK's EMChatRoomManager: keeps chat rooms and their members in memory; joining answers on the SDK thread.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatRoomManager {
    private final EMClient client;
    private final Map<String, EMChatRoom> rooms = new HashMap<String, EMChatRoom>();
    /**
     * Listeners are only stored and removed here and are never called, unlike the SDK, which tells
     * them of chat-room events such as members joining or leaving and rooms being destroyed.
     */
    private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<EMChatRoomChangeListener>();

    EMChatRoomManager(EMClient client) {
        this.client = client;
    }

    private synchronized EMChatRoom room(String roomId) {
        EMChatRoom room = rooms.get(roomId);
        if (room == null) {
            room = new EMChatRoom(roomId);
            rooms.put(roomId, room);
        }
        return room;
    }

    /** Joins the room as the signed-in user and hands the room to the callback on the SDK thread. */
    public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
        EMClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                String user = client.getCurrentUser();
                if (user == null) {
                    if (callback != null) callback.onError(EMClient.ERROR_USER_NOT_LOGIN, "User is not logged in");
                    return;
                }
                if (roomId == null) {
                    if (callback != null) callback.onError(EMClient.ERROR_INVALID_USER_NAME, "invalid chat room id");
                    return;
                }
                EMChatRoom room = room(roomId);
                room.addMember(user);
                if (callback != null) callback.onSuccess(room);
            }
        });
    }

    public void leaveChatRoom(String roomId) {
        String user = client.getCurrentUser();
        if (roomId == null || user == null) return;
        EMChatRoom room;
        synchronized (this) {
            room = rooms.get(roomId);
        }
        if (room != null) room.removeMember(user);
    }

    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeChatRoomChangeListener(EMChatRoomChangeListener listener) {
        if (listener != null) listeners.remove(listener);
    }
}
