/*
 * A ListView that ignores the height limit from its parent and measures itself tall enough for
 * every row, so an outer scrolling view does the scrolling.
 */
package com.seldania.chat.view.ListGridExtend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, for lists inside scrolling parents.
 */
public class CMMyListView extends ListView {

    public CMMyListView(Context context) {
        super(context);
    }

    public CMMyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMMyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With AT_MOST and a huge size, ListView measures all rows and takes their total height.
        // The shift by 2 keeps the size inside the bits a MeasureSpec holds, because the top two
        // bits carry the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
