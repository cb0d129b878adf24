/*
 * Serves device locations from the platform LocationManager to TimedLocationListener objects,
 * doing listener bookkeeping in tasks posted to the owner's thread manager. addListener requests
 * passive updates when the first listener arrives, and removeListener drops them after the last
 * one leaves. notifyListener and the batcher's flush both call deliverLocation. It either answers
 * at once with the best cached fix or, once the last update is older than staleInterval, marks
 * listeners pending and asks GPS and network for one update each. onLocationChanged then sends the
 * fix to registered listeners and, for a GPS or network fix, to the pending ones; start must run
 * first, since it obtains the LocationManager.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.location.LocationController;
import com.nornera.android.location.LocationProvider;
import com.nornera.android.log.LogTagFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AndroidLocationProvider implements LocationListener, LocationProvider, Thread.UncaughtExceptionHandler
{

    public static final String logTag = LogTagFactory.create(AndroidLocationProvider.class);

    /**
     * Age in elapsed-realtime milliseconds (2000) after which shouldRequestLocation asks for a
     * fresh fix instead of reusing the cached one.
     */
    @VisibleForTesting
    public static final long staleInterval = TimeUnit.SECONDS.toMillis(2);

    /**
     * When two cached fixes are more than two minutes apart, pickBestLastLocation takes the newer
     * one rather than the more accurate one.
     */
    private static final long maxLocationAgeMs = TimeUnit.MINUTES.toMillis(2);
    /**
     * Minimum time between passive updates; requestLocationUpdates is also given a 100 metre
     * minimum distance.
     */
    private static final long updateIntervalMs = TimeUnit.SECONDS.toMillis(30);

    private LocationManager locationManager;
    /**
     * elapsedRealtime of the last onLocationChanged; zero until the first fix, which makes
     * shouldRequestLocation true.
     */
    private long lastUpdateTime;
    /**
     * The passive update request is made when this set goes from empty to one entry and removed
     * when it becomes empty again.
     */
    private Set<TimedLocationListener> listeners;
    /**
     * Listeners waiting for the single GPS or network update that deliverLocation requested;
     * cleared only when such a fix arrives.
     */
    private Set<TimedLocationListener> pendingListeners;
    /**
     * Set while single updates are outstanding so repeated deliverLocation calls issue no further
     * requests; any onLocationChanged resets it.
     */
    private boolean requestPending;
    private TimedBatchBuffer<TimedLocationListener> batcher;

    @VisibleForTesting
    protected LocationController owner;

    @VisibleForTesting
    public AndroidLocationProvider(LocationController context) {
        this.owner = context;
        this.listeners = new HashSet<>();
        this.pendingListeners = new HashSet<>();
        this.batcher = new TimedBatchBuffer<TimedLocationListener>(owner.getThreadManager().getTaskHandler())
        {
            @Override
            public void flush(List<TimedLocationListener> items)
            {
                // A flush posted earlier may run after the provider is no longer active; this
                // check drops it then.
                if (owner.getDispatcher().isActive(AndroidLocationProvider.this))
                {
                    deliverLocation(items);
                }
            }
        };
    }

    @Override
    public void start()
    {
        // Must run before the add, remove and notify tasks, which use locationManager without
        // checking it for null.
        this.locationManager = getLocationManager(owner.getAppContext());
    }

    @Override
    public void stop()
    {
        // removeUpdates cancels every request registered with this listener, passive and single
        // alike, before the dispatcher is told the provider stopped.
        locationManager.removeUpdates(this);
        owner.getDispatcher().onProviderStopped(this);
    }

    @Override
    public void refresh() {
    }

    public static AndroidLocationProvider getInstance(LocationController context)
    {
        // A factory registered with ComponentLocator under this class takes over construction;
        // without one, a plain instance is built.
        ProviderFactory providerFactory = (ProviderFactory) ComponentLocator.lookup(AndroidLocationProvider.class);
        if (providerFactory == null)
        {
            return new AndroidLocationProvider(context);
        }
        return (AndroidLocationProvider) providerFactory.create(context);
    }

    @VisibleForTesting
    protected LocationManager getLocationManager(Context context)
    {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void addListener(final TimedLocationListener listener)
    {
        // The work runs as a task on the owner's thread manager, not on the caller's thread.
        owner.getThreadManager().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                // Without fine permission, or with the passive provider off, the listener is not
                // added, so it gets no passive fixes.
                if (hasFineLocationPermission() && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
                {
                    // Only the first listener makes the request; passive fixes arrive on the
                    // thread manager's looper.
                    if (listeners.isEmpty())
                    {
                        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                                updateIntervalMs, 100, AndroidLocationProvider.this, owner.getThreadManager().getLooper());
                    }
                    listeners.add(listener);
                }
            }
        });
    }

    public void removeListener(final TimedLocationListener listener)
    {
        owner.getThreadManager().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                // When the dispatcher no longer reports the provider as started, nothing is
                // removed and the listener stays in the set.
                if (owner.getDispatcher().isStarted(AndroidLocationProvider.this))
                {
                    // Cancelling first drops any scheduled batch entry, so a later flush cannot
                    // deliver to this listener.
                    batcher.cancel(listener);
                    listeners.remove(listener);
                    try
                    {
                        // The passive request ends with the last listener; an
                        // IllegalArgumentException from removeUpdates is ignored.
                        if (listeners.isEmpty())
                        {
                            locationManager.removeUpdates(AndroidLocationProvider.this);
                        }
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        });
    }

    public void notifyListener(final TimedLocationListener listener)
    {
        owner.getThreadManager().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                // Same decision path as a batch flush, but for one listener and without the active
                // check.
                deliverLocation(Collections.singletonList(listener));
            }
        });
    }

    @VisibleForTesting
    protected void deliverLocation(List<TimedLocationListener> listeners)
    {
        boolean gpsEnabled = isGpsEnabled();
        boolean networkEnabled = isNetworkEnabled();
        // Example: last fix 5 s ago (over 2 s) with only network enabled, so the listener becomes
        // pending and one network single update is requested; with neither source enabled, or a
        // fix 1 s old, the cached best fix is handed out at once.
        if (shouldRequestLocation() && (gpsEnabled || networkEnabled))
        {
            pendingListeners.addAll(listeners);
            // A request already in flight also serves listeners added to the pending set now, so
            // no second request is made.
            if (!requestPending)
            {
                if (gpsEnabled)
                {
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
                            this, owner.getThreadManager().getLooper());
                }
                if (networkEnabled)
                {
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                            this, owner.getThreadManager().getLooper());
                }

                requestPending = true;
            }
        }
        else
        {
            // Null when neither provider has a cached fix; listeners then receive null with time
            // 0.
            Location bestLastLocation = getBestLastLocation();
            for (TimedLocationListener listener : listeners)
            {
                listener.onLocation(bestLastLocation, bestLastLocation != null ? bestLastLocation.getTime() : 0);
            }
        }
    }

    @VisibleForTesting
    protected boolean isNetworkEnabled()
    {
        // Network positioning needs coarse or fine permission, while GPS needs fine permission.
        return hasLocationPermission()
                && ProviderPolicy.from(owner.getAppContext()).isNetworkAllowed()
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @VisibleForTesting
    protected boolean isGpsEnabled()
    {
        return hasFineLocationPermission()
                && ProviderPolicy.from(owner.getAppContext()).isGpsAllowed()
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean hasFineLocationPermission()
    {
        return NotificationPolicy.hasPermission(owner.getAppContext(),
                "android.permission.ACCESS_FINE_LOCATION");
    }

    public boolean hasLocationPermission()
    {
        return hasFineLocationPermission()
                || NotificationPolicy.hasPermission(owner.getAppContext(),
                "android.permission.ACCESS_COARSE_LOCATION");
    }

    public Location getBestLastLocation()
    {
        return pickBestLastLocation();
    }

    /**
     * LocationManager calls this on the looper for both passive and single updates; the handling
     * is reposted to the thread manager.
     */
    public void onLocationChanged(final Location location)
    {
        owner.getThreadManager().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                // Any fix resets the staleness clock and clears requestPending, so the next
                // deliverLocation may issue new single requests while earlier pending listeners
                // are still waiting.
                lastUpdateTime = SystemClock.elapsedRealtime();
                requestPending = false;

                if (location != null)
                {
                    for (TimedLocationListener listener : listeners)
                    {
                        // Pending listeners are skipped here; the loop below serves them, and only
                        // for a GPS or network fix.
                        if (!pendingListeners.contains(listener))
                        {
                            listener.onLocation(location, location.getTime());
                        }
                    }
                    // Only a fix whose provider is GPS or network satisfies the pending listeners;
                    // a fix from any other provider leaves them waiting.
                    if (LocationManager.GPS_PROVIDER.equals(location.getProvider()) ||
                            LocationManager.NETWORK_PROVIDER.equals(location.getProvider()))
                    {
                        for (TimedLocationListener listener : pendingListeners)
                        {
                            listener.onLocation(location, location.getTime());
                        }
                        pendingListeners.clear();
                    }
                }
            }
        });
    }

    public void onProviderDisabled(String provider)
    {
        // do nothing
    }

    public void onProviderEnabled(String provider)
    {
        // do nothing
    }

    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // do nothing
    }

    /**
     * Reads the cached GPS fix (fine permission needed) and the cached network fix (any location
     * permission), then chooses between them.
     */
    private Location pickBestLastLocation()
    {
        Location gpsLastLocation = null;
        Location networkLastLocation = null;
        if (hasFineLocationPermission())
        {
            try
            {
                // A NullPointerException here is logged, and the provider is treated as having no
                // fix; the network read below does the same.
                gpsLastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            catch (NullPointerException e)
            {
                Log.w(logTag, "Location Manager getLastKnownLocation has thrown a null pointer exception");
            }
        }
        if (hasLocationPermission())
        {
            try
            {
                networkLastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            catch (NullPointerException e)
            {
                Log.w(logTag, "Location Manager getLastKnownLocation has thrown a null pointer exception");
            }
        }


        if (gpsLastLocation != null && networkLastLocation != null)
        {
            // Prefer the newer fix when far apart in time, else the more accurate one
            long timeDelta = gpsLastLocation.getTime() - networkLastLocation.getTime();
            // Example: GPS at t=0 and network at t=150000 give a delta of −150000, beyond 120000,
            // so the newer network fix wins. At a delta of 60000 the smaller accuracy radius wins,
            // and a tie goes to the network fix.
            if (Math.abs(timeDelta) > maxLocationAgeMs)
            {
                return timeDelta > 0 ? gpsLastLocation : networkLastLocation;
            }
            else
            {
                return gpsLastLocation.getAccuracy() < networkLastLocation.getAccuracy() ?
                        gpsLastLocation : networkLastLocation;
            }

        }

        // With one fix, that fix is returned; with none, the result is null.
        if (gpsLastLocation != null)
        {
            return gpsLastLocation;
        }
        else
        {
            return networkLastLocation;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Exceptions uncaught on threads using this handler go to the controller together with
        // this provider.
        owner.onUncaughtException(thread, ex, this);
    }

    private boolean shouldRequestLocation()
    {

        // Example: lastUpdateTime 10000 and now 11500 give 1500 ms, not over 2000, so no request;
        // at 12001 a request is due.
        return (lastUpdateTime <= 0
                || SystemClock.elapsedRealtime() - lastUpdateTime > staleInterval);
    }

}
