/*
 * Drives the geofencing cycle on a dedicated handler thread. It gets a location, fetches geofences
 * for the stored categories through AdsCategoriesRequester, and registers them with the location
 * module's tracker and the GeofenceDatabase; GeofenceDispatcher then turns locations into
 * transitions. Transitions come back through the GeofenceListener methods, which request ads, send
 * per-category events and set alarms through GeofenceAlarmScheduler. The updating flag lets only
 * one fetch cycle run at a time, and alarms plus GeofenceTimers decide when the next refresh is
 * due.
 */
package com.nornera.android.location.geofencing;

import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.common.api.Status;
import com.nornera.android.ads.core.AdsCategoriesRequester;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationController;
import com.nornera.android.log.LogTagFactory;
import com.nornera.android.models.LocationInfo;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.LocationSource;
import com.nornera.android.private_.ComponentLocator;
import com.nornera.android.private_.LocationUpdateListener;
import com.nornera.android.private_.NotificationPolicy;
import com.nornera.android.private_.ProviderFactory;
import com.nornera.android.private_.TaskHandler;
import com.nornera.android.private_.TimeUtils;
import com.nornera.android.resources.exception.NorneRaException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class GeofenceManager implements LocationComponent,
        GeofenceListener,
        GeofenceCallback,
        LocationUpdateListener,
        Thread.UncaughtExceptionHandler
{

  private static final String TAG = LogTagFactory.create(GeofenceManager.class);

  private final GeofenceDatabase geofenceStore;
  private final LocationController locationModule;
  private final GeofenceDispatcher dispatcher;
  /**
   * True from the moment a fetch cycle claims it until the location result is handled, or until
   * resetState clears it.
   */
  private final AtomicBoolean updating;
  private final GeofenceCategories categories;

  /**
   * Handler thread on which start, intents and location results run; this class is also its
   * uncaught exception handler.
   */
  private final TaskHandler geoThread;

  public static GeofenceManager getInstance(LocationController locationModule)
  {
    // A factory registered with ComponentLocator takes precedence; otherwise a plain instance is
    // built.
    ProviderFactory factory = (ProviderFactory) ComponentLocator.getFactory(GeofenceManager.class);
    return factory != null ? (GeofenceManager) factory.create(locationModule) : new GeofenceManager(locationModule);
  }

  public GeofenceManager(@NonNull final LocationController locationModule)
  {
    this.locationModule = locationModule;
    // Created before the dispatcher, which is built below around the same store.
    geofenceStore = new GeofenceDatabase(locationModule.getAppContext(), this);
    updating = new AtomicBoolean(false);

    this.categories = new GeofenceCategories(locationModule.getAppContext());
    dispatcher = new GeofenceDispatcher(geofenceStore, this);

    geoThread = locationModule.getThreadManager().createHandler(this, "NorneRaGeoThread", this);
  }

  @Override
  public void start()
  {
    // Registered and removed under the same fixed key, so stop must pass exactly the value used
    // here.
    locationModule.getGeofenceTracker().addListener(this, "com.nornera.android.Z92HC4E2ZEN4ROXNRE14");

    // checking for updates
    geoThread.start();
    geoThread.post(new Runnable()
    {
      @Override
      public void run()
      {
        // On start, only a due or pending update with at least one category triggers a refresh;
        // otherwise existing registrations are left as they are.
        if (shouldUpdate() && !categories.isEmpty())
        {
          refreshGeofences();
        }
      }
    });
  }

  @Override
  public void stop()
  {
    locationModule.getGeofenceTracker().removeListener("com.nornera.android.Z92HC4E2ZEN4ROXNRE14");

    // The listener is removed at once, but the thread quits only after work already posted has
    // run, and only then is this component removed from the dispatcher.
    geoThread.post(new Runnable()
    {
      @Override
      public void run()
      {
        geoThread.quit();
        locationModule.getDispatcher().remove(GeofenceManager.this);
      }
    });
  }

  @Override
  public void onReady()
  {
    // nothing to do here
  }

  public void onCategoriesChanged(Set<String> newCategories)
  {
    // The change is always applied and saved first; shouldUpdate is consulted only when the set
    // did not change, because || stops at true. The add and remove handlers below follow the same
    // rule.
    if (categories.setCategories(locationModule.getAppContext(), newCategories) || shouldUpdate())
    {
      refreshGeofences(); // needs refresh on categories change
    }
  }

  public void onCategoryAdded(String category)
  {
    if (categories.addCategory(locationModule.getAppContext(), category) || shouldUpdate())
    {
      refreshGeofences(); // needs refresh on categories change
    }
  }

  public void onCategoryRemoved(String category)
  {
    if (categories.removeCategory(locationModule.getAppContext(), category) || shouldUpdate())
    {
      refreshGeofences(); // needs refresh on categories change
    }
  }

  protected boolean shouldUpdate()
  {
    return GeofenceTimers.checkExpired(locationModule.getAppContext()) || GeofenceTimers.isUpdatePending(locationModule.getAppContext());
  }

  public void refreshGeofences()
  {
    // A refresh always resets state first (fences unregistered, alarms cancelled, updating
    // cleared), so with no categories left it ends with nothing registered and no alarms set.
    GeofenceTimers.checkExpired(locationModule.getAppContext());
    resetState();
    if (!categories.isEmpty())
    {
      registerGeofences();
    }
  }

  protected void resetState()
  {
    try
    {
      // Must run off the main thread. A call on it throws, and that failure, like any other here,
      // goes to uncaughtException rather than to the caller.
      NotificationPolicy.checkNotMainThread("Reset State can't run on main thread");
      locationModule.getSensorMonitor().removeListener(this);

      clearGeofences();
      cancelAlarms();

      updating.set(false);
    } catch (Throwable throwable)
    {
      uncaughtException(Thread.currentThread(), throwable);
    }
  }

  protected void clearGeofences()
  {
    // The tracker is told about the stored fences before the store is cleared, since clearing
    // first would leave nothing to unregister.
    if (!geofenceStore.getGeofences().isEmpty())
    {
      locationModule.getGeofenceTracker().removeGeofences(geofenceStore.getGeofences(), "com.nornera.android.Z92HC4E2ZEN4ROXNRE14", this, true);
      geofenceStore.clear();
    }
  }

  private void removeGeofences(Collection<SimpleGeofence> geofences)
  {
    // Registers the given fences with the tracker under the shared key and adds them to the store;
    // null or empty input does nothing.
    if (geofences != null && !geofences.isEmpty())
    {
      locationModule.getGeofenceTracker().addGeofences(geofences, "com.nornera.android.Z92HC4E2ZEN4ROXNRE14", this, true);
      geofenceStore.addGeofences(geofences);
    }
  }

  protected void registerGeofences()
  {
    // Only the caller that flips updating from false to true asks for a location. Further calls
    // are ignored until the result arrives or resetState clears the flag.
    if (updating.compareAndSet(false, true))
    {
      locationModule.getSensorMonitor().requestLocation(this, true);
    }
  }

  @Override
  public void onLocationUpdate(final LocationInfo location, LocationSource provider, LocationResult locationResponse)
  {
    // The result is handled on geoThread. Alarms are cancelled first because the result either
    // replaces the fences or schedules a new refresh.
    geoThread.post(new Runnable()
    {
      @Override
      public void run()
      {
        // cancel alarms
        cancelAlarms();

        // An invalid location is retried through the refresh alarm rather than at once.
        if (location.isValid())
        {
          handleLocation(location);

          updating.set(false);
        } else
        {
          // location failure - schedule new attempt
          scheduleRefresh();
        }

        updating.set(false);
      }
    });
  }

  protected void handleLocation(LocationInfo location)
  {
    try
    {
      Set<String> categories = this.categories.getCategories();
      GeofenceAdsRequest fenceRequest = new GeofenceAdsRequest(location, categories);
      // The fetch sends the location and the current category set. Timers from the response are
      // saved whether or not any fences came back.
      FenceServerModel fences = AdsCategoriesRequester.requestGeofences(locationModule.getAppContext(), fenceRequest);

      List<SimpleGeofence> simpleGeofences = fences.getGeofences();

      // set timers
      GeofenceTimers.save(locationModule.getAppContext(), fences.timers);

      // An empty answer unregisters and clears whatever was stored before.
      if (simpleGeofences.size() > 0)
      {
        storeAndNotify(simpleGeofences, location);
      } else
      {
        clearGeofences();
      }

      // The refresh area goes in after the fetched set has replaced the stored one, which clears
      // the store.
      if (fences.refreshArea != null)
      {
        removeGeofences(fences.refreshArea.geofences);
      } else
      {
        // Without a refresh area, only the refresh alarm drives the next fetch.
        scheduleRefresh();
      }
    } catch (Throwable throwable)
    {
      // report error if unhandled
      if (NorneRaException.isUnhandledError(throwable))
      {
        uncaughtException(Thread.currentThread(), throwable);
      }
      // recover
      try
      {
        // Any failure, reported or not, ends with no fences registered and a refresh alarm set, so
        // the cycle retries after the refresh interval.
        clearGeofences();
        scheduleRefresh();
      } catch (Throwable t)
      {
        uncaughtException(Thread.currentThread(), t);
      }
    }
  }

  protected void storeAndNotify(@NonNull Collection<SimpleGeofence> geofences, @Nullable LocationInfo location)
  {
    // Replaces the stored set with the fetched one, then dispatches a request carrying the
    // location so the dispatcher checks the new fences against the current position.
    clearGeofences();
    removeGeofences(geofences);

    GeofenceRequest request = new GeofenceRequest(8);
    request.location = location;
    dispatcher.dispatchGeofences(locationModule.getAppContext(), request);
  }

  protected void notifyCategories(int type, Collection<SimpleGeofence> geofences, LocationInfo location)
  {
    // Locks the same GeofenceCategories instance its own synchronized methods use, so no category
    // change can run while events are being sent.
    synchronized (categories)
    {
      if (isActive())
      {
        // One GeofenceEvent is broadcast per request id in the grouping, carrying that id and its
        // list of strings. Nothing is sent while no category is set.
        Map<String, List<String>> groupedByCategory = GeofenceUtils.groupByRequestId(geofences);

        for (Map.Entry<String, List<String>> entry : groupedByCategory.entrySet())
        {
          GeofenceEvent event = new GeofenceEvent(type, location, entry.getKey(), entry.getValue());
          GeofenceIntents.sendGeofenceEvent(locationModule.getAppContext(), event);
        }
      }
    }
  }

  private boolean isActive()
  {
    return !categories.isEmpty();
  }

  /**
   * GeofenceListener methods
   * -------------------------------------------------------------
   */

  @Override
  public void onGeofencesEntered(Collection<SimpleGeofence> geofences, LocationInfo location)
  {
    updateAds(geofences, location);
    scheduleNextCheck(location);
    notifyCategories(1, geofences, location);
  }

  @Override
  public void onGeofencesExited(Collection<SimpleGeofence> geofences, LocationInfo location)
  {
    updateAds(geofences, location);
    scheduleNextCheck(location);
    notifyCategories(4, geofences, location);
  }

  @Override
  public void onGeofencesDwelling(Collection<SimpleGeofence> geofences, LocationInfo location)
  {
    // When a refresh geofence is among them, alarms are cancelled and the fences are fetched again
    // at once with this location. If another update is already running, nothing further happens.
    if (GeofenceUtils.containsRefreshGeofence(geofences))
    {
      cancelAlarms();
      if (updating.compareAndSet(false, true))
      {
        handleLocation(location);
        updating.set(false);
      }
    } else
    {
      // When getTimeUntilRequest gives 0 for the stored fences, alarm 3 is cancelled before ads
      // and events go out.
      if (GeofenceUtils.getTimeUntilRequest(geofenceStore.getGeofences(), location) == 0)
      {
        // location used for triggering a request, update time
        GeofenceAlarmScheduler.cancel(locationModule.getAppContext(), 3);
      }
      updateAds(geofences, location);
      notifyCategories(2, geofences, location);
    }
  }

  @Override
  public void onGeofencesTriggered(Collection<SimpleGeofence> geofences, LocationInfo location)
  {
    // Alarm 3 is cancelled first so that scheduleNextCheck below can set it again from this
    // location.
    GeofenceAlarmScheduler.cancel(locationModule.getAppContext(), 3);
    notifyCategories(8, geofences, location);
    updateAds(geofences, location);
    scheduleNextCheck(location);
  }

  @Override
  public void onGeofencesRemoved(Collection<SimpleGeofence> geofences, LocationInfo location)
  {
    if (GeofenceUtils.containsRefreshGeofence(geofences))
    {
      cancelAlarms();
      if (updating.compareAndSet(false, true))
      {
        handleLocation(location);
        updating.set(false);
      }
    } else
    {
      // Other removed fences are only dropped from the store.
      geofenceStore.removeGeofences(geofences);
    }
  }

  @VisibleForTesting
  protected void updateAds(Collection<SimpleGeofence> geofences, LocationInfo location)
  {
    // Only fences that selectForAds keeps for this location contribute ad ids, and no request is
    // made when none remain.
    Collection<SimpleGeofence> collected = GeofenceUtils.selectForAds(geofences, location);
    Collection<String> requests = GeofenceUtils.getAdIds(collected);
    if (requests.size() > 0)
    {
      AdsCategoriesRequester.requestAds(locationModule.getAppContext(), requests, null);
    }
  }

  @VisibleForTesting
  protected void scheduleNextCheck(LocationInfo location)
  {
    Collection<SimpleGeofence> geofences = geofenceStore.getActiveGeofences();
    Collection<SimpleGeofence> locationFences = GeofenceUtils.filterForLocation(location, geofences);

    if (locationFences.size() > 0)
    {
      // Alarm 3 uses elapsed-realtime time: with elapsedRealtime at 5 000 000 and timeToExit 120
      // 000, it fires at 5 120 000. A value of 0 or less schedules nothing, and any earlier alarm
      // 3 is left in place.
      long timeToExit = GeofenceUtils.getTimeToExit(locationFences, location);
      if (timeToExit > 0)
      {
        GeofenceAlarmScheduler.schedule(locationModule.getAppContext(), 3, SystemClock.elapsedRealtime() + timeToExit);
      }
    }
  }

  /**
   * Drops the alarm 3 check and falls back to the periodic refresh alarm.
   */
  public void resetAndRefresh()
  {
    //clear alarms and reschedule
    GeofenceAlarmScheduler.cancel(locationModule.getAppContext(), 3);
    scheduleRefresh();
  }

  /**
   * Intent Receiver
   * -------------------------------------------------------------
   */

  public void handleIntent(final Intent intent)
  {
    // Each action runs on geoThread in the order posted, one after another with the thread's other
    // posted work. Actions not listed are ignored.
    geoThread.post(new Runnable()
    {
      @Override
      public void run()
      {
        switch (intent.getAction())
        {
          case GeofenceIntents.ACTION_SET_CATEGORIES:
            onCategoriesChanged(GeofenceIntents.getCategoriesExtra(intent));
            break;

          case GeofenceIntents.ACTION_ADD_CATEGORY:
            onCategoryAdded(GeofenceIntents.getCategoryExtra(intent));
            break;

          case GeofenceIntents.ACTION_REMOVE_CATEGORY:
            onCategoryRemoved(GeofenceIntents.getCategoryExtra(intent));
            break;

          case GeofenceIntents.ACTION_PENDING_UPDATE_CHECK:
          case GeofenceIntents.ACTION_PENDING_UPDATE_RETRY:
            refreshIfActive(); // check pending update
            break;

          case GeofenceIntents.ACTION_REQUEST_LOCATION:
            requestFreshLocation();
            break;

          // Boot completed runs a full refresh, since the earlier registrations and alarms are
          // reset there.
          case Intent.ACTION_BOOT_COMPLETED:
            refreshGeofences();
            break;

          default:
            break;
        }
      }
    });
  }

  /**
   * Checks whether an update is due before rescheduling. It always re-arms the refresh alarm, so
   * periodic checks continue even when nothing is due, and a due update starts a location request
   * only if none is running.
   */
  @VisibleForTesting
  protected void refreshIfActive()
  {
    // if there is a pending update, will attempt to get a location
    boolean tryUpdate = shouldUpdate();

    // re-schedule anyways
    scheduleRefresh();

    // attempt
    if (tryUpdate)
    {
      registerGeofences();
    }
  }

  @VisibleForTesting
  protected void scheduleRefresh()
  {
    // Alarm 2 fires one refresh interval from now, in elapsed-realtime time, and the same moment
    // is stored as wall-clock time in GeofenceTimers. With an interval of 3 600 000, it fires an
    // hour after this call.
    long fireAt = SystemClock.elapsedRealtime() + GeofenceTimers.getRefreshInterval(locationModule.getAppContext());
    GeofenceAlarmScheduler.schedule(locationModule.getAppContext(), 2, fireAt);
    GeofenceTimers.setNextUpdateTime(locationModule.getAppContext(), TimeUtils.toCurrentTimeMillis(fireAt));
  }

  @VisibleForTesting
  protected void scheduleAt(long locationTimestamp)
  {
    // Sets alarm 1 at the given elapsed-realtime value and stores the matching wall-clock time as
    // the next update time.
    GeofenceAlarmScheduler.schedule(locationModule.getAppContext(), 1, locationTimestamp);
    GeofenceTimers.setNextUpdateTime(locationModule.getAppContext(), TimeUtils.toCurrentTimeMillis(locationTimestamp));
  }

  protected void cancelAlarms()
  {
    // Cancels every scheduled alarm and stores 0 as the next update time.
    GeofenceAlarmScheduler.cancelAll(locationModule.getAppContext());
    GeofenceTimers.setNextUpdateTime(locationModule.getAppContext(), 0L); // clear next update time
  }

  private void requestFreshLocation()
  {
    // Dispatches whatever location the sensor delivers, using a request built with code 1.
    final GeofenceRequest request = new GeofenceRequest(1);

    locationModule.getSensorMonitor().requestLocation(new LocationUpdateListener()
    {
      @Override
      public void onLocationUpdate(LocationInfo location, LocationSource provider, LocationResult locationResponse)
      {
        request.location = location;
        dispatcher.dispatchGeofences(locationModule.getAppContext(), request);
      }
    }, true);
  }

  @Override
  public void onStatus(Status status)
  {
  }

  @Override
  public void onRequestResult(GoogleGeofencingManager.RequestResult result)
  {
  }

  /**
   * Dispatch Listener methods
   * -------------------------------------------------------------
   */

  @Override
  public void onRequestHandled(GeofenceRequest result)
  {
    // A handled request of type 1 cancels alarm 3.
    if (result.type == 1)
    {
      // Geofences handled - clear alarm
      GeofenceAlarmScheduler.cancel(locationModule.getAppContext(), 3);
    }
  }

  @Override
  public void onGeofenceRequest(final GeofenceRequest request)
  {
    // Only requests with pending ids ask for a location. A valid fix is attached and dispatched,
    // while an invalid one falls back to resetAndRefresh.
    if (!request.getPendingIds().isEmpty())
    {
      // request a location update
      locationModule.getSensorMonitor().requestLocation(new LocationUpdateListener()
      {
        @Override
        public void onLocationUpdate(LocationInfo location, LocationSource provider, LocationResult locationResponse)
        {
          if (location.isValid())
          {
            request.setLocation(location);
            dispatcher.dispatchGeofences(locationModule.getAppContext(), request); // dispatch only if location is valid
          } else
          {
            resetAndRefresh();
          }
        }
      }, true);
    }
  }

  @Override
  public void uncaughtException(final Thread t, final Throwable e)
  {
    // Errors from geoThread and from the catch blocks above go to the location module together
    // with this component.
    locationModule.handleUncaughtException(t, e, this);
  }

}
