package com.nornera.android.location.geofencing;

import java.util.Collection;

/**
 * When events go through GeofenceEventProcessor.process, these calls run on a BackgroundExecutor
 * thread inside the synchronized dispatchEvent, so one event's calls finish before the next is
 * classified. Enter, dwell and exit receive only geofences with notification bits 1, 4 and 2.
 * Update receives all its geofences. Removed geofences are already out of the monitor.
 */
public interface GeofenceListener
{

  /**
   * Signals that a user has entered a given geofence
   * @param geofences The geofences the user has entered
   * @param locationResult {@link com.nornera.android.models.LocationResult} that triggered that notification
   */
  void onEntered(Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationResult locationResult);

  /**
   * Signals that a user has dwelled in a given geofence
   * @param geofences The geofences the user has dwelled in
   * @param locationResult {@link com.nornera.android.models.LocationResult} that triggered that notification
   */
  void onDwelled(Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationResult locationResult);

  /**
   * Signals that a user has exited a given geofence
   * @param geofences The geofences the user has exited
   * @param locationResult {@link com.nornera.android.models.LocationResult} that triggered that notification
   */
  void onExited(Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationResult locationResult);

  /**
   * Signals that a geofences' state has been updated. The current state is maintained.
   *
   * @param geofences      The updated geofences
   * @param locationResult {@link com.nornera.android.models.LocationResult} that triggered that notification
   */
  void onUpdated(Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationResult locationResult);

  /**
   * Signals that a geofence has been removed
   * @param geofences The removed geofences
   * @param locationResult {@link com.nornera.android.models.LocationResult} that triggered that notification
   */
  void onRemoved(Collection<SimpleGeofence> geofences, com.nornera.android.models.LocationResult locationResult);

  /**
   * Signals that an event has been processed without any geofence transition.
   * @param geofenceMonitoringEvent The processed {@link GeofenceMonitoringEvent}
   */
  void onProcessed(GeofenceMonitoringEvent geofenceMonitoringEvent);

}
