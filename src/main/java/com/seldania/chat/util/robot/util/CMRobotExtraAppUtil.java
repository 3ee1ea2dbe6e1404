/*
 * Maps a "nearby" chat sentence to a place category. getNearSearchTypeByChat strips punctuation
 * and requires 附近, 周边 or 周围. It then tests category keywords in a fixed order and returns the
 * first matching typeNN label. For longer unmatched text it returns the words after "附近的", "周边的"
 * or "周围的", and otherwise "".
 */
package com.seldania.chat.util.robot.util;

import android.text.TextUtils;

/**
 * @ClassName: CMRobotExtraAppUtil
 */
public class CMRobotExtraAppUtil {

	/**
	 * These labels are public and non-final, so reassigning one changes every later result.
	 */
	public static String type01 = "美食";
	public static String type02 = "酒店";
	public static String type03 = "景点";
	public static String type04 = "购物";
	public static String type05 = "洗车";
	public static String type06 = "停车场";
	public static String type07 = "电影院";
	public static String type08 = "艺术馆";
	public static String type09 = "博物馆";
	public static String type10 = "园区";
	public static String type11 = "厕所";


	/**
	 * 身边搜索判断关键字等
	 */
	public static String getNearSearchTypeByChat(String content) {
		String type = "";
		if (!TextUtils.isEmpty(content)) {
			String text = CMIFlyRobotUtil.filterSymbol(content);
			// Without a nearby word the result is "", even when a category word is present.
			if (text.contains("附近") || text.contains("周边") || text.contains("周围")) {
				// The first match wins, so "附近吃饭住宿" gives 美食.
				if (CMIFlyRobotUtil.containFood(text)) { // 美食
					type = type01;
				} else if (CMIFlyRobotUtil.containHotel(text)) { // 酒店
					type = type02;
				} else if (text.contains("玩") || text.contains("景点") || text.contains("景区")) { // 景点
					type = type03;
				} else if (text.contains("购物") || text.contains("商城") || text.contains("商场") || text.contains("商店") || text.contains("买东西") || text.contains("逛街")) { // 购物
					type = type04;
				} else if (text.contains("洗车") || text.contains("4s店") || text.contains("汽车保养") || text.contains("修车")) { // 洗车
					type = type05;
				} else if (text.contains("停车")) { // 停车场
					type = type06;
				} else if (text.contains("影院") || text.contains("电影")) { // 电影院
					type = type07;
				} else if (text.contains("艺术馆")) { // 艺术馆
					type = type08;
				} else if (text.contains("博物馆")) { // 博物馆
					type = type09;
				} else if (text.contains("园区") || text.contains("产业园")) { // 园区
					type = type10;
				} else if (text.contains("厕所") || text.contains("洗手间") || text.contains("茅房") || text.contains("卫生间")) { // 厕所
					type = type11;
				} else if (text.length() >= 5 && !CMIFlyRobotUtil.containPlatFormData(text)) { // 其它
					if (text.contains("附近的")) {
						type = text.substring(text.indexOf("附近的") + 3, text.length());
					} else if (text.contains("周边的")) {
						type = text.substring(text.indexOf("周边的") + 3, text.length());
					} else if (text.contains("周围的")) {
						type = text.substring(text.indexOf("周围的") + 3, text.length());
					}
				}
			}
		}
		return type;
	}

}
