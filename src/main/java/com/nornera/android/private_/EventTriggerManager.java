package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdRequestService;
import com.nornera.android.location.geofencing.GeofenceCallback;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingRegistrar;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.nornera.android.models.LocationData2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Registers the geofence visits the server asks for (register_visit): when a geofence of its
 * category is entered or dwelled in, its visit URL (visit_url) is called
 * (AdRequestService.registerUrls). Part of the ads, so it works once the app gave an ads key.
 */
public final class EventTriggerManager implements GeofenceCallback
{
    private static EventTriggerManager instance;

    private final Context context;

    private EventTriggerManager(Context context)
    {
        this.context = context;
    }

    public static synchronized EventTriggerManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new EventTriggerManager(context.getApplicationContext());
        }
        return instance;
    }

    public static boolean isEnabled(Context context)
    {
        return PermissionUtils.isRegisteredForAds(context);
    }

    /**
     * At the ads' start: listeners do not outlive the process, so when the stored geofences hold
     * visits to register, the manager listens for them again.
     */
    public static void checkTriggers(Context context, Collection<SimpleGeofence> geofences)
    {
        if (isEnabled(context) && !getVisitUrls(geofences).isEmpty())
        {
            GeofencingRegistrar.registerListener(context, getInstance(context));
        }
    }

    @Override
    public String getCategory()
    {
        return "trigger";
    }

    @Override
    public void dispatch(int state, Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        if (GeofenceUtils.hasTransition(state, 1) || GeofenceUtils.hasTransition(state, 4))
        {
            List<String> urls = getVisitUrls(geofences);
            if (!urls.isEmpty())
            {
                AdRequestService.registerUrls(context, urls, null);
            }
        }
    }

    private static List<String> getVisitUrls(Collection<SimpleGeofence> geofences)
    {
        List<String> urls = new ArrayList<>();
        for (SimpleGeofence geofence : geofences)
        {
            if ("trigger".equals(geofence.category) && geofence.trackTransition
                    && !AdValidatorBase.isEmpty(geofence.registerTransitionUrl))
            {
                urls.add(geofence.registerTransitionUrl);
            }
        }
        return urls;
    }
}
