/*
 * Plain holder for one app entry behind getters and setters; unlike most beans here it holds a
 * live Intent and is not Serializable.
 */
package com.telbera.meshequ.bean;

import android.content.Intent;

/**
 * An installed app the assistant can open: its label, icon resource (in its own package) and
 * launch intent (null when it has none).
 */
public class RobotAppBean {

    private String title;
    /**
     * A resource id that is valid only against the other app's package resources, not this app's
     * own.
     */
    private int icon;
    private Intent intent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
