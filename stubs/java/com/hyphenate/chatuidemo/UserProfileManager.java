// Stand-in for the chat demo module's UserProfileManager: keeps the signed-in user's nickname and avatar.
package com.hyphenate.chatuidemo;

import android.text.TextUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.database.FriendProvider;
import com.hyphenate.easeui.database.FriendSqlBean;

public class UserProfileManager {
    private volatile String currentUserNick;
    private volatile String currentUserAvatar;

    public void setCurrentUserAvatar(String avatarUrl) {
        currentUserAvatar = avatarUrl;
    }

    public String getCurrentUserAvatar() {
        return currentUserAvatar;
    }

    public String getCurrentUserNick() {
        return currentUserNick != null ? currentUserNick : EMClient.getInstance().getCurrentUserNick();
    }

    /** Fills the nickname and avatar from the stored row of the signed-in user, off the calling thread. */
    public void asyncGetCurrentUserInfo() {
        final String user = EMClient.getInstance().getCurrentUser();
        if (user == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                FriendSqlBean row = FriendProvider.findById(user);
                if (row == null) return;
                if (!TextUtils.isEmpty(row.getUserName())) currentUserNick = row.getUserName();
                if (!TextUtils.isEmpty(row.getAvatarUrl())) currentUserAvatar = row.getAvatarUrl();
            }
        }, "UserProfileManager").start();
    }

    void reset() {
        currentUserNick = null;
        currentUserAvatar = null;
    }
}
