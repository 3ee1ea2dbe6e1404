/*
 * Watches every touch before the views get it. A gesture that starts near the left edge and ends
 * far enough to the right counts as Back. Subclasses turn this on by calling initSwipeBackView.
 * All other touches pass through unchanged.
 */
package com.telbera.meshequ.activity.base;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.telbera.meshequ.util.ScreenUtil;

/**
 * Screens that close with a swipe from the left edge to the right, once initSwipeBackView has
 * been called (right after setContentView).
 */
public abstract class SwipeBackActivity extends BaseActivity {
    /**
     * False by default, so subclasses that never call initSwipeBackView behave like a plain
     * BaseActivity.
     */
    private boolean swipeBackEnabled = false;
    private float downX;
    private float downY;
    private boolean fromEdge;

    /** 开启右滑返回 */
    protected void initSwipeBackView() {
        swipeBackEnabled = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // fromEdge is decided once per gesture on DOWN. A touch that starts outside
                    // the 24 dp strip cannot become a swipe-back, wherever it moves afterwards.
                    fromEdge = downX < ScreenUtil.dipToPx(this, 24);
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    // A swipe that started at the left edge and went right over a third of the
                    // screen, more sideways than up or down, closes the screen.
                    if (fromEdge && dx > ScreenUtil.getScreenWidth(this) / 3 && dx > dy) {
                        // Cleared before onBackPressed, so a stray second UP in the same gesture
                        // cannot trigger Back twice.
                        fromEdge = false;
                        onBackPressed();
                        // The UP is consumed and not passed down, so the view under the finger
                        // does not get a click from the swipe.
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        // MOVE events are never held back, so lists and other views still scroll while the finger
        // travels.
        return super.dispatchTouchEvent(ev);
    }
}
