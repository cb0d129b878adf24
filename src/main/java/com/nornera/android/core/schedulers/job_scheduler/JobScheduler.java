/*
 * Persists background jobs, schedules them on alarms, runs them when an alarm fires, and retries
 * them with backoff. Only job keys are stored in shared preferences. The singleton's constructor
 * rebuilds Job objects from those keys and at once reschedules any job never scheduled or whose
 * next alarm time has passed. A job alarm carries its job key, and onReceive checks the execution
 * policy before either invoking the job class's onStartJob or rescheduling with a longer delay.
 * Once a job starts, a ten-minute recovery alarm repeats the reschedule pass until no job is left
 * in started status.
 */
package com.nornera.android.core.schedulers.job_scheduler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.nornera.android.core.CoreReceiver;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.annotations.VisibleForTesting;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.alarm.AlarmInfo;
import com.nornera.android.core.util.TimeUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class JobScheduler
{

  private static final String tag = LogHelper.getTag(JobScheduler.class);

  /**
   * Extra under which each job alarm stores its job key.
   */
  private static final String EXTRA_JOB_KEY = "com.nornera.android.core.schedulers.job_scheduler.EXTRA_JOB_KEY";

  private Context context;

  private static JobScheduler instance;

  /**
   * Keyed by Job.toKey(id); filled in restoreJobs and mirrored to preferences by saveKeys.
   */
  @AccessedByTests
  private Map<String, Job> jobs;

  @AccessedByTests
  private JobExecutionPolicy policy;

  /**
   * Used both as the recovery alarm's first delay and as its repeat interval.
   */
  @VisibleForTesting
  static final long recoveryInterval = TimeUnit.MINUTES.toMillis(10);

  @VisibleForTesting
  protected JobScheduler(Context context)
  {
    // Keeps the application context rather than the caller's context.
    this.context = context.getApplicationContext();
    policy = new JobExecutionPolicy();

    // Order matters: the map must be rebuilt from stored keys before the expired-job pass walks
    // it.
    restoreJobs(loadKeys());
    rescheduleExpired();
  }

  public static synchronized JobScheduler getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new JobScheduler(context);
    }
    return instance;
  }

  public static void onReceive(Context context, Intent intent)
  {
    getInstance(context).onReceive(intent);
  }

  @VisibleForTesting
  public void onReceive(Intent intent)
  {
    if (intent != null)
    {
      // Every job alarm carries the same action, so the job is named by its key in the extras.
      String key = intent.getStringExtra(EXTRA_JOB_KEY);
      // Alarms whose key is no longer in the map, such as cancelled jobs, are ignored.
      if (key != null && jobs.containsKey(key))
      {
        Job job = jobs.get(key);

        if (job != null)
        {
          if (policy.canExecute(context, job))
          {
            // The recovery alarm is armed before the job starts, and it is turned off only in
            // finishJob once no job is in status 2.
            enableRecoveryAlarm();
            if (startJob(job.getJobClass(), job))
            {
              if (job.isPeriodic())
              {
                // For a periodic job the next expected run is now plus its interval; for example,
                // 3,600,000 ms puts it one hour ahead.
                long nextMillis = SystemClock.elapsedRealtime() + job.getInterval();
                job.mNextAlarm = TimeUtils.convertElapsedIntervalToDate(nextMillis);
              }
              // status 2: started
              setStatus(job, 2);
            } else
            {
              // A failed start ends the run. Periodic jobs return to scheduled with their tries
              // reset, and one-shot jobs are removed.
              finishJob(job.getId());
            }
          } else
          {
            // The policy refused the run, so the job is retried with backoff; if no alarm can be
            // set, the job is dropped.
            scheduleOrRemove(job);
          }
        }
      }
    }
  }

  private void finishJob(int jobId)
  {
    String key = Job.toKey(jobId);
    if (jobs.containsKey(key))
    {
      Job job = jobs.get(key);
      if (job != null)
      {
        if (job.isPeriodic())
        {
          job.mNumTries = 0;
          // status 1: scheduled
          setStatus(job, 1);
        } else
        {
          removeJob(job.getId());
        }
      }
    }
    // The recovery alarm stays on only while some job remains in status 2.
    if (hasRunningJobs())
    {
      enableRecoveryAlarm();
    } else
    {
      disableRecoveryAlarm();
    }
  }

  public static void cancel(Context context, int jobId)
  {
    JobScheduler.getInstance(context).removeJob(jobId);
  }

  private void removeJob(int jobId)
  {
    String key = Job.toKey(jobId);
    if (jobs.containsKey(key))
    {
      Job job = jobs.get(key);
      if (job != null)
      {
        // The alarm is cancelled and the job's own data cleared before the key leaves the map;
        // saveKeys then persists the smaller key set.
        AlarmHelper.disableAlarm(context, jobId);
        job.clear(context);
        jobs.remove(key);
        saveKeys();
      }
    }
  }

  static void clearAllJobs(Context context)
  {
    getInstance(context).clearAll();
  }

  private void clearAll()
  {
    // Unlike removeJob, keys are not saved per job here; the whole preferences entry is cleared at
    // the end.
    for (String jobKey : jobs.keySet())
    {
      Job job = jobs.get(jobKey);
      if (job != null)
      {
        AlarmHelper.disableAlarm(context, job.getId());
        job.clear(context);
      }
    }
    disableRecoveryAlarm();
    jobs.clear();
    clearPrefs();
  }

  public static void onReceiveRecovery(Context context)
  {
    getInstance(context).onReceiveRecovery();
  }

  @VisibleForTesting
  public void onReceiveRecovery()
  {
    rescheduleExpired();
  }

  private void disableRecoveryAlarm()
  {
    // alarm id 1 is reserved for the recovery alarm
    AlarmHelper.disableAlarm(context, 1);
  }

  private boolean startJob(Class<?> serviceClass, Job job)
  {
    try
    {
      // The job class must declare onStartJob(Job) returning Boolean. It is invoked with a null
      // receiver, so only a static method can succeed. Any throwable, including a missing method
      // or a null return failing to unbox, yields false.
      Method getStartServiceMethod = serviceClass.getDeclaredMethod("onStartJob", Job.class);
      getStartServiceMethod.setAccessible(true);
      return (Boolean) getStartServiceMethod.invoke(null, job);
    } catch (Throwable nse)
    {
      return false;
    }
  }

  private void setStatus(Job job, int status)
  {
    job.mStatus = status;
    // Every status change is saved at once through the job itself.
    job.save(context);
  }

  private void scheduleOrRemove(Job job)
  {
    boolean scheduled = scheduleJob(job);
    if (!scheduled)
    {
      removeJob(job.getId());
    }
  }

  @VisibleForTesting
  boolean scheduleJob(Job job)
  {
    // Tries are counted before the delay is computed, so the first scheduling uses tries = 1.
    job.mNumTries++;
    long latency;
    // Backoff policy 0 grows the delay linearly; any other value doubles it per try.
    if (job.getBackoffPolicy() == 0)
    {
      latency = computeLinearDelay(job);
    } else
    {
      latency = computeExponentialDelay(job);
    }
    // A positive maximum caps the delay, while 0 or less means no cap. Example: with an initial
    // delay of 1000 ms, the third try gives 3000 linear or 4000 exponential, and a maximum of 3500
    // trims the latter to 3500.
    if (job.getMaxBackoffDelay() > 0 && latency > job.getMaxBackoffDelay())
    {
      latency = job.getMaxBackoffDelay();
    }
    boolean scheduled = enableJobAlarm(job, latency);
    if (scheduled)
    {
      // The next alarm time is recorded only when the alarm was actually set.
      long nextMillis = SystemClock.elapsedRealtime() + latency;
      job.mNextAlarm = TimeUtils.convertElapsedIntervalToDate(nextMillis);
      setStatus(job, 1);
    }
    return scheduled;
  }

  private boolean enableJobAlarm(Job job, long latency)
  {
    Bundle extras = new Bundle();
    extras.putString(EXTRA_JOB_KEY, Job.toKey(job.getId()));
    AlarmInfo.Builder alarmBuilder =
        new AlarmInfo.Builder()
            .setAction("com.nornera.android.9YYWSTGWKXE6QF8UUAYJ")
            .setExtras(extras)
            .setDescription(job.getDescription())
            .setReceiver(CoreReceiver.class)
            .setLatency(latency);

    // Periodic jobs get a repeating alarm at their interval after the first latency.
    if (job.isPeriodic())
    {
      alarmBuilder.setInterval(job.getInterval());
    }
    AlarmInfo alarmInfo = alarmBuilder.build();

    // The alarm id is the job id, which removeJob and clearAll use to disable it.
    return AlarmHelper.enableAlarm(context, job.getId(), alarmInfo);
  }

  private void enableRecoveryAlarm()
  {
    AlarmInfo alarmInfo =
        new AlarmInfo.Builder()
            .setAction("com.nornera.android.O4B3O4NJHA6745W3VSFO")
            .setReceiver(CoreReceiver.class)
            .setDescription("Recovery Alarm")
            .setLatency(recoveryInterval)
            .setInterval(recoveryInterval)
            .build();

    AlarmHelper.enableAlarm(context, 1, alarmInfo);
  }

  private long computeExponentialDelay(Job job)
  {
    long interval = 0;
    if (job.mNumTries >= 1)
    {
      // Tries 1, 2 and 3 give 1x, 2x and 4x the initial delay; the double product is truncated to
      // long.
      interval = (long) (job.getInitialBackoffDelay() * Math.pow(2, job.mNumTries - 1));
    }
    return interval;
  }

  private long computeLinearDelay(Job job)
  {
    long interval = 0;
    if (job.mNumTries >= 1)
    {
      // Grows by the initial delay per try; for example, 3 tries with 500 ms gives 1500 ms.
      interval = job.getInitialBackoffDelay() * job.mNumTries;
    }
    return interval;
  }

  private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
  {
    return SharedPreferencesManager.getInstance(context).getEntry(JobScheduler.class.getName());
  }

  private void saveKeys()
  {
    // Only keys are persisted; restoreJobs rebuilds each Job from the id in its key.
    getPrefsEntry(context).put(PrefsKeys.KEYS, jobs.keySet()).commit();
  }

  private Set<String> loadKeys()
  {
    // Defaults to an empty set, so a first run starts with no jobs.
    return getPrefsEntry(context).getStringSet(PrefsKeys.KEYS, new HashSet<String>());
  }

  private void clearPrefs()
  {
    getPrefsEntry(context).clear();
  }

  private void restoreJobs(Set<String> keys)
  {
    jobs = new ConcurrentHashMap<>();
    for (String key : keys)
    {
      Job job = new Job(context, Job.toId(key));
      jobs.put(key, job);
    }
  }

  // Job Management

  private void rescheduleExpired()
  {
    for (String jobKey : jobs.keySet())
    {
      Job job = jobs.get(jobKey);
      if (job != null)
      {
        // status 0: never scheduled
        if (job.mStatus == 0)
        {
          scheduleOrRemove(job);
        } else
        {
          // mNextAlarm is compared against wall-clock time. Each reschedule also bumps the try
          // count, which lengthens the delay that follows.
          boolean needsReschedule = job.mNextAlarm < System.currentTimeMillis();
          if (needsReschedule)
          {
            scheduleOrRemove(job);
          }
        }
      }
    }
  }

  private boolean hasRunningJobs()
  {
    for (String jobKey : jobs.keySet())
    {
      Job job = jobs.get(jobKey);
      if (job != null)
      {
        // Status 2 is set after a successful start and lasts until finishJob or scheduleJob sets
        // it back to 1.
        if (job.mStatus == 2)
        {
          return true;
        }
      }
    }
    return false;
  }

  private static class PrefsKeys
  {
    static final String KEYS = "key_set";
  }

  @VisibleForTesting
  public static void reset(Context context)
  {
    // Clears alarms, job data and preferences first, then nulls the old instance's map so it
    // cannot keep running jobs.
    if (instance != null)
    {
      JobScheduler.clearAllJobs(context);
      instance.jobs = null;
    }
    AlarmHelper.reset();
    instance = null;
  }

}
