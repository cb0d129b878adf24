package com.nornera.android.location.geofencing;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.nornera.android.log.ErrorLogger;
import com.nornera.android.log.LogTag;
import com.nornera.android.private_.BackgroundExecutor;
import com.nornera.android.private_.SdkFeatures;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Turns a monitoring event into enter, exit, dwell, update and remove transitions by comparing it
 * with the monitor's stored states. It updates those states before notifying the listener.
 */
public class GeofenceEventProcessor
{
  private static final String logTag = LogTag.forClass(GeofenceEventProcessor.class);
  protected GeofenceListener listener;
  protected GeofenceMonitor monitor;

  public GeofenceEventProcessor(@NonNull GeofenceMonitor monitor, @NonNull GeofenceListener listener)
  {
    this.listener = listener;
    this.monitor = monitor;
  }

  /**
   * Returns at once and dispatches on BackgroundExecutor. This catch only covers scheduling
   * failures; dispatchEvent handles its own errors.
   */
  public void process(final Context context, final GeofenceMonitoringEvent event)
  {
    try
    {
      Runnable runnable = new Runnable()
      {
        @Override
        public void run()
        {
          dispatchEvent(context, event);
        }
      };

      BackgroundExecutor.execute(runnable);
    }
    catch (Throwable e)
    {
      logError(Thread.currentThread(), e);
    }
  }

  @NonNull
  protected synchronized SparseArray<Collection<SimpleGeofence>> dispatchEvent(final Context context, final GeofenceMonitoringEvent event)
  {
    try
    {
      if (context == null)
      {
        return new SparseArray<>();
      }

      SparseArray<Collection<SimpleGeofence>> classifiedGeofences = classify(monitor.getGeofenceStates(), event);

      // SparseArray keys iterate in ascending order, so enter runs before exit, dwell, update and
      // remove.
      for (int i = 0; i < classifiedGeofences.size(); i++)
      {
        int key = classifiedGeofences.keyAt(i);

        Collection<SimpleGeofence> geofences = classifiedGeofences.valueAt(i);

        // Keys: 1 enter, 2 exit, 4 dwell, 8 update, 16 remove
        switch (key)
        {
          case 1:
            notifyEntered(geofences, event.locationResult);
            break;
          case 2:
            notifyExited(geofences, event.locationResult);
            break;
          case 4:
            notifyDwelled(geofences, event.locationResult);
            break;
          case 8:
            notifyUpdated(geofences, event.locationResult);
            break;
          case 16:
            notifyRemoved(geofences, event.locationResult);
            break;
          default:
            break;
        }
      }

      // onProcessed fires only when no geofence was classified at all.
      if (classifiedGeofences.size() == 0)
      {
        listener.onProcessed(event);
      }

      return classifiedGeofences;
    }
    catch (Throwable e)
    {
      logError(Thread.currentThread(), e);
    }

    return new SparseArray<>();
  }

  public SparseArray<Collection<SimpleGeofence>> classify(GeofenceStates monitoringGeofences, GeofenceMonitoringEvent event)
  {
    SparseArray<Collection<SimpleGeofence>> geofences = new SparseArray<>();

    // A null triggeringGeofences means poll mode: every monitored geofence is re-evaluated, and
    // expired ones go to remove whatever the location is.
    if (event.triggeringGeofences == null)
    {
      for (SimpleGeofence geofence : monitor.getGeofences())
      {
        if (geofence.isExpired())
        {
          addToArray(geofences, 16, geofence);
        }
        else
        {
          boolean containsLocation = GeofenceUtils.containsLocation(geofence, event.locationResult);
          GeofenceState state = monitoringGeofences.getState(geofence);

          if (containsLocation)
          {
            if (state == null)
            {
              addToArray(geofences, 1, geofence);
            }
            else
            {
              // Dwell is reported once per stay, when enterTime is dwellTime milliseconds old; a
              // state already marked dwelled suppresses it.
              if (!state.dwelled && (System.currentTimeMillis() - state.enterTime) >= geofence.dwellTime)
              {
                addToArray(geofences, 4, geofence);
              }

              // An update interval of 0 disables updates. A geofence can be both dwell and update
              // in the same pass.
              long updateDistance = GeofenceUtils.getUpdateInterval(geofence, event.locationResult);
              long distance = System.currentTimeMillis() - state.lastUpdateTime;
              if (updateDistance > 0 && distance > updateDistance)
              {
                addToArray(geofences, 8, geofence);
              }
            }
          }
          else
          {
            // An exit counts only for a geofence that had been entered, or for the macro (type 2),
            // which the device can leave before any enter was recorded.
            if (state != null || geofence.type == 2)
            {
              addToArray(geofences, 2, geofence);
            }
          }
        }
      }
    }
    else
    {
      // Trigger mode handles only transition events 1, 2 and 4. Any other value classifies
      // nothing, so onProcessed fires.
      Collection<SimpleGeofence> triggeredGeofences = monitor.getGeofencesByIds(event.triggeringGeofences);

      if (event.transitionEvent == 1)
      {
        for (SimpleGeofence geofence : triggeredGeofences)
        {
          GeofenceState existingState = monitoringGeofences.getState(geofence);
          // An enter for a geofence that already has a state is ignored.
          if (existingState == null)
          {
            addToArray(geofences, event.transitionEvent, geofence);
          }
        }
      }
      else if (event.transitionEvent == 2)
      {
        for (SimpleGeofence geofence : triggeredGeofences)
        {
          GeofenceState existingState = monitoringGeofences.getState(geofence);
          // An exit counts only for a geofence that had been entered.
          if (existingState != null)
          {
            addToArray(geofences, event.transitionEvent, geofence);
          }
        }
      }
      else if (event.transitionEvent == 4)
      {
        for (SimpleGeofence geofence : triggeredGeofences)
        {
          GeofenceState existingState = monitoringGeofences.getState(geofence);
          // Dwell is reported once per stay: a state already marked dwelled suppresses it.
          if (existingState == null || !existingState.dwelled)
          {
            addToArray(geofences, event.transitionEvent, geofence);
          }
        }
      }
    }

    return geofences;
  }

  /**
   * Notify the consumer that a set of geofences has been entered
   *
   * @param geofences      The entered geofences
   * @param locationResult The {@link com.nornera.android.models.LocationResult} of the event
   */
  protected void notifyEntered(Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationResult locationResult)
  {
    GeofenceMonitor geofenceMonitor = this.monitor;
    GeofenceStates monitoringGeofences = geofenceMonitor.getGeofenceStates();

    for (SimpleGeofence geofence : geofences)
    {
      // classify subtracts enterTime from System.currentTimeMillis(), so this timestamp is read on
      // that clock.
      monitoringGeofences.putState(geofence, new GeofenceState(locationResult.getTimestamp(), locationResult.getTimestamp(), false));
    }

    // The written set keeps the stored states and adds the geofences entered in this event.
    geofenceMonitor.setGeofenceStates(monitoringGeofences);

    // States are recorded for every entered geofence, but only those with notification bit 1 reach
    // the listener.
    Collection<SimpleGeofence> entered = GeofenceUtils.filterByNotificationType(geofences, 1);

    if (entered.size() > 0)
    {
      listener.onEntered(entered, locationResult);
    }
  }

  /**
   * Notify the consumer that a set of geofences has been dwelled.
   *
   * @param geofences      The dwelled geofences
   * @param locationResult The {@link com.nornera.android.models.LocationResult} of the event
   */
  protected void notifyDwelled(Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationResult locationResult)
  {
    GeofenceMonitor geofenceMonitor = this.monitor;
    GeofenceStates monitoringGeofences = geofenceMonitor.getGeofenceStates();

    for (SimpleGeofence geofence : geofences)
    {
      GeofenceState existingState = monitoringGeofences.getState(geofence);
      if (existingState == null)
      {
        // A dwell with no prior state creates one already marked dwelled.
        monitoringGeofences.putState(geofence, new GeofenceState(System.currentTimeMillis(), System.currentTimeMillis(), true));
      }
      else
      {
        existingState.dwelled = true;
        existingState.lastUpdateTime = System.currentTimeMillis();
      }
    }

    geofenceMonitor.setGeofenceStates(monitoringGeofences);

    Collection<SimpleGeofence> dwelled = GeofenceUtils.filterByNotificationType(geofences, 4);

    if (dwelled.size() > 0)
    {
      listener.onDwelled(dwelled, locationResult);
    }
  }

  /**
   * Notify the consumer that a set of geofences has been exited.
   *
   * @param geofences      The exited geofences
   * @param locationResult The {@link com.nornera.android.models.LocationResult} of the event
   */
  protected void notifyExited(Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationResult locationResult)
  {
    // States are dropped for every exited geofence before the listener is filtered by notification
    // bit 2.
    monitor.removeGeofenceStates(geofences);

    Collection<SimpleGeofence> exited = GeofenceUtils.filterByNotificationType(geofences, 2);

    if (exited.size() > 0)
    {
      listener.onExited(exited, locationResult);
    }
  }

  /**
   * Notify the consumer that a set of geofences has been updated.
   *
   * @param geofences      The updated geofences
   * @param locationResult The {@link com.nornera.android.models.LocationResult} of the event
   */
  protected void notifyUpdated(Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationResult locationResult)
  {
    GeofenceMonitor geofenceMonitor = this.monitor;
    GeofenceStates monitoringGeofences = geofenceMonitor.getGeofenceStates();

    for (SimpleGeofence geofence : geofences)
    {
      GeofenceState existingState = monitoringGeofences.getState(geofence);
      if (existingState != null)
      {
        existingState.lastUpdateTime = System.currentTimeMillis();
      }
    }

    geofenceMonitor.setGeofenceStates(monitoringGeofences);

    // Updates are not filtered by notification type.
    listener.onUpdated(geofences, locationResult);
  }

  /**
   * Notify the consumer that a set of geofences has been removed.
   *
   * @param geofences      The removed geofences
   * @param locationResult The {@link com.nornera.android.models.LocationResult} of the event
   */
  protected void notifyRemoved(Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationResult locationResult)
  {
    // Expired geofences leave the monitor before the listener hears of them.
    monitor.removeGeofences(geofences);

    listener.onRemoved(geofences, locationResult);
  }

  private void addToArray(SparseArray<Collection<SimpleGeofence>> array, Integer key, SimpleGeofence value)
  {
    // Creates each bucket lazily. Geofences keep their classification order within a bucket.
    Collection<SimpleGeofence> geofences = array.get(key);

    if (geofences == null)
    {
      geofences = new ArrayList<>();
      array.put(key, geofences);
    }

    geofences.add(value);
  }

  private static void logError(Thread thread, Throwable error)
  {
    ErrorLogger.log(logTag, error, SdkFeatures.Feature.GEOFENCING);
  }

}
