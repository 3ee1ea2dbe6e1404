// Stand-in for the chat UI kit's EaseUI: keeps the activities that are in the foreground (pushed on resume, popped on stop).
package com.hyphenate.easeui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();
    private final List<Activity> activities = new ArrayList<Activity>();

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public synchronized void pushActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) activities.add(0, activity);
    }

    public synchronized void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The last pushed activity still in the foreground, or null. */
    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(0);
    }
}
