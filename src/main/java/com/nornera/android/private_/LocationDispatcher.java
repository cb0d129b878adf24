/*
 * Keeps one process-wide receiver that takes location broadcasts, whose actions come from
 * LocationIntents, and passes them to registered BaseLocationListener objects through each
 * listener's LocationCallback. Registering, updating and removing listeners are tasks posted to a
 * background handler. Each change recomputes the power mode: the provider starts at the highest
 * priority any active continuous listener asks for, or switches to power saving when none does.
 * The last result, or the last error, is cached, so a new listener is answered from the cache
 * before its own request goes out.
 */
package com.nornera.android.private_;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.nornera.android.log.Logger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.models.Location;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData2;
import com.nornera.android.models.MessageInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationDispatcher extends BroadcastReceiver implements Thread.UncaughtExceptionHandler
{

    private static final String logTag = LogHelper.getTag(LocationDispatcher.class);
    /**
     * requestIfStale sends a request only after TimeUtils reports this much time (60 minutes)
     * since the last request.
     */
    private static final long maxLocationAgeMs = TimeUnit.MINUTES.toMillis(60L);

    /**
     * Singleton created lazily by getInstance with the application context.
     */
    private static LocationDispatcher instance;

    /**
     * Only the registerReceiver call that flips this from false to true registers the receiver.
     */
    private AtomicBoolean registered;

    /**
     * Last power mode applied; it starts at POWER_SAVING, so the provider is started only when a
     * listener asks for more.
     */
    private LocationMode powerMode;

    /**
     * elapsedRealtime of the latest requestLocation, read by requestIfStale.
     */
    private long lastRequestTime;

    /**
     * Last result cache: dispatchLocation sets the location and data and clears the error, while
     * dispatchError sets the error and data and clears the location. registerListener replays the
     * cache only when this field is non-null.
     */
    private ErrorMessage lastLocationData;

    private LocationData2 lastLocation;

    private LocationError lastError;

    private BackgroundHandler handler;

    /**
     * Keyed by listener, so registering the same listener again replaces its state.
     */
    @VisibleForTesting
    protected final HashMap<BaseLocationListener, ListenerState> listeners;

    @VisibleForTesting
    protected LocationDispatcher(Context context) {
        // The application context is stored for the helpers that read it from ContextHolder.
        ContextHolder.setContext(context);
        powerMode = LocationMode.POWER_SAVING;
        this.listeners = new HashMap<>();
        this.registered = new AtomicBoolean(false);
        handler = new BackgroundHandler("ExampleCo Receiver", this);
        handler.start();
    }

    public synchronized static void start(Context context) {
        getInstance(context).registerReceiver();
    }

    /**
     * Stopping only sends the WiFi-unavailable intent via applySettings; the receiver registration
     * and the listeners stay as they are.
     */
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
        LocationIntents.sendWifiUnavailable(ContextHolder.getContext(), ServiceLocator.getCommunicator(ContextHolder.getContext()));
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the location action is handled; the service_stopped action in the filter arrives
        // here and is ignored.
        if (LocationIntents.getLocationAction(ContextHolder.getContext())
                .equals(action)) {
            LocationData2 location = null;
            ErrorMessage locationData = null;
            // Each payload is optional; a missing extra stays null, and both are dispatched as
            // received, with each callback's validate deciding what that means.
            if (intent.hasExtra("com.nornera.android.JT5FZJGG2BM5JURSRT09")) {
                location = (LocationData2)
                        intent.getSerializableExtra("com.nornera.android.JT5FZJGG2BM5JURSRT09");
            }
            if (intent.hasExtra("com.nornera.android.N1FMO84AFN32KKZKQVWH")) {
                locationData = (ErrorMessage)
                        intent.getSerializableExtra("com.nornera.android.N1FMO84AFN32KKZKQVWH");
            }
            dispatchLocation(location, locationData);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.log(logTag, ex, SdkState.Module.LOCATION);
        // Report the failure to every listener as an internal error
        ErrorMessage data = new ErrorMessage();
        // The payload marks both the service source and the location source unavailable, the
        // latter stamped with the current wall-clock time, which isLocationFresh compares with a
        // listener's lastDeliveryTime.
        MessageInfo error = new MessageInfo(MessageInfo.MessageSource.UBEE_SERVICE);
        error.setAvailable(false);
        data.addInfo(error);
        MessageInfo location = new MessageInfo(MessageInfo.MessageSource.UBEE_LOCATION);
        location.setTimestamp(System.currentTimeMillis());
        location.setAvailable(false);
        data.addInfo(location);
        dispatchError(LocationError.INTERNAL_ERROR, data);
    }

    public void requestIfStale() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A request with a new LocationRequest2 as its callback is sent only once
                // maxLocationAgeMs has passed since lastRequestTime.
                if (TimeUtils.hasElapsedEnoughTime(lastRequestTime, SystemClock.elapsedRealtime(), maxLocationAgeMs)) {
                    requestLocation(new LocationRequest2());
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

    /**
     * Lazy creation with a second check under the class lock; the first caller's application
     * context is the one kept.
     */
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
        // Nothing is registered while PermissionUtils reports location disabled; a later start
        // call tries again, since registered is still false.
        if (PermissionUtils.isEnabled(ContextHolder.getContext())) {
            LocationDispatcher activity = getInstance(ContextHolder.getContext());
            if (activity.registered.compareAndSet(false, true)) {
                try {
                    activity.handler.start();
                    // From API 33 the receiver is registered not exported, so other apps cannot
                    // send to it; in both branches broadcasts are handled on the background
                    // handler.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ContextHolder.getContext().registerReceiver(activity, createIntentFilter(ContextHolder.getContext()), null, activity.handler.getHandler(), Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        ContextHolder.getContext().registerReceiver(activity, createIntentFilter(ContextHolder.getContext()), null, activity.handler.getHandler());
                    }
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
                // A new state always replaces any earlier one for this listener, with continuous
                // set, so the listener is given every later result.
                ListenerState state = new ListenerState();
                state.mode = mode;
                state.continuous = true;
                state.callback = callback;
                // Replays the cache: a cached error wins; otherwise the callback's validate
                // chooses between onError and onLocation. Nothing is replayed before the first
                // broadcast or error.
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
                // The mode is recomputed before the request, so the provider already runs at any
                // higher priority this listener brings.
                updatePowerMode();
                // Passive listeners only receive results that others trigger; other listeners also
                // send a request.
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
                // An existing, undelivered state keeps its callback and flags. A new state has
                // mode null and continuous false, so it raises no power mode and is answered once,
                // by a result stamped later than lastDeliveryTime.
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
                // Queued on the handler like registration; the power mode is then recomputed
                // without this listener.
                listeners.remove(listener);
                updatePowerMode();
            }
        });
    }

    private void dispatchLocation(LocationData2 location,
                                  ErrorMessage locationData) {
        // Cached first, so listeners registered later replay this result; the location is also
        // saved through LocationStore as received.
        this.lastLocationData = locationData;
        this.lastLocation = location;
        this.lastError = null;

        LocationStore.save(ContextHolder.getContext(), location);

        for (Map.Entry<BaseLocationListener, ListenerState> entry : listeners.entrySet()) {
            deliverLocation(location, locationData, entry.getKey(), entry.getValue());
        }
    }

    private void dispatchError(LocationError error,
                               ErrorMessage locationData) {
        this.lastLocationData = locationData;
        this.lastError = error;
        this.lastLocation = null;

        for (Map.Entry<BaseLocationListener, ListenerState> entry : listeners.entrySet()) {
            deliverError(error, locationData, entry.getKey(), entry.getValue());
        }
    }

    public <T extends BaseLocationListener> void deliverLocation(LocationData2 location,
                                                                 ErrorMessage locationData,
                                                                 T listener,
                                                                 ListenerState<T> state) {
        // A one-shot listener that was already served is skipped; its removal was queued when it
        // was served.
        if (state.delivered) {
            return;
        }

        final LocationError callbackError = state.callback.validate(location, locationData);
        final LocationCallback<T> callback = state.callback;
        if (callbackError == null) {
            final Location resultLocation = location.getLocation();
            // Continuous listeners get every valid result; a one-shot listener only gets one
            // stamped after its lastDeliveryTime. Example: with lastDeliveryTime 1000, a result
            // stamped 900 is ignored and the listener keeps waiting, while one stamped 1200 is
            // delivered and the listener removed.
            if (state.continuous || isLocationFresh(locationData, state.lastDeliveryTime)) {
                state.lastDeliveryTime = 0;
                state.location = location;
                state.locationData = locationData;
                state.error = null;

                // The callback runs as a separate handler task, after the state has been updated.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLocation(listener, location, locationData, resultLocation);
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
                // Validation errors follow the same freshness and one-shot rules but go through
                // deliverError, which also drops repeats.
                deliverError(callbackError, locationData, listener, state);
                if (!state.continuous) {
                    state.delivered = true;
                    removeListener(listener);
                }
            }
        }
    }

    public <T extends BaseLocationListener> void deliverError(final LocationError error,
                                                              final ErrorMessage locationData,
                                                              final T listener,
                                                              final ListenerState<T> state) {
        if (state.delivered) {
            return;
        }

        // Only a change of error is reported, and a delivered location clears state.error.
        // Example: two INTERNAL_ERROR events in a row reach the callback once; the first always
        // passes because state.error starts null.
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
        intentFilter.addAction(LocationIntents.getLocationAction(context));
        intentFilter.addAction("com.nornera.android.location.service_stopped");
        return intentFilter;
    }

    private boolean isLocationFresh(ErrorMessage locationData, long lastRequestTime) {
        // No location-source entry counts as not fresh; the timestamp is compared with the
        // listener's wall-clock lastDeliveryTime.
        MessageInfo locationInfo = locationData.get(MessageInfo.MessageSource.UBEE_LOCATION);
        return locationInfo != null && locationInfo.getTimestamp() > lastRequestTime;
    }

    /**
     * Returns the first callback whose priority equals the mode; HashMap order is unspecified, so
     * with several matches any one of them may supply the extras.
     */
    private LocationCallback findCallbackForMode(LocationMode provider) {
        for (ListenerState state : listeners.values()) {
            if (state.callback.getPriority() == provider) {
                return state.callback;
            }
        }
        return null;
    }

    private void updatePowerMode() {
        LocationMode computePowerMode = computePowerMode();
        // Acts only on a change: a non-saving mode starts the provider with the extras of a
        // matching callback, or with none, and dropping to POWER_SAVING stops it.
        if (powerMode != computePowerMode) {
            powerMode = computePowerMode;
            if (powerMode != LocationMode.POWER_SAVING) {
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

    protected void startProviderWithMode(LocationMode mode, Bundle callbackBundle) {
        LocationIntents.registerLocation(ContextHolder.getContext(), mode, callbackBundle);
    }

    protected void stopProvider() {
        LocationIntents.registerPowerSaving(ContextHolder.getContext());
    }

    protected void requestLocation(LocationCallback callback) {
        // Stamps the time requestIfStale reads, then sends the callback's client identification
        // with the WiFi-unavailable intent before asking for a location.
        this.lastRequestTime = SystemClock.elapsedRealtime();
        LocationIntents.sendWifiUnavailable(ContextHolder.getContext(), callback.getClientIdentification());
        LocationIntents.requestLocation(ContextHolder.getContext(), false);
    }

    @Nullable
    public LocationMode computePowerMode() {
        // Raised through LocationMode.max by each active continuous listener's callback priority;
        // passive and one-shot listeners never raise it.
        LocationMode result = LocationMode.POWER_SAVING;
        for (ListenerState state : listeners.values()) {
            if (state.mode == ListeningMode.ACTIVE
                    && state.continuous) {
                result = LocationMode.max(state.callback.getPriority(), result);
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

    /**
     * Asks for coarse permission only, or for fine plus coarse. Either way only the coarse result
     * is examined, and a location request with true is sent only when that permission is granted
     * and has changed.
     */
    public static void requestLocationPermission(Activity activity, boolean clearRationaleTimer, boolean coarseOnly)
    {
        String[] permissions = coarseOnly ? new String[]{Manifest.permission.ACCESS_COARSE_LOCATION} : new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        };

        PermissionRequester.getInstance().requestPermissions(activity,
                permissions,
                clearRationaleTimer,
                new PermissionsListener()
                {
                    @Override
                    public void onPermissionRequestCompleted(HashMap<String, PermissionResult> results)
                    {
                        PermissionResult checkLocation = results.get(Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (checkLocation.isAuthorized())
                        {
                            if (checkLocation.hasChanged())
                            {
                                LocationIntents.requestLocation(ContextHolder.getContext(), true);
                            }
                        }
                    }
                });

    }

    /**
     * Per-listener delivery record: the callback and mode, the last location or error sent,
     * whether a one-shot listener was served, and the wall-clock time after which a result counts
     * as fresh.
     */
    private static class ListenerState<T extends BaseLocationListener> {
        LocationCallback<T> callback;
        ListeningMode mode;
        LocationData2 location;
        ErrorMessage locationData;
        boolean delivered;
        long lastDeliveryTime;
        boolean continuous;
        LocationError error;
    }
}
