/*
 * Builds a "privacy_event" whose properties are those of a PrivacyEventData created from the
 * PrivacyEvent2 set on the Builder. The Builder takes that data through setPrivacyData, alongside
 * the inherited setters.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PrivacyEvent extends BaseEvent
{
    private PrivacyEvent2 privacyData;

    private PrivacyEvent(PrivacyEvent.Builder builder)
    {
        super(builder);
        this.privacyData = builder.privacyData;
    }

    @Override
    protected Map<String, Serializable> buildProperties()
    {
        PrivacyEventData privacyEventData = new PrivacyEventData(privacyData);
        // Copying into a new HashMap gives this event a mutable map of its own, whatever map type
        // toMap returns.
        return new HashMap<>(privacyEventData.toMap());
    }

    @Override
    protected String getEventType()
    {
        return "privacy_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder>
    {
        /**
         * Needs to be set before the event builds its properties, since PrivacyEventData is
         * created from it.
         */
        private PrivacyEvent2 privacyData;

        public PrivacyEvent.Builder setPrivacyData(PrivacyEvent2 privacyData)
        {
            this.privacyData = privacyData;
            return this;
        }

        public PrivacyEvent.Builder self()
        {
            return this;
        }

        public PrivacyEvent build()
        {
            return new PrivacyEvent(this);
        }

        @Override
        public PrivacyEvent.Builder create()
        {
            return self();
        }
    }
}
