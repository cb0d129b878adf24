package com.nornera.android.common.usersession;

import android.content.Context;

import com.nornera.android.common.CommonReceiverJobService;
import com.nornera.android.common.InLocoCommonReceiver;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.schedulers.TaskInfo;
import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

/**
 * Handle the sending of the registrations through an async recovery job
 * in case they fail to be sent
 */
public class RegistrationRecovery {

  private static final String TAG = LogHelper.getTag(RegistrationRecovery.class);

  /**
   * Registration recovery job service key
   */
  public static final String JOB_SERVICE_KEY =
      "com.nornera.android.common" + ".9XH4P7LCQ1GPNZB8K4DV";
  public static final String JOB_LABEL = "[Registration Recovery]";
  /**
   * Identifies the job to the scheduler. Both schedule and cancel look it up by this id, so it
   * must not collide with other job ids such as the remote config ones.
   */
  static final int JOB_ID = 813474580;

  /**
   * Registration Recovery job will run every 4 hours
   */
  static final long JOB_INTERVAL_MS = TimeUnit.HOURS.toMillis(4);

  private Scheduler scheduler;

  public RegistrationRecovery(Context context, Scheduler scheduler){
    ContextHolder.setContext(context);
    this.scheduler = scheduler;
  }

  /**
   * Creates and schedules a job which will try to resend
   * the registration at {@link RegistrationRecovery#JOB_INTERVAL_MS}
   * milliseconds. If the job already exists, no new job is
   * created
   */
  public void schedule() {
    // No need to reschedule if job already exists
    if (scheduler.isTaskScheduled(JOB_ID)) return;

    // Period, flex and timeout all use JOB_INTERVAL_MS, so changing that constant changes all
    // three.
    TaskInfo.Builder builder = new TaskInfo.Builder().jobId(JOB_ID).alarmCode(JOB_ID)
                                                    .action(JOB_SERVICE_KEY)
                                                    .description(JOB_LABEL)
                                                    .interval(JOB_INTERVAL_MS).periodic(true)
                                                    .flex(JOB_INTERVAL_MS)
                                                    .maxExecutionDelay(JOB_INTERVAL_MS)
                                                    .alarmReceivingClass(InLocoCommonReceiver.class);
    // A JobService class is only supplied on Android 8.0 (API 26) and above. Below that, only the
    // receiver is set.
    if (Validator.isAboveOrEqualsAndroid26()) {
      builder.jobServiceClass(CommonReceiverJobService.class);
    }
      scheduler.schedule(builder.build());
  }

  /**
   * Cancels the registration recovery job
   */
  public void cancel() {
    // Checked first so cancelling is a no-op when no job exists. RegistrationManager calls this
    // after every successful send.
    if (scheduler.isTaskScheduled(JOB_ID)) scheduler.cancel(JOB_ID);
  }

}
