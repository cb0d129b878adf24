package com.nornera.android.core.schedulers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is the helper responsible for enabling and disabling Alarms
 * <p/>
 * Usage::
 * <p/>
 * Setting up an Alarm::
 * <p/>
 * final AlarmHelper helper = new AlarmHelper(context);
 * helper.enableAlarm(ALARM_CODE, AlarmInfo.fromTaskInfo(taskInfo));
 * <p/>
 * Canceling an Alarm::
 * <p/>
 * helper.disableAlarm(ALARM_CODE);
 */


public class AlarmHelper
{

    private static final String TAG = LogHelper.getTag(AlarmHelper.class);

    public static final int ALARM_CODE_GEOFENCE_TRANSITION = 0;

    /**
     * Keyed by alarm code. getPendingIntent can only rebuild the intent for codes still present
     * here.
     */
    private Map<Integer, AlarmInfo> alarmInfos;

    public AlarmHelper(Context context)
    {
        ContextHolder.setContext(context);
        this.alarmInfos = new ConcurrentHashMap<>();
    }

    public PendingIntent getPendingIntent(int alarmCode)
    {
        return getPendingIntent(alarmCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null when no AlarmInfo is stored for the code, and with FLAG_NO_CREATE also when no
     * matching PendingIntent exists. The alarm code doubles as the request code, so each code has
     * its own PendingIntent.
     */
    public PendingIntent getPendingIntent(int alarmCode, int flags)
    {
        AlarmInfo alarmInfo = alarmInfos.get(alarmCode);
        if (alarmInfo != null) {
            // The alarm goes to AlarmHelperReceiver, which hands it on to the alarm's receiver.
            Intent intent = new Intent(ContextHolder.getContext(), AlarmHelperReceiver.class);
            intent.setAction(alarmInfo.getAction());
            intent.setPackage(ContextHolder.getContext().getPackageName());
            if (alarmInfo.getExtras() != null) {
                intent.putExtras(alarmInfo.getExtras());
            }
            intent.putExtra(AlarmHelperReceiver.EXTRA_RECEIVER, alarmInfo.getReceiver().getName());
            intent.putExtra(AlarmHelperReceiver.EXTRA_INTERVAL, alarmInfo.getInterval());

            // Apps targeting Android 12 and above must say whether a PendingIntent is mutable.
            if (Validator.isAboveOrEqualsAndroid23()) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            return PendingIntent.getBroadcast(ContextHolder.getContext(), alarmCode, intent, flags);
        }
        return null;
    }

    public boolean enableAlarm(int alarmCode, @NonNull AlarmInfo alarm)
    {
        // Stored first because getPendingIntent below reads the info back from this map.
        alarmInfos.put(alarmCode, alarm);

        // A negative latency places the trigger before now. For example, now 10000 ms with latency
        // -500 gives 9500, and that alarm is rejected.
        long latency = alarm.getLatency();
        final long now = SystemClock.elapsedRealtime();
        // Minimum trigger time
        final long triggerTime = now + latency;

        // Reject trigger times in the past.
        if (triggerTime < now) {
            // Trying to create an alarm in the past. Clean up.
            disableAlarm(alarmCode);
            return false;
        }

        AlarmManager alarmMgr = (AlarmManager) ContextHolder.getContext().getSystemService(Context.ALARM_SERVICE);

        // ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the device. The
        // repeating interval is in milliseconds.
        if (alarm.isRepeating()) {
            // Create the repeating alarm.
            alarmMgr.setRepeating(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerTime,
                    alarm.getInterval(),
                    getPendingIntent(alarmCode));
        } else {
            // Schedule a one-shot alarm.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    triggerTime,
                    getPendingIntent(alarmCode));
        }

        trackAlarm(triggerTime, alarm);
        return true;
    }

    /**
     * @param alarmCode to be deleted
     */
    public void disableAlarm(int alarmCode)
    {
        if (isAlarmActivated(alarmCode)) {
            PendingIntent pendingIntent = getPendingIntent(alarmCode);
            AlarmManager alarmMgr = (AlarmManager) ContextHolder.getContext().getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntent);
            pendingIntent.cancel();
            alarmInfos.remove(alarmCode);
        }
    }

    /**
     * FLAG_NO_CREATE makes this a lookup that never creates a PendingIntent. The result is false
     * for codes not in the map.
     */
    public boolean isAlarmActivated(int alarmCode)
    {
        return getPendingIntent(alarmCode, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Keeps the wall-clock time the alarm is due, which AlarmHelperReceiver reports as its original
     * timestamp.
     */
    private void trackAlarm(long actualTriggerTime, AlarmInfo alarm)
    {
        AlarmHelperReceiver.getTriggerTimes(ContextHolder.getContext())
                .put(alarm.getAction(), TimeUtils.convertElapsedIntervalToDate(actualTriggerTime))
                .commit();
    }

    private static AlarmHelper instance;

    private static synchronized AlarmHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new AlarmHelper(context);
        }
        return instance;
    }

    public static boolean enableAlarm(Context context, int alarmCode, @NonNull AlarmInfo alarm)
    {
        return getInstance(context).enableAlarm(alarmCode, alarm);
    }

    public static void disableAlarm(Context context, int alarmCode)
    {
        getInstance(context).disableAlarm(alarmCode);
    }

    /**
     * Drops the shared helper; alarms already set stay with the AlarmManager.
     */
    public static synchronized void reset()
    {
        instance = null;
    }

}
