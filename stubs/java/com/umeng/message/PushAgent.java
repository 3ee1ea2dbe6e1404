// Stand-in for Umeng push's PushAgent: push is never set up, so enable and onAppStart do nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public void onAppStart() {
    }
}
