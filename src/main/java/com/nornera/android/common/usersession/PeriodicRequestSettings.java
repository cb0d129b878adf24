/*
 * Holds the configuration PeriodicRequestScheduler reads for one periodic request: the action,
 * description and id of the periodic task and of its retry task, the period and its random flex,
 * the retry cap and backoff, and whether opportunistic updates run. Values are fixed at
 * construction through PeriodicRequestSettingsBuilder, whose alias setters map another naming onto
 * the same fields. equals and hashCode cover every field. The scheduler compares the saved
 * settings with the current ones using equals, and a difference makes it cancel the old tasks and
 * schedule new ones.
 */
package com.nornera.android.common.usersession;

/**
 * Immutable settings of a periodic request and its retries.
 */
public class PeriodicRequestSettings
{

    /**
     * Compared with the action of each CustomActionEvent the scheduler receives; a match triggers
     * a reload that records the current time and also clears the stored retry count.
     */
    private final String periodicTaskAction;
    private final String periodicTaskDescription;
    /**
     * Id used to check, schedule and cancel the periodic task with the TaskScheduler; the ids of
     * the previously saved settings are cancelled before new ones are scheduled.
     */
    private final int periodicTaskId;
    /**
     * Normal interval between periodic requests, in the same milliseconds as the scheduler's time
     * provider; the in-process task is also rescheduled with this delay after a successful update.
     */
    private final long period;
    /**
     * Exclusive upper bound of the random extra time added to the period when the task is
     * scheduled. The scheduler casts it to int and passes it to SecureRandom.nextInt, which throws
     * for a bound of zero or less, so scheduling needs a positive value within int range. For
     * example, period 3600000 with flex 600000 gives a scheduled period from 3600000 to 4199999.
     */
    private final long periodFlex;
    /**
     * A reload event carrying this action records the time but, unlike the periodic action, keeps
     * the stored retry count.
     */
    private final String retryTaskAction;
    private final String retryTaskDescription;
    /**
     * Cancelled after a success and whenever the settings are replaced. While a retry with this id
     * is scheduled, a further network failure schedules no other retry.
     */
    private final int retryTaskId;
    /**
     * A retry is scheduled only while the stored count is below this value, and the delay grows by
     * 30 minutes for each retry already made. With 3 the delays are 0, 30 and 60 minutes; with 0
     * no retry is ever scheduled.
     */
    private final int maxRetries;
    /**
     * Used instead of period as the in-process task interval while the last update is recorded as
     * failed, and as the delay before the next cycle after a network failure.
     */
    private final long backoffTime;
    /**
     * When true, the scheduler also runs its own PeriodicTaskRunner alongside the task scheduled
     * with the TaskScheduler.
     */
    private final boolean opportunisticUpdatesEnabled;

    private PeriodicRequestSettings(PeriodicRequestSettingsBuilder builder)
    {
        this.periodicTaskAction = builder.periodicTaskAction;
        this.periodicTaskDescription = builder.periodicTaskDescription;
        this.periodicTaskId = builder.periodicTaskId;
        this.period = builder.period;
        this.periodFlex = builder.periodFlex;
        this.retryTaskAction = builder.retryTaskAction;
        this.retryTaskDescription = builder.retryTaskDescription;
        this.retryTaskId = builder.retryTaskId;
        this.maxRetries = builder.maxRetries;
        this.backoffTime = builder.backoffTime;
        this.opportunisticUpdatesEnabled = builder.opportunisticUpdatesEnabled;
    }


    public String getPeriodicTaskAction()
    {
        return periodicTaskAction;
    }

    public String getPeriodicTaskDescription()
    {
        return periodicTaskDescription;
    }

    public int getPeriodicTaskId()
    {
        return periodicTaskId;
    }

    public long getPeriod()
    {
        return period;
    }

    public long getPeriodFlex()
    {
        return periodFlex;
    }

    public String getRetryTaskAction()
    {
        return retryTaskAction;
    }

    public String getRetryTaskDescription()
    {
        return retryTaskDescription;
    }

    public int getRetryTaskId()
    {
        return retryTaskId;
    }

    public int getMaxRetries()
    {
        return maxRetries;
    }

    public long getBackoffTime()
    {
        return backoffTime;
    }

    public boolean isOpportunisticUpdatesEnabled()
    {
        return opportunisticUpdatesEnabled;
    }

    /**
     * True only for another instance of exactly this class with all eleven fields equal; the
     * strings are compared null-safely, so two null actions count as equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        PeriodicRequestSettings that = (PeriodicRequestSettings) o;

        if (periodicTaskId != that.periodicTaskId)
        {
            return false;
        }
        if (period != that.period)
        {
            return false;
        }
        if (periodFlex != that.periodFlex)
        {
            return false;
        }
        if (retryTaskId != that.retryTaskId)
        {
            return false;
        }
        if (maxRetries != that.maxRetries)
        {
            return false;
        }
        if (backoffTime != that.backoffTime)
        {
            return false;
        }
        if (opportunisticUpdatesEnabled != that.opportunisticUpdatesEnabled)
        {
            return false;
        }
        if (periodicTaskAction != null ?
                !periodicTaskAction.equals(that.periodicTaskAction) :
                that.periodicTaskAction != null)
        {
            return false;
        }
        if (periodicTaskDescription != null ?
                !periodicTaskDescription.equals(that.periodicTaskDescription) :
                that.periodicTaskDescription != null)
        {
            return false;
        }
        if (retryTaskAction != null ?
                !retryTaskAction.equals(that.retryTaskAction) :
                that.retryTaskAction != null)
        {
            return false;
        }
        return retryTaskDescription != null ?
                retryTaskDescription.equals(that.retryTaskDescription) :
                that.retryTaskDescription == null;

    }

    /**
     * Combines the same fields that equals compares, each as result = 31 * result + field, so
     * equal settings always hash alike.
     */
    @Override
    public int hashCode()
    {
        // A null string contributes 0, which matches equals treating two nulls as equal.
        int result = periodicTaskAction != null ? periodicTaskAction.hashCode() : 0;
        result = 31 * result + (periodicTaskDescription != null ?
                periodicTaskDescription.hashCode() : 0);
        result = 31 * result + periodicTaskId;
        // Each long folds its high 32 bits into its low ones before the int cast; for example
        // period 4294967296 (2^32) gives (int) (2^32 ^ 1) = 1.
        result = 31 * result + (int) (period ^ (period >>> 32));
        result = 31 * result + (int) (periodFlex ^ (periodFlex >>> 32));
        result = 31 * result + (retryTaskAction != null ? retryTaskAction.hashCode() : 0);
        result = 31 * result + (retryTaskDescription != null ?
                retryTaskDescription.hashCode() : 0);
        result = 31 * result + retryTaskId;
        result = 31 * result + maxRetries;
        result = 31 * result + (int) (backoffTime ^ (backoffTime >>> 32));
        // true counts as 1 and false as 0.
        result = 31 * result + (opportunisticUpdatesEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "PeriodicRequestSettings{" +
                "periodicTaskAction='" + periodicTaskAction + '\'' +
                ", periodicTaskDescription='" + periodicTaskDescription + '\'' +
                ", periodicTaskId=" + periodicTaskId +
                ", period=" + period +
                ", periodFlex=" + periodFlex +
                ", retryTaskAction='" + retryTaskAction + '\'' +
                ", retryTaskDescription='" + retryTaskDescription + '\'' +
                ", retryTaskId=" + retryTaskId +
                ", maxRetries=" + maxRetries +
                ", backoffTime=" + backoffTime +
                ", opportunisticUpdatesEnabled=" + opportunisticUpdatesEnabled +
                '}';
    }

    /**
     * Fields that are never set keep null, 0 or false. build performs no checks, and each call
     * returns a new instance from the current values, so one builder can produce several settings.
     */
    public static class PeriodicRequestSettingsBuilder
    {
        private String periodicTaskAction;
        private String periodicTaskDescription;
        private int periodicTaskId;
        private long period;
        private long periodFlex;
        private String retryTaskAction;
        private String retryTaskDescription;
        private int retryTaskId;
        private int maxRetries;
        private long backoffTime;
        private boolean opportunisticUpdatesEnabled;

        public PeriodicRequestSettingsBuilder setPeriodicTaskAction(String periodicTaskAction)
        {
            this.periodicTaskAction = periodicTaskAction;
            return this;
        }

        public PeriodicRequestSettingsBuilder setPeriodicTaskDescription(
                String periodicTaskDescription)
        {
            this.periodicTaskDescription = periodicTaskDescription;
            return this;
        }

        public PeriodicRequestSettingsBuilder setPeriodicTaskId(int periodicTaskId)
        {
            this.periodicTaskId = periodicTaskId;
            return this;
        }

        public PeriodicRequestSettingsBuilder setPeriod(long period)
        {
            this.period = period;
            return this;
        }

        public PeriodicRequestSettingsBuilder setPeriodFlex(long periodFlex)
        {
            this.periodFlex = periodFlex;
            return this;
        }

        public PeriodicRequestSettingsBuilder setRetryTaskAction(String retryTaskAction)
        {
            this.retryTaskAction = retryTaskAction;
            return this;
        }

        public PeriodicRequestSettingsBuilder setRetryTaskDescription(String retryTaskDescription)
        {
            this.retryTaskDescription = retryTaskDescription;
            return this;
        }

        public PeriodicRequestSettingsBuilder setRetryTaskId(int retryTaskId)
        {
            this.retryTaskId = retryTaskId;
            return this;
        }

        public PeriodicRequestSettingsBuilder setMaxRetries(int maxRetries)
        {
            this.maxRetries = maxRetries;
            return this;
        }

        public PeriodicRequestSettingsBuilder setBackoffTime(long backoffTime)
        {
            this.backoffTime = backoffTime;
            return this;
        }

        public PeriodicRequestSettingsBuilder setOpportunisticUpdatesEnabled(
                boolean opportunisticUpdatesEnabled)
        {
            this.opportunisticUpdatesEnabled = opportunisticUpdatesEnabled;
            return this;
        }

        /*
         * The names RequestFactory uses: key and tag are the periodic task's action and
         * description, the interval its period and the default interval its flex; the retry
         * interval is the backoff, and enabled allows opportunistic updates.
         */
        public PeriodicRequestSettingsBuilder setKey(String key)
        {
            return setPeriodicTaskAction(key);
        }

        public PeriodicRequestSettingsBuilder setTag(String tag)
        {
            return setPeriodicTaskDescription(tag);
        }

        /**
         * Sets the periodic task id, the same field as setPeriodicTaskId.
         */
        public PeriodicRequestSettingsBuilder setJobId(int jobId)
        {
            return setPeriodicTaskId(jobId);
        }

        public PeriodicRequestSettingsBuilder setInterval(long interval)
        {
            return setPeriod(interval);
        }

        public PeriodicRequestSettingsBuilder setDefaultInterval(long defaultInterval)
        {
            return setPeriodFlex(defaultInterval);
        }

        public PeriodicRequestSettingsBuilder setRetryKey(String retryKey)
        {
            return setRetryTaskAction(retryKey);
        }

        public PeriodicRequestSettingsBuilder setRetryTag(String retryTag)
        {
            return setRetryTaskDescription(retryTag);
        }

        /**
         * Sets the retry task id, the same field as setRetryTaskId.
         */
        public PeriodicRequestSettingsBuilder setRetryJobId(int retryJobId)
        {
            return setRetryTaskId(retryJobId);
        }

        public PeriodicRequestSettingsBuilder setRetryInterval(long retryInterval)
        {
            return setBackoffTime(retryInterval);
        }

        public PeriodicRequestSettingsBuilder setEnabled(boolean enabled)
        {
            return setOpportunisticUpdatesEnabled(enabled);
        }

        /**
         * Any value set through either naming ends up in the same field, so the last setter called
         * for a field wins.
         */
        public PeriodicRequestSettings build()
        {
            return new PeriodicRequestSettings(this);
        }

    }

}
