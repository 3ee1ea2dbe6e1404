/*
 * Returns false from both touch hooks, so the pager never intercepts and never consumes an event.
 * Touches go to the page content or back up to the parent, and pages change only through calls to
 * setCurrentItem.
 */
package com.telbera.meshequ.view.MyVerticalViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes: its pages (the description tabs) change only through
 * setCurrentItem, so horizontal drags and vertical scrolling stay with the pages' own content.
 */
public class UnslidableViewPager extends ViewPager {

    public UnslidableViewPager(Context context) {
        super(context);
    }

    public UnslidableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * False on every event, ACTION_DOWN included, so the pager never starts a drag and its
     * children always get the whole gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Declining the event here lets it return to the parent view when no child took it.
        return false;
    }
}
