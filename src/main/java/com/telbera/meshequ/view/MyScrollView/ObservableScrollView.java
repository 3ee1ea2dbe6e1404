/*
 * Forwards every change of scroll position, after ScrollView's own handling, to one optional
 * listener, together with the new and old offsets; changes made before the listener is set go
 * unreported.
 */
package com.telbera.meshequ.view.MyScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every change of its scroll position to an
 * ObservableScrollViewListener (used to load more comments when the bottom is reached).
 */
public class ObservableScrollView extends ScrollView {

    private ObservableScrollViewListener mListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setObservableScrollViewListener(ObservableScrollViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // This runs for every change, whether it comes from a drag, a fling or scrollTo; with no
        // listener set, nothing is reported.
        if (mListener != null) {
            mListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
