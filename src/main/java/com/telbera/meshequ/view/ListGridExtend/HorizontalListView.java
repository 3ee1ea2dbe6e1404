/*
 * Lays out every adapter row side by side in one pass and scrolls the whole strip with scrollTo,
 * so a row's position in content coordinates never changes. A GestureDetector, fed from
 * dispatchTouchEvent, tells taps, horizontal drags and flings apart. A drag sets mDragging, which
 * claims the gesture from the parent and lets onInterceptTouchEvent take it from the rows. Flings
 * animate through the Scroller in computeScroll, and clamp keeps every position between 0 and
 * maxScroll, which comes from the content width measured in onLayout.
 */
package com.telbera.meshequ.view.ListGridExtend;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's rows out side by side and scrolls them horizontally by drag or
 * fling. Every row is built once per data change (the lists shown here are short), and a tap on a
 * row is reported to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mSelection = INVALID_POSITION;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    private boolean mDragging;
    /**
     * The width of all rows plus horizontal padding, set in onLayout; until the first layout it is
     * 0, and so is maxScroll.
     */
    private int mContentWidth;

    /**
     * Any change or invalidation of the adapter's data throws away all rows and builds them again.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling and resets the drag, so each gesture decides
                // afresh.
                mScroller.forceFinished(true);
                mDragging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A drag starts only once a scroll step is more horizontal than vertical; from
                // then on the parent, such as a vertical ScrollView, may no longer intercept this
                // gesture.
                if (!mDragging && Math.abs(distanceX) > Math.abs(distanceY)) {
                    mDragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    // distanceX is the previous x minus the current x, so a finger moving left
                    // gives a positive value and reveals more content to the right.
                    scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                }
                return mDragging;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!mDragging) {
                    return false;
                }
                // Velocity is negated because scroll x grows as the finger moves left; the fling
                // is bounded to 0..maxScroll.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adds the scroll offset to test the tap against the rows' content coordinates:
                // with scrollX 300, a tap at x 50 becomes 350 and hits the row spanning 300..400.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // The child index equals the adapter position, because rebuild adds
                        // exactly one child per position, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        scrollTo(0, 0);
        rebuild();
    }

    @Override
    public View getSelectedView() {
        return mSelection >= 0 && mSelection < getChildCount() ? getChildAt(mSelection) : null;
    }

    /** Scrolls so that the row at position starts at the left edge (as far as the content allows). */
    @Override
    public void setSelection(int position) {
        mSelection = position;
        mScroller.forceFinished(true);
        if (position >= 0 && position < getChildCount()) {
            scrollTo(clamp(getChildAt(position).getLeft() - getPaddingLeft()), 0);
        } else {
            scrollTo(0, 0);
        }
    }

    private void rebuild() {
        // Rows are never recycled: getView always gets a null convertView and every position
        // becomes a child, so the cost grows with the adapter's count.
        removeAllViewsInLayout();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = mAdapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Rows inflated without a parent have no layout params, so they get WRAP_CONTENT in
            // both directions.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, lp, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int vPad = getPaddingTop() + getPaddingBottom();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Rows with an exact width keep it; any other width is measured unbounded, since the
            // strip scrolls and has no width limit.
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            // An exact row height stays; with no parent limit the row picks its own height;
            // otherwise it gets the height inside the vertical padding, as an exact size when
            // MATCH_PARENT meets an exact parent and as a maximum in all other cases.
            if (lp.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                int avail = Math.max(0, heightSize - vPad);
                childHeightSpec = MeasureSpec.makeMeasureSpec(avail,
                        lp.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY
                                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        int height;
        // The strip follows its tallest row only when the parent does not fix the height: under
        // AT_MOST 200, rows of 80 and 120 with 10 of vertical padding give 130.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(heightSize, maxChildHeight + vPad);
        } else {
            height = maxChildHeight + vPad;
        }
        // Width is the space offered, not the content width, and that difference is what leaves
        // room to scroll.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w;
        }
        // For example, left padding 8, three rows 100 wide and right padding 8 give 316; in a
        // 200-wide view maxScroll is then 116.
        mContentWidth = x + getPaddingRight();
        // After rows shrink or are removed, a scroll position past the new end is pulled back.
        if (getScrollX() > maxScroll()) {
            scrollTo(maxScroll(), 0);
        }
    }

    private int maxScroll() {
        return Math.max(0, mContentWidth - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each animation frame moves to the scroller's current position, clamped, and asks for
            // another frame until the fling ends.
            scrollTo(clamp(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, so it tracks drags even when a row
        // handles the touch; the event counts as handled if either side consumed it.
        boolean handled = mGesture.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a horizontal drag has started the rows no longer get the touch (they are sent a
        // cancel), so a drag that starts on a clickable row does not click it.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every touch that reaches this view itself, including the drag events taken over
        // from the rows.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // A negative direction means toward the start, true while scrollX is above 0; any other
        // direction is true while scrollX is below maxScroll.
        return direction < 0 ? getScrollX() > 0 : getScrollX() < maxScroll();
    }
}
