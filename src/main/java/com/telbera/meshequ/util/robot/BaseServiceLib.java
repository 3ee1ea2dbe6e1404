/*
 * Supplies canned chat prompts picked at random from fixed string arrays, and reports whether the
 * app is in the background. Every reply getter builds a new Random and indexes with
 * nextInt(length), so the result is always an element of its array. The background check reads
 * MyApplication.applicationContext, which must already be set when it is called.
 */
package com.telbera.meshequ.util.robot;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.telbera.meshequ.MyApplication;

import java.util.List;
import java.util.Random;

public class BaseServiceLib {
	private String[] chatArrTopic = { "我给你讲个笑话吧，对我说“听笑话”", "对我说“听笑话”，让我讲个笑话给你听", "想看明星的照片吗？对我说“看刘德华的照片”",
			"有点无聊哦，你可以跟我讲“看美女或者帅哥的照片”", "我可以播放歌曲哦，说出你想听的歌手或歌曲的名字吧", "一起听音乐吧，对我说“放首歌听”",
			"想听歌吗，对我说“我要听邓丽君的歌”", "我会讲故事哦，跟我说，“讲个白雪公主的故事”吧", "你喜欢读诗吗？你说上句，我来说下句好吗？",
			"一起出去玩好吗，对我说，“附近有什么好玩的”", "想查一下附近有什么好玩的吗，对我说，“附近有什么景点”",
			"饿了吗，你可以说，“附近有什么吃饭的地方”","出门要看天气哦，告诉我“看下今天或明天的天气”" };
	private String[] chatArr = { "我不想聊这个，对我说“听笑话”", "对我说“听笑话”，让我讲个笑话给你听", "想看明星的照片吗？对我说“看刘德华的照片”",
			"累了吧，你可以跟我讲“看美女或者帅哥的照片”", "我可以播放歌曲哦，说出你想听的歌手或歌曲的名字吧", "一起听音乐吧，对我说“放首歌听”",
			"想听歌吗，对我说“我要听邓丽君的歌”", "这个这个，跟我说，“讲个白雪公主的故事”吧", "你喜欢读诗吗？你说上句，我来说下句好吗？",
			"你可以对我说，“附近有什么好玩的”", "你可以对我说，“附近有什么景点”", "你可以对我说，“附近有什么吃饭的地方”",
			"你可以对我说，“附近哪里可以购物”","想知道今天天气吗，告诉我“看下今天或明天的天气”" };
	private String[] chatUnknowenArr = { "我不想聊这个，对我说“听笑话”", "对我说“听笑话”，让我讲个笑话给你听", "想看明星的照片吗？对我说“看刘德华的照片”",
			"累了吧，你可以跟我讲“看美女或者帅哥的照片”", "我可以播放歌曲哦，说出你想听的歌手或歌曲的名字吧", "一起听音乐吧，对我说“放首歌听”",
			"想听歌吗，对我说“我要听邓丽君的歌”", "这个这个，跟我说，“讲个白雪公主的故事”吧", "你喜欢读诗吗？你说上句，我来说下句好吗？",
			"你可以对我说，“附近有什么好玩的”", "你可以对我说，“附近有什么景点”", "你可以对我说，“附近有什么吃饭的地方”",
			"你可以对我说，“附近哪里可以购物”","想知道今天天气吗，告诉我“看下今天或明天的天气”" };
	private String[] chatRepeatArr = { "我已找到你想要的了，开始吧", "你逗我玩的吗，你想要的就在这儿啊", "难道这不是你想要的吗", "请继续", "可以进行下一步操作了",
			"重复指令，不搭不理" };

	public String getRandomReply4Topic() {
		int pos = new Random().nextInt(chatArrTopic.length);
		return chatArrTopic[pos];
	}

	public String getRandomReply() {
		int pos = new Random().nextInt(chatArr.length);
		return chatArr[pos];
	}
	/**
	 * Draws from chatRepeatArr, the same pool as getRandomReplyForRepeat, so both return one of
	 * the same six strings.
	 */
	public String getUnknowenRandomReplyForRepeat() {
		int pos = new Random().nextInt(chatRepeatArr.length);
		return chatRepeatArr[pos];
	}
	public String getRandomReplyForRepeat() {

		int pos = new Random().nextInt(chatRepeatArr.length);
		return chatRepeatArr[pos];
	}

	/**
	 * Returns true only when the top task belongs to another package (on Lollipop and later, when
	 * this app's process is not in the foreground). A null or empty task list,
	 * or a null top activity, counts as foreground.
	 */
	public boolean isApplicationInBackground() {
		ActivityManager am = (ActivityManager) MyApplication.applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
		// From Lollipop on, getRunningTasks is deprecated and reports only the caller's own tasks,
		// so process importance is checked instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes != null) {
				String pkg = MyApplication.applicationContext.getPackageName();
				for (ActivityManager.RunningAppProcessInfo info : processes) {
					// Matches only the process whose name equals the package name; separately
					// named processes of the app are not examined.
					if (pkg.equals(info.processName)) {
						// Visible or service importance counts as background here; only
						// IMPORTANCE_FOREGROUND counts as foreground.
						return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
					}
				}
			}
			// A null process list, or no entry for the package, yields foreground.
			return false;
		}
		// Asks for just the most recent task, whose top activity alone decides the answer.
		List<RunningTaskInfo> taskList = am.getRunningTasks(1);

		if (taskList != null && !taskList.isEmpty()) {

			ComponentName topActivity = taskList.get(0).topActivity;
			if (topActivity != null
					&& !topActivity.getPackageName().equals(MyApplication.applicationContext.getPackageName())) {
				return true;
			}
		}
		return false;

	}
}
