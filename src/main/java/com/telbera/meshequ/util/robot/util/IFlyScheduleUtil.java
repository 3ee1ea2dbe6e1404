/*
 * Handles a schedule-service speech result. It takes the reply from the answer text, reads the
 * content and datetime slots of the first semantic entry, and then sets a reminder through
 * AlarmUtil for CREATE or stops reminder 0 for CANCEL. Failures in slot or date parsing are
 * swallowed silently, so a reply is still returned. That reply falls back to a waiting message
 * when the answer text is empty.
 */
package com.telbera.meshequ.util.robot.util;

import com.telbera.meshequ.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IFlyScheduleUtil {
	
	public static String scheduleServiceEvent(JSONObject jsonObject) throws JSONException {
		String strAnswer = "";
		try {
			strAnswer = jsonObject.optJSONObject("answer").optString("text");
		} catch (Exception e) {
		}
		try {
			JSONObject semanticObj = jsonObject.optJSONArray("semantic").optJSONObject(0);
			String strIntent = semanticObj.optString("intent");
			JSONArray slotsArr = semanticObj.optJSONArray("slots");
			String contentValue = "";
			String datetime = "";
			for (int i = 0; i < slotsArr.length(); i++) {
				JSONObject slotObj = slotsArr.optJSONObject(i);
				if (slotObj != null) {
					if (slotObj.equals("")) {

					} else {
						if (slotObj.optString("name").equals("content")) {
							contentValue = slotObj.optString("value");
						} else if (slotObj.optString("name").equals("datetime")) {
							try {
								// normValue holds a JSON string of its own, and its
								// suggestDatetime field is taken. If parsing or the cast fails,
								// datetime stays "".
								JSONTokener jsonTokener = new JSONTokener(slotObj.optString("normValue"));
								JSONObject jsonTime = (JSONObject) jsonTokener.nextValue();
								if (jsonTime != null) {
									if (jsonTime.equals("")) {

									} else {
										datetime = jsonTime.optString("suggestDatetime");
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
			}
			if(strIntent.equals("CREATE")){
				SimpleDateFormat format;
				Date endDate;
				int dayGap = 0;

				// Length above 11 separates a full date-time from a time-only value. Example:
				// "T08:30:00" has 9 characters and becomes "08:30:00", parsed with HH:mm:ss,
				// leaving dayGap at 0.
				if (datetime.length() > 11) {
					format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					datetime = datetime.replace("T", " ");
				} else {
					format = new SimpleDateFormat("HH:mm:ss");
					datetime = datetime.replace("T", "");
				}
				endDate = format.parse(datetime);

				// Checked on the rewritten string; replacing "T" with a space keeps the length, so
				// this matches the first test for full values.
				if (datetime.length() > 11) {
					dayGap = getGapCount(new Date(), endDate);
				}

				// Only the hour and minute reach AlarmUtil, together with the day offset; seconds
				// are dropped.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(endDate);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				AlarmUtil.startRemind(dayGap, hour, minute, contentValue);
			} else if(strIntent.equals("CANCEL")){
				AlarmUtil.stopRemind(0);
			}

		} catch (Exception e) {
		}
		if (StringUtil.isEmpty(strAnswer)) {
			strAnswer = "正在查询，请稍后";
		}
		return strAnswer;
	}

	/**
	 * Both dates are truncated to local midnight before subtracting, so the result counts calendar
	 * days, not 24-hour spans. Example: now at 23:50 and an end at 00:10 the next day gives 1.
	 */
	private static int getGapCount(Date startDate, Date endDate) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
	}
}
