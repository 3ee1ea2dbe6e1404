// Stand-in for the Hyphenate chat SDK's EMClient: keeps the signed-in user and the chat, group and chat-room managers in memory.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EMClient {
    static final int ERROR_INVALID_USER_NAME = 101;
    static final int ERROR_INVALID_PASSWORD = 102;
    static final int ERROR_USER_NOT_LOGIN = 201;

    private static final EMClient INSTANCE = new EMClient();

    /** The SDK's own thread: callbacks and listeners run here, not on the main thread. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "EMClient-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatRoomManager = new EMChatRoomManager(this);
    private volatile String currentUser;
    private volatile String currentUserNick;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    static void runInBackground(Runnable task) {
        WORKER.execute(task);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatRoomManager;
    }

    /** The signed-in user name, or null when nobody is signed in. */
    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** Signs the user in (any non-empty name and password) and answers on the SDK thread. */
    public void login(final String userName, final String password, final EMCallBack callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(userName)) {
                    if (callback != null) callback.onError(ERROR_INVALID_USER_NAME, "invalid user name");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    if (callback != null) callback.onError(ERROR_INVALID_PASSWORD, "invalid password");
                    return;
                }
                if (!userName.equals(currentUser)) {
                    currentUserNick = null;
                }
                currentUser = userName;
                if (callback != null) callback.onSuccess();
            }
        });
    }

    /** Signs out: forgets the current user; the callback, if any, is told on the SDK thread. */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        currentUser = null;
        currentUserNick = null;
        if (callback != null) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * This only keeps the nickname in memory, so it succeeds whenever someone is signed in,
     * whereas the SDK's version sends it to the server and can return false when that fails.
     */
    public boolean updateCurrentUserNick(String nickname) {
        if (currentUser == null) return false;
        currentUserNick = nickname;
        return true;
    }

    public String getCurrentUserNick() {
        return currentUserNick;
    }
}
