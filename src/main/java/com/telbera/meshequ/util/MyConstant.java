/*
 * Collects storage paths, voice names and layout sizes derived from the screen. It extends
 * CMMyConstant, so its members sit alongside the inherited ones. All values are fixed when the
 * class first loads.
 */
package com.telbera.meshequ.util;

import android.os.Environment;

import com.seldania.chat.util.CMMyConstant;
import com.telbera.meshequ.MyApplication;

import java.io.File;

public class MyConstant extends CMMyConstant {

	/** 应用在外部存储上的文件夹 */
	public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "meshequ" + File.separator;
	/**
	 * Each folder path ends with a separator, so a file name can be appended directly.
	 */
	public static final String IMAGE_DIR = ROOT_DIR + "image" + File.separator;
	public static final String TEMP_DIR = ROOT_DIR + "temp" + File.separator;
	public static final String APK_DIR_NAME = "apk";
	public static final String APK_DIR = ROOT_DIR + APK_DIR_NAME + File.separator;
	public static final String DOWNLOAD_DIR = ROOT_DIR + "download" + File.separator;
	public static final String ErrorLog_DIR = ROOT_DIR + "errorlog" + File.separator;

	/** 语音合成的发音人, in the order of JPlatformManageActivity's labels */
	public static final String[] valueArrYYConst = {"xiaoyan", "xiaofeng", "nannan", "vils", "xiaoyun",
			"donaldduck", "xiaowanzi", "dalong", "xiaomei", "xiaolin", "xiaoqian", "xiaorong", "xiaokun", "xiaoqiang"};

	/**
	 * Read once at class load through MyApplication.applicationContext, which must already be set.
	 * Later rotation or resizing does not change any of the sizes below.
	 */
	private static final int screenWidth = ScreenUtil.getScreenWidth(MyApplication.applicationContext);
	private static final int screenHeight = ScreenUtil.getScreenHeight(MyApplication.applicationContext);
	

	/** Shares of the screen width and height */
	public static final int twoFifthsWidth = screenWidth * 2 / 5;
	/**
	 * Multiplying before dividing keeps integer precision: a width of 1080 gives 648 here and 432
	 * for two fifths.
	 */
	public static final int threeFifthsWidth = screenWidth * 3 / 5;
	public static final int twoFifthsHeight = screenHeight * 2 / 5;
	/** 横幅高度: half the screen width */
	public static final int bannerHeight = screenWidth / 2;
	/** 视频、直播、达人条目的高度 */
	public static final int videoLayoutHeight = screenWidth * 9 / 16;
	/**
	 * A 16:9 box: a width of 1080 gives 607 after truncation.
	 */
	public static final int liveLayoutHeight = screenWidth * 9 / 16;
	public static final int talentLayoutHeight = screenWidth / 2;
	/** 机器人背景 */
	public static final int robotBgHeightPad = screenHeight / 2;
	public static final int robotEarthBgHeight = screenWidth;
	public static final int robotEarthHeight = screenWidth * 4 / 5;

}
