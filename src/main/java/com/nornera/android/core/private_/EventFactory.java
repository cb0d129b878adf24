package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.Map;

/**
 * Makes the events the upload pipelines store and send.
 */
public class EventFactory
{
    public Event createEvent(long timestamp, Map<String, ? extends Serializable> values, String type, int priority)
    {
        return new Event(timestamp, values, type, priority);
    }

    public Event create(long timestamp, Map<String, ? extends Serializable> values, String type)
    {
        return new Event(timestamp, values, type);
    }
}
