/*
 * The constructor builds, once, a full-size vertical LinearLayout that centres a ProgressBar above
 * a message TextView. getLayout hands out that single view, and setText changes the message later.
 * The message row is GONE whenever its text is null or empty, so the spinner then stays centred on
 * its own.
 */
package com.telbera.meshequ.layoutmanager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中遮挡层: a centred spinner with a message, built to be added to a screen's load_layout while
 * its content loads and removed (removeAllViews) when the data is in.
 */
public class LoadingLayoutMgr {

    /**
     * getLayout returns this same view every time. Adding it to a second parent before removing it
     * from the first throws IllegalStateException.
     */
    private final LinearLayout mLayout;
    private final TextView mText;

    /**
     * @param isCover true to lay the message over an opaque white page that also swallows touches;
     *                false for a see-through overlay
     * @param text    the message under the spinner, e.g. "正在加载..."
     */
    public LoadingLayoutMgr(Context ctx, boolean isCover, String text) {
        mLayout = new LinearLayout(ctx);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER);
        // MATCH_PARENT in both directions, so the overlay fills whatever container it is added to.
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (isCover) {
            mLayout.setBackgroundColor(Color.WHITE);
            mLayout.setClickable(true);
        }
        mLayout.addView(new ProgressBar(ctx), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mText = new TextView(ctx);
        mText.setTextColor(Color.parseColor("#FF999999"));
        mText.setGravity(Gravity.CENTER);
        // null is shown as "", and, like an empty string, it hides the message row.
        mText.setText(text == null ? "" : text);
        mText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        mLayout.addView(mText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The overlay view to add to the screen. */
    public View getLayout() {
        return mLayout;
    }

    public void setText(String text) {
        // Unlike the constructor, null is passed straight to setText; the row is hidden in either
        // case.
        mText.setText(text);
        mText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
