package com.telbera.meshequ.view.other;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow for full-height drop-downs. From Android 7 a MATCH_PARENT popup shown with
 * showAsDropDown covers the whole screen, anchor included; this one is cut to the space below the
 * anchor so it opens under it as on older versions.
 */
public class Solve7PopupWindow extends PopupWindow {

    public Solve7PopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visible = new Rect();
            anchor.getGlobalVisibleRect(visible);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            setHeight(Math.max(0, screenHeight - visible.bottom));
        }
        super.showAsDropDown(anchor);
    }
}
