/*
 * Holds the gesture widget's point-state values and preference keys, and computes a drawing area
 * from the display size.
 */
package com.telbera.meshequ.view.WidgetGesture;

import android.content.Context;
import android.view.WindowManager;

import com.telbera.meshequ.util.ScreenUtil;

public class GestureConstants {

	/**
	 * The three point states are distinct ints, 0 to 2, so callers can compare them directly.
	 */
	public static final int POINT_STATE_NORMAL = 0;
	public static final int POINT_STATE_SELECTED = 1;
	public static final int POINT_STATE_WRONG = 2;

	// ShardPrefrence key
	public static final String SHAREDP_GESTURE = "gesture_config";
	public static final String DRAW_KEY = "drawKey";

	/**
	 * Returns {width, height}, where each is a display dimension minus 70 dp in pixels. For
	 * example, a 1080-pixel width with dipToPx giving 210 yields widths[0] of 870.
	 */
	public static int[] getScreenDispaly(Context context) {
		int[] widths = new int[2];
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int width = windowManager.getDefaultDisplay().getWidth()
				- ScreenUtil.dipToPx(context, 70);
		@SuppressWarnings("deprecation")
		int height = windowManager.getDefaultDisplay().getHeight()
				- ScreenUtil.dipToPx(context, 70);
		widths[0] = width;
		widths[1] = height;
		return widths;
	}
}
