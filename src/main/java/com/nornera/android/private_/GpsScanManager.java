/*
 * Serves location fixes to TimedLocationListener callers, with requests and callbacks run on one
 * background handler thread. Passive subscribers added through addListener share one
 * passive-provider request, and each fix that arrives in onLocationChanged goes to them. A
 * dispatch, from notifyListener or from the batch buffer's flush, hands out the best cached fix
 * when the last received fix is recent. Otherwise it parks the listeners in pendingListeners and
 * asks the GPS and network providers for one update each, and the locationRequested flag stops a
 * second request while one is out. The posted tasks use the LocationManager that start fetches, so
 * start goes first.
 */
package com.nornera.android.private_;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.LocationLifecycle;
import com.nornera.android.location.LocationModules;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.log.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GpsScanManager
        implements LocationListener,
        LocationLifecycle,
        Thread.UncaughtExceptionHandler {

    public final static String TAG = LogHelper.getTag(GpsScanManager.class);

    /**
     * A received fix counts as fresh for 2 seconds after it arrives, measured on the
     * elapsed-realtime clock; after that a dispatch asks for new single updates.
     */
    @VisibleForTesting
    public final static long STALE_THRESHOLD_MS =
            TimeUnit.SECONDS.toMillis(2);

    /**
     * When the cached GPS and network fixes are more than 2 minutes apart, the newer one wins over
     * the more accurate one.
     */
    private final static long MAX_LOCATION_AGE_MS =
            TimeUnit.MINUTES.toMillis(2);

    /**
     * Minimum time between passive updates; together with the 100 metre minimum distance passed
     * next to it, it limits how often passive fixes arrive.
     */
    private final static long PASSIVE_INTERVAL_MS =
            TimeUnit.SECONDS.toMillis(30);

    /**
     * Thread that runs the listener tasks and receives the location callbacks; the sets and flags
     * below are changed from its tasks.
     */
    private final BackgroundHandler handler;

    /**
     * Batch buffer whose flush sends the gathered listeners through dispatchLocation.
     */
    private TimedBatchBuffer<TimedLocationListener> batchDispatcher;
    /**
     * Listeners that get every passive fix; the passive request is made when the first one joins
     * and removed when the last one leaves.
     */
    private Set<TimedLocationListener> passiveListeners;
    /**
     * Listeners waiting for the answer to an outstanding single-update request; they are skipped
     * during passive delivery meanwhile.
     */
    private Set<TimedLocationListener> pendingListeners;

    private LocationModules locationContext;
    private LocationManager locationManager;
    /**
     * Elapsed-realtime milliseconds of the last onLocationChanged call; zero until the first one,
     * which makes the location count as stale.
     */
    private long lastLocationTime;
    /**
     * True while single updates have been requested and no fix has come back, so later stale
     * dispatches join the wait instead of asking again.
     */
    private boolean locationRequested;

    @VisibleForTesting
    public GpsScanManager(LocationModules locationContext) {
        // This constructor owns its handler, so it also routes that thread's uncaught exceptions
        // to uncaughtException.
        this(locationContext, new BackgroundHandler("GpsScanManager"));
        this.handler.setExceptionHandler(this);
    }

    @VisibleForTesting
    public GpsScanManager(LocationModules locationContext, BackgroundHandler handler) {
        this.handler = handler;
        this.locationContext = locationContext;
        passiveListeners = new HashSet<>();
        pendingListeners = new HashSet<>();
        batchDispatcher = new TimedBatchBuffer<TimedLocationListener>(handler) {
            @Override
            public void flush(List<TimedLocationListener> listeners) {
                dispatchLocation(listeners);
            }
        };
    }

    @Override
    public void start() {
        // The thread is started before the task is queued so the task can run on it; the
        // LocationManager is fetched on that thread.
        handler.start();
        handler.execute(new Runnable() {
            @Override
            public void run() {
                locationManager = getLocationManager(locationContext.getAppContext());
            }
        });
    }

    @VisibleForTesting
    protected LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void addListener(final TimedLocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without fine permission or an enabled passive provider the listener is not added
                // and gets no passive fixes.
                if (hasFineLocationPermission() &&
                        locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {

                    // Only the first passive listener registers the request, so one request serves
                    // the whole set, with callbacks on the handler's looper.
                    if (passiveListeners.isEmpty()) {
                        locationManager.requestLocationUpdates(
                                LocationManager.PASSIVE_PROVIDER,
                                PASSIVE_INTERVAL_MS,
                                100.0f,
                                GpsScanManager.this,
                                handler.getLooper());
                    }

                    passiveListeners.add(listener);
                }
            }
        });
    }

    public void removeListener(final TimedLocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                batchDispatcher.cancel(listener);
                passiveListeners.remove(listener);
                pendingListeners.remove(listener);
                // Once no passive listener remains, removeUpdates drops every request made with
                // this object, single updates included, and locationRequested is cleared so the
                // next stale dispatch asks again. An IllegalArgumentException from removeUpdates
                // is swallowed.
                try {
                    if (passiveListeners.isEmpty()) {
                        locationRequested = false;
                        locationManager.removeUpdates(GpsScanManager.this);
                    }
                } catch (IllegalArgumentException e) {
                    // ignored
                }
            }
        });
    }

    /**
     * Dispatches to a single listener straight away, without going through the batch buffer.
     */
    public void notifyListener(final TimedLocationListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchLocation(Collections.singletonList(listener));
            }
        });
    }

    /**
     * Example: a fix arrived 1.5 s ago, so nothing is stale and each listener gets getLastLocation
     * at once; if it arrived 3 s ago and GPS is usable, the listeners join pendingListeners and a
     * GPS single update is requested unless one is already out.
     */
    @VisibleForTesting
    protected void dispatchLocation(List<TimedLocationListener> listeners) {
        boolean isGpsUsable = isGpsUsable();
        boolean isNetworkUsable = isNetworkUsable();

        if (isLocationStale() && (isGpsUsable || isNetworkUsable)) {
            pendingListeners.addAll(listeners);
            if (!locationRequested) {
                if (isGpsUsable) {
                    locationManager.requestSingleUpdate(
                            LocationManager.GPS_PROVIDER,
                            this,
                            handler.getLooper());
                }

                if (isNetworkUsable) {
                    locationManager.requestSingleUpdate(
                            LocationManager.NETWORK_PROVIDER,
                            this,
                            handler.getLooper());
                }

                // Set even if only one provider was asked; it is cleared by the next
                // onLocationChanged or when removeListener empties the passive set.
                locationRequested = true;
            }
        } else {
            // A stale fix with no usable provider also lands here, so listeners get the cached
            // fix, possibly old, or null with time 0.
            Location location = getLastLocation();
            for (TimedLocationListener listener : listeners) {
                listener.onLocation(
                        location,
                        (location != null) ? location.getTime() : 0);
            }
        }
    }

    /**
     * Network needs either location permission, the scan config's network switch and an enabled
     * provider.
     */
    @VisibleForTesting
    protected boolean isNetworkUsable() {
        return hasAnyLocationPermission() &&
                ConfigManager.getScanConfig(locationContext.getAppContext()).isNetworkProviderEnabled() &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Unlike the network check, GPS demands fine permission specifically.
     */
    @VisibleForTesting
    protected boolean isGpsUsable() {
        return hasFineLocationPermission() &&
                ConfigManager.getScanConfig(locationContext.getAppContext()).isGpsProviderEnabled() &&
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean hasFineLocationPermission() {
        return PermissionUtils.hasPermission(locationContext.getAppContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True with fine or coarse permission; fine is checked first.
     */
    public boolean hasAnyLocationPermission() {
        return hasFineLocationPermission() ||
                PermissionUtils.hasPermission(locationContext.getAppContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Reads the providers' cached fixes directly and leaves the stale clock alone.
     */
    public Location getLastLocation() {
        return getBestLastLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any callback, passive or null ones included, resets the stale clock and clears
        // locationRequested.
        lastLocationTime = SystemClock.elapsedRealtime();

        locationRequested = false;
        if (location != null) {
            // Skipping pending listeners here keeps a listener that is in both sets from getting
            // the same fix twice.
            for (TimedLocationListener listener : passiveListeners) {
                if (!pendingListeners.contains(listener)) {
                    listener.onLocation(location, location.getTime());
                }
            }

            // Pending listeners are served only by a GPS or network fix, after which the set is
            // emptied; a passive fix from another provider leaves them waiting.
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider()) ||
                    LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
                for (TimedLocationListener listener : pendingListeners) {
                    listener.onLocation(location, location.getTime());
                }
                pendingListeners.clear();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Example: GPS fix at minute 10 and network fix at minute 7 are 3 minutes apart, so the newer
     * GPS fix wins. At 1 minute apart with accuracies of 20 m and 5 m, the network fix wins,
     * because a smaller accuracy radius is better; ties go to network. A missing permission leaves
     * that fix null, and with neither fix the result is null.
     */
    private Location getBestLastLocation() {
        Location gpsLocation = null;
        Location networkLocation = null;

        if (hasFineLocationPermission()) {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (hasAnyLocationPermission()) {
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        Location best = null;
        if (gpsLocation != null && networkLocation != null) {
            long timeDiff = gpsLocation.getTime() - networkLocation.getTime();
            if (Math.abs(timeDiff) > MAX_LOCATION_AGE_MS) {
                best = (timeDiff > 0) ? gpsLocation : networkLocation;
            } else {
                best = (gpsLocation.getAccuracy() < networkLocation.getAccuracy()) ?
                        gpsLocation :
                        networkLocation;
            }
        } else if (gpsLocation != null) {
            best = gpsLocation;
        } else {
            best = networkLocation;
        }

        return best;
    }

    /**
     * The failure is reported to the lifecycle before it is logged.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        locationContext.getLifecycle().notifyFailure(this);
        Logger.error(TAG, e, SdkState.Module.LOCATION);
    }

    /**
     * Stale when no fix has arrived yet or the last one arrived more than 2000 ms ago; exactly
     * 2000 ms still counts as fresh.
     */
    private boolean isLocationStale() {
        return lastLocationTime <= 0 ||
                SystemClock.elapsedRealtime() - lastLocationTime > STALE_THRESHOLD_MS;
    }

    /**
     * Shared factory returned by getFactory; createManager builds a manager that owns its own
     * handler thread.
     */
    private static GpsScanManagerFactory FACTORY = new GpsScanManagerFactory();
    public static GpsScanManagerFactory getFactory() {
        return FACTORY;
    }

    public static class GpsScanManagerFactory {

        public GpsScanManager createManager(LocationModules locationContext) {
            return new GpsScanManager(locationContext);
        }
    }

    @Override
    public void stop() {
        // Runs on the handler: quits it, removes location updates, then tells the lifecycle the
        // module has stopped.
        handler.execute(new Runnable() {
            @Override
            public void run() {
                handler.quit();
                locationManager.removeUpdates(GpsScanManager.this);
                locationContext.getLifecycle().notifyStopped(GpsScanManager.this);
            }
        });
    }

    @Override
    public void destroy() {

    }
}
