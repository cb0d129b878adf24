package com.nornera.android.core.private_;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats event times as ISO 8601 in UTC, for example 2024-01-31T12:00:00.000Z.
 */
public final class DateFormatter
{
    private static final ThreadLocal<DateFormat> FORMAT = new ThreadLocal<DateFormat>()
    {
        @Override
        protected DateFormat initialValue()
        {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    private DateFormatter()
    {
    }

    public static String format(Date date)
    {
        return FORMAT.get().format(date);
    }

    public static String format(long timeMillis)
    {
        return format(new Date(timeMillis));
    }
}
