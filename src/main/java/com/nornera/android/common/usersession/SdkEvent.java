/*
 * Generic outgoing SDK event made of a map of serializable values, a type, an sdk name and a
 * dev-loggable flag. These are set through the Builder and exposed only by getters afterwards.
 * EventClassRegistrar republishes handler results of this type on the EventManager, and
 * EventsDispatcher.sendEvent accepts it. equals and hashCode cover all four fields.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.Map;

public class SdkEvent implements Event
{

    /**
     * Holds the same map reference that was passed to the builder. Later changes to that map show
     * through getValues and alter equals and hashCode.
     */
    private Map<String, Serializable> values;
    private String type;
    private String sdk;
    private boolean devLoggable;

    private SdkEvent(Builder builder)
    {
        this.values = builder.values;
        this.type = builder.type;
        this.sdk = builder.sdk;
        this.devLoggable = builder.devLoggable;
    }

    public Map<String, Serializable> getValues()
    {
        return values;
    }

    public String getType()
    {
        return type;
    }

    public boolean isDevLoggable()
    {
        return devLoggable;
    }

    public String getSdk()
    {
        return sdk;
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

        SdkEvent sdkEvent = (SdkEvent) o;

        // Map equality compares entries, so separately built maps with the same contents match.
        if (values != null ? !values.equals(sdkEvent.values) : sdkEvent.values != null)
        {
            return false;
        }
        if (type != null ? !type.equals(sdkEvent.type) : sdkEvent.type != null)
        {
            return false;
        }
        if (devLoggable != sdkEvent.devLoggable)
        {
            return false;
        }
        // Null-safe, like the value and type checks above it. Two events with null sdk can be
        // equal.
        return sdk != null ? sdk.equals(sdkEvent.sdk) : sdkEvent.sdk == null;

    }

    @Override
    public int hashCode()
    {
        int result = values != null ? values.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (sdk != null ? sdk.hashCode() : 0);
        // The boolean is folded in last as 1 or 0.
        result = 31 * result + (devLoggable ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The label is "Event{" rather than the class name, and the field names are prefixed
        // differently from the getters.
        final StringBuilder sb = new StringBuilder("Event{");
        sb.append("eventValues=").append(values);
        sb.append(", eventType='").append(type).append('\'');
        sb.append(", sdk='").append(sdk).append('\'');
        sb.append(", devLoggable='").append(devLoggable).append('\'');
        sb.append('}');
        return sb.toString();
    }


    public static class Builder
    {

        private Map<String, Serializable> values;
        private String type;
        private String sdk;
        private boolean devLoggable;

        public Builder setValues(Map<String, Serializable> values)
        {
            this.values = values;
            return this;
        }

        public Builder setType(String type)
        {
            this.type = type;
            return this;
        }

        public Builder setSdk(String sdk)
        {
            this.sdk = sdk;
            return this;
        }

        public Builder setDevLoggable(boolean devLoggable)
        {
            this.devLoggable = devLoggable;
            return this;
        }

        /**
         * No validation: an unset values map, type or sdk stays null, and devLoggable stays false.
         */
        public SdkEvent build()
        {
            return new SdkEvent(this);
        }
    }

}
