/*
 * Keeps geofencing settings in one private SharedPreferences file: the sleep time (default one
 * hour, 3,600,000 ms), the last seen fine-location permission state, and when the restarting alarm
 * is due. Writes use apply, so they are saved asynchronously.
 */
package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.private_.PermissionUtils;

public class GeofencingConfig
{
    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences("com.nornera.android.location.geofencing" +
                ".GeofencingConfig", Context.MODE_PRIVATE);
    }

    static long getSleepTime(Context context)
    {
        return getPreferences(context).getLong("sleep_time", 60 * 60 * 1000);
    }

    static void setSleepTime(Context context, long sleepTime)
    {
        getPreferences(context).edit().putLong("sleep_time", sleepTime).apply();
    }

    /**
     * Returns true only when the current permission differs from the stored one, storing the new
     * value. With nothing stored the stored value reads as false, so a first call returns true
     * only if the permission is granted.
     */
    @VisibleForTesting
    public static boolean updateLocationPermission(Context context)
    {

        boolean currentPermission;
        currentPermission = PermissionUtils.hasPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if(currentPermission != getPreferences(context).getBoolean("location_permission", false))
        {
            getPreferences(context).edit().putBoolean("location_permission", currentPermission)
                    .apply();
            return true;
        }


        return false;
    }

    public static void setRestartingAlarmTimestamp(Context context, long milisDue)
    {
        getPreferences(context).edit().putLong("restarting_alarm_timestamp", milisDue)
                .apply();

    }

    /**
     * With no time stored, the default 0 makes it due at once.
     */
    public static boolean isRestartingAlarmDue(Context context)
    {
        return System.currentTimeMillis() >= getPreferences(context)
                .getLong("restarting_alarm_timestamp", 0);
    }

}
