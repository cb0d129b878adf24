package com.nornera.android.location.geofencing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.nornera.android.ads.core.AdRequestService;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.listeners.LocationCallback;
import com.nornera.android.log.Logger;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData2;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.private_.LocationRequestConfig;
import com.nornera.android.private_.LocationRetriever;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the geofences of the categories that GeofenceCallbacks registered (GeofencingRegistrar):
 * fetches them from the server for the device's location, stores them, registers them with Play
 * services and sets the alarms of GeofenceAlarmManager (2: fetch again once the server's sleep
 * time has passed; 1: the earliest expiry; 3: polling at the geofences' poll rates). Transitions,
 * alarms and boot come back through NorneRaReceiver and ReceiverBase to the static entry points;
 * GeofenceEventHandler classifies them and each category's callback gets its geofences.
 */
public class GeofenceManager implements GeofenceListener, Thread.UncaughtExceptionHandler
{
    /**
     * Names the geofencing as the client of its location requests.
     */
    public static final String CLASS_NAME = GeofenceManager.class.getName();

    private static final String logTag = LogHelper.getTag(GeofenceManager.class);

    /**
     * Bounds the Play services connection and each of its calls.
     */
    private static final long TIMEOUT = TimeUnit.SECONDS.toMillis(20);

    private static GeofenceManager instance;

    private final Context context;
    private final GeofenceDatabaseHelper store;
    private final GeofenceCategoryStore categoryStore;
    private final GeofenceEventHandler eventHandler;
    private final GoogleApiClient apiClient;

    /**
     * Set while a location or fetch for new geofences is under way, so at most one runs.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * Set when a fetch is asked for while one is under way: it runs once that one ends.
     */
    private final AtomicBoolean wanted = new AtomicBoolean(false);

    public static synchronized GeofenceManager getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new GeofenceManager(context.getApplicationContext());
        }
        return instance;
    }

    protected GeofenceManager(Context context)
    {
        ContextHolder.setContext(context);
        this.context = context;
        store = new GeofenceDatabaseHelper(context, this);
        categoryStore = new GeofenceCategoryStore(context);
        eventHandler = new GeofenceEventHandler(this)
        {
            @Override
            protected synchronized SparseArray<Collection<SimpleGeofence>> dispatchTransitions(Context context,
                                                                                        GeofenceMonitoringEvent event)
            {
                SparseArray<Collection<SimpleGeofence>> transitions = super.dispatchTransitions(context, event);
                scheduleChecks(event.locationData);
                return transitions;
            }
        };
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
    }

    // -------------------------------------------------------------------------------------------
    // Receiver entry points (ReceiverBase)
    // -------------------------------------------------------------------------------------------

    /**
     * A transition from Play services, sent to the PendingIntent of alarm type 0.
     */
    public static void onReceive(Context context, Intent intent)
    {
        getInstance(context).eventHandler.handleGeofenceEvent(context, intent);
    }

    /**
     * After boot: the alarms and the geofences Play services held are gone, so they are fetched
     * again.
     */
    public static void onRefreshAlarm(Context context)
    {
        getInstance(context).refreshGeofences();
    }

    /**
     * The refresh alarm (type 2): the server's sleep time, or the retry delay, has passed.
     */
    public static void onNetworkChanged(Context context, Bundle extras)
    {
        getInstance(context).refreshGeofences();
    }

    /**
     * The expiry alarm (type 1): the stored geofences are checked and the expired ones removed.
     */
    public static void onTimeChanged(Context context)
    {
        getInstance(context).eventHandler.process(context, new GeofenceMonitoringEvent(2));
    }

    /**
     * The polling alarm (type 3): the stored geofences are checked against a new location.
     */
    public static void onBootCompleted(Context context)
    {
        getInstance(context).eventHandler.process(context, new GeofenceMonitoringEvent(1));
    }

    // -------------------------------------------------------------------------------------------
    // Listeners (GeofencingRegistrar)
    // -------------------------------------------------------------------------------------------

    /**
     * Geofences are fetched when a category is new, or when the last refresh alarm was due (it
     * does not outlive a reboot) or the location permission changed.
     */
    public void addListeners(ArrayList<GeofenceCallback> listeners)
    {
        if(categoryStore.addListeners(context, listeners) | isRefreshDue())
        {
            refreshGeofences();
        }
    }

    public void addListener(GeofenceCallback listener)
    {
        if(categoryStore.addListener(context, listener) | isRefreshDue())
        {
            refreshGeofences();
        }
    }

    /**
     * When its category is left without listeners, the geofences are fetched for the remaining
     * ones (or all removed when none is left).
     */
    public void removeListener(GeofenceCallback listener)
    {
        if(categoryStore.removeListener(context, listener))
        {
            refreshGeofences();
        }
    }

    /**
     * Drops every listener and category, and with them the geofences and their alarms.
     */
    public void refresh()
    {
        categoryStore.clear(context);
        resetState();
    }

    /**
     * After a failed location or fetch: the refresh alarm fetches again after the sleep time.
     */
    public void retryRefresh()
    {
        scheduleRefresh(GeofencingConfig.getSleepTime(context));
    }

    private boolean isRefreshDue()
    {
        return GeofencingConfig.isRestartingAlarmDue(context) | GeofencingConfig.updateLocationPermission(context);
    }

    // -------------------------------------------------------------------------------------------
    // Fetching
    // -------------------------------------------------------------------------------------------

    private void refreshGeofences()
    {
        if(getCategories().isEmpty())
        {
            resetState();
            return;
        }
        wanted.set(true);
        if(!updating.compareAndSet(false, true))
        {
            return;
        }
        wanted.set(false);
        LocationRetriever.requestLocation(context, new LocationCallback()
        {
            @Override
            public void onResult(final LocationData2 result, ErrorMessage importantInformation)
            {
                ThreadUtils.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fetchGeofences(result);
                    }
                });
            }

            @Override
            public void onError(LocationError error, ErrorMessage importantInformation)
            {
                retryRefresh();
                endUpdate();
            }
        }, new LocationRequestConfig(), CLASS_NAME);
    }

    /**
     * The device left (or outlived) the area the geofences were fetched for: they are fetched for
     * where it is now.
     */
    private void refreshAt(final LocationData2 location)
    {
        if(updating.compareAndSet(false, true))
        {
            ThreadUtils.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    fetchGeofences(location);
                }
            });
        }
    }

    /**
     * Replaces the stored and registered geofences with the server's for this location, then
     * checks them against it. On failure none are kept and the refresh is retried.
     */
    private void fetchGeofences(LocationData2 location)
    {
        try
        {
            GeofencesServerModel model = AdRequestService.fetchGeofence(context,
                    new GeofenceRequest(location.getLocation(), getCategories()));
            resetState();

            List<SimpleGeofence> geofences = model.getGeofences();
            store.insertGeofences(geofences);
            addGeofences(geofences);

            GeofencingConfig.setSleepTime(context, model.sleepTime);
            scheduleRefresh(model.sleepTime);

            GeofenceMonitoringEvent event = new GeofenceMonitoringEvent(8);
            event.locationData = location;
            eventHandler.process(context, event);
        }
        catch(Throwable t)
        {
            if(NorneRaException.isUnhandledError(t))
            {
                uncaughtException(Thread.currentThread(), t);
            }
            resetState();
            retryRefresh();
        }
        finally
        {
            endUpdate();
        }
    }

    private void endUpdate()
    {
        updating.set(false);
        if(wanted.get())
        {
            refreshGeofences();
        }
    }

    private List<String> getCategories()
    {
        synchronized(categoryStore)
        {
            return new ArrayList<>(categoryStore.categories);
        }
    }

    private void resetState()
    {
        removeGeofences(store.getAllGeofences());
        store.clearAll();
        GeofenceAlarmManager.cancelAll(context);
    }

    // -------------------------------------------------------------------------------------------
    // Play services
    // -------------------------------------------------------------------------------------------

    /**
     * A GeofencingRequest carries one initial trigger, so the geofences go in one request per
     * initial trigger, all to the PendingIntent of alarm type 0.
     */
    private void addGeofences(Collection<SimpleGeofence> geofences)
    {
        if(geofences.isEmpty() || !connect())
        {
            return;
        }
        Map<Integer, List<Geofence>> groups = new HashMap<>();
        for(SimpleGeofence geofence : geofences)
        {
            List<Geofence> group = groups.get(geofence.initialTriggerTransitions);
            if(group == null)
            {
                group = new ArrayList<>();
                groups.put(geofence.initialTriggerTransitions, group);
            }
            group.add(geofence.toGoogleGeofence());
        }
        for(Map.Entry<Integer, List<Geofence>> group : groups.entrySet())
        {
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .addGeofences(group.getValue())
                    .setInitialTrigger(group.getKey())
                    .build();
            Status status = LocationServices.GeofencingApi.addGeofences(apiClient, request,
                    GeofenceAlarmManager.getPendingIntent(context, 0)).await(TIMEOUT, TimeUnit.MILLISECONDS);
            if(!status.isSuccess())
            {
                LogHelper.logWarning(logTag, "Geofences not registered: " + status.getStatusMessage());
            }
        }
    }

    private void removeGeofences(final Collection<SimpleGeofence> geofences)
    {
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            ThreadUtils.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    removeGeofences(geofences);
                }
            });
            return;
        }
        if(!geofences.isEmpty() && connect())
        {
            LocationServices.GeofencingApi.removeGeofences(apiClient, GeofenceUtils.getRequestIds(geofences))
                    .await(TIMEOUT, TimeUnit.MILLISECONDS);
        }
    }

    private boolean connect()
    {
        if(!apiClient.isConnected())
        {
            apiClient.blockingConnect(TIMEOUT, TimeUnit.MILLISECONDS);
        }
        return apiClient.isConnected();
    }

    // -------------------------------------------------------------------------------------------
    // Alarms
    // -------------------------------------------------------------------------------------------

    private void scheduleRefresh(long delay)
    {
        GeofenceAlarmManager.scheduleAlarm(context, 2, SystemClock.elapsedRealtime() + delay);
        GeofencingConfig.setRestartingAlarmTimestamp(context, System.currentTimeMillis() + delay);
    }

    /**
     * After the stored geofences were checked against a location: the expiry alarm just after the
     * earliest expiry, the polling alarm after the shortest poll rate for that location.
     */
    private void scheduleChecks(LocationData2 location)
    {
        long expiry = -1;
        long poll = 0;
        for(SimpleGeofence geofence : store.getAllGeofences())
        {
            expiry = expiry < 0 ? geofence.expirationDate : Math.min(expiry, geofence.expirationDate);
            long delay = GeofenceUtils.getEffectiveDelay(geofence, location);
            if(delay > 0)
            {
                poll = poll == 0 ? delay : Math.min(poll, delay);
            }
        }
        if(expiry < 0 || !GeofenceAlarmManager.scheduleAlarm(context, 1, expiry + 1))
        {
            GeofenceAlarmManager.cancelAlarm(context, 1);
        }
        if(poll > 0)
        {
            GeofenceAlarmManager.scheduleAlarm(context, 3, SystemClock.elapsedRealtime() + poll);
        }
        else
        {
            GeofenceAlarmManager.cancelAlarm(context, 3);
        }
    }

    // -------------------------------------------------------------------------------------------
    // GeofenceListener
    // -------------------------------------------------------------------------------------------

    @Override
    public GeofenceDatabaseHelper getStore()
    {
        return store;
    }

    @Override
    public void onEnter(Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        notifyCallbacks(1, geofences, location);
    }

    @Override
    public void onExit(Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        notifyCallbacks(2, geofences, location);
        if(hasMacro(geofences))
        {
            refreshAt(location);
        }
    }

    @Override
    public void onDwell(Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        notifyCallbacks(4, geofences, location);
    }

    @Override
    public void onRefresh(Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        notifyCallbacks(8, geofences, location);
    }

    @Override
    public void onRemove(Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        removeGeofences(geofences);
        if(hasMacro(geofences))
        {
            refreshAt(location);
        }
    }

    /**
     * Each listener gets the geofences of its category, if any.
     */
    private void notifyCallbacks(int state, Collection<SimpleGeofence> geofences, LocationData2 location)
    {
        List<GeofenceCallback> callbacks;
        synchronized(categoryStore)
        {
            callbacks = new ArrayList<>(categoryStore.getListeners());
        }
        for(GeofenceCallback callback : callbacks)
        {
            List<SimpleGeofence> categoryGeofences = new ArrayList<>();
            for(SimpleGeofence geofence : geofences)
            {
                if(geofence.category != null && geofence.category.equals(callback.getCategory()))
                {
                    categoryGeofences.add(geofence);
                }
            }
            if(!categoryGeofences.isEmpty())
            {
                callback.dispatch(state, categoryGeofences, location);
            }
        }
    }

    /**
     * The macro geofence (type 2) is the area the geofences were fetched for.
     */
    private static boolean hasMacro(Collection<SimpleGeofence> geofences)
    {
        for(SimpleGeofence geofence : geofences)
        {
            if(geofence.type == 2)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        Logger.logError(logTag, throwable, SdkState.Module.GEOFENCING);
    }
}
