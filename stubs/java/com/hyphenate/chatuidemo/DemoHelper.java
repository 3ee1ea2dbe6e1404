// Stand-in for the chat demo module's DemoHelper: the app's entry to the chat client (sign-in state, sign-out, user profile, notifier).
package com.hyphenate.chatuidemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.model.EaseNotifier;

public class DemoHelper {
    private static final DemoHelper INSTANCE = new DemoHelper();
    private final UserProfileManager userProfileManager = new UserProfileManager();
    private final EaseNotifier notifier = new EaseNotifier();
    private volatile String currentUserName;

    private DemoHelper() {
    }

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /** Signs out of the chat client and forgets the user's profile and local store handle. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
        // The profile and the store are reset at once, before the logout callback runs, whereas
        // the demo module resets them only after the logout succeeds.
        userProfileManager.reset();
        DemoDBManager.getInstance().closeDB();
        currentUserName = null;
    }

    public void setCurrentUserName(String username) {
        currentUserName = username;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public void pushActivity(Activity activity) {
        EaseUI.getInstance().pushActivity(activity);
    }

    public void popActivity(Activity activity) {
        EaseUI.getInstance().popActivity(activity);
    }

    /**
     * The chat server reports that the account signed in on another device ("conflict") or was
     * removed ("account_removed"): the home is opened with that flag, as the demo module does.
     * No chat server can be had here, so a test calls this for the server.
     */
    public void onUserException(Context context, String exception) {
        Intent intent = new Intent(context, com.telbera.meshequ.activity.homepage.HomePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(exception, true);
        context.startActivity(intent);
    }
}
