/*
 * Declares scheduling of one-off retry tasks and periodic tasks, with lookup and cancellation by
 * integer task id.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

public interface TaskScheduler {

    boolean scheduleRetryTask(@NonNull RetryTask task);

    boolean schedulePeriodicTask(@NonNull PeriodicTask2 task);

    boolean isScheduled(int id);

    void cancel(int id);

}
