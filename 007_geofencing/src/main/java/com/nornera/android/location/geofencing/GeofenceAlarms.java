/*
 * Schedules, looks up and cancels one-shot wakeup alarms, one per alarm type, each delivered as a
 * broadcast to the geofence receiver intent. Types 1 to 4 map to distinct actions, and the type is
 * also the PendingIntent request code, so the intent built for scheduling matches the one rebuilt
 * for lookup and cancel. The static entry points delegate to a lazily created singleton whose
 * constructor stores the context in AppContext, which every instance method then reads.
 */
package com.nornera.android.location.geofencing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.nornera.android.log.LogTag;
import com.nornera.android.private_.AppContext;

public class GeofenceAlarms
{

  private static final String logTag = LogTag.forClass(GeofenceAlarms.class);
  private static GeofenceAlarms instance;

  public static boolean scheduleAlarm(Context context, int alarmType, long when)
  {
    return getInstance(context).setRepeatingAlarm(alarmType, when, null);
  }

  public static PendingIntent getPendingIntent(Context context, int alarmType)
  {
    return getInstance(context).createPendingIntent(alarmType, null);
  }

  public static void cancelAlarm(Context context, int alarmType)
  {
    getInstance(context).removeAlarm(alarmType);
  }

  public static void cancelAll(Context context)
  {
    getInstance(context).cancelAllAlarms();
  }

  protected PendingIntent createPendingIntent(int alarmType, Bundle extras)
  {
    // With FLAG_UPDATE_CURRENT a matching pending intent is reused and its extras replaced, so
    // rescheduling a type replaces its alarm rather than adding a second one.
    return buildPendingIntent(alarmType, extras, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  protected PendingIntent buildPendingIntent(int alarmType, @Nullable Bundle extras, int flags)
  {
    Context context = AppContext.get();

    Intent intent = GeofenceUtils.createReceiverIntent(context);

    intent.setAction(getAlarmAction(alarmType));
    if (extras != null)
    {
      intent.putExtras(extras);
    }

    // Matching uses the action and the request code, not the extras, so each alarm type has
    // exactly one pending intent.
    return PendingIntent.getBroadcast(context, alarmType, intent, flags);
  }

  protected boolean setRepeatingAlarm(int alarmType, long when, Bundle extras)
  {
    // The alarm fires once at when. For example, now 10000 and when 70000 fires once at 70000. A
    // when in the past removes any existing alarm and returns false.
    long interval = when - SystemClock.elapsedRealtime();
    // A when equal to the current elapsed time still schedules, since the interval is then zero.
    if (interval >= 0)
    {
      AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
      // ELAPSED_REALTIME_WAKEUP measures when on the clock since boot, including sleep, and wakes
      // the device to deliver it.
      alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, when, createPendingIntent(alarmType, extras));
      return true;
    }
    else
    {
      removeAlarm(alarmType);
      return false;
    }
  }

  protected void removeAlarm(int alarmType)
  {
    // FLAG_NO_CREATE in hasAlarm checks for the pending intent without creating it, so types that
    // were never scheduled are skipped.
    if (hasAlarm(alarmType))
    {
      PendingIntent pendingIntent = getPendingIntent(AppContext.get(), alarmType);
      AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pendingIntent);
      // Cancelling the pending intent itself makes later FLAG_NO_CREATE lookups return null, so
      // hasAlarm reports false afterwards.
      pendingIntent.cancel();
    }
  }

  protected boolean hasAlarm(int alarmId)
  {
    return buildPendingIntent(alarmId, null, PendingIntent.FLAG_NO_CREATE) != null;
  }

  protected void cancelAllAlarms()
  {
    // Each type goes through the static cancelAlarm and therefore through getInstance.
    cancelAlarm(AppContext.get(), 4);
    cancelAlarm(AppContext.get(), 3);
    cancelAlarm(AppContext.get(), 2);
    cancelAlarm(AppContext.get(), 1);
  }

  protected static String getAlarmAction(int alarmType)
  {
    switch (alarmType)
    {
      case 1:
        return "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA";
      case 2:
        return "com.nornera.android.S1NGULWJTXO9QPRQ59MX";
      case 3:
        return "com.nornera.android.54FM7HTHP1NYW6PJZNZR";
      case 4:
        return "com.nornera.android.7RHBYSNYKBV98AM26NCW";
      default:
        // An unknown type gives a null action, so the receiver intent is left without one.
        return null;
    }
  }

  public static synchronized GeofenceAlarms getInstance(Context context)
  {
    if (instance == null)
    {
      // Only the first caller's context is stored; later calls reuse the instance and ignore their
      // context.
      instance = new GeofenceAlarms(context);
    }
    return instance;
  }

  protected GeofenceAlarms(Context context)
  {
    AppContext.set(context);
  }

}
