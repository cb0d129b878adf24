/*
 * Decides whether geofencing can run: first the module's start state, then a location-settings
 * check whose result is cached for the rest of the process. hasLocationPermission adds a
 * fine-location permission check.
 */
package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.LocationSettings;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.SdkState;

public class GeofencingAvailability
{

  private static final String logTag = LogHelper.getTag(GeofencingAvailability.class);

  private static Boolean available = null;

  public static boolean isEnabled(Context context)
  {
    // Checked on every call, before the cache, so a module that cannot start returns false even
    // after a true was cached.
    if (!SdkState.Module.GEOFENCING.canStart())
    {
      return false;
    }
    if (available == null)
    {
      synchronized (GeofencingAvailability.class)
      {
        // Re-checked under the lock so only one thread runs checkAvailability; once set, nothing
        // here resets the value.
        if (available == null)
        {
          available = checkAvailability(context);
        }
      }
    }
    return available;
  }

  private static boolean checkAvailability(Context context)
  {
    if (LocationSettings.isLocationEnabled(context))
    {
      available = true;
      return true;
    }
    else
    {
      available = false;
      // Location being off also disables the geofencing module.
      SdkState.Module.GEOFENCING.disable();
      return false;
    }
  }

  public static boolean hasLocationPermission(Context context)
  {
    return isEnabled(context)
        && PermissionUtils.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
  }

}
