package com.lorvoria.editlive.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/** Day numbers for counting days between dates, and dates as the user reads them. */
public final class DateUtils {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private DateUtils() {
    }

    /** The number of the calendar's day, counted in its own time zone from 1 January 1970. */
    public static int calcDay(Calendar calendar) {
        long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (int) Math.floor((double) local / MILLIS_PER_DAY);
    }

    /** The date and time in the default locale's medium form. */
    public static String getReadableDate(Date date) {
        return date == null ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
