/*
 * Gives the current time from the system clock, shifted by the offset to a server clock only when
 * that offset exceeds three minutes either way.
 */
package com.nornera.android.core.util.time;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeProviderImpl implements TimeProvider
{

  // maximum 3 min skew for using system time.
  private static final long maxSkewMillis = TimeUnit.MINUTES.toMillis(3);
  /**
   * Server time minus device time; it starts at 0, so the system clock is used until it is set.
   */
  private long timeOffset;

  @Override
  public void setTimeInterval(long serverTime, long currentTime)
  {
    if (currentTime > 0 && serverTime > 0)
    {
      timeOffset = serverTime - currentTime;
    }
    else
    {
      // A non-positive timestamp stores exactly the limit, which still counts as within it.
      timeOffset = maxSkewMillis;
    }
  }

  @Override
  public long currentTimeMillis()
  {
    // Example: a server 10 minutes ahead gives 600000 ms, past the 180000 ms limit, so it is
    // added.
    if (Math.abs(timeOffset) <= maxSkewMillis)
    {
      return System.currentTimeMillis();
    }
    else
    {
      return System.currentTimeMillis() + timeOffset;
    }
  }

  @Override
  public long getRealTimeMillis(long systemDate)
  {
    if (Math.abs(timeOffset) <= maxSkewMillis)
    {
      return systemDate;
    }
    else
    {
      return systemDate + timeOffset;
    }
  }

  @Override
  public String getTimeZone()
  {
    return TimeZone.getDefault().getID();
  }
}
