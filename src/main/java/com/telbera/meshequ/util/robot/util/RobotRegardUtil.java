/*
 * Picks a robot greeting from the current local time: the default help message with a morning,
 * afternoon or evening prefix, or a rest reminder before 5 AM.
 */
package com.telbera.meshequ.util.robot.util;

import java.util.Calendar;

public class RobotRegardUtil {
    public static String getRegardTipByDayHour() {
        String tip = "";
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        tip = "小me可以为你放音乐，路线导航，查看天气，查询附近吃住行购娱等，你可以在这里通过语音发送任何指令告诉我哦";
        int apm = mCalendar.get(mCalendar.AM_PM);
        // HOUR runs 0 to 11, so 3 PM gives AM_PM 1 and hour 3, the afternoon prefix, while 12:15
        // PM gives hour 0, which no PM branch matches, so no prefix is added.
        int hour = mCalendar.get(mCalendar.HOUR);
        if (apm == 0) {//am
            if (hour >= 0 && hour < 5) {
                tip = "已经很晚了，注意休息哦";
            } else if (hour >= 5 && hour < 12) {
                tip = "上午好，" + tip;
            }
        } else {//pm
            if (hour >= 1 && hour < 6) {
                tip = "下午好，" + tip;
            } else if (hour >= 12 && hour < 18) {
                tip = "下午好，" + tip;
            } else if (hour >= 6 && hour < 12) {
                tip = "晚上好，" + tip;
            }
        }
        return tip;
    }
}
