/*
 * Event pairing a name with a string-to-string property map. Either field may be null, and equals,
 * hashCode and toString all check for null explicitly instead of throwing.
 */
package com.nornera.android.common.usersession;

import java.util.Map;

public class CustomEvent implements Event
{

    private String eventName;
    private Map<String, String> properties;

    public CustomEvent(String eventName, Map<String, String> properties)
    {
        this.eventName = eventName;
        this.properties = properties;
    }

    public String getEventName()
    {
        return eventName;
    }

    public Map<String, String> getProperties()
    {
        return properties;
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

        CustomEvent that = (CustomEvent) o;

        // Null-safe comparison: two null names match, but a null name and a non-null name do not.
        if (eventName != null ? !eventName.equals(that.eventName) : that.eventName != null)
        {
            return false;
        }
        // Map equality compares entries, so two distinct maps holding the same key-value pairs
        // count as equal whatever their implementation.
        return properties != null ? properties.equals(that.properties) : that.properties == null;

    }

    @Override
    public int hashCode()
    {
        int result = eventName != null ? eventName.hashCode() : 0;
        // With both fields null the hash is 31 * 0 + 0 = 0, the same as any other instance whose
        // fields are both null.
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("CustomEvent{");
        sb.append("eventName='").append(eventName).append('\'');
        sb.append(", properties=").append(properties);
        sb.append('}');
        return sb.toString();
    }
}
