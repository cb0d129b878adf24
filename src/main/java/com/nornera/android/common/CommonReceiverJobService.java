package com.nornera.android.common;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.support.annotation.RequiresApi;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.JobIntentConverter;

/**
 * Job service that hands scheduled jobs to the common receiver handler on Android O and above.
 */
@ApiAccess
@RequiresApi(26)
public class CommonReceiverJobService extends JobService {

  private CommonActionHandler receiverHandler;

  /**
   * Returning true keeps the job running while the handler works in the background; the handler
   * gets no pending result, and finishes the job when its work is done.
   */
  @Override
  public boolean onStartJob(final JobParameters params) {
    if (receiverHandler == null) {
      receiverHandler = CommonActionHandler.getInstance();
    }
    this.receiverHandler.handleIntent(this, JobIntentConverter.toIntent(params), null, new Runnable() {
      @Override
      public void run() {
        jobFinished(params, false);
      }
    });
    return true;
  }

  /**
   * False means a stopped job is not rescheduled.
   */
  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    return false;
  }
}
