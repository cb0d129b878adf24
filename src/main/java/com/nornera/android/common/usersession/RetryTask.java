package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

/**
 * Information of the task that should be scheduled.
 */
public class RetryTask
{

    /**
     * Immutable: every field is copied once from the builder, so a built task never changes later.
     */
    private final int taskId;
    private final String action;
    private final String description;
    /**
     * No time unit is fixed here; JobTaskScheduler passes the backoff to the scheduler unchanged.
     */
    private final long backoff;
    private final boolean persistent;

    /**
     * Should be instantiated with a builder pattern.
     *
     * @param builder the builder that contains the desired properties.
     */
    private RetryTask(@NonNull RetryTaskBuilder builder)
    {
        this.taskId = builder.taskId;
        this.action = builder.action;
        this.description = builder.description;
        this.backoff = builder.backoff;
        this.persistent = builder.persistent;
    }

    /**
     * Initializes a builder for the task.
     *
     * @return the builder.
     */
    public static RetryTaskBuilder builder()
    {
        return new RetryTaskBuilder();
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
     * Backoff of the task.
     *
     * @return time for the backoff.
     */
    public long getBackoff()
    {
        return backoff;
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
     * Compares all five fields, so the same id with a different backoff or persistence is not
     * equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RetryTask that = (RetryTask) o;

        if (taskId != that.taskId) return false;
        if (backoff != that.backoff) return false;
        if (persistent != that.persistent) return false;
        // Null-tolerant comparison: two null actions are equal, and null never equals a non-null
        // action.
        if (action != null ? !action.equals(that.action) : that.action != null) return false;
        return description != null ? description.equals(that.description) : that.description == null;

    }

    /**
     * Uses the same five fields as equals. The backoff is folded as Long.hashCode does; for
     * example, backoff -1 gives (int) (0xFFFFFFFFFFFFFFFF ^ 0x00000000FFFFFFFF) = 0.
     */
    @Override
    public int hashCode()
    {
        int result = taskId;
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (int) (backoff ^ (backoff >>> 32));
        result = 31 * result + (persistent ? 1 : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "RetryTask{" +
                "taskId=" + taskId +
                ", action='" + action + '\'' +
                ", description='" + description + '\'' +
                ", backoff=" + backoff +
                ", persistent=" + persistent +
                '}';
    }

    /**
     * Builder so the task can be instantiated through a fluent pattern.
     */
    public static class RetryTaskBuilder
    {

        /**
         * Unset fields keep Java defaults: id 0, null strings, zero backoff, not persistent.
         */
        private int taskId;
        private String action;
        private String description;
        private long backoff;
        private boolean persistent;

        /**
         * Private, so a builder is only obtained through RetryTask.builder().
         */
        private RetryTaskBuilder()
        {
        }

        /**
         * Defines the task id.
         *
         * @param taskId task id constant.
         */
        public RetryTaskBuilder withTaskId(int taskId)
        {
            this.taskId = taskId;

            return this;
        }

        /**
         * Defines the task action.
         *
         * @param action action constant.
         */
        public RetryTaskBuilder withAction(String action)
        {
            this.action = action;

            return this;
        }

        /**
         * Defines the task description.
         *
         * @param description description constant.
         */
        public RetryTaskBuilder withDescription(String description)
        {
            this.description = description;

            return this;
        }

        /**
         * Defines the backoff of the task.
         *
         * @param backoff time for the backoff.
         */
        public RetryTaskBuilder withBackoff(long backoff)
        {
            this.backoff = backoff;

            return this;
        }

        /**
         * Defines whether the task should be rescheduled after a device reboot.
         *
         * @param persistent true to reschedule after a reboot.
         */
        public RetryTaskBuilder withPersistent(boolean persistent)
        {
            this.persistent = persistent;

            return this;
        }

        /**
         * Builds the retry task.
         *
         * @return the task instance.
         */
        public RetryTask build()
        {
            // Does no validation. The builder can be reused, and each call copies the current
            // values.
            return new RetryTask(this);
        }

    }

}
