/*
 * Tile sizes in pixels, computed once at class load from the application context: screen width or
 * height minus 40 dp, split into halves or thirds.
 */
package com.seldania.chat.util;

import com.seldania.chat.CMApplication;
import com.telbera.meshequ.util.ScreenUtil;

public class CMMyConstant {
	
	/**
	 * If the screen is 1080 px wide and 40 dp is 120 px, this is 480 and the thirds width is 320.
	 */
	public static final int squareOneHalfWidth = ((ScreenUtil.getScreenWidth(CMApplication.applicationContext) - ScreenUtil.dipToPx(CMApplication.applicationContext, 40)) / 2);
	public static final int squareOneHalfHight = ((ScreenUtil.getScreenHeight(CMApplication.applicationContext) - ScreenUtil.dipToPx(CMApplication.applicationContext, 40)) / 2);
	public static final int squareOneThirdWidth = ((ScreenUtil.getScreenWidth(CMApplication.applicationContext) - ScreenUtil.dipToPx(CMApplication.applicationContext, 40)) / 3);
	public static final int squareOneThirdHeight = ((ScreenUtil.getScreenHeight(CMApplication.applicationContext) - ScreenUtil.dipToPx(CMApplication.applicationContext, 40)) / 3);

}
