package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.Calendar;

public final class TimeUtils
{
    private TimeUtils()
    {
    }

    /**
     * Converts a time on the elapsed-realtime clock to wall-clock milliseconds.
     */
    public static long convertElapsedIntervalToDate(long elapsedRealtimeMillis)
    {
        return System.currentTimeMillis() + (elapsedRealtimeMillis - SystemClock.elapsedRealtime());
    }

    /**
     * The hour of the day on the device clock, 0 to 23.
     */
    public static int getCurrentHour()
    {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Whether the interval has passed since the given elapsed-realtime stamp; a stamp of 0 or less
     * (never set) counts as long past.
     */
    public static boolean isIntervalElapsed(long sinceElapsedMillis, long intervalMillis)
    {
        return sinceElapsedMillis <= 0
                || hasElapsedEnoughTime(sinceElapsedMillis, SystemClock.elapsedRealtime(), intervalMillis);
    }

    public static boolean hasElapsedEnoughTime(long startMillis, long nowMillis, long intervalMillis)
    {
        return nowMillis - startMillis >= intervalMillis;
    }

    /**
     * Whether a stored time lies ahead of now: the clock was set back since it was stored, so the
     * time tells nothing of how long ago it was.
     */
    public static boolean isStale(long storedMillis, long nowMillis)
    {
        return storedMillis > nowMillis;
    }

    /**
     * Whether the time lies no later than now and less than the interval before it.
     */
    public static boolean isWithinInterval(long timeMillis, long nowMillis, long intervalMillis)
    {
        return timeMillis <= nowMillis && nowMillis - timeMillis < intervalMillis;
    }
}
