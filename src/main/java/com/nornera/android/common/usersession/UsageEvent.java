/*
 * Immutable record of one app usage event: a type name from UsageEventTypes, an optional standby
 * bucket and a required timestamp, built through UsageEventBuilder. Equality and hashing cover all
 * three fields, so two events with the same values are equal.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UsageEvent
{

    /**
     * Source-retention annotation used as a namespace holding the type-name strings that
     * AndroidUsageSource emits.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UsageEventTypes
    {
        String UNKNOWN = "unknown";
        String STANDBY_BUCKET_CHANGED = "standby_bucket_changed";
    }

    private String eventType;
    private Integer standbyBucket;
    private long timestamp;

    private UsageEvent(UsageEventBuilder builder)
    {
        this.eventType = builder.eventType;
        this.standbyBucket = builder.standbyBucket;
        this.timestamp = builder.timestamp;
    }

    public String getEventType()
    {
        return eventType;
    }

    public Integer getStandbyBucket()
    {
        return standbyBucket;
    }

    public long getTimestamp()
    {
        return timestamp;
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

        UsageEvent that = (UsageEvent) o;

        if (timestamp != that.timestamp)
        {
            return false;
        }
        if (eventType != null ? !eventType.equals(that.eventType) : that.eventType != null)
        {
            return false;
        }
        // standbyBucket is compared null-safely, so two events with null buckets and matching
        // other fields are equal.
        return standbyBucket != null ? standbyBucket.equals(that.standbyBucket) : that.standbyBucket == null;

    }

    @Override
    public int hashCode()
    {
        int result = eventType != null ? eventType.hashCode() : 0;
        result = 31 * result + (standbyBucket != null ? standbyBucket.hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XOR of its halves: 0x100000005 gives 1 ^ 5 =
        // 4.
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    @Override
    @NonNull
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("UsageEvent{")
                .append("eventType='").append(eventType).append('\'')
                .append(", standbyBucket='").append(standbyBucket).append('\'')
                .append(", timestamp=").append(timestamp)
                .append('}');
        return sb.toString();
    }

    public static class UsageEventBuilder
    {

        private String eventType;
        private Integer standbyBucket;
        /**
         * Boxed so build can tell a timestamp that was never set (null) from zero; withTimestamp
         * takes a primitive, so any call to it sets a value.
         */
        private Long timestamp;

        public UsageEventBuilder withEventType(String eventType)
        {
            this.eventType = eventType;
            return this;
        }
        public UsageEventBuilder withStandbyBucket(Integer standbyBucket)
        {
            this.standbyBucket = standbyBucket;
            return this;
        }
        public UsageEventBuilder withTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public UsageEvent build()
        {
            // Checked before construction because the UsageEvent constructor unboxes this Long
            // into a long, which would throw NullPointerException for null.
            Validator.notNull(timestamp, "Timestamp");
            return new UsageEvent(this);
        }
    }

}
