/*
 * Schedules and cancels a single wake-up reminder with AlarmManager. startRemind works out a
 * wall-clock time in GMT+8 and registers a broadcast to AlarmReceiver that carries the note text
 * under "contentText". stopRemind builds the same PendingIntent and cancels it.
 */
package com.telbera.meshequ.util.robot.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.telbera.meshequ.MyApplication;
import com.telbera.meshequ.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 闹钟设置:用于设置定时任务
 *
 */
public class AlarmUtil {

	/**
	 * 设置闹钟提醒
	 *
	 * @param day      天偏移量(0代表当天;1代表明天)
	 * @param hour     时
	 * @param minute   分
	 * @param dateText 备注内容
	 */
	public static void startRemind(int day, int hour, int minute, String dateText) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		long time = System.currentTimeMillis(); // 这里你可以设置自己需要的系统时间
		mCalendar.setTimeInMillis(time);
		// 注意：设置时区
		mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// The time zone is set before these fields, so hour and minute are read as GMT+8 time
		// whatever the device zone is. For example, day=1, hour=7, minute=30 gives 07:30:00.000
		// GMT+8 tomorrow. With day 0 and a time already past today, the trigger time lies in the
		// past.
		mCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mCalendar.set(Calendar.MINUTE, minute);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		if (day > 0) {
			mCalendar.add(Calendar.DAY_OF_MONTH, day);
		}
		int thisIntentCode = hour + minute;
		Intent intent = new Intent(MyApplication.applicationContext, AlarmReceiver.class);
		intent.putExtra("contentText", dateText);
		// Request code 0 and the same target make every call reuse one PendingIntent, and
		// FLAG_UPDATE_CURRENT swaps in the new note text. Calling set() with that PendingIntent
		// replaces any alarm still pending.
		PendingIntent pi = PendingIntent.getBroadcast(MyApplication.applicationContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) MyApplication.applicationContext
				.getSystemService(MyApplication.applicationContext.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), pi); // 触发事件
	}

	/**
	 * 停止闹钟提醒
	 *
	 */
	public static void stopRemind(int intentType) {
		Intent intent = new Intent(MyApplication.applicationContext, AlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(MyApplication.applicationContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) MyApplication.applicationContext
				.getSystemService(MyApplication.applicationContext.ALARM_SERVICE);
		// Cancel matches PendingIntents by Intent equality, which ignores extras, so this removes
		// the alarm scheduled by startRemind.
		am.cancel(pi);
	}
}
