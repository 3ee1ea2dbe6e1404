// Stand-in for the SwipeMenuListView library's SwipeMenuItem: one button of a row's swipe menu
// (title, title size and colour, background, width in pixels).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    private String title;
    private int titleSize;
    private int titleColor;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * These getters are package-private in this stub; in the SwipeMenuListView library,
     * SwipeMenuItem's getters are public, so code outside this package could read them there but
     * not here.
     */
    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    Context getContext() {
        return context;
    }
}
