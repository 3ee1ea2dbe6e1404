/*
 * setAdapter stores the real adapter, wraps it in a LoopAdapter that reports n + 2 pages and maps
 * each position through toReal, and starts at position 1. The listener added in init watches for
 * the pager coming to rest. On SCROLL_STATE_IDLE, or on a selection made while idle, jumpOffCopy
 * moves from copy 0 or n + 1 to its real twin. With zero or one real page looping() is false, the
 * count stays n and positions pass through unchanged.
 */
package com.telbera.meshequ.view.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner ViewPager that loops. With n pages (n > 1) it shows n + 2: page 0 repeats the last
 * page and page n + 1 the first, and when a swipe comes to rest on one of these copies the pager
 * jumps without animation to the real page (n or 1). Positions given to setCurrentItem and to the
 * page-change listener are in this 0..n+1 range, so the real banners are 1..n.
 */
public class CycleViewPager extends ViewPager {

    private PagerAdapter mRealAdapter;
    /**
     * Latest scroll state; it tells a swipe's selection apart from one made by setCurrentItem
     * while idle.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * Posted rather than run inside onPageSelected, so the jump happens after the current
     * setCurrentItem call has returned.
     */
    private final Runnable mJump = new Runnable() {
        @Override
        public void run() {
            jumpOffCopy();
        }
    };

    public CycleViewPager(Context context) {
        super(context);
        init();
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Added with addOnPageChangeListener, so a listener the owner sets does not replace this
        // one.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
                // A drag or fling reaches IDLE only once the page has settled, so the swap happens
                // after the animation and shows the same banner.
                if (state == SCROLL_STATE_IDLE) {
                    jumpOffCopy();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A jump without animation lands on a copy with no scroll state change to follow.
                if (mScrollState == SCROLL_STATE_IDLE) {
                    post(mJump);
                }
            }
        });
    }

    private int realCount() {
        return mRealAdapter == null ? 0 : mRealAdapter.getCount();
    }

    private boolean looping() {
        return realCount() > 1;
    }

    private void jumpOffCopy() {
        if (!looping()) {
            return;
        }
        int n = realCount();
        // Example with n = 3: resting on 0 (the copy of banner 3) jumps to 3, resting on 4 (the
        // copy of banner 1) jumps to 1, and 1 to 3 stay put.
        int current = getCurrentItem();
        if (current == 0) {
            setCurrentItem(n, false);
        } else if (current == n + 1) {
            setCurrentItem(1, false);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mRealAdapter = adapter;
        // The wrapper reads mRealAdapter, so it is stored before super.setAdapter asks for the
        // count; null clears both.
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        if (looping()) {
            // Starts on the first real banner rather than on its copy at 0.
            setCurrentItem(1, false);
        }
    }

    /** The adapter that was set, without the loop copies. */
    public PagerAdapter getRealAdapter() {
        return mRealAdapter;
    }

    /**
     * Example with n = 3: 0 maps to 2, 1 to 0, 2 to 1, 3 to 2, and 4 to 0.
     */
    private int toReal(int position) {
        int n = realCount();
        if (!looping()) {
            return position;
        }
        if (position == 0) {
            return n - 1;
        }
        if (position == n + 1) {
            return 0;
        }
        return position - 1;
    }

    private class LoopAdapter extends PagerAdapter {

        LoopAdapter() {
            // Changes in the real adapter's data are passed on, so the pager counts the n + 2
            // pages again.
            mRealAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            int n = realCount();
            return n > 1 ? n + 2 : n;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A copy and its twin ask for the same real position; with n = 3, positions 0 and 3
            // both request real item 2, so both may be live at once.
            return mRealAdapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mRealAdapter.destroyItem(container, toReal(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mRealAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mRealAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mRealAdapter.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so no position
            // goes stale when n changes and the copies appear or vanish.
            return POSITION_NONE;
        }
    }
}
