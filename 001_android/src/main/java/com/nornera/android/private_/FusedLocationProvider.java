/*
 * Feeds fused locations from the Play services location API to LocationConsumer objects through a
 * GoogleApiClient. start builds the client, starts a dedicated task handler and connects on it.
 * stop then, in one handler task, stops the handler, removes updates, disconnects and reports to
 * the dispatcher. onLocationChanged reposts to the controller's thread manager and notifies
 * registered and pending consumers. It then requests updates again or removes them, depending on
 * the two sets; connecting goes through blockingConnect, which waits up to twenty seconds.
 */
package com.nornera.android.private_;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nornera.android.location.LocationController;
import com.nornera.android.location.LocationProvider;
import com.nornera.android.log.LogTagFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class FusedLocationProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationProvider, Thread.UncaughtExceptionHandler
{

    private static final String logTag = LogTagFactory.create(FusedLocationProvider.class);
    /**
     * Built in start, so every method that connects or disconnects relies on start having run.
     */
    protected GoogleApiClient apiClient;
    private boolean requesting;
    private LocationRequest locationRequest;
    /**
     * Consumers told of every fix; pending consumers also get the next fix and are then cleared.
     */
    protected Set<LocationConsumer> listeners;
    protected Set<LocationConsumer> pendingListeners;
    private final LocationController locationContext;
    private final TaskHandler handler;

    private static final long connectTimeoutMs = TimeUnit.SECONDS.toMillis(20);

    protected FusedLocationProvider(@NonNull LocationController context) {
        this.locationContext = context;
        // A dedicated task handler, with this provider as its uncaught exception handler.
        this.handler = locationContext.getThreadManager().createHandler(this, "ExampleCoFused", this);
        this.listeners = new HashSet<>();
        this.pendingListeners = new HashSet<>();
    }

    public static FusedLocationProvider getInstance(LocationController context)
    {
        // A factory registered with ComponentLocator under this class takes over construction;
        // without one, a plain instance is built.
        ProviderFactory providerFactory = (ProviderFactory) ComponentLocator.lookup(FusedLocationProvider.class);
        if (providerFactory == null)
        {
            return new FusedLocationProvider(context);
        }
        return (FusedLocationProvider) providerFactory.create(context);
    }

    @Override
    public void start() {
        this.apiClient = new GoogleApiClient.Builder(this.locationContext.getAppContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // The handler is started before the first task is executed on it.
        handler.start();

        handler.execute(new Runnable() {
            @Override
            public void run() {
                ensureConnected();
            }
        });
    }

    @Override
    public void stop() {
        handler.execute(new Runnable() {
            @Override
            public void run() {
                // The handler is stopped first, from inside its own task; the cleanup steps below
                // still run in this same task.
                handler.stop();
                removeLocationUpdates();
                disconnectClient();
                locationContext.getDispatcher().onProviderStopped(FusedLocationProvider.this);
            }
        });

    }

    @Override
    public void refresh() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        this.locationContext.onUncaughtException(thread, ex, this);
    }

    /**
     * The connection callbacks do nothing; the connection state is checked on demand by
     * ensureConnected.
     */
    public void onConnected(Bundle bundle) {
    }

    public void onConnectionSuspended(int i) {
    }

    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void requestLocationUpdates() {
        if (ensureConnected()) {

            // PRIORITY_NO_POWER draws only on fixes other clients obtain; the request is made only
            // once a connection exists.
            locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_NO_POWER);
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClient,
                    locationRequest,
                    this,
                    locationContext.getThreadManager().getLooper());
        }
    }

    private void removeLocationUpdates() {
        // Skipped when no connection can be made within the timeout.
        if (ensureConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    public void onLocationChanged(final Location location) {
        this.locationContext.getThreadManager().post(this, new Runnable() {
            @Override
            public void run()
            {
                requesting = false;
                if (location != null) {
                    for (LocationConsumer listener : listeners) {
                        // Consumers that are also pending are skipped here, so the loop below
                        // notifies each one once.
                        if (!pendingListeners.contains(listener)) {
                            listener.onLocation(location);
                        }
                    }
                    for (LocationConsumer pendingListener : pendingListeners) {
                        pendingListener.onLocation(location);
                    }
                    // Example: two registered and one pending consumer means updates are requested
                    // again; no registered consumers means updates are removed; registered
                    // consumers with none pending leave the current request alone.
                    if(!listeners.isEmpty() && !pendingListeners.isEmpty()){
                        requestLocationUpdates();
                    } else if(listeners.isEmpty()){
                        removeLocationUpdates();
                    }
                    // Cleared only for a non-null fix; a null location leaves both sets untouched.
                    pendingListeners.clear();
                }
            }
        });
    }

    private boolean ensureConnected() {
        if (!isConnected()) {
            // Waits up to 20 s when not connected; the state is read again afterwards, so a failed
            // or timed-out attempt returns false.
            apiClient.blockingConnect(connectTimeoutMs, TimeUnit.MILLISECONDS);
        }
        return isConnected();
    }

    protected boolean isConnected() {
        return apiClient.isConnected();
    }

    protected void disconnectClient() {
        // Only a connected or connecting client is disconnected; a client that start never built
        // is left alone.
        if (this.apiClient != null && (this.apiClient.isConnected() || this.apiClient.isConnecting())) {
            this.apiClient.disconnect();
        }


    }
}
