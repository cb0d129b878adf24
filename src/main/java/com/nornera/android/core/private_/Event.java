package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One event for the backend: its type, when it happened, its values (the fields it is sent
 * with) and its priority (the index of its priority group; lower is sent first, unset is last).
 */
public class Event
{
    private final long timestamp;

    private final Map<String, Serializable> values;

    private final String type;

    private final int priority;

    public Event(long timestamp, Map<String, ? extends Serializable> values, String type)
    {
        this(timestamp, values, type, Integer.MAX_VALUE);
    }

    public Event(long timestamp, Map<String, ? extends Serializable> values, String type, int priority)
    {
        this.timestamp = timestamp;
        this.values = new HashMap<String, Serializable>(values);
        this.type = type;
        this.priority = priority;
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

    public int getPriority()
    {
        return priority;
    }
}
