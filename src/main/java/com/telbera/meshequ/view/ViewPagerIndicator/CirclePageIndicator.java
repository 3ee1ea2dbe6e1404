/*
 * The indicator registers itself as a listener on the pager and keeps the selected page in
 * mCurrentPage, redrawing on every selection. Scroll and state callbacks are only passed on to the
 * optional mListener. setCurrentItem uses mViewPager, so setViewPager must come first. With no
 * pager or adapter the count is 0 and nothing is drawn.
 */
package com.telbera.meshequ.view.ViewPagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.telbera.meshequ.R;

/**
 * A row of dots, one per page of the bound ViewPager, the current page's in the theme colour.
 * It listens through addOnPageChangeListener, so the pager's owner may still set its own
 * listener, and counts the pages when it draws, so the pager may get its adapter after binding.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Detaches from any previously bound pager, so rebinding never leaves two pagers moving
		// the same dots.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		// view must not be null, since it is used directly here.
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Moves the pager as well, so the pager and the dots both start on initialPosition.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// Set directly as well, because the pager sends onPageSelected only when the item actually
		// changes.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Scrolling does not move the dots; only a selection does, so this callback is merely
		// passed on.
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Each dot is half the view height across, with centres four radii apart. Example: height
		// 40, width 200, 3 pages gives r 10, a row 100 wide, and centres at 60, 100 and 140.
		float radius = getHeight() / 4f;
		float left = (getWidth() - (count * 4 - 2) * radius) / 2 + radius;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(getResources().getColor(i == mCurrentPage ? R.color.theme : R.color.lower_gray));
			canvas.drawCircle(left + i * 4 * radius, getHeight() / 2f, radius, mPaint);
		}
	}
}
