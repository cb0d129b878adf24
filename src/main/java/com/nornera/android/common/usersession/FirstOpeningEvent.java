/*
 * Describes the first-opening event, which has no properties of its own and is told apart only by
 * its "first_opening_event" type. Its Builder uses the inherited setters, and create() returns the
 * builder itself, so chained calls keep the FirstOpeningEvent.Builder type.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FirstOpeningEvent extends BaseEvent
{

    private FirstOpeningEvent(Builder builder)
    {
        super(builder);
    }

    @Override
    protected Map<String, Serializable> buildProperties()
    {
        // Returns a new mutable map that is empty, because this event type contributes no keys.
        Map<String, Serializable> properties = new HashMap<>();
        /* FirstOpeningEvent currently does not contain any properties */
        return properties;
    }

    @Override
    protected String getEventType()
    {
        return "first_opening_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder>
    {
        public FirstOpeningEvent.Builder self()
        {
            return this;
        }

        public FirstOpeningEvent build()
        {
            return new FirstOpeningEvent(this);
        }

        @Override
        public FirstOpeningEvent.Builder create()
        {
            return self();
        }
    }
}
