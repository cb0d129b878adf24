package com.nornera.android.core.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Supplies the current time corrected by an offset learned from a server time sample, plus the
 * device time zone ID.
 */
public interface TimeProvider
{

  /**
   * Calculates the difference between server time and system time.
   * @param serverTime The server time (in millis);
   * @param systemTime The system time (in millis);
   */
  void setTimeInterval(long serverTime, long systemTime);

  /**
   * Returns the current time in millis.
   *
   * @return The current time in millis.
   */
  long currentTimeMillis();

  /**
   * The current time as a date.
   */
  default Date currentDate()
  {
    return new Date(currentTimeMillis());
  }

  /**
   * Formats a date as ISO 8601 in UTC, for example 2024-01-31T12:00:00.000Z.
   */
  static String format(Date date)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  /**
   * Returns the given system time in millis corrected for an accidentally wrong system date.
   *
   * @return The corrected time in millis.
   */
  long getRealTimeMillis(long systemDate);

  /**
   * Returns the device time zone
   */
  String getTimeZone();

  /**
   * The current time, under the names other callers use.
   */
  default long now()
  {
    return currentTimeMillis();
  }

  default long getTimestamp()
  {
    return currentTimeMillis();
  }

  default long getCurrentTimeMillis()
  {
    return currentTimeMillis();
  }

  /**
   * Whether at least intervalMillis have passed since the given time.
   */
  default boolean isExpired(long sinceMillis, long intervalMillis)
  {
    return currentTimeMillis() - sinceMillis >= intervalMillis;
  }

  default boolean hasElapsed(long sinceMillis, long intervalMillis)
  {
    return isExpired(sinceMillis, intervalMillis);
  }

  /**
   * Learns the offset between the server's clock and this device's from a server timestamp.
   */
  default void setServerTimestamp(long serverTimeMillis)
  {
    setTimeInterval(serverTimeMillis, System.currentTimeMillis());
  }

}
