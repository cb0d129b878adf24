package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.LocationSettings;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Each public method posts its work through ThreadUtils.post and returns before it runs. The work
 * does nothing when geofencing is disabled or the location permission is missing.
 */
public class GeofencingRegistrar
{
    private static final String logTag = LogHelper.getTag(GeofencingRegistrar.class);

    private static Boolean enabledCache = null;

    // -------------------------------------------------------------------------------------------
    // Registrar Methods
    // -------------------------------------------------------------------------------------------

    /**
     * Register a collection of Geofence listeners
     *
     * @param context Application context instance.
     * @param listeners collection of {@link GeofenceCallback} to be added.
     *
     * @see #registerListener(Context, GeofenceCallback)
     * @see #clearListeners(Context)
     * @see #unregisterListener(Context, GeofenceCallback)
     */
    public static void registerListeners(final Context context, final ArrayList<GeofenceCallback> listeners)
    {
        ThreadUtils.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(isEnabled(context) && hasLocationPermission(context))
                {
                    GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
                    geofenceManager.addListeners(listeners);
                }
            }
        });

    }

    /**
     * Register a {@link GeofenceCallback} to receive notifications about state transitions.
     *
     * @param context Application context instance.
     * @param listener a {@link GeofenceCallback} that will receive Geofence events.
     *
     * @see #registerListeners(Context, ArrayList)
     * @see #unregisterListener(Context, GeofenceCallback)
     * @see #clearListeners(Context)
     */
    public static void registerListener(final Context context, final GeofenceCallback listener)
    {
        ThreadUtils.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(isEnabled(context) && hasLocationPermission(context))
                {
                    GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
                    geofenceManager.addListener(listener);
                }
            }
        });
    }

    /**
     * Unregister a {@link GeofenceCallback} from notifications about state transitions.
     *
     * @param context Application context instance.
     * @param listener an already registered {@link GeofenceCallback} to be unregistered
     *
     * @see #registerListener(Context, GeofenceCallback)
     * @see #clearListeners(Context)
     */
    public static void unregisterListener(final Context context, final GeofenceCallback listener)
    {
        ThreadUtils.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(isEnabled(context) && hasLocationPermission(context))
                {
                    GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
                    geofenceManager.removeListener(listener);
                }
            }
        });

    }

    /**
     * Clear all previously registered Geofence listeners.
     *
     * @param context Application context instance.
     *
     * @see #registerListeners(Context, ArrayList)
     * @see #registerListener(Context, GeofenceCallback)
     * @see #unregisterListener(Context, GeofenceCallback)
     */
    public static void clearListeners(final Context context)
    {
        // Clearing is delegated to GeofenceManager.refresh().
        ThreadUtils.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(isEnabled(context) && hasLocationPermission(context))
                {
                    GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
                    geofenceManager.refresh();
                }
            }
        });
    }

    /**
     * The stored geofences of the registered categories. Reads the database, so not on the main
     * thread.
     */
    public static Collection<SimpleGeofence> getGeofences(Context context)
    {
        return GeofenceManager.getInstance(context).getStore().getAllGeofences();
    }

    /**
     * canStart is checked on every call. The location-enabled result is computed once and cached
     * for the life of the process, so enabling location later is not noticed by this check.
     */
    public static boolean isEnabled(Context context)
    {
        if(!SdkState.Module.GEOFENCING.canStart())
        {
            return false;
        }

        if(enabledCache == null)
        {
            synchronized(GeofencingRegistrar.class)
            {
                if(enabledCache == null)
                {
                    enabledCache = checkEnabled(context);
                }
            }
        }

        return enabledCache;
    }

    /**
     * When location is off, this also disables the geofencing module.
     */
    private static boolean checkEnabled(Context context)
    {
        boolean isEnabled = LocationSettings.isLocationEnabled(context);

        if(isEnabled)
        {
            enabledCache = true;
            return true;
        }
        else
        {
            enabledCache = false;
            SdkState.Module.GEOFENCING.disable();
            return false;
        }

    }

    /**
     * Before runtime permissions the grant comes with install, so it is not checked.
     */
    private static boolean hasLocationPermission(Context context)
    {
        return !PermissionUtils.requiresRuntimePermissions()
                || PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

}
