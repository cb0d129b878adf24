package com.nornera.android.common.usersession;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModule;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.private_.NetworkError;
import com.nornera.android.core.private_.PeriodicTaskCallback;
import com.nornera.android.core.private_.PeriodicTaskRunner;
import com.nornera.android.core.private_.PeriodicTaskRunnerFactory;
import com.nornera.android.core.private_.SendError;
import com.nornera.android.core.util.ScheduledTimer;
import com.nornera.android.core.util.TimerCallback;
import com.nornera.android.core.util.TimerFactory;
import com.nornera.android.core.util.Validator;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

/**
 * A helper class to handle logic related to scheduling periodic update requests. It will also
 * schedule retry requests whenever a failure is encountered. In case of a success, the scheduled
 * retries will be cancelled.
 */
public class PeriodicRequestScheduler
{

    private final static String TAG = LogHelper.getTag(PeriodicRequestScheduler.class);

    /**
     * Retry backoff grows linearly in this unit. Retry count 0 gives 0 ms, 1 gives 30 min, and 2
     * gives 60 min.
     */
    @VisibleForTesting
    static final long BACKOFF_UNIT_MS = TimeUnit.MINUTES.toMillis(30);

    /**
     * After an update is requested, the scheduler waits this long (10 s). If no success or failure
     * is reported by then, it records a RequestTimeoutError failure.
     */
    @VisibleForTesting
    static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10);

    private final com.nornera.android.core.private_.PeriodicTaskRunnerFactory taskFactory;

    private final TimerFactory timerFactory;

    private final TaskScheduler requestScheduler;

    private final TimeProvider timeProvider;

    private final PeriodicRequestSettings requestSettings;

    private final EventManager eventStream;

    private final SdkModule module;

    private final String taskId;

    private final String className;

    private final DeviceSettings permissionsHelper;

    private final PeriodicRequestRegistry requestRegistry;

    /**
     * Reacts to CustomActionEvents whose action matches the periodic or the retry task action. It
     * is created in the constructor but receives events only after subscribe().
     */
    @VisibleForTesting
    EventSubscriber<CustomActionEvent> settingsSubscription;

    @VisibleForTesting
    NetworkListener listener;
    private PeriodicTaskRunner periodicTask;
    private ScheduledTimer timeout;

    /**
     * Stays true while the timeout timer is running. While it is set, further reloads do not
     * notify the listener again, so only one request is outstanding per timeout window.
     */
    @VisibleForTesting
    boolean retryScheduled;

    private PeriodicRequestScheduler(PeriodicRequestSchedulerBuilder builder)
    {
        ContextHolder.setContext(builder.context);
        eventStream = builder.eventStream;
        requestRegistry = builder.requestRegistry;
        taskId = builder.taskId;
        module = builder.module;
        className = builder.className;
        // The two factories are optional and fall back to defaults. Every other dependency is
        // required by the builder.
        taskFactory = builder.taskFactory != null ? builder.taskFactory :
                new PeriodicTaskRunnerFactory();
        timerFactory = builder.timerFactory != null ? builder.timerFactory :
                new TimerFactory();
        requestScheduler = builder.requestScheduler;
        timeProvider = builder.timeProvider;
        permissionsHelper = builder.permissionsHelper;
        requestSettings = builder.requestSettings;
        settingsSubscription = new EventSubscriber<>(builder.module, builder.taskId,
                new EventHandler<CustomActionEvent>()
                {
                    @Override
                    public void onEvent(final CustomActionEvent event)
                    {
                        onSettingsChanged(event.getAction());
                    }
                });
        retryScheduled = false;
    }

    /**
     * Sets a listener to get events about the status of the scheduler.
     */
    public void setListener(@NonNull NetworkListener listener)
    {
        this.listener = listener;
    }

    /**
     * Clears the current listener.
     */
    public void clearListener()
    {
        this.listener = null;
    }

    /**
     * Subscribes to all events necessary for this helper to run according to its settings.
     */
    public void subscribe()
    {
        eventStream.subscribe(CustomActionEvent.class, settingsSubscription);
    }

    /**
     * Schedules the periodic update requests.
     *
     * @param force Whether the update request must forced to be sent.
     */
    public void update(final boolean force)
    {
        // All work is handed to eventStream.scheduleTask under taskId and module, as are the other
        // state changes in this class.
        eventStream.scheduleTask(
                taskId,
                module,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Once activated, create request runner
                        if (requestSettings.isOpportunisticUpdatesEnabled()
                                && periodicTask == null)
                        {
                            if (requestRegistry.getLastUpdateTs() == 0 && !force)
                            {
                                // If there is no registered timestamp, skip one cycle by
                                // registering the current timestamp.
                                requestRegistry.setLastUpdateTs(timeProvider.currentTimeMillis());
                            }
                            // The runner is created after the timestamp is stored, because
                            // createPeriodicTask reads getLastUpdateTs as the runner's starting
                            // point.
                            periodicTask = createPeriodicTask();
                        }
                        // If request has not been scheduled or new settings were fetched,
                        // (re)schedule it and register timestamp, if necessary
                        if (!requestScheduler.isScheduled(requestSettings.getPeriodicTaskId())
                                || hasSettingsChanged())
                        {
                            // Tasks registered under the previously saved settings are cancelled
                            // before the new settings overwrite them. Reversing these two lines
                            // would cancel the new ids and leave the old tasks scheduled.
                            clearSettingsRequests(requestRegistry.getSettings());
                            requestRegistry.saveSettings(requestSettings);
                            // The period includes random flex from getFlexPeriod, and the flex
                            // value is also passed to the task itself.
                            PeriodicTask2 periodic = PeriodicTask2.builder()
                                    .withTaskId(requestSettings.getPeriodicTaskId())
                                    .withAction(requestSettings.getPeriodicTaskAction())
                                    .withDescription(requestSettings.getPeriodicTaskDescription())
                                    .withPeriod(getFlexPeriod())
                                    .withFlex(requestSettings.getPeriodFlex())
                                    .withPersistent(permissionsHelper.canPersistTasks())
                                    .build();
                            boolean scheduled = requestScheduler.schedulePeriodicTask(periodic);
                            if (scheduled && force)
                            {
                                // A forced update with no stored timestamp requests an update
                                // right away. It records now as the last update, starts the
                                // timeout, and notifies the listener. The timestamp is recorded
                                // even when there is no listener, in which case no request is
                                // made.
                                if (requestRegistry.getLastUpdateTs() == 0)
                                {
                                    requestRegistry.setLastUpdateTs(timeProvider.currentTimeMillis());
                                    if (listener != null && !retryScheduled)
                                    {
                                        scheduleRetry();
                                        listener.onUpdateRequested();
                                    }
                                }
                            }
                            else if (!scheduled && periodicTask == null)
                            {
                                // If the task scheduler refuses the periodic task, the in-process
                                // runner takes over even when opportunistic updates are disabled.
                                periodicTask = createPeriodicTask();
                            }
                        }
                        // Ensure to kick start the process
                        if (periodicTask != null)
                        {
                            // start() is called on every update() call, including for a runner
                            // created by an earlier call.
                            periodicTask.start();
                        }
                    }
                }
        );
    }

    /**
     * Cancels all scheduled requests and the periodic task, unregisters from events and cancels
     * the retry timer.
     */
    public void unsubscribe()
    {
        eventStream.scheduleTask(
                taskId,
                module,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (periodicTask != null)
                        {
                            periodicTask.cancel();
                            // The cancelled runner is replaced with a fresh one that is not
                            // started. periodicTask therefore stays non-null, and the next
                            // update() starts it instead of building another one.
                            periodicTask = createPeriodicTask();
                        }
                        // Only the tasks for the current settings are cancelled, and the saved
                        // settings stay in the registry. The next update() finds the task
                        // unscheduled and schedules it again.
                        clearSettingsRequests(requestSettings);
                        eventStream.unsubscribe(CustomActionEvent.class, settingsSubscription);
                        cancelRetry();
                    }
                }
        );
    }

    /**
     * Call this method once an update succeeds. It will cancel the scheduled retry and clear
     * the retries preference.
     */
    public void onUpdateSucceeded()
    {
        eventStream.scheduleTask(
                taskId,
                module,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        requestRegistry.setLastUpdateFailed(false);
                        if (periodicTask != null)
                        {
                            // After a success the runner returns to the normal period, replacing
                            // the backoff time set by a failure.
                            periodicTask.reschedule(requestSettings.getPeriod());
                        }
                        // The pending retry is cancelled and the counter is reset, so the next
                        // failure cycle starts again with zero backoff.
                        requestScheduler.cancel(requestSettings.getRetryTaskId());
                        requestRegistry.clearRetries();
                        cancelRetry();
                    }
                }
        );
    }

    /**
     * Call this method to notify the scheduler that the an update attempt just failed.
     *
     * @param error The error that caused the request to fail.
     */
    public void onUpdateFailed(@NonNull final SendError error)
    {
        eventStream.scheduleTask(
                taskId,
                module,
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runners created from now on use the backoff time as their period,
                        // through getPeriod(); this applies to every error type.
                        requestRegistry.setLastUpdateFailed(true);
                        // Only NetworkError leads to retry scheduling. Any other error just
                        // records the failure and cancels the timeout.
                        if (error instanceof NetworkError)
                        {
                            // If a retry is already scheduled, only cancel the timeout
                            if (requestScheduler.isScheduled(requestSettings.getRetryTaskId()))
                            {
                                cancelRetry();
                                // Returning early skips the backoff reschedule below, but the
                                // timeout is still cancelled.
                                return;
                            } // Schedule a request retry if max hasn't been hit yet
                            else
                            {
                                // Example with maxRetries 3: the first three failures schedule
                                // retries with backoff 0, 30 and 60 min. The fourth failure
                                // schedules nothing, but the backoff reschedule below still runs.
                                int retries = requestRegistry.getRetries();
                                if (retries < requestSettings.getMaxRetries())
                                {
                                    RetryTask retry = RetryTask.builder()
                                            .withTaskId(requestSettings.getRetryTaskId())
                                            .withAction(requestSettings.getRetryTaskAction())
                                            .withDescription(requestSettings.getRetryTaskDescription())
                                            .withBackoff(getBackoffDelay(retries))
                                            .withPersistent(permissionsHelper.canPersistTasks())
                                            .build();
                                    if (requestScheduler.scheduleRetryTask(retry))
                                    {
                                        // The counter advances only when the task scheduler
                                        // accepted the retry, so a refused retry is attempted
                                        // again with the same backoff.
                                        requestRegistry.setRetries(++retries);
                                    }
                                }
                                // If current periodic request is active,
                                // eliminate a cycle by waiting backoff time
                                if (periodicTask != null)
                                {
                                    periodicTask.reschedule(requestSettings.getBackoffTime());
                                }
                            }
                        }
                        // The timeout is cancelled on every path, which clears retryScheduled so
                        // the next reload can request again.
                        cancelRetry();
                    }
                }
        );
    }

    /**
     * Registers a reload when the event's action belongs to the periodic or the retry task.
     */
    private void onSettingsChanged(@NonNull String action)
    {
        // A periodic action resets the retry count in onReload; a retry action keeps the count.
        boolean isPeriodic = action.equals(requestSettings.getPeriodicTaskAction());
        if (isPeriodic || action.equals(requestSettings.getRetryTaskAction()))
        {
            onReload(timeProvider.currentTimeMillis(), isPeriodic);
        }
    }

    /**
     * Creates a periodic task to run the update request.
     * @return {@link PeriodicTaskRunner} instance for this scheduler.
     */
    private PeriodicTaskRunner createPeriodicTask()
    {
        // The runner starts from the stored last-update timestamp. Its interval is read once here
        // from getPeriod(), so a later change of the failed flag affects an existing runner only
        // through reschedule().
        return taskFactory.create(
                requestRegistry.getLastUpdateTs(),
                getPeriod(),
                new PeriodicTaskCallback()
                {
                    @Override
                    public void onTrigger(final long triggerTs)
                    {
                        eventStream.scheduleTask(
                                taskId,
                                module,
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        onReload(triggerTs, false);
                                    }
                                }
                        );
                    }

                    // Errors reported by the runner are ignored.
                    @Override
                    public void onError(Throwable t)
                    {
                    }
                }
        );
    }

    /**
     * How often the periodic task needs to be triggered.
     * @return Milliseconds between events.
     */
    private long getPeriod()
    {
        // While the last update is marked failed, the backoff time is used in place of the normal
        // period.
        return requestRegistry.isLastUpdateFailed() ?
                requestSettings.getBackoffTime() :
                requestSettings.getPeriod();
    }

    /**
     * Generates the period used to schedule the periodic requests.
     * The period contains a random amount of time (0 to {@code requestSettings.getPeriodFlex()})
     * added to the period configured in {@link PeriodicRequestSettings}.
     *
     * @return Milliseconds between calls.
     */
    private long getFlexPeriod()
    {
        // nextInt(bound) requires a bound above 0, so periodFlex must be at least 1 and at most
        // Integer.MAX_VALUE. Example: period 3600000 and flex 600000 give a value from 3600000 to
        // 4199999.
        return requestSettings.getPeriod() +
               new SecureRandom().nextInt((int) requestSettings.getPeriodFlex());
    }

    /**
     * The amount of time to wait for the next retry attempt.
     *
     * @param retries The current amount of retries.
     * @return Milliseconds to wait before next attempt.
     */
    private long getBackoffDelay(int retries)
    {
        // The first retry (retries = 0) has no delay.
        return retries * BACKOFF_UNIT_MS;
    }

    /**
     * Checks whether the new settings are different than the previous ones.
     * @return Whether the question above can be answered positively.
     */
    private boolean hasSettingsChanged()
    {
        PeriodicRequestSettings previousSettings = requestRegistry.getSettings();
        if (previousSettings == null)
        {
            // Settings that were never saved, or were dropped as unreadable, count as changed,
            // which forces the task to be scheduled again.
            return true;
        }
        else
        {
            return !previousSettings.equals(requestSettings);
        }
    }

    /**
     * Cancels scheduled requests of {@param settings}.
     * @param settings The settings whose scheduled requests must cancelled.
     */
    private void clearSettingsRequests(@Nullable PeriodicRequestSettings settings)
    {
        if (settings != null)
        {
            requestScheduler.cancel(settings.getPeriodicTaskId());
            requestScheduler.cancel(settings.getRetryTaskId());
        }
    }

    /**
     * Responds to reloading event when receiving a request. Updates stored reload timestamp and
     * retries if necessary.
     *
     * @param ts         The timestamp to be registered as last update time.
     * @param isPeriodic Whether the request is periodic and retry attempts should be cleared.
     */
    private void onReload(long ts, boolean isPeriodic)
    {
        // The timestamp is recorded even when no request follows, for example when there is no
        // listener or a timeout is already running.
        requestRegistry.setLastUpdateTs(ts);
        if (isPeriodic)
        {
            requestRegistry.clearRetries();
        }
        if (listener != null && !retryScheduled)
        {
            scheduleRetry();
            listener.onUpdateRequested();
        }
    }

    /**
     * Cancels the retry scheduling timer.
     */
    private void cancelRetry()
    {
        if (timeout != null)
        {
            timeout.cancel();
        }
        retryScheduled = false;
    }

    /**
     * Starts a timer that reports a failed update if no result arrives in time.
     */
    @VisibleForTesting
    void scheduleRetry()
    {
        // The flag is set before the timer exists, so a reload arriving in between still sees a
        // request as pending.
        retryScheduled = true;
        // The timer runs on the event stream's handler for taskId.
        timeout = timerFactory.create(
                eventStream.getQueue(taskId),
                new TimerCallback()
                {
                    @Override
                    public void onTimer()
                    {
                        // A timeout goes through the same failure path as a reported network or
                        // server failure.
                        onUpdateFailed(new RequestTimeoutError());
                    }
                }
        );
        timeout.schedule(TIMEOUT_MS);
    }


    /**
     * Builder class for {@link PeriodicRequestScheduler} instances.
     */
    public static class PeriodicRequestSchedulerBuilder
    {
        private Context context;
        private EventManager eventStream;
        private PeriodicRequestRegistry requestRegistry;
        private String taskId;
        private SdkModule module;
        private String className;

        private PeriodicTaskRunnerFactory taskFactory;
        private TimerFactory timerFactory;
        private TaskScheduler requestScheduler;
        private TimeProvider timeProvider;
        private PeriodicRequestSettings requestSettings;
        private DeviceSettings permissionsHelper;

        public PeriodicRequestSchedulerBuilder()
        {
        }

        public PeriodicRequestSchedulerBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setEventStream(EventManager eventStream)
        {
            this.eventStream = eventStream;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setRequestRegistry(
                PeriodicRequestRegistry requestRegistry)
        {
            this.requestRegistry = requestRegistry;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setTaskId(String taskId)
        {
            this.taskId = taskId;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setModule(SdkModule module)
        {
            this.module = module;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setClassName(String className)
        {
            this.className = className;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setTaskFactory(
                PeriodicTaskRunnerFactory taskFactory)
        {
            this.taskFactory = taskFactory;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setTimerFactory(TimerFactory timerFactory)
        {
            this.timerFactory = timerFactory;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setRequestScheduler(TaskScheduler requestScheduler)
        {
            this.requestScheduler = requestScheduler;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setTimeProvider(TimeProvider timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setPermissionsHelper(DeviceSettings permissionsHelper)
        {
            this.permissionsHelper = permissionsHelper;
            return this;
        }

        public PeriodicRequestSchedulerBuilder setRequestSettings(
                PeriodicRequestSettings requestSettings)
        {
            this.requestSettings = requestSettings;
            return this;
        }

        /**
         * Every field except taskFactory and timerFactory must be set before build.
         */
        public PeriodicRequestScheduler build()
        {
            Validator.notNull(this.context, "Context");
            Validator.notNull(this.eventStream, "Event Stream");
            Validator.notNull(this.className, "Id");
            Validator.notNull(this.requestRegistry, "Request Registry");
            Validator.notNull(this.taskId, "Class Name");
            Validator.notNull(this.module, "Module");
            Validator.notNull(this.requestScheduler, "Request Scheduler");
            Validator.notNull(this.timeProvider, "Time Provider");
            Validator.notNull(this.requestSettings, "Request Settings");
            Validator.notNull(this.permissionsHelper, "Permissions Helper");
            return new PeriodicRequestScheduler(this);
        }

    }

}
