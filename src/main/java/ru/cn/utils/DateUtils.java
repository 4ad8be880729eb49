/*
 * Calendar day checks made in the calendar's own time zone; isToday is the zero-day case of
 * isWithinDaysFuture.
 */
package ru.cn.utils;

import java.util.Calendar;

public final class DateUtils {
    private DateUtils() {
    }

    public static boolean isToday(Calendar calendar) {
        return isWithinDaysFuture(calendar, 0);
    }

    /** Whether the day of {@code calendar} is {@code days} days from today (negative: in the past). */
    public static boolean isWithinDaysFuture(Calendar calendar, int days) {
        Calendar day = Calendar.getInstance(calendar.getTimeZone());
        day.add(Calendar.DAY_OF_YEAR, days);
        // Year is compared as well, so across a year end, 1 day after the last day matches only
        // day 1 of the next year.
        return day.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }
}
