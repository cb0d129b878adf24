/*
 * Stores geofencing values in a single shared-preferences entry: the sleep time, the last seen
 * fine-location permission and a restart-alarm timestamp. Each write commits immediately.
 */
package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;
import android.support.annotation.VisibleForTesting;
import android.text.format.DateUtils;

import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.core.data.local.SharedPreferencesManager;

public class GeofencingSettings
{

  protected static SharedPreferencesManager.Entry getPreferences(Context context)
  {
    return SharedPreferencesManager.getInstance(context).getEntry("com.nornera.android.location.geofencing.GeofencingConfig");
  }

  static long getSleepTime(Context context)
  {
    // Defaults to one hour when no sleep time has been saved.
    return getPreferences(context).getLong("sleep_time", DateUtils.HOUR_IN_MILLIS);
  }

  static void setSleepTime(Context context, long sleepTime)
  {
    getPreferences(context).put("sleep_time", sleepTime).commit();
  }

  @VisibleForTesting
  public static boolean checkLocationPermissionChanged(Context context)
  {
    boolean hasPermission = PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    // The stored flag defaults to false, so the first call with permission granted reports a
    // change.
    boolean changed = (hasPermission != getPreferences(context).getBoolean("location_permission", false));
    if (changed)
    {
      // Saved only on change, so the next call compares against the new value.
      getPreferences(context).put("location_permission", hasPermission).commit();
    }
    return changed;
  }

  public static void setRestartingAlarmTimestamp(Context context, long timestamp)
  {
    getPreferences(context).put("restarting_alarm_timestamp", timestamp).commit();
  }

  public static boolean isRestartingAlarmDue(Context context)
  {
    // With no timestamp saved, the default 0 makes it always due.
    return System.currentTimeMillis() >= getPreferences(context).getLong("restarting_alarm_timestamp", 0L);
  }

}
