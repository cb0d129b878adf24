/*
 * Describes the app-open event, which has no properties of its own and is told apart only by its
 * "app_open_event" type. Its Builder is filled through the inherited BaseEvent2.Builder setters,
 * and build() passes the builder to the BaseEvent constructor.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppOpenEvent extends BaseEvent
{

    private AppOpenEvent(AppOpenEvent.Builder builder)
    {
        super(builder);
    }

    @Override
    protected Map<String, Serializable> buildProperties()
    {
        // Returns a new, empty, mutable map because this event type adds no keys of its own.
        Map<String, Serializable> properties = new HashMap<>();
        /* AppOpenEvent currently does not contain any properties */
        return properties;
    }

    @Override
    protected String getEventType()
    {
        return "app_open_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder>
    {
        public Builder self()
        {
            return this;
        }

        public AppOpenEvent build()
        {
            return new AppOpenEvent(this);
        }

        /**
         * Returning this builder lets the inherited setDeviceInfo and setTimestamp calls keep the
         * AppOpenEvent.Builder type while chaining.
         */
        @Override
        public Builder create()
        {
            return self();
        }
    }
}
