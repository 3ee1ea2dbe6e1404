package com.seldania.chat;

import com.seldania.chat.bean.CMRobotChatBean;
import com.seldania.chat.bean.CMRobotMusicBean;
import com.seldania.chat.service.CMMediaService;
import com.telbera.meshequ.util.NetUtil;
import com.telbera.meshequ.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储客户端中所有全局变量
 * 
 */
public class CMApplication {
	/** 唯一APP实例 */
	public static MyApplication applicationContext;
	/** 存放聊天天内容的集合 */
	public static List<CMRobotChatBean> mRobotChatDatas = new ArrayList<CMRobotChatBean>();
	/** 存放音乐播放聊天的集合 */
	public static List<CMRobotMusicBean> mRobotMusicDatas = new ArrayList<CMRobotMusicBean>();
	/** 音乐服务句柄 */
	public static CMMediaService.MediaBinder mMediaBinder;
	/** 当前播放的音乐位置 */
	public static int currentPosMusic = 0;

	/**
	 * 初始化操作
	 */
	public static void initApplication() {
		// The app instance is copied first because NetUtil.init receives it. Both lists are
		// cleared because these statics live as long as the process, so entries from a previous
		// chat would otherwise remain.
		applicationContext = MyApplication.applicationContext;
		NetUtil.init(applicationContext);
		mRobotChatDatas.clear();
		mRobotMusicDatas.clear();
	}
}
