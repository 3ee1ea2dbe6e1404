/*
 * Three pieces work together. The page transformer cancels ViewPager's horizontal slide and
 * offsets each page by its height instead. The touch hooks hand the superclass an event with x and
 * y exchanged. canScroll converts those swapped coordinates back and asks the view under the
 * finger whether it can still scroll vertically. The same MotionEvent object is changed in place,
 * so interception swaps it back before returning.
 */
package com.telbera.meshequ.view.MyVerticalViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages follow each other top to bottom and change by vertical drags (the
 * product page: details on top, pull up for the description). The pages are moved into place by a
 * page transformer, and touch coordinates are swapped so the horizontal paging logic sees vertical
 * movement. A drag is left to a page's own vertical scroller while that can still scroll.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The true flag makes ViewPager draw its pages in reverse order.
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Undo the horizontal offset and put the page above/below instead.
                page.setTranslationX(page.getWidth() * -position);
                // Example: the next page, at position 1, keeps x 0 and moves down one page height;
                // the previous page, at -1, moves up one height; the current page, at 0, stays
                // put.
                page.setTranslationY(position * page.getHeight());
            }
        });
        // No edge glow is drawn when the first or last page is pulled past the end.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** Maps the event's (x, y) onto the other axis, scaled to the view size. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is 0; skipping the swap then avoids dividing by zero and passes
        // the event on unchanged.
        if (width > 0 && height > 0) {
            // Example on a 1080x1920 view: a touch at (100, 1920) becomes (1080, about 178), so
            // the vertical position now drives the x axis the superclass pages along.
            float newX = ev.getY() / height * width;
            float newY = ev.getX() / width * height;
            // setLocation changes the caller's event object itself.
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Applying the scaled swap twice restores the original point; without this, children would
        // receive the swapped event whenever the pager does not intercept.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass measures drag distance along x, which now carries the finger's vertical
        // movement.
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager's interception calls canScroll on itself with the swapped event coordinates,
        // and dx there is the swapped x delta, that is, the vertical drag.
        if (v == this && getWidth() > 0 && getHeight() > 0) {
            // x and y arrive swapped; turn them back into real coordinates.
            int realX = (int) ((float) y * getWidth() / getHeight());
            int realY = (int) ((float) x * getHeight() / getWidth());
            // checkV is false, so the pager itself is not asked; only its children are.
            return canScrollVertically(v, false, dx, realX, realY);
        }
        return canScrollVertically(v, checkV, dx, x, y);
    }

    /**
     * Walks the children from the last drawn down to the first. It shifts the point into each
     * child's coordinates, parent scroll included, and returns true as soon as a visible
     * descendant under the point can scroll.
     */
    private boolean canScrollVertically(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScrollVertically(child, true, dy,
                        x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // The delta is negated because a finger moving down (positive dy) asks the content to
        // scroll toward its top, which canScrollVertically expresses as a negative direction.
        return checkV && v.canScrollVertically(-dy);
    }
}
