// Stand-in for the Hyphenate chat SDK's EMChatRoomChangeListener: told when members come into or leave a chat room.
package com.hyphenate;

public interface EMChatRoomChangeListener {
    void onChatRoomDestroyed(String roomId, String roomName);

    void onMemberJoined(String roomId, String participant);

    void onMemberExited(String roomId, String roomName, String participant);
}
