/*
 * Reports the device's total memory in bytes, taken from the totalMem field of a filled
 * ActivityManager.MemoryInfo. The constructor hands its Context to ContextHolder, and
 * getMemoryInfo fetches it from there on each call, so a provider must be built before any lookup.
 */
package com.nornera.android.common.usersession;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;

/**
 * Reads total device memory through ActivityManager. Every failure becomes null instead of an
 * exception.
 */
public class MemoryInfoProvider implements MemoryInfoSource
{

  final static String LOG_TAG = LogHelper.getTag(MemoryInfoProvider.class);

  public MemoryInfoProvider(Context context)
  {
    ContextHolder.setContext(context);
  }

  @Nullable
  @Override
  public Long getTotalMemory()
  {
    try
    {
      ActivityManager.MemoryInfo info = getMemoryInfo();
      // Null when the service is missing or the lookup throws.
      return info != null ? info.totalMem : null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Nullable
  private ActivityManager.MemoryInfo getMemoryInfo()
  {
    try
    {
      ActivityManager activityManager = (ActivityManager) ContextHolder.getContext().
          getSystemService(
              Context.ACTIVITY_SERVICE);
      if (activityManager == null) return null;

      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      // The system fills the passed object in place instead of returning one, so it has to be
      // created first.
      activityManager.getMemoryInfo(memoryInfo);

      return memoryInfo;
    }
    catch (Exception e)
    {
      return null;
    }
  }

}
