// Part of the date picker library stand-in: a row of wheels for year, month, day and, when asked,
// hour and minute; the day wheel follows the month's length.
package com.example.datepicker.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.example.datepicker.adapter.ArrayWheelAdapter;
import com.telbera.meshequ.view.wheel.OnWheelChangedListener;
import com.telbera.meshequ.view.wheel.WheelView;

import java.util.Calendar;
import java.util.Locale;

class DateWheels implements OnWheelChangedListener {

    static final int MIN_YEAR = 1900;
    static final int MAX_YEAR = 2100;

    private final Context context;
    private final LinearLayout view;
    private final WheelView year;
    private final WheelView month;
    private final WheelView day;
    private final WheelView hour;
    private final WheelView minute;
    private final Runnable onChange;

    /** Values are parsed from the strings; a blank or unreadable one takes the current time's. */
    DateWheels(Context context, boolean withTime, String y, String m, String d, String h, String min,
               Runnable onChange) {
        this.context = context;
        this.onChange = onChange;
        Calendar now = Calendar.getInstance();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setBackgroundColor(Color.WHITE);

        year = addWheel(range(MIN_YEAR, MAX_YEAR, "年"));
        month = addWheel(range(1, 12, "月"));
        day = addWheel(range(1, 31, "日"));
        hour = withTime ? addWheel(range(0, 23, "时")) : null;
        minute = withTime ? addWheel(range(0, 59, "分")) : null;

        year.setCurrentItem(clamp(parse(y, now.get(Calendar.YEAR)), MIN_YEAR, MAX_YEAR) - MIN_YEAR);
        month.setCurrentItem(clamp(parse(m, now.get(Calendar.MONTH) + 1), 1, 12) - 1);
        updateDays();
        day.setCurrentItem(clamp(parse(d, now.get(Calendar.DAY_OF_MONTH)), 1, 31) - 1);
        if (withTime) {
            hour.setCurrentItem(clamp(parse(h, now.get(Calendar.HOUR_OF_DAY)), 0, 23));
            minute.setCurrentItem(clamp(parse(min, now.get(Calendar.MINUTE)), 0, 59));
        }

        year.addChangingListener(this);
        month.addChangingListener(this);
        day.addChangingListener(this);
        if (withTime) {
            hour.addChangingListener(this);
            minute.addChangingListener(this);
        }
    }

    View getView() {
        return view;
    }

    /** "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with the time wheels. */
    String format() {
        String date = String.format(Locale.US, "%04d-%02d-%02d", year.getCurrentItem() + MIN_YEAR,
                month.getCurrentItem() + 1, day.getCurrentItem() + 1);
        if (hour == null) {
            return date;
        }
        return date + String.format(Locale.US, " %02d:%02d", hour.getCurrentItem(), minute.getCurrentItem());
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == year || wheel == month) {
            updateDays();
        }
        onChange.run();
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getCurrentItem() + MIN_YEAR, month.getCurrentItem(), 1);
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (day.getViewAdapter() == null || day.getViewAdapter().getItemsCount() != days) {
            day.setViewAdapter(new ArrayWheelAdapter<>(context, range(1, days, "日")));
        }
    }

    private WheelView addWheel(String[] items) {
        WheelView wheel = new WheelView(context);
        wheel.setViewAdapter(new ArrayWheelAdapter<>(context, items));
        view.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private static String[] range(int from, int to, String unit) {
        String[] items = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            items[i - from] = String.format(Locale.US, i < 100 ? "%02d" : "%d", i) + unit;
        }
        return items;
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
