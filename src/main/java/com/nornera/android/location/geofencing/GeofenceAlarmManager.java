/*
 * Schedules and cancels wake-up broadcast alarms on the elapsed-realtime clock and hands out the
 * matching PendingIntents. The static helpers delegate to a lazily built singleton, and every
 * instance method takes its Context from ContextHolder, which the constructor fills on the first
 * getInstance call. Scheduling a time that is already behind cancels that type's alarm instead of
 * setting it.
 */
package com.nornera.android.location.geofencing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.ContextHolder;

/**
 * Schedules broadcast alarms to NorneRaReceiver. The alarm type is both the PendingIntent
 * request code and the key for the action, so each type holds at most one alarm.
 */
public class GeofenceAlarmManager
{
    private static final String logTag = LogHelper.getTag(GeofenceAlarmManager.class);

    /**
     * Created once by getInstance and never replaced, so the Context passed on later calls is
     * ignored.
     */
    private static GeofenceAlarmManager instance;

    public static boolean scheduleAlarm(Context context, final int alarmType, long triggerAt)
    {
        return getInstance(context).setAlarm(alarmType, triggerAt, null);
    }

    /**
     * Creates the PendingIntent if none exists yet. isAlarmScheduled only looks for that
     * PendingIntent, so after this call it reports true for the type whether or not an alarm was
     * set.
     */
    public static PendingIntent getPendingIntent(Context context, int alarmType)
    {
        return getInstance(context).createPendingIntent(alarmType, null);
    }

    public static void cancelAlarm(Context context, final int alarmType)
    {
        getInstance(context).cancelAlarmById(alarmType);
    }
    public static void cancelAll(Context context)
    {
        getInstance(context).cancelAllAlarms();
    }

    protected PendingIntent createPendingIntent(int alarmType, Bundle extras)
    {
        return createPendingIntent(alarmType, extras, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * PendingIntent matching compares component, action and request code but not extras, so a type
     * always resolves to one PendingIntent. An unknown type gets a null action from
     * getAlarmAction.
     */
    protected PendingIntent createPendingIntent(int alarmType, @Nullable Bundle extras, int flags)
    {
        final Intent intent = new Intent().setClassName(ContextHolder.getContext(), "com.nornera.android.NorneRaReceiver");
        intent.setAction(getAlarmAction(alarmType));

        if(extras != null)
        {
            intent.putExtras(extras);
        }

        // Android 12 and up require the mutability; Play services adds the transition extras to
        // the geofence intent (type 0).
        return PendingIntent.getBroadcast(ContextHolder.getContext(), alarmType, intent, flags | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Since the PendingIntent for a type is shared, AlarmManager.set replaces any earlier alarm of
     * that type. Example: with elapsedRealtime at 10,000, a triggerAt of 10,000 gives 0 and is
     * scheduled; 9,999 is negative, so the type is cancelled and false is returned.
     */
    protected boolean setAlarm(final int alarmType, long triggerAt, Bundle extras)
    {
        // check if alarm time has already passed
        if(triggerAt - SystemClock.elapsedRealtime() >= 0)
        {
            AlarmManager manager = (AlarmManager) ContextHolder.getContext()
                    .getSystemService(Context.ALARM_SERVICE);

            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, createPendingIntent
                    (alarmType, extras));
            return true;
        }
        else
        {
            // time has passed -> unschedule the alarm
            cancelAlarmById(alarmType);
        }

        return false;
    }

    /**
     * When no PendingIntent exists for the type nothing happens, so cancelling twice is harmless.
     */
    protected void cancelAlarmById(int alarmType)
    {
        if(isAlarmScheduled(alarmType))
        {
            PendingIntent pendingIntent = getPendingIntent(ContextHolder.getContext(), alarmType);
            AlarmManager manager = (AlarmManager) ContextHolder.getContext()
                    .getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself removes it from the system, which is what lets
            // isAlarmScheduled report false afterwards.
            pendingIntent.cancel();
        }
    }

    protected boolean isAlarmScheduled(int alarmType)
    {
        // using PendingIntent.FLAG_NO_CREATE flag to check if a given PendingIntent exists without
        // actually creating if doesn't exist
        return createPendingIntent(alarmType, null, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Goes through types 3, 2 and 1 in that order; type 0 is left as it is.
     */
    protected void cancelAllAlarms()
    {
        cancelAlarm(ContextHolder.getContext(), 3);
        cancelAlarm(ContextHolder.getContext(), 2);
        cancelAlarm(ContextHolder.getContext(), 1);
    }

    protected static String getAlarmAction(int alarmType)
    {
        switch(alarmType){
            case 0:
                return "nornera_oeuxanuioeaogiatohexmxqjng_geo_trans";
            case 1:
                return "nornera_qxbkneuicgkethkxenokxe_mac_exp";
            case 2:
                return "nornera_jkbxenxlcgxeukjkqjk_sleep";
            case 3:
                return "nornera_eutohioeideuoxoke9u_poll";
            default:
                return null;
        }
    }

    public static synchronized GeofenceAlarmManager getInstance(Context context)
    {

        if(instance == null)
        {
            instance = new GeofenceAlarmManager(context);
        }

        return instance;
    }

    protected GeofenceAlarmManager(Context context)
    {
        ContextHolder.setContext(context);
    }
}
