package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

/**
 * Information of the task that should be scheduled.
 */
public class PeriodicTask2
{
    /**
     * Immutable: every field is copied once from the builder, so a built task never changes, even
     * if the builder is changed later.
     */
    private final int taskId;
    private final String action;
    private final String description;
    /**
     * No time unit is fixed here; JobTaskScheduler passes period and flex to the scheduler
     * unchanged.
     */
    private final long period;
    private final long flex;
    private final boolean persistent;

    /**
     * Should be instantiated with a builder pattern.
     *
     * @param builder the builder that contains the desired properties.
     */
    private PeriodicTask2(@NonNull PeriodicTaskBuilder builder)
    {
        this.taskId = builder.taskId;
        this.action = builder.action;
        this.description = builder.description;
        this.period = builder.period;
        this.flex = builder.flex;
        this.persistent = builder.persistent;
    }

    /**
     * Initializes a builder for the task.
     *
     * @return the builder.
     */
    public static PeriodicTaskBuilder builder()
    {
        return new PeriodicTaskBuilder();
    }

    /**
     * Id of the task.
     *
     * @return the task id constant.
     */
    public int getTaskId()
    {
        return taskId;
    }

    /**
     * Action of the task.
     *
     * @return the action constant.
     */
    public String getAction()
    {
        return action;
    }

    /**
     * Description of the task.
     *
     * @return the description constant.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Duration of the period for the task.
     *
     * @return time for the task period.
     */
    public long getPeriod()
    {
        return period;
    }

    /**
     * Window around period to flexibly run the task.
     *
     * @return time for the flex window.
     */
    public long getFlex()
    {
        return flex;
    }

    /**
     * Whether the task should be scheduled again after reboots.
     *
     * @return true if the task should survive reboots.
     */
    public boolean isPersistent()
    {
        return persistent;
    }

    /**
     * Compares all six fields, so two tasks with the same id but a different period or flex are
     * not equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PeriodicTask2 that = (PeriodicTask2) o;

        if (taskId != that.taskId) return false;
        if (period != that.period) return false;
        if (flex != that.flex) return false;
        if (persistent != that.persistent) return false;
        // Null-tolerant comparison: two null actions count as equal, and null never equals a
        // non-null action.
        if (action != null ? !action.equals(that.action) : that.action != null) return false;
        return description != null ? description.equals(that.description) : that.description == null;

    }

    /**
     * Uses the same six fields as equals, so equal tasks hash alike. The longs are folded as
     * Long.hashCode does; for example, period 2^32 + 1 gives (int) (0x100000001 ^ 0x1) = 0.
     */
    @Override
    public int hashCode()
    {
        int result = taskId;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (period ^ (period >>> 32));
        result = 31 * result + (int) (flex ^ (flex >>> 32));
        result = 31 * result + (persistent ? 1 : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        // The text starts with "PeriodicTask", not the class name.
        return "PeriodicTask{" +
                "taskId=" + taskId +
                ", action='" + action + '\'' +
                ", description='" + description + '\'' +
                ", period=" + period +
                ", flex=" + flex +
                ", persistent=" + persistent +
                '}';
    }

    /**
     * Builder so the task can be instantiated through a fluent pattern.
     */
    public static class PeriodicTaskBuilder
    {
        /**
         * Unset fields keep Java defaults: id 0, null action and description, zero period and
         * flex, not persistent.
         */
        private int taskId;
        private String action;
        private String description;
        private long period;
        private long flex;
        private boolean persistent;

        /**
         * Private, so a builder is only obtained through PeriodicTask2.builder().
         */
        private PeriodicTaskBuilder()
        {
        }

        /**
         * Defines the task id.
         *
         * @param taskId task id constant.
         */
        public PeriodicTaskBuilder withTaskId(int taskId)
        {
            this.taskId = taskId;

            return this;
        }

        /**
         * Defines the task action.
         *
         * @param action action constant.
         */
        public PeriodicTaskBuilder withAction(String action)
        {
            this.action = action;

            return this;
        }

        /**
         * Defines the task description.
         *
         * @param description description constant.
         */
        public PeriodicTaskBuilder withDescription(String description)
        {
            this.description = description;

            return this;
        }

        /**
         * Defines the period for the task.
         *
         * @param period time for the task period.
         */
        public PeriodicTaskBuilder withPeriod(long period)
        {
            this.period = period;

            return this;
        }

        /**
         * Defines the flex window for the task.
         *
         * @param flex time for the flex window.
         */
        public PeriodicTaskBuilder withFlex(long flex)
        {
            this.flex = flex;

            return this;
        }

        /**
         * Defines whether the task should be rescheduled after a device reboot.
         *
         * @param persistent true to reschedule after a reboot.
         */
        public PeriodicTaskBuilder withPersistent(boolean persistent)
        {
            this.persistent = persistent;

            return this;
        }

        /**
         * Builds the periodic task.
         *
         * @return the task instance.
         */
        public PeriodicTask2 build()
        {
            // Does no validation. The builder can be reused, and each call copies the values set
            // so far.
            return new PeriodicTask2(this);
        }
    }
}
