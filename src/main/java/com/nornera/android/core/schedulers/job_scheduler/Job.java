package com.nornera.android.core.schedulers.job_scheduler;

import android.content.Context;

import com.nornera.android.core.communication.JSONMapping;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.schedulers.TaskInfo;

/**
 * A job kept by {@link JobScheduler}. Each job is stored in its own preferences entry, named by
 * {@link #toKey(int)}, under the keys of {@link JSONMapping.Job}. Status 0 is never scheduled, 1
 * scheduled and 2 started.
 */
public class Job
{
    private static final String KEY_PREFIX = Job.class.getName() + ":";

    int mStatus;

    int mNumTries;

    long mNextAlarm;

    private final int id;

    private Class<?> jobClass;

    private long interval;

    private int backoffPolicy;

    private long initialBackoffDelay;

    private long maxBackoffDelay;

    private int networkType;

    private boolean requiresCharging;

    private String description;

    public Job(Context context, int id)
    {
        this.id = id;
        SharedPreferencesManager.Entry entry = getEntry(context, id);
        try
        {
            String className = entry.getString(JSONMapping.Job.KEY_JOB_CLASS);
            jobClass = className != null ? Class.forName(className) : null;
        }
        catch (ClassNotFoundException e)
        {
            jobClass = null;
        }
        interval = entry.getLong(JSONMapping.Job.KEY_INTERVAL, 0);
        backoffPolicy = entry.getInt(JSONMapping.Job.KEY_BACKOFF, TaskInfo.BACKOFF_POLICY_LINEAR);
        initialBackoffDelay = entry.getLong(JSONMapping.Job.KEY_MIN_LATENCY, 0);
        maxBackoffDelay = entry.getLong(JSONMapping.Job.KEY_MAX_EXECUTION_DELAY, 0);
        networkType = entry.getInt(JSONMapping.Job.KEY_NETWORK_TYPE, TaskInfo.NETWORK_TYPE_NONE);
        requiresCharging = entry.getBoolean(JSONMapping.Job.KEY_CHARGING, false);
        description = entry.getString(JSONMapping.Job.KEY_DESCRIPTION);
        mStatus = entry.getInt(JSONMapping.Job.KEY_STATUS, 0);
        mNumTries = entry.getInt(JSONMapping.Job.KEY_NUM_TRIES, 0);
        mNextAlarm = entry.getLong(JSONMapping.Job.KEY_NEXT_ALARM, 0);
    }

    public static String toKey(int id)
    {
        return KEY_PREFIX + id;
    }

    public static int toId(String key)
    {
        return Integer.parseInt(key.substring(KEY_PREFIX.length()));
    }

    private static SharedPreferencesManager.Entry getEntry(Context context, int id)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(toKey(id));
    }

    public int getId()
    {
        return id;
    }

    public Class<?> getJobClass()
    {
        return jobClass;
    }

    public boolean isPeriodic()
    {
        return interval > 0;
    }

    public long getInterval()
    {
        return interval;
    }

    public int getBackoffPolicy()
    {
        return backoffPolicy;
    }

    public long getInitialBackoffDelay()
    {
        return initialBackoffDelay;
    }

    public long getMaxBackoffDelay()
    {
        return maxBackoffDelay;
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public boolean requiresCharging()
    {
        return requiresCharging;
    }

    public String getDescription()
    {
        return description;
    }

    public void save(Context context)
    {
        SharedPreferencesManager.Entry entry = getEntry(context, id)
                .put(JSONMapping.Job.KEY_ID, id)
                .put(JSONMapping.Job.KEY_INTERVAL, interval)
                .put(JSONMapping.Job.KEY_BACKOFF, backoffPolicy)
                .put(JSONMapping.Job.KEY_MIN_LATENCY, initialBackoffDelay)
                .put(JSONMapping.Job.KEY_MAX_EXECUTION_DELAY, maxBackoffDelay)
                .put(JSONMapping.Job.KEY_NETWORK_TYPE, networkType)
                .put(JSONMapping.Job.KEY_CHARGING, requiresCharging)
                .put(JSONMapping.Job.KEY_STATUS, mStatus)
                .put(JSONMapping.Job.KEY_NUM_TRIES, mNumTries)
                .put(JSONMapping.Job.KEY_NEXT_ALARM, mNextAlarm);
        if (jobClass != null)
        {
            entry.put(JSONMapping.Job.KEY_JOB_CLASS, jobClass.getName());
        }
        if (description != null)
        {
            entry.put(JSONMapping.Job.KEY_DESCRIPTION, description);
        }
        entry.commit();
    }

    public void clear(Context context)
    {
        getEntry(context, id).clear();
    }
}
