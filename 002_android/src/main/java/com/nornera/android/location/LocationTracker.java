/*
 * Drives location tracking for NorneRaService: it owns a LocationModule, watches network
 * connectivity, applies power modes and receives location results. The tracker registers the
 * module as its own dependency in the module's ComponentManager. start, stop, the power-saving
 * timer and the exception handler all act on the tracker through that manager rather than calling
 * onStart or onStop directly. Results from the location module go to LocationSettings and the
 * LocationUpdater, while locations forwarded from other sources are only stored. The timer methods
 * synchronize on the tracker around its single Scheduler.
 */
package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.nornera.android.NorneRaService;
import com.nornera.android.log.AdLogger;
import com.nornera.android.log.ExceptionLogger;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMetadata;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.LocationSource;
import com.nornera.android.private_.ConnectivityUtils;
import com.nornera.android.private_.HandlerProvider;
import com.nornera.android.private_.LocationReceiver;
import com.nornera.android.private_.LocationSample;
import com.nornera.android.private_.LocationSettings;
import com.nornera.android.private_.LocationUpdater;
import com.nornera.android.private_.LocationUpdatesListener;
import com.nornera.android.private_.PowerMode;
import com.nornera.android.private_.Scheduler;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.private_.SdkStatus;

import java.util.List;

public class LocationTracker implements LocationComponent, LocationReceiver
{

  private static final String TAG = LogTags.getTag(LocationTracker.class);

  private NorneRaService service;
  private LocationModule locationModule;
  private BroadcastReceiver connectivityReceiver;
  private final HandlerProvider handlerProvider;
  /**
   * The last known connectivity state, refreshed in start and by the connectivity receiver; it is
   * used to detect a change from disconnected to connected.
   */
  private boolean connected;
  private LocationUpdater locationUpdater;
  private PowerMode powerMode;
  private Scheduler scheduler;
  private LocationUpdatesListener locationListener;

  public LocationTracker(NorneRaService service, HandlerProvider handlerProvider)
  {
    this.handlerProvider = handlerProvider;
    this.service = service;
    this.locationModule = new LocationModule(this.service);

    // Makes the module a dependency of this tracker in the module's own component manager.
    locationModule.getComponents().addDependency(this, locationModule);

    // Tracking begins in power-saving mode, which is also the only mode in which
    // startPowerSavingTimer arms the timer.
    this.powerMode = PowerMode.POWER_SAVING;

    // When the timer fires, the tracker is stopped through the component manager.
    this.scheduler = new Scheduler(this.handlerProvider,
        new Runnable()
        {
          @Override
          public void run()
          {
            locationModule.getComponents().stop(LocationTracker.this);
          }
        });

    // This listener ignores the location batches it receives. It gives crowdsourcing mode a
    // listener to subscribe to the update manager, and it routes that source's errors to the
    // tracker's exception handler.
    this.locationListener = new LocationUpdatesListener()
    {
      @Override
      public void onLocationsUpdated(List<LocationSample> locations, long lastUpdate)
      {
        // Do nothing
      }

      @Override
      public void uncaughtException(Thread thread, Throwable throwable)
      {
        LocationTracker.this.uncaughtException(thread, throwable);
      }
    };
  }

  public void start()
  {
    // Initialize variables
    this.connected = ConnectivityUtils.isConnected(service);

    // connected holds a fresh value before the tracker is started, so the receiver compares later
    // broadcasts against the current state.
    locationModule.getComponents().start(this);

    // The updater is created once and kept across later calls to start.
    if (locationUpdater == null) this.locationUpdater = new LocationUpdater(locationModule, this);

    // The connectivity receiver is registered only once; onDestroy unregisters it.
    if (connectivityReceiver == null)
    {
      connectivityReceiver = new BroadcastReceiver()
      {
        @Override
        public void onReceive(Context context, Intent intent)
        {
          try
          {
            // check connectivity
            boolean connected = ConnectivityUtils.isConnected(context);

            // Only a change from disconnected to connected triggers an activity update, and that
            // update passes false for applyPowerMode.
            if (!LocationTracker.this.connected && connected)
            {
              updateConnectivity(false);
            }

            LocationTracker.this.connected = connected;
          }
          catch (Throwable throwable)
          {
            // Any failure while handling the broadcast goes to the tracker's exception handler,
            // which stops tracking and logs the error.
            uncaughtException(Thread.currentThread(), throwable);
          }
        }
      };
      // Broadcasts are delivered on the handler from the HandlerProvider, not on the default
      // main-thread handler.
      service.registerReceiver(connectivityReceiver,
          new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handlerProvider.getHandler());
    }
  }

  /**
   * Receives a location update from the Location module.
   */
  @Override
  public void onLocationReceived(LocationResult location, LocationData request, LocationMetadata network)
  {
    // Results received here are marked as coming from the service source and as active before they
    // are passed on.
    LocationSource locationSource = new LocationSource(LocationSource.Type.UBEE_SERVICE);
    locationSource.setActive(true);
    network.setSource(locationSource);

    if (location.hasLocation())
    {
      AdLogger.log("Location Received");
    }
    else
    {
      AdLogger.log("No location available");
    }

    // LocationSettings is told about the location before the updater sees it.
    LocationSettings.onLocation(location, network);

    locationUpdater.onLocation(location, network);
  }


  /**
   * Forwards locations obtained by other locations sources to
   * handler.
   */
  public void forwardLocation(LocationResult location, LocationMetadata network)
  {
    // Locations from other sources skip the settings and updater steps and are only stored.
    handleLocation(location, network);
  }

  private void handleLocation(LocationResult location, LocationMetadata network)
  {
    // store last location
    saveLocation(location, network);
  }

  private void saveLocation(LocationResult location, LocationMetadata network)
  {
    LocationStorage.save(service, location, network);
  }

  public void updateConnectivity(boolean applyPowerMode)
  {
    // The activity provider receives true when applyPowerMode is set or connectivity updates are
    // enabled in settings; for example, false with the setting disabled passes false.
    locationModule.getActivityProvider().update(this, applyPowerMode || LocationSettings.isConnectivityUpdateEnabled(service));
  }

  public void setPowerMode(PowerMode newPowerMode)
  {
    // Setting the current mode again returns early, so the providers are not cancelled and
    // re-requested.
    if (powerMode == newPowerMode)
    {
      return;
    }

    this.powerMode = newPowerMode;

    if (locationUpdater != null) locationUpdater.setPowerMode(newPowerMode);

    // clean location tracking
    locationModule.getActivityProvider().cancel(this);

    // stops listening location events
    locationModule.getLocationManager().removeListener(locationListener);

    // start listening events when power saving mode is off
    if (powerMode != PowerMode.POWER_SAVING)
    {
      // Outside power saving, the activity provider gets the request for the new mode. In
      // CROWDSOURCING, the listener is also subscribed to location updates with that mode's
      // request. Switching to POWER_SAVING leaves both cancelled.
      locationModule.getActivityProvider().update(this, LocationSettings.getActivityRequest(service, powerMode));


      // start location events listener
      if (powerMode == PowerMode.CROWDSOURCING)
      {
        locationModule.getLocationManager().requestUpdates(LocationSettings.getLocationRequest(service, powerMode), locationListener);
      }
    }
  }

  /**
   * Handle all uncaught exceptions from the location tracker.
   */
  @Override
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    // Stop all location providers.

    locationModule.getComponents().stop(this);
    // The error is logged under the LOCATION scope after tracking has been stopped through the
    // manager.
    ExceptionLogger.log(TAG, throwable, SdkStatus.Scope.LOCATION);
  }

  public void stopIfIdle()
  {
    // The tracker is destroyed when no updater exists yet or the existing updater is not running.
    if ((locationUpdater == null || !locationUpdater.isRunning()))
    {
      locationModule.getComponents().destroy(this);
    }
  }

  public synchronized void startPowerSavingTimer()
  {
    // Only power-saving mode arms the timer; in other modes the call does nothing. The timeout
    // comes from the SDK settings.
    if (powerMode == PowerMode.POWER_SAVING)
    {
      scheduler.schedule(SdkSettings.get(service).getPowerSavingTimeout());
    }
  }

  public synchronized void cancelTimer()
  {
    scheduler.cancel();
  }

  public synchronized void resetTimer()
  {
    // Unlike startPowerSavingTimer, this method schedules the timer whatever the current power
    // mode is.
    scheduler.schedule(SdkSettings.get(service).getPowerSavingTimeout());
  }

  @Override
  public void onStart()
  {
    // Starts the module through the component manager.
    locationModule.getComponents().start(locationModule);
  }

  @Override
  public void onStop()
  {
    // release all components/resources.
    scheduler.cancel();
    // The updater is still null if start was never called.
    if (locationUpdater != null) locationUpdater.stop();
  }

  @Override
  public void onDestroy()
  {
    if (connectivityReceiver != null)
    {
      try
      {
        // Any exception from unregistering is ignored, so the rest of the teardown still runs.
        service.unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
      }
      catch (Exception ignored)
      {
      }
    }
    LocationSettings.reset();
    LocationStorage.release(service);
    // Stopping the hosting service is the last step of teardown.
    service.stopSelf();
  }

  /**
   * Stop the service.
   */
  public void stop()
  {
    // A started tracker is stopped through the manager; otherwise onDestroy runs directly to
    // release the receiver, settings and storage and to stop the service.
    if (locationModule.getComponents().isStarted(this))
    {
      locationModule.getComponents().stop(this);
    }
    else
    {
      onDestroy(); // If nothing is started, destroy only the service and its variables.
    }
  }
}
