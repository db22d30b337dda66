/*
 * Builds five day labels for a forecast: the first is the localized "today" string, and the next
 * four are the following weekday names.
 */
package com.zenrinor.launcher.leftscreen.util;

import android.content.Context;

import com.zenrinor.launcher.R;

import java.util.Calendar;
import java.util.Date;

public class WeekdayLabels {
    public static String[] getWeekdayLabels(Date date, Context context) {
        String[] weekdays = context
                .getResources()
                .getStringArray(R.array.left_screen_weather_weekdays);


        String[] weekDayArray = new String[5];
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the resource array must hold seven names
        // starting with Sunday.
        int thisDay = c.get(Calendar.DAY_OF_WEEK);
        weekDayArray[0] = context.getResources().getString(R.string.today);
        thisDay++;
        for (int i = 1; i < 5; i++) {
            // This wraps Saturday back to Sunday: for a Friday (6), the labels after today are
            // weekdays[6], weekdays[0], weekdays[1] and weekdays[2].
            if (thisDay > 7) {
                thisDay = 1;
            }
            weekDayArray[i] = weekdays[thisDay - 1];
            thisDay++;
        }
        return weekDayArray;
    }
}
