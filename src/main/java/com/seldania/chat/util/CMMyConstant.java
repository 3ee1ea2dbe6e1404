package com.seldania.chat.util;

import com.seldania.chat.CMApplication;

public class CMMyConstant {
	
	/**
	 * Screen size minus 40dp, in pixels, split into halves or thirds. These are computed once at
	 * class load, so rotation does not update them.
	 */
	public static final int squareOneHalfWidth = ((CMScreenUtil.getScreenWidth(CMApplication.applicationContext) - CMScreenUtil.dipToPx(CMApplication.applicationContext, 40)) / 2);
	public static final int squareOneHalfHight = ((CMScreenUtil.getScreenHeight(CMApplication.applicationContext) - CMScreenUtil.dipToPx(CMApplication.applicationContext, 40)) / 2);
	public static final int squareOneThirdWidth = ((CMScreenUtil.getScreenWidth(CMApplication.applicationContext) - CMScreenUtil.dipToPx(CMApplication.applicationContext, 40)) / 3);
	public static final int squareOneThirdHeight = ((CMScreenUtil.getScreenHeight(CMApplication.applicationContext) - CMScreenUtil.dipToPx(CMApplication.applicationContext, 40)) / 3);

}
