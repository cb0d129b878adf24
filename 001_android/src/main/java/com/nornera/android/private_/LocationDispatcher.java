package com.nornera.android.private_;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.permissions.PermissionRequester;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationIntents;
import com.nornera.android.location.listeners.BaseLocationListener;
import com.nornera.android.log.ErrorLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.models.Location;
import com.nornera.android.models.LocationMetadata;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.ProviderStatus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationDispatcher extends BroadcastReceiver implements Thread.UncaughtExceptionHandler
{

    private static final String logTag = LogHelper.getTag(LocationDispatcher.class);
    private static final long maxLocationAgeMs = TimeUnit.MINUTES.toMillis(60L);

    private static LocationDispatcher instance;

    private AtomicBoolean registered;

    private LocationPriority powerMode;

    private long lastRequestTime;

    private LocationMetadata lastLocationData;

    private LocationResult lastLocation;

    private LocationError lastError;

    private TaskHandler handler;

    @VisibleForTesting
    protected final HashMap<BaseLocationListener, ListenerState> listeners;

    @VisibleForTesting
    protected LocationDispatcher(Context context) {
        AppContext.set(context);
        powerMode = LocationPriority.POWER_SAVING;
        this.listeners = new HashMap<>();
        this.registered = new AtomicBoolean(false);
        handler = new TaskHandler("ExampleCo Receiver", this);
    }

    public synchronized static void start(Context context) {
        getInstance(context).registerReceiver();
    }

    public synchronized static void stop(Context context) {
        getInstance(context).applySettings();
    }

    public static <T extends BaseLocationListener> void addListener(
            Context context, T listener, LocationCallback<T> callback, ListeningMode mode) {
        getInstance(context).registerListener(listener, callback, mode);
    }

    public static <T extends BaseLocationListener> void addActiveListener(
            Context context, T listener, LocationCallback<T> callback) {
        getInstance(context).registerListener(listener, callback, ListeningMode.ACTIVE);
    }

    public static <T extends BaseLocationListener> void updateListener(
            Context context, T listener, LocationCallback<T> callback) {
        getInstance(context).updateListenerState(listener, callback);
    }

    @VisibleForTesting
    protected void applySettings() {
        LocationIntents.ServiceStarter.startWithClientIdentification(AppContext.get(), ContextProvider.getClientIdentification(AppContext.get()));
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (LocationIntents.getServiceAction(AppContext.get())
                .equals(action)) {
            LocationResult location = null;
            LocationMetadata locationData = null;
            if (intent.hasExtra("com.nornera.android.JT5FZJGG2BM5JURSRT09")) {
                location = (LocationResult)
                        intent.getSerializableExtra("com.nornera.android.JT5FZJGG2BM5JURSRT09");
            }
            if (intent.hasExtra("com.nornera.android.N1FMO84AFN32KKZKQVWH")) {
                locationData = (LocationMetadata)
                        intent.getSerializableExtra("com.nornera.android.N1FMO84AFN32KKZKQVWH");
            }
            dispatchLocation(location, locationData);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ErrorLogger.log(logTag, ex, LogCategory.Module.LOCATION);
        // Report the failure to every listener as an internal error
        LocationMetadata data = new LocationMetadata();
        ProviderStatus error = new ProviderStatus(ProviderStatus.Source.NORNERA_SERVICE);
        error.setAvailable(false);
        data.add(error);
        ProviderStatus location = new ProviderStatus(ProviderStatus.Source.NORNERA_LOCATION);
        location.setTimestamp(System.currentTimeMillis());
        location.setAvailable(false);
        data.add(location);
        dispatchError(LocationError.INTERNAL_ERROR, data);
    }

    public void requestIfStale() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TimeUtils.hasElapsed(lastRequestTime, maxLocationAgeMs)) {
                    requestLocation(new FreshLocationRequest());
                }
            }
        });
    }

    public static void requestFreshLocation(Context context) {
        getInstance(context).requestIfStale();
    }

    public static void unregisterListener(Context context, BaseLocationListener listener) {
        getInstance(context).removeListener(listener);
    }

    private static LocationDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationDispatcher.class) {
                if (instance == null) {
                    instance = new LocationDispatcher(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @VisibleForTesting
    protected void registerReceiver() {
        if (NotificationPolicy.isEnabled(AppContext.get())) {
            LocationDispatcher activity = getInstance(AppContext.get());
            if (activity.registered.compareAndSet(false, true)) {
                try {
                    activity.handler.start();
                    AppContext.get().registerReceiver(activity, createIntentFilter(AppContext.get()), null, activity.handler.getHandler());
                } catch (Throwable th) {
                }
            }
        }
    }

    @VisibleForTesting
    public <T extends BaseLocationListener> void registerListener(
            final T listener, final LocationCallback<T> callback, final ListeningMode mode) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ListenerState state = new ListenerState();
                state.mode = mode;
                state.continuous = true;
                state.callback = callback;
                if (lastLocationData != null) {
                    state.location = lastLocation;
                    state.locationData = lastLocationData;

                    LocationError callbackError = lastError == null ? callback.validate(lastLocation, lastLocationData) : lastError;
                    if (callbackError != null) {
                        callback.onError(listener, callbackError, lastLocationData);
                    } else if (lastLocation != null) {
                        callback.onLocation(listener, lastLocation, lastLocationData, lastLocation.getLocation());
                    }
                }
                listeners.put(listener, state);
                updatePowerMode();
                if (mode != ListeningMode.PASSIVE) {
                    requestLocation(callback);
                }
            }
        });
    }

    public <T extends BaseLocationListener> void updateListenerState(final T listener,
                                                                     final LocationCallback<T> callback) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ListenerState listenerState = listeners.get(listener);
                if (listenerState == null || listenerState.delivered) {
                    listenerState = new ListenerState();
                    listenerState.callback = callback;
                }
                listenerState.lastDeliveryTime = System.currentTimeMillis();
                listeners.put(listener, listenerState);

                updatePowerMode();
                requestLocation(callback);
            }
        });
    }

    @VisibleForTesting
    protected void removeListener(final BaseLocationListener listener) {
        this.handler.execute(new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
                updatePowerMode();
            }
        });
    }

    private void dispatchLocation(LocationResult location,
                                  LocationMetadata locationData) {
        this.lastLocationData = locationData;
        this.lastLocation = location;
        this.lastError = null;

        LocationStore.save(AppContext.get(), location);

        for (Map.Entry<BaseLocationListener, ListenerState> entry : listeners.entrySet()) {
            deliverLocation(location, locationData, entry.getKey(), entry.getValue());
        }
    }

    private void dispatchError(LocationError error,
                               LocationMetadata locationData) {
        this.lastLocationData = locationData;
        this.lastError = error;
        this.lastLocation = null;

        for (Map.Entry<BaseLocationListener, ListenerState> entry : listeners.entrySet()) {
            deliverError(error, locationData, entry.getKey(), entry.getValue());
        }
    }

    public <T extends BaseLocationListener> void deliverLocation(LocationResult location,
                                                                 LocationMetadata locationData,
                                                                 T listener,
                                                                 ListenerState<T> state) {
        if (state.delivered) {
            return;
        }

        final LocationError callbackError = state.callback.validate(location, locationData);
        final LocationCallback<T> callback = state.callback;
        if (callbackError == null) {
            final Location location1 = location.getLocation();
            if (state.continuous || isLocationFresh(locationData, state.lastDeliveryTime)) {
                state.lastDeliveryTime = 0;
                state.location = location;
                state.locationData = locationData;
                state.error = null;

                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocation(listener, location, locationData, location1);
                    }
                });

                if (!state.continuous) {
                    state.delivered = true;
                    removeListener(listener);
                }
            }
        } else {
            if (state.continuous || isLocationFresh(locationData, state.lastDeliveryTime)) {
                state.lastDeliveryTime = 0;
                deliverError(callbackError, locationData, listener, state);
                if (!state.continuous) {
                    state.delivered = true;
                    removeListener(listener);
                }
            }
        }
    }

    public <T extends BaseLocationListener> void deliverError(final LocationError error,
                                                              final LocationMetadata locationData,
                                                              final T listener,
                                                              final ListenerState<T> state) {
        if (state.delivered) {
            return;
        }

        if (!error.equals(state.error)) {
            state.location = null;
            state.error = error;
            state.locationData = locationData;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    state.callback.onError(listener, error, locationData);
                }
            });
        }
    }


    private static IntentFilter createIntentFilter(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationIntents.getServiceAction(context));
        intentFilter.addAction("com.nornera.android.location.service_stopped");
        return intentFilter;
    }

    private boolean isLocationFresh(LocationMetadata locationData, long lastRequestTime) {
        ProviderStatus locationInfo = locationData.get(ProviderStatus.Source.NORNERA_LOCATION);
        return locationInfo != null && locationInfo.getTimestamp() > lastRequestTime;
    }

    private LocationCallback findCallbackForMode(LocationPriority provider) {
        for (ListenerState state : listeners.values()) {
            if (state.callback.getPriority() == provider) {
                return state.callback;
            }
        }
        return null;
    }

    private void updatePowerMode() {
        LocationPriority computePowerMode = computePowerMode();
        if (powerMode != computePowerMode) {
            powerMode = computePowerMode;
            if (powerMode != LocationPriority.POWER_SAVING) {
                LocationCallback callback = findCallbackForMode(computePowerMode);
                Bundle callbackBundle = null;
                if (callback != null) {
                    callbackBundle = callback.getExtras();
                }

                startProviderWithMode(computePowerMode, callbackBundle);
            } else {
                stopProvider();
            }
        }
    }

    protected void startProviderWithMode(LocationPriority mode, Bundle callbackBundle) {
        LocationIntents.ServiceStarter.startWithPowerMode(AppContext.get(), mode, callbackBundle);
    }

    protected void stopProvider() {
        LocationIntents.ServiceStarter.startPowerSaving(AppContext.get());
    }

    protected void requestLocation(LocationCallback callback) {
        this.lastRequestTime = SystemClock.elapsedRealtime();
        LocationIntents.ServiceStarter.startWithClientIdentification(AppContext.get(), callback.getClientIdentification());
    }

    @Nullable
    public LocationPriority computePowerMode() {
        LocationPriority result = LocationPriority.POWER_SAVING;
        for (ListenerState state : listeners.values()) {
            if (state.mode == ListeningMode.ACTIVE
                    && state.continuous) {
                result = LocationPriority.max(state.callback.getPriority(), result);
            }
        }
        return result;
    }


    public enum ListeningMode {
        PASSIVE, ACTIVE;


        @Override
        public String toString()
        {
            switch (this)
            {
                case PASSIVE:
                    return "Passive";
                case ACTIVE:
                    return "Active";
                default:
                    return null;
            }
        }
    }

    public static void requestLocationPermission(Activity activity, boolean clearRationaleTimer)
    {
        String[] permissions = new String[]{
                "android.permission-group.LOCATION"
        };

        PermissionRequester.getInstance().requestPermissions(activity,
                permissions,
                clearRationaleTimer,
                new PermissionsListener()
                {
                    @Override
                    public void onPermissionRequestCompleted(HashMap<String, PermissionResult> results)
                    {
                        PermissionResult checkLocation = results.get("android.permission-group.LOCATION");
                        if (checkLocation.isAuthorized())
                        {
                            if (checkLocation.hasChanged())
                            {
                                LocationIntents.ServiceStarter.startWithRefresh(AppContext.get(), true);
                            }
                        }
                    }
                });

    }

    private static class ListenerState<T extends BaseLocationListener> {
        LocationCallback<T> callback;
        ListeningMode mode;
        LocationResult location;
        LocationMetadata locationData;
        boolean delivered;
        long lastDeliveryTime;
        boolean continuous;
        LocationError error;
    }
}
