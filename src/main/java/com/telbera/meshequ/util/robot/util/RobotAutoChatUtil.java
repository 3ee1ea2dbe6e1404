/*
 * Generates an idle robot chat message as a {text, imageUrl} pair. In text-only mode a line is
 * drawn from chatArrText. Otherwise a random key of the shared
 * MyApplication.mRobotAutoChatImageDatas map (image URL to type) is picked, and its type selects
 * which line pool to use. An empty map gives two empty strings.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.util.StringUtil;

import java.util.Random;

/**
 * 机器人界面，自动生成chat
 *
 */
public class RobotAutoChatUtil {


	private static String[] chatArrText = new String[]{

		"怎么没有人出来聊天呀！",
		"好无聊啊，一起聊聊天好吗？",
		"好安静，说句话好吗？",
		"最近在忙什么呀",
		"我们互相认识一下吧",
		"有人在吗？一起聊聊天吧",
		
	};

	private static String[] chatArrImage = new String[]{

		"这张图片好看吗？",
		"你也来分享一下图文吧",
		"这张图片太好看了，去图文列表看一下吧",
		"都来分享一下图片好吗",
		"我分享给你的图片喜欢吗？",
		"给你看个好东西，你一定会喜欢",
	};

	/**
	 * The video and VR pools hold the same six lines as the image pool, so every media type gets
	 * image-themed captions.
	 */
	private static String[] chatArrVideo = new String[]{

		"这张图片好看吗？",
		"你也来分享一下图文吧",
		"这张图片太好看了，去图文列表看一下吧",
		"都来分享一下图片好吗",
		"我分享给你的图片喜欢吗？",
		"给你看个好东西，你一定会喜欢",
	};

	private static String[] chatArrVR = new String[]{

		"这张图片好看吗？",
		"你也来分享一下图文吧",
		"这张图片太好看了，去图文列表看一下吧",
		"都来分享一下图片好吗",
		"我分享给你的图片喜欢吗？",
		"给你看个好东西，你一定会喜欢",
	};



	/**
	 * 随机获取图片地址和聊天文本(分文字、图片、视频、VR)
	 */
	public static String[] getRobotAutoChatMessage(boolean isOnlyText){

		String content = "";
		String imageUrl = "";


		if(isOnlyText){
			content = getChatContentByImageTypeRadom(-1);
		}else{

			// The size check is needed because Random.nextInt throws when its bound is 0.
			if(MyApplication.mRobotAutoChatImageDatas.size() > 0){
				 imageUrl = getMapImageUrlRadom();
			}
			 
			if(!StringUtil.isEmpty(imageUrl)){
				// The URL was just drawn from this map's keys, so the lookup returns its stored
				// type.
				int imageType = MyApplication.mRobotAutoChatImageDatas.get(imageUrl);
				content = getChatContentByImageTypeRadom(imageType);
			}
		}

		return new String[]{content, imageUrl};
	}

	/**
	 * 图文列表文本，暂返回空串
	 */
	private static String getRadomImageText() {

		return "";

	}

	/**
	 * 视频列表文本，暂返回空串
	 */
	private static String getRadomVideoText() {

		return "";

	}

	/**
	 * VR列表文本，暂返回空串
	 */
	private static String getRadomVRText() {

		return "";

	}

	/**
	 * 群组列表文本，暂返回空串
	 */
	private static String getRadomGroupText() {

		return "";

	}

	/**
	 * 随机获取map中图片列表的一条数据
	 */
	private static String getMapImageUrlRadom() {

		// Walks the key set counting up to pos, so the pick follows the map's iteration order;
		// e.g. with 3 keys and pos 2 it returns the third key iterated. imageUrl is assigned
		// before the check so that break leaves the matched key in it.
		int pos = new Random().nextInt(MyApplication.mRobotAutoChatImageDatas.size());

		int i = 0;
		String imageUrl = "";
		for(String str: MyApplication.mRobotAutoChatImageDatas.keySet()){//hashmap的keySet获取
			imageUrl = str;
			if(i == pos){
				break;
			}
			i++;
		}

		return imageUrl;

	}

	/**
	 * 根据图片分类 获取内容文本
	 */
	private static String getChatContentByImageTypeRadom(int imagetType){
		String content ="";
		int pos;
		// -1 means plain text, 0 image, 1 video and 2 VR; any other value falls back to the
		// plain-text lines.
		switch (imagetType) {
		case -1://单纯的文本
			pos = new Random().nextInt(chatArrText.length);

			content = chatArrText[pos];
			break;

		case 0://图片

			pos = new Random().nextInt(chatArrImage.length);

			content = chatArrImage[pos];
			break;

		case 1://视频

			pos = new Random().nextInt(chatArrVideo.length);

			content = chatArrVideo[pos];
			break;

		case 2://VR

			pos = new Random().nextInt(chatArrVR.length);

			content = chatArrVR[pos];
			break;

		default:
			pos = new Random().nextInt(chatArrText.length);

			content = chatArrText[pos];
			break;
		}

		return content;

	}

}
