/*
 * Overrides only measurement. The height spec handed to ListView is replaced by the largest
 * AT_MOST size, so ListView measures every row and reports their summed height. The width spec
 * passes through unchanged.
 */
package com.telbera.meshequ.view.ListGridExtend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all of its rows, so it shows its full height inside a ScrollView
 * (or a pull-to-refresh scroll view) instead of scrolling on its own.
 */
public class MyListView extends ListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry: every row is measured and stacked.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The parent's own height limit is dropped here, so the list's height is that stacked
        // total rather than the space offered.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
