/*
 * Carries the settings of one background task for both scheduling paths and exposes them only
 * through getters. Instances come from Builder, whose boxed fields let the constructor tell an
 * unset value from a set one and replace it with 0 or false. SchedulerImpl reads the alarm code
 * and, through AlarmInfo.fromTaskInfo, the interval, latency, action, description, receiver class
 * and extras; on the job path the whole object goes to the job scheduler wrapper. equals and
 * hashCode compare every setting except extras, flex and persisted.
 */
package com.nornera.android.core.schedulers;

import android.app.job.JobInfo;
import android.os.Bundle;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TaskInfo
{
    /**
     * These mirror the platform JobInfo values, and the BackoffPolicy and NetworkType annotations
     * below limit builder arguments to them; JobInfo defines the linear policy and the no-network
     * type as 0, the same value an unset field falls back to.
     */
    public static final int BACKOFF_POLICY_LINEAR = JobInfo.BACKOFF_POLICY_LINEAR;

    public static final int BACKOFF_POLICY_EXPONENTIAL = JobInfo.BACKOFF_POLICY_EXPONENTIAL;

    public static final int NETWORK_TYPE_NONE = JobInfo.NETWORK_TYPE_NONE;

    public static final int NETWORK_TYPE_ANY = JobInfo.NETWORK_TYPE_ANY;

    public static final int NETWORK_TYPE_UNMETERED = JobInfo.NETWORK_TYPE_UNMETERED;

    public static final int NETWORK_TYPE_NOT_ROAMING = JobInfo.NETWORK_TYPE_NOT_ROAMING;

    //DEFAULT
    private int jobId;

    /**
     * On the alarm path a positive interval makes the alarm repeat with this period in
     * milliseconds, while 0, the default, or a negative value makes it fire once.
     */
    private long interval;

    /**
     * Added to the current elapsed realtime to get the alarm trigger time; a negative value that
     * puts the trigger before now makes AlarmHelper.enableAlarm disable the alarm and return
     * false.
     */
    private long latency;

    private String action;

    private Bundle extras;

    private String description;

    //Only for Alarm Manager
    private int alarmCode;

    /**
     * Only its name is used: AlarmHelper puts it into the broadcast intent by calling getName, so
     * it must be set before a task goes to the alarm path.
     */
    private Class<?> alarmReceivingClass;

    //Only for Job Scheduler
    private int backoffPolicy;

    private int networkType;

    private boolean periodic;

    private long maxExecutionDelay;

    private boolean requiresCharging;

    private Class<?> jobServiceClass;

    private long flex;

    private boolean persisted;

    /**
     * Copies every builder field, turning each unset number into 0 and each unset flag into false;
     * for example new Builder().jobId(3).build() yields interval 0, latency 0, periodic false and
     * backoff policy 0. Extras, strings and classes stay null when unset, and the extras Bundle is
     * the same reference the builder holds.
     */
    private TaskInfo(Builder builder)
    {
        this.interval = null != builder.interval ? builder.interval : 0;
        this.latency = null != builder.latency ? builder.latency : 0;
        this.action = builder.action;
        this.extras = builder.extras;
        this.alarmCode = null != builder.alarmCode ? builder.alarmCode : 0;
        this.description = builder.description;
        this.alarmReceivingClass = builder.alarmReceivingClass;

        this.jobId = null != builder.jobId ? builder.jobId : 0;
        this.backoffPolicy = null != builder.backoffPolicy ? builder.backoffPolicy : 0;
        this.networkType = null != builder.networkType ? builder.networkType : 0;
        this.periodic = null != builder.periodic ? builder.periodic : false;
        this.maxExecutionDelay = null != builder.maxExecutionDelay ? builder.maxExecutionDelay : 0;
        this.requiresCharging = null != builder.requiresCharging ? builder.requiresCharging : false;
        this.jobServiceClass = builder.jobServiceClass;
        this.flex = null != builder.flex ? builder.flex : 0;
        this.persisted = null != builder.persisted ? builder.persisted : false;
    }

    /**
     * Setters return the builder for chaining and may be repeated, the last call winning; build
     * can be called again, each time creating a separate TaskInfo from the current values.
     */
    public static class Builder
    {
        //DEFAULT
        private Integer jobId;

        private Long interval;

        private Long latency;

        private String action;

        private Bundle extras;

        private String description;

        //Only for Alarm Manager
        private Integer alarmCode;

        private Class<?> alarmReceivingClass;

        //Only for Job Scheduler
        private Integer backoffPolicy;

        private Integer networkType;

        private Boolean periodic;

        private Long maxExecutionDelay;

        private Boolean requiresCharging;

        private Class<?> jobServiceClass;

        private Long flex;

        private Boolean persisted;

        /**
         * How much before the end of each period a periodic job may run.
         */
        public Builder flex(Long flex)
        {
            // Unlike the other setters this takes a boxed value, so passing null returns flex to
            // unset and the built task gets 0.
            this.flex = flex;
            return this;
        }

        /**
         * Whether the job is kept across reboots.
         */
        public Builder persisted(boolean persisted)
        {
            this.persisted = persisted;
            return this;
        }

        public Builder jobId(int id)
        {
            this.jobId = id;
            return this;
        }

        public Builder interval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public Builder latency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public Builder action(String action)
        {
            this.action = action;
            return this;
        }

        public Builder alarmReceivingClass(Class<?> receiverClass)
        {
            this.alarmReceivingClass = receiverClass;
            return this;
        }

        public Builder extras(Bundle extras)
        {
            this.extras = extras;
            return this;
        }

        public Builder alarmCode(int alarmCode)
        {
            this.alarmCode = alarmCode;
            return this;
        }

        public Builder description(String description)
        {
            this.description = description;
            return this;
        }

        public Builder backoffPolicy(@BackoffPolicy int backoffPolicy)
        {
            this.backoffPolicy = backoffPolicy;
            return this;
        }

        public Builder networkType(@NetworkType int networkType)
        {
            this.networkType = networkType;
            return this;
        }

        public Builder periodic(boolean periodic)
        {
            this.periodic = periodic;
            return this;
        }

        public Builder maxExecutionDelay(long maxExecutionDelay)
        {
            this.maxExecutionDelay = maxExecutionDelay;
            return this;
        }

        public Builder requiresCharging(boolean requiresCharging)
        {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder jobServiceClass(Class<?> jobServiceClass)
        {
            this.jobServiceClass = jobServiceClass;
            return this;
        }

        /**
         * No field is validated here; anything missing simply takes the defaults chosen in the
         * TaskInfo constructor.
         */
        public TaskInfo build()
        {
            return new TaskInfo(this);
        }
    }

    /**
     * With source retention these annotations only guide lint checks on builder arguments; at
     * runtime any int is accepted and stored.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BACKOFF_POLICY_LINEAR, BACKOFF_POLICY_EXPONENTIAL})
    public @interface BackoffPolicy
    {
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NETWORK_TYPE_NONE, NETWORK_TYPE_ANY, NETWORK_TYPE_UNMETERED, NETWORK_TYPE_NOT_ROAMING})
    public @interface NetworkType
    {
    }

    public int getJobId()
    {
        return jobId;
    }

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public String getAction()
    {
        return action;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    /**
     * SchedulerImpl uses this as the key under which AlarmHelper stores the alarm and as the
     * request code of its PendingIntent.
     */
    public int getAlarmCode()
    {
        return alarmCode;
    }

    public String getDescription()
    {
        return description;
    }

    public Class<?> getAlarmReceivingClass()
    {
        return alarmReceivingClass;
    }

    public int getBackoffPolicy()
    {
        return backoffPolicy;
    }

    public int getNetworkType()
    {
        return networkType;
    }

    public boolean isPeriodic()
    {
        return periodic;
    }

    public long getMaxExecutionDelay()
    {
        return maxExecutionDelay;
    }

    public boolean requiresCharging()
    {
        return requiresCharging;
    }

    public Class<?> getJobServiceClass()
    {
        return jobServiceClass;
    }

    public long getFlex()
    {
        return flex;
    }

    public boolean isPersisted()
    {
        return persisted;
    }

    /**
     * Compares all settings except extras, flex and persisted, so two tasks that differ only in
     * those fields are equal; strings and classes are compared null-safely.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskInfo taskInfo = (TaskInfo) o;

        if (interval != taskInfo.interval) return false;
        if (latency != taskInfo.latency) return false;
        if (alarmCode != taskInfo.alarmCode) return false;
        if (jobId != taskInfo.jobId) return false;
        if (backoffPolicy != taskInfo.backoffPolicy) return false;
        if (networkType != taskInfo.networkType) return false;
        if (periodic != taskInfo.periodic) return false;
        if (maxExecutionDelay != taskInfo.maxExecutionDelay) return false;
        if (requiresCharging != taskInfo.requiresCharging) return false;
        if (action != null ? !action.equals(taskInfo.action) : taskInfo.action != null)
            return false;
        if (description != null ? !description.equals(taskInfo.description) : taskInfo.description != null)
            return false;
        if (alarmReceivingClass != null ? !alarmReceivingClass.equals(taskInfo.alarmReceivingClass) : taskInfo.alarmReceivingClass != null)
            return false;
        return jobServiceClass != null ? jobServiceClass.equals(taskInfo.jobServiceClass) : taskInfo.jobServiceClass == null;

    }

    /**
     * Uses the same fields as equals so equal tasks hash alike; each long is folded into an int by
     * xoring its upper and lower 32 bits, so an interval of 1 contributes 1, and each step
     * multiplies the running result by 31.
     */
    @Override
    public int hashCode()
    {
        int result = (int) (interval ^ (interval >>> 32));
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + alarmCode;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (alarmReceivingClass != null ? alarmReceivingClass.hashCode() : 0);
        result = 31 * result + jobId;
        result = 31 * result + backoffPolicy;
        result = 31 * result + networkType;
        result = 31 * result + (periodic ? 1 : 0);
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (jobServiceClass != null ? jobServiceClass.hashCode() : 0);
        return result;
    }

    /**
     * Prints extras too, but leaves out flex and persisted.
     */
    @Override
    public String toString()
    {
        return "TaskInfo{" +
                "interval=" + interval +
                ", latency=" + latency +
                ", action='" + action + '\'' +
                ", extras=" + extras +
                ", alarmCode=" + alarmCode +
                ", description='" + description + '\'' +
                ", alarmReceivingClass=" + alarmReceivingClass +
                ", jobId=" + jobId +
                ", backoffPolicy=" + backoffPolicy +
                ", networkType=" + networkType +
                ", periodic=" + periodic +
                ", maxExecutionDelay=" + maxExecutionDelay +
                ", requiresCharging=" + requiresCharging +
                ", jobServiceClass=" + jobServiceClass +
                '}';
    }
}
