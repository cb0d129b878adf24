package com.nornera.android.location.geofencing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.nornera.android.log.LogTagFactory;
import com.nornera.android.private_.AppContext;

/**
 * Schedules alarms for sending delayed geofencing messages
 */
public class GeofenceAlarmScheduler
{
  private static final String TAG = LogTagFactory.getTag(GeofenceAlarmScheduler.class);

  /**
   * This is a single shared instance. Only the first context passed is used to initialise
   * AppContext.
   */
  private static GeofenceAlarmScheduler instance;

  protected GeofenceAlarmScheduler(Context context)
  {
    AppContext.init(context);
  }

  /**
   * Schedules an alarm to send a delayed pending intent.
   *
   * @param context     The application context
   * @param alarmId     The alarm identifier
   * @param elapsedTime Alarm trigger time
   * @return True if the alarm was scheduled. False if the trigger time has already passed
   */
  public static boolean schedule(Context context, int alarmId, long elapsedTime)
  {
    return getInstance(context).scheduleAlarm(alarmId, elapsedTime, null);
  }

  /**
   * @param context The application context
   * @param alarmId The alarm identifier
   * @return Returns a pending intent for the given alarm
   */
  public static PendingIntent getPendingIntent(Context context, int alarmId)
  {
    return getInstance(context).buildPendingIntent(alarmId, null);
  }

  /**
   * Cancels a scheduled alarm
   *
   * @param context The application context
   * @param alarmId The alarm identifier
   */
  public static void cancel2(Context context, int alarmId)
  {
    getInstance(context).cancelAlarm(alarmId);
  }

  /**
   * Cancel all registered alarms
   *
   * @param context The application context
   */
  public static void cancelAll(Context context)
  {
    getInstance(context).cancelAllAlarms();
  }

  protected PendingIntent buildPendingIntent(int alarmId, Bundle bundle)
  {
    // FLAG_UPDATE_CURRENT lets a new schedule for the same id replace the extras of the existing
    // intent.
    return buildPendingIntentWithFlags(alarmId, bundle, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  protected PendingIntent buildPendingIntentWithFlags(int id, @Nullable Bundle extras, int flag)
  {
    Intent alarmIntent = GeofenceUtils.getReceiverIntent(AppContext.get());
    alarmIntent.setAction(getAction(id));
    if (extras != null)
    {
      alarmIntent.putExtras(extras);
    }

    // The alarm id is used as the request code, and getAction gives a separate action per id, so
    // each id has its own PendingIntent.
    return PendingIntent.getBroadcast(AppContext.get(), id, alarmIntent, flag);
  }

  protected boolean scheduleAlarm(int alarmId, long elapsedTime, Bundle bundle)
  {
    // The alarm fires once at the target time. For example, a target of 5000 with a current time
    // of 3000 fires once at 5000.
    long diff = elapsedTime - SystemClock.elapsedRealtime();
    if (diff >= 0)
    {
      // Setup the broadcast intent.
      PendingIntent pendingIntent = buildPendingIntent(alarmId, bundle);

      // Create the alarm.
      AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedTime, pendingIntent);
      return true;
    } else
    {
      // A trigger time in the past also cancels any alarm already set for this id.
      cancelAlarm(alarmId);
      return false;
    }
  }

  protected void cancelAlarm(int alarmId)
  {
    if (isAlarmSet(alarmId))
    {
      PendingIntent pendingIntent = getPendingIntent(AppContext.get(), alarmId);
      AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
      // Cancelling the PendingIntent as well makes later isAlarmSet calls return false.
      pendingIntent.cancel();
    }
  }

  protected boolean isAlarmSet(int alarmId)
  {
    // FLAG_NO_CREATE returns null when no matching intent exists, so this check never creates one.
    return buildPendingIntentWithFlags(alarmId, null, PendingIntent.FLAG_NO_CREATE) != null;
  }

  protected void cancelAllAlarms()
  {
    // These are the only ids that getAction maps to an action.
    cancel2(AppContext.get(), 3);
    cancel2(AppContext.get(), 2);
    cancel2(AppContext.get(), 1);
  }

  protected static String getAction(int id)
  {
    switch (id)
    {
      case 1:
        return "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA";
      case 2:
        return "com.nornera.android.S1NGULWJTXO9QPRQ59MX";
      case 3:
        return "com.nornera.android.54FM7HTHP1NYW6PJZNZR";
      default:
        return null;
    }
  }

  public static synchronized GeofenceAlarmScheduler getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new GeofenceAlarmScheduler(context);
    }
    return instance;
  }
}
