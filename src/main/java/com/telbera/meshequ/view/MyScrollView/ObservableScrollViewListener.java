/*
 * Callback that receives an ObservableScrollView's new and previous scroll positions.
 */
package com.telbera.meshequ.view.MyScrollView;

public interface ObservableScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
}
