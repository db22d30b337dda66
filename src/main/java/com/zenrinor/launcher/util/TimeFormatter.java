// The missing util.TimeFormatter: the news list shows each article's age with it.
package com.zenrinor.launcher.util;

import android.content.Context;

import com.zenrinor.launcher.R;

/** Turns a past time into "just now", "5 minutes ago", "3 hours ago" or "2 days ago". */
public class TimeFormatter {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String getTimeAgo(long time, Context context) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return context.getString(R.string.news_time_just_now);
        }
        if (diff < HOUR) {
            int n = (int) (diff / MINUTE);
            return context.getResources().getQuantityString(R.plurals.news_time_minutes_ago, n, n);
        }
        if (diff < DAY) {
            int n = (int) (diff / HOUR);
            return context.getResources().getQuantityString(R.plurals.news_time_hours_ago, n, n);
        }
        int n = (int) (diff / DAY);
        return context.getResources().getQuantityString(R.plurals.news_time_days_ago, n, n);
    }
}
