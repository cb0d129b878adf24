/*
 * Value event describing one scheduler trigger: an action, a trigger time and a trigger type.
 * Optional boxed fields add the originally planned time, a time difference and a standby bucket.
 * Instances are built through the nested Builder, and the event itself has no setters, so its
 * fields are fixed after build. equals and hashCode cover all six fields and compare the optional
 * ones null-safely.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

public class SchedulerTriggeredEvent implements Event
{

    private String action;
    private long timestamp;
    private String triggerType;
    /**
     * The boxed types let null mean "not provided". A null and a 0L both hash to 0, but equals
     * still tells them apart.
     */
    private Long originalTimestamp;
    private Long timeDifference;
    private Integer standbyBucket;

    private SchedulerTriggeredEvent(Builder builder)
    {
        this.action = builder.action;
        this.timestamp = builder.timestamp;
        this.triggerType = builder.triggerType;
        this.originalTimestamp = builder.originalTimestamp;
        this.timeDifference = builder.timeDifference;
        this.standbyBucket = builder.standbyBucket;
    }

    public String getAction()
    {
        return action;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getTriggerType()
    {
        return triggerType;
    }

    public Long getOriginalTimestamp()
    {
        return originalTimestamp;
    }

    public Long getTimeDifference()
    {
        return timeDifference;
    }

    public Integer getStandbyBucket()
    {
        return standbyBucket;
    }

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

        SchedulerTriggeredEvent that = (SchedulerTriggeredEvent) o;

        // The primitive timestamp is compared first because it can never be null.
        if (timestamp != that.timestamp)
        {
            return false;
        }
        if (action != null ? !action.equals(that.action) : that.action != null)
        {
            return false;
        }
        if (triggerType != null ? !triggerType.equals(that.triggerType) : that.triggerType != null)
        {
            return false;
        }
        // Long.equals compares values, not identity, so two separately boxed equal longs match.
        if (originalTimestamp != null ? !originalTimestamp.equals(that.originalTimestamp) : that
                .originalTimestamp != null)
        {
            return false;
        }
        if (timeDifference != null ? !timeDifference.equals(that.timeDifference) : that
                .timeDifference != null)
        {
            return false;
        }
        // Integer.equals compares values. Two unset buckets, both null, are equal.
        return standbyBucket != null ? standbyBucket.equals(that.standbyBucket) : that
                .standbyBucket == null;

    }

    @Override
    public int hashCode()
    {
        int result = action != null ? action.hashCode() : 0;
        // Folds the 64-bit timestamp into an int by XOR-ing its high and low 32 bits. For example,
        // 0x1_0000_0002 gives 1 ^ 2 = 3.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (triggerType != null ? triggerType.hashCode() : 0);
        result = 31 * result + (originalTimestamp != null ? originalTimestamp.hashCode() : 0);
        result = 31 * result + (timeDifference != null ? timeDifference.hashCode() : 0);
        result = 31 * result + (standbyBucket != null ? standbyBucket.hashCode() : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("SchedulerTriggeredEvent{");
        sb.append("action='").append(action).append('\'');
        sb.append(", timestamp=").append(timestamp);
        sb.append(", triggerType='").append(triggerType).append('\'');
        sb.append(", originalTimestamp=").append(originalTimestamp);
        sb.append(", timeDifference=").append(timeDifference);
        sb.append(", standbyBucket=").append(standbyBucket);
        sb.append('}');
        return sb.toString();
    }

    public static class Builder
    {
        private String action;
        /**
         * Stays 0 if setTimestamp is never called, while the boxed fields stay null.
         */
        private long timestamp;
        private String triggerType;
        private Long originalTimestamp;
        private Long timeDifference;
        private Integer standbyBucket;

        public Builder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public Builder setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setTriggerType(String triggerType)
        {
            this.triggerType = triggerType;
            return this;
        }

        public Builder setOriginalTimestamp(Long originalTimestamp)
        {
            this.originalTimestamp = originalTimestamp;
            return this;
        }

        public Builder setTimeDifference(Long timeDifference)
        {
            this.timeDifference = timeDifference;
            return this;
        }

        public Builder setStandbyBucket(Integer standbyBucket)
        {
            this.standbyBucket = standbyBucket;
            return this;
        }

        /**
         * No validation is done, so any field may be left at its default.
         */
        public SchedulerTriggeredEvent build()
        {
            return new SchedulerTriggeredEvent(this);
        }
    }
}
