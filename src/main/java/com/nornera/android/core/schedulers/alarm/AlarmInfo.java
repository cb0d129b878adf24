/*
 * Holds the settings of one alarm: action, receiver class, description, latency, repeat interval
 * and extras. It is made either from a TaskInfo by fromTaskInfo or directly through Builder, and
 * AlarmHelper keeps it under its alarm code, builds the broadcast intent from its action, extras,
 * receiver name and interval, and computes the trigger time from its latency. Unset latency and
 * interval become 0, so by default the alarm fires once, straight away.
 */
package com.nornera.android.core.schedulers.alarm;

import android.os.Bundle;

import com.nornera.android.core.schedulers.TaskInfo;

/**
 * Encapsulates a alarm information.
 */

public class AlarmInfo
{
    /**
     * Alarm intent action.
     */
    private String action;

    /**
     * The class to send the intent to
     */
    private Class<?> receiver;

    /**
     * Alarm request description
     */
    private String description;

    /**
     * Minimum delay before alarm.
     */
    private long latency;

    /**
     * The amount of time between each restart of the alarm in milliseconds.
     * If not given, single fire is expected
     */
    private long interval;

    /**
     * Extras sent through the intent
     */
    private Bundle extras;

    /**
     * Package-private, so outside this package instances come only from Builder.build or
     * fromTaskInfo.
     */
    AlarmInfo(Builder builder)
    {
        this.latency = null != builder.latency ? builder.latency : 0;
        this.interval = null != builder.interval ? builder.interval : 0;
        this.action = builder.action;
        this.receiver = builder.receiver;
        this.description = builder.description;
        this.extras = builder.extras;
    }

    /**
     * Leaves extras out of the comparison, so alarms differing only in their Bundle are equal;
     * hashCode below uses the same five fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AlarmInfo alarmInfo = (AlarmInfo) o;

        if (latency != alarmInfo.latency) return false;
        if (interval != alarmInfo.interval) return false;
        if (action != null ? !action.equals(alarmInfo.action) : alarmInfo.action != null)
            return false;
        if (receiver != null ? !receiver.equals(alarmInfo.receiver) : alarmInfo.receiver != null)
            return false;
        return description != null ? description.equals(alarmInfo.description) : alarmInfo.description == null;

    }

    @Override
    public int hashCode()
    {
        int result = action != null ? action.hashCode() : 0;
        result = 31 * result + (receiver != null ? receiver.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (int) (interval ^ (interval >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "AlarmInfo{" +
                "action='" + action + '\'' +
                ", receiverClass=" + (receiver != null ? receiver.getName() : "null") +
                ", description='" + description + '\'' +
                ", latency=" + latency +
                ", interval=" + interval +
                ", extras=" + extras +
                '}';
    }

    public String getAction()
    {
        return action;
    }

    public Class<?> getReceiver()
    {
        return receiver;
    }

    public String getDescription()
    {
        return description;
    }

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    /**
     * Chooses between AlarmManager.setRepeating and set in AlarmHelper.enableAlarm; for example an
     * interval of 60000 repeats the alarm every minute, while 0 or a negative interval gives a
     * one-shot alarm.
     */
    boolean isRepeating()
    {
        return interval > 0;
    }

    /**
     *
     * Builders
     *
     */

    public static class Builder
    {

        public String action;

        public Class<?> receiver;

        public String description;

        /**
         * Unlike the other builder fields this one is package-private, so code elsewhere can set
         * it only through setLatency.
         */
        Long latency;

        public Long interval;

        public Bundle extras;

        public AlarmInfo build()
        {
            return new AlarmInfo(this);
        }

        public Builder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public Builder setReceiver(Class<?> receiver)
        {
            this.receiver = receiver;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public Builder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public Builder setExtras(Bundle extras)
        {
            this.extras = extras;
            return this;
        }
    }

    /**
     *
     * Static Helpers
     *
     */

    public static AlarmInfo fromTaskInfo(TaskInfo taskInfo)
    {
        // Copies only the fields an alarm uses; the alarm code travels separately as the map key,
        // and job-only settings such as backoff policy or network type are dropped. Because
        // TaskInfo already defaulted its numbers, interval and latency are always set here.
        return new AlarmInfo.Builder()
                .setInterval(taskInfo.getInterval())
                .setLatency(taskInfo.getLatency())
                .setAction(taskInfo.getAction())
                .setDescription(taskInfo.getDescription())
                .setReceiver(taskInfo.getAlarmReceivingClass())
                .setExtras(taskInfo.getExtras())
                .build();
    }

}
