/*
 * Returns one of five bundled robot chat drawable resource IDs, chosen at random.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.R;

import java.util.Random;

public class LuhanImageUtil {

	private static int[] chatSourceImages = new int[]{
		R.drawable.robot_luhan_1, 
		R.drawable.robot_luhan_2, 
		R.drawable.robot_luhan_3,
		R.drawable.robot_luhan_4,
		R.drawable.robot_luhan_5,
	};
	
	/**
	 * 随机获取本地聊天图片
	 */
	public static int getRobotChatImageRandom() {
		
		Random rand = new Random();
		// The bound is the array length, so pos is 0 to 4.
		int pos = rand.nextInt(chatSourceImages.length);
		return chatSourceImages[pos];
	}

	
}
