/*
 * Stores one consent entry: a type, a status string, a timestamp and a time zone, any of which may
 * be null. Items are created through the nested builder, whose chained setters fill the four
 * fields before build copies them. The item itself has no setters. equals and hashCode cover all
 * four fields, which lets UserConsent keep items in a HashSet and compare whole consents by set
 * equality.
 */
package com.nornera.android.common.usersession;

public class UserConsentItem
{
    // ================================================================================
    // Properties
    // ================================================================================

    private String type;
    private String status;
    /**
     * Declared as Long rather than long, so an item built without setTimestamp holds null.
     */
    private Long timestamp;
    private String timeZone;

    /**
     * Copies the builder's fields, so reusing the builder afterwards leaves this item unchanged.
     */
    public UserConsentItem(UserConsentItemBuilder builder)
    {
        this.type = builder.type;
        this.status = builder.status;
        this.timestamp = builder.timestamp;
        this.timeZone = builder.timeZone;
    }

    // ================================================================================
    // Getters
    // ================================================================================

    public String getType()
    {
        return type;
    }

    public String getStatus()
    {
        return status;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public String getTimeZone()
    {
        return timeZone;
    }

    // ================================================================================
    // Builder
    // ================================================================================

    public static class UserConsentItemBuilder
    {
        /**
         * All builder fields start as null, and the last value set before build is the one kept.
         */
        private String type;
        private String status;
        private Long timestamp;
        private String timeZone;

        public UserConsentItemBuilder setType(String type)
        {
            this.type = type;
            return this;
        }

        public UserConsentItemBuilder setStatus(String status)
        {
            this.status = status;
            return this;
        }

        public UserConsentItemBuilder setTimestamp(Long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public UserConsentItemBuilder setTimeZone(String timeZone)
        {
            this.timeZone = timeZone;
            return this;
        }

        public UserConsentItem build()
        {
            return new UserConsentItem(this);
        }

    }

    // ================================================================================
    // Object Implementations (equals, hashCode, toString)
    // ================================================================================

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserConsentItem that = (UserConsentItem) o;

        // Two items with the same type but a different status, timestamp or zone are unequal. This
        // is why UserConsent.withConsents removes the old item for a type before adding the new
        // one.
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null) return false;
        return timeZone != null ? timeZone.equals(that.timeZone) : that.timeZone == null;

    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, with 31 as the multiplier and 0 for null, so equal items
        // hash alike and HashSet lookups stay consistent.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Quotes the string fields, while the timestamp prints as a bare number or null.
        return "UserConsentItem{" +
                "type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", timestamp=" + timestamp +
                ", timeZone='" + timeZone + '\'' +
                '}';
    }
}
