package com.nornera.android.core.schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.nornera.android.core.schedulers.alarm.AlarmHelper;
import com.nornera.android.core.schedulers.alarm.AlarmInfo;
import com.nornera.android.core.schedulers.job_scheduler.JobSchedulerWrapper;
import com.nornera.android.core.schedulers.jobscheduler.JobTriggeredService;
import com.nornera.android.private_.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest
{
    private static final String ACTION = "com.nornera.android.test.SCHEDULED_TASK";

    private static final List<Intent> received = new ArrayList<>();

    /**
     * Registered at run time, so Robolectric hands it every intent with the action; only those
     * addressed to it count, as on a device.
     */
    public static class TaskReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (TaskReceiver.class.getName().equals(intent.getComponent().getClassName()))
            {
                received.add(intent);
            }
        }
    }

    private Context context;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(context);
        received.clear();
        context.registerReceiver(new TaskReceiver(), new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown()
    {
        AlarmHelper.reset();
    }

    @Test
    public void alarmReachesTheReceiverItNamesWithTheTimeItWasDue()
    {
        Bundle extras = new Bundle();
        extras.putString("task", "upload");
        AlarmInfo alarm = new AlarmInfo.Builder().setAction(ACTION).setReceiver(TaskReceiver.class)
                .setLatency(60000).setExtras(extras).build();
        long due = System.currentTimeMillis() + 60000;

        assertTrue(AlarmHelper.enableAlarm(context, 7, alarm));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        fire(shadowOf(alarmManager).getNextScheduledAlarm().operation);

        assertEquals(1, received.size());
        Intent intent = received.get(0);
        assertEquals(ACTION, intent.getAction());
        assertEquals("upload", intent.getStringExtra("task"));
        assertEquals("alarm", intent.getStringExtra(Scheduler.EXTRA_TRIGGER_TYPE));
        assertEquals(due, intent.getLongExtra(Scheduler.EXTRA_ORIGINAL_TIMESTAMP, 0), 1000);

        AlarmHelper.disableAlarm(context, 7);
        assertEquals(null, shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void jobScheduledOnApi35RunsThroughTheJobServiceToItsReceiver() throws Exception
    {
        Bundle extras = new Bundle();
        extras.putString("task", "sync");
        TaskInfo task = new TaskInfo.Builder().jobId(42).action(ACTION).alarmReceivingClass(TaskReceiver.class)
                .latency(1000).extras(extras).build();
        Scheduler scheduler = new SchedulerImpl(context, new JobSchedulerWrapper(), new AlarmHelper(context));

        assertTrue(scheduler.schedule(task));
        assertTrue(scheduler.isTaskScheduled(42));
        android.app.job.JobScheduler jobScheduler =
                (android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobScheduler.getPendingJob(42);
        assertEquals(JobTriggeredService.class.getName(), job.getService().getClassName());

        Robolectric.setupService(JobTriggeredService.class).onStartJob(parameters(job));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("sync", received.get(0).getStringExtra("task"));
        assertEquals("job", received.get(0).getStringExtra(Scheduler.EXTRA_TRIGGER_TYPE));

        scheduler.cancel(42);
        assertFalse(scheduler.isTaskScheduled(42));
    }

    private void fire(android.app.PendingIntent operation)
    {
        try
        {
            operation.send();
        }
        catch (android.app.PendingIntent.CanceledException e)
        {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the platform hands a job service: the job's id and extras.
     */
    public static JobParameters parameters(JobInfo job) throws Exception
    {
        return JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class,
                String[].class, Network.class)
                .newInstance(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
    }
}
