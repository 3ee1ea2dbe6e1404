// Stand-in for the date picker library's DateDisposeYmdUtil: builds year/month/day wheels and
// keeps ymdTime ("yyyy-MM-dd") in step with them.
package com.example.datepicker.util;

import android.app.Activity;
import android.view.View;

public class DateDisposeYmdUtil {

    public String ymdTime;

    private final Activity activity;

    public DateDisposeYmdUtil(Activity activity) {
        this.activity = activity;
    }

    /** The picker view, set to the given date; ymdTime is set to it at once. */
    public View getDataPickYmd(String year, String month, String day) {
        final DateWheels[] wheels = new DateWheels[1];
        wheels[0] = new DateWheels(activity, false, year, month, day, null, null, new Runnable() {
            @Override
            public void run() {
                ymdTime = wheels[0].format();
            }
        });
        ymdTime = wheels[0].format();
        return wheels[0].getView();
    }
}
