/*
 * Leaves getCount and isViewFromObject abstract, as PagerAdapter declares them, and supplies only
 * a no-op destroyItem for subclasses to build on.
 */
package com.telbera.meshequ.view.MyVerticalViewPager;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * Base adapter for the pages of a VerticalViewPager. Subclasses add and remove their page views
 * themselves; the base destroyItem does nothing, so a subclass may call super.destroyItem first.
 */
public abstract class MyPagerAdapter extends PagerAdapter {

    /**
     * Replaces PagerAdapter's default destroyItem, which throws when not overridden, so a subclass
     * calling super here is harmless.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
