/*
 * Holds the action name strings for the robot chat and voice features: list refresh, web view,
 * detail panels, recording, recognition, speech, text reading, map, route, news and music
 * controls. Each name is the application's package name plus an underscore, followed by the
 * constant's own name. The strings therefore differ between apps with different package names.
 */
package com.seldania.chat.util.robot.lib;

import com.seldania.chat.CMApplication;

/**
 * Every constant is computed during class initialization from CMApplication.applicationContext, so
 * that field must hold a context before any code touches this class; if it were null,
 * getPackageName would throw, class initialization would fail, and every later access would fail
 * too. For example, with package name a.b the refresh constant becomes
 * a.b_ROBOT_SERVICE_REFRESH_CHATLIST.
 */
public class CMRobotServiceType {

	/** 服务类型回馈的命名空间 */
	public static final String packageName = CMApplication.applicationContext
			.getPackageName() + "_";
	/** 刷新list的事件回馈 */
	public static final String ROBOT_SERVICE_REFRESH_CHATLIST = packageName + "ROBOT_SERVICE_REFRESH_CHATLIST";

	/** 显示网页 */
	public static final String ROBOT_SERVICE_WEBVIEW_SHOW = packageName + "ROBOT_SERVICE_WEBVIEW_SHOW";
	/** 关闭网页 */
	public static final String ROBOT_SERVICE_WEBVIEW_CLOSE = packageName + "ROBOT_SERVICE_WEBVIEW_CLOSE";
	/**
	 * Built by the same prefix rule as the others, giving packageName followed by
	 * ROBOT_SERVICE_EVENT_LIST. Because the prefix is fixed when the class loads, code that sends
	 * or matches these names should use the constants rather than literal text, or it will miss
	 * the package prefix.
	 */
	public static final String ROBOT_SERVICE_EVENT_LIST = packageName + "ROBOT_SERVICE_EVENT_LIST";

	/** 显示解析结果体 */
	public static final String MAIN_SHOW_ROBOT_RESULT_ACTION = packageName
			+ "MAIN_SHOW_ROBOT_RESULT_ACTION";
	/** 显示详细内容intent */
	public static final String MAIN_SHOW_CONTENT_DETAIL_ACTION = packageName
			+ "MAIN_SHOW_CONTENT_DETAIL_ACTION";
	/** 隐藏详细内容intent */
	public static final String MAIN_CLOSE_CONTENT_DETAIL_ACTION = packageName
			+ "MAIN_CLOSE_CONTENT_DETAIL_ACTION";
	/** ROBOT 待机 */
	public static final String ROBOT_ACTION_STANDBY = packageName
			+ "ROBOT_ACTION_STANDBY";
	/** ROBOT 开始录音 */
	public static final String ROBOT_SERVICE_START_RECORD = packageName
			+ "ROBOT_SERVICE_START_RECORD";
	/** ROBOT 取消录音 */
	public static final String ROBOT_SERVICE_CANCEL_RECORD = packageName
			+ "ROBOT_SERVICE_CANCEL_RECORD";
	/** ROBOT 结束录音 */
	public static final String ROBOT_SERVICE_END_RECORD = packageName
			+ "ROBOT_SERVICE_END_RECORD";
	/** ROBOT 识别中 */
	public static final String ROBOT_ACTION_RECOGNIZING = packageName
			+ "ROBOT_ACTION_RECOGNIZING";
	/** ROBOT 输出识别结果 */
	public static final String ROBOT_ACTION_OUTPUT_RESULT = packageName
			+ "ROBOT_ACTION_OUTPUT_RESULT";
	/** ROBOT 语音反馈 */
	public static final String ROBOT_ACTION_SPEAKING = packageName
			+ "ROBOT_ACTION_SPEAKING";

	/** ROBOT 冻结 */
	public static final String ROBOT_ACTION_FREEZE = packageName
			+ "ROBOT_ACTION_FREEZE";
	/** ROBOT 语音类型设置*/
	public static final String ROBOT_SERVICE_VOICE_SET = packageName
			+ "ROBOT_SERVICE_VOICE_SET";
	/** ROBOT 文本语义 */
	public static final String ROBOT_SERVICE_START_TEXT_UNDERSTAND = packageName
			+ "ROBOT_SERVICE_START_TEXT_UNDERSTAND";
	/** ROBOT 文本朗读开始*/
	public static final String ROBOT_SERVICE_START_TEXT_SPEAK = packageName
			+ "ROBOT_SERVICE_START_TEXT_SPEAK";
	/** ROBOT 文本朗读结束 */
	public static final String ROBOT_SERVICE_START_TEXT_STOP = packageName
			+ "ROBOT_SERVICE_START_TEXT_STOP";


	/** ROBOT 地图 */
	public static final String ROBOT_SERVICE_MAP = packageName
			+ "ROBOT_SERVICE_MAP";
	
	/** ROBOT 导航  */
	public static final String ROBOT_SERVICE_FIND_ROUTE = packageName
			+ "ROBOT_SERVICE_FIND_ROUTE";
	/** ROBOT 音乐 */
	public static final String ROBOT_SERVICE_MUSIC_PLAY = packageName
			+ "ROBOT_SERVICE_MUSIC_PLAY";
	/** ROBOT 新闻 */
	public static final String ROBOT_SERVICE_NEWS_PLAY = packageName
			+ "ROBOT_SERVICE_NEWS_PLAY";
	/** ROBOT 音乐 停止播放 */
	public static final String ROBOT_SERVICE_MUSIC_STOP = packageName
			+ "ROBOT_SERVICE_MUSIC_STOP";

	/** ROBOT 音乐 重新播放 */
	public static final String ROBOT_SERVICE_MUSIC_REPLAY = packageName
			+ "ROBOT_SERVICE_MUSIC_REPLAY";
	/** ROBOT 音乐 上一首*/
	public static final String ROBOT_SERVICE_MUSIC_PAST = packageName
			+ "ROBOT_SERVICE_MUSIC_PAST";
	/** ROBOT 音乐 下一首 */
	public static final String ROBOT_SERVICE_MUSIC_NEXT = packageName
			+ "ROBOT_SERVICE_MUSIC_NEXT";
	/** ROBOT 音乐 关闭 */
	public static final String ROBOT_SERVICE_MUSIC_CLOSE = packageName
			+ "ROBOT_SERVICE_MUSIC_CLOSE";

}
