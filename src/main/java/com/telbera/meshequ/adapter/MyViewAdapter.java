/*
 * Shows a fixed list of ready-made views as pager pages. The pager asks for a page by index, and
 * the view itself is used as the page key, so the views are reused across swipes and never rebuilt
 * here.
 */
package com.telbera.meshequ.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * PagerAdapter over a ready list of page views (one per tab): page i is views.get(i).
 */
public class MyViewAdapter extends PagerAdapter {

    private final List<View> mViews;

    public MyViewAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so a plain identity check matches a
        // view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mViews.get(position);
        // A View can have only one parent, and a page the pager still holds would make addView
        // throw. It is therefore detached from its old parent first.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view only detaches it; the list keeps it, and a later instantiateItem adds
        // the same instance again.
        container.removeView((View) object);
    }
}
