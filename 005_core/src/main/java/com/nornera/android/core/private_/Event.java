package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One event for the backend: its type, when it happened and its values (the fields it is sent
 * with).
 */
public class Event
{
    private final long timestamp;

    private final Map<String, Serializable> values;

    private final String type;

    public Event(long timestamp, Map<String, ? extends Serializable> values, String type)
    {
        this.timestamp = timestamp;
        this.values = new HashMap<String, Serializable>(values);
        this.type = type;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public Map<String, Serializable> getValues()
    {
        return values;
    }

    public String getType()
    {
        return type;
    }
}
