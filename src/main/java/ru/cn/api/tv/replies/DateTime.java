/*
 * Converts a wall-clock reading plus its zone offset into a Calendar or into epoch seconds.
 */
package ru.cn.api.tv.replies;

import java.util.Calendar;
import java.util.SimpleTimeZone;

/**
 * A wall-clock date and time with the offset of its time zone in seconds.
 */
public class DateTime {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int timezone;

    public Calendar toCalendar() {
        // timezone is in seconds but SimpleTimeZone wants milliseconds; e.g. 10800 becomes
        // 10_800_000, three hours ahead of UTC.
        Calendar calendar = Calendar.getInstance(new SimpleTimeZone(timezone * 1000, ""));
        // clear() zeroes the milliseconds and every other field, so toSeconds carries nothing over
        // from the current time.
        calendar.clear();
        // month is 1-based here but Calendar counts from 0, hence month - 1.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar;
    }

    public long toSeconds() {
        return toCalendar().getTimeInMillis() / 1000;
    }
}
