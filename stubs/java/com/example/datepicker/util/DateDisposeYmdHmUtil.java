// Stand-in for the date picker library's DateDisposeYmdHmUtil: builds year/month/day/hour/minute
// wheels and keeps ymdHmTime ("yyyy-MM-dd HH:mm") in step with them.
package com.example.datepicker.util;

import android.app.Activity;
import android.view.View;

public class DateDisposeYmdHmUtil {

    public String ymdHmTime;

    private final Activity activity;

    public DateDisposeYmdHmUtil(Activity activity) {
        this.activity = activity;
    }

    /** The picker view, set to the given values; ymdHmTime is set to them at once. */
    public View getDataPickYmdHm(String year, String month, String day, String hour, String minute) {
        final DateWheels[] wheels = new DateWheels[1];
        wheels[0] = new DateWheels(activity, true, year, month, day, hour, minute, new Runnable() {
            @Override
            public void run() {
                ymdHmTime = wheels[0].format();
            }
        });
        ymdHmTime = wheels[0].format();
        return wheels[0].getView();
    }
}
