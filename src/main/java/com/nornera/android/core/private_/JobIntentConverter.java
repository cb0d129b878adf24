package com.nornera.android.core.private_;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.schedulers.jobscheduler.JobTriggeredService;

/**
 * Turns the parameters of a job that {@link com.nornera.android.core.schedulers.job_scheduler.JobSchedulerWrapper}
 * scheduled back into the intent the job stands for: its action and extras, with the trigger type
 * "job".
 */
@TargetApi(Build.VERSION_CODES.O)
public final class JobIntentConverter
{
    private JobIntentConverter()
    {
    }

    public static Intent toIntent(JobParameters params)
    {
        PersistableBundle extras = params.getExtras();
        Intent intent = new Intent(extras.getString(JobTriggeredService.EXTRA_ACTION));
        for (String key : extras.keySet())
        {
            Object value = extras.get(key);
            if (value instanceof String)
            {
                intent.putExtra(key, (String) value);
            }
            else if (value instanceof Integer)
            {
                intent.putExtra(key, (Integer) value);
            }
            else if (value instanceof Long)
            {
                intent.putExtra(key, (Long) value);
            }
            else if (value instanceof Double)
            {
                intent.putExtra(key, (Double) value);
            }
            else if (value instanceof Boolean)
            {
                intent.putExtra(key, (Boolean) value);
            }
        }
        intent.removeExtra(JobTriggeredService.EXTRA_ACTION);
        intent.removeExtra(JobTriggeredService.EXTRA_RECEIVER);
        intent.putExtra(Scheduler.EXTRA_TRIGGER_TYPE, "job");
        return intent;
    }
}
