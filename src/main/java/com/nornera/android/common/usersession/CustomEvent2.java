/*
 * Builds the properties of a "custom_event" from a CustomEvent: its event name, plus its string
 * properties nested under "custom_properties" when there are any. The Builder takes the
 * CustomEvent through setEventData, alongside the inherited setters.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CustomEvent2 extends BaseEvent {

    private CustomEvent eventData;

    /**
     * eventData is not checked here, so a missing setEventData only fails later, in
     * buildProperties.
     */
    private CustomEvent2(Builder builder) {
        super(builder);
        this.eventData = builder.eventData;
    }


    @Override
    protected Map<String, Serializable> buildProperties() {
        Map<String, Serializable> properties = new HashMap<>();

        properties.put("event_name", eventData.getEventName());

        Map<String, String> eventProperties = eventData.getProperties();
        // Both a null map and an empty map leave the "custom_properties" key out entirely instead
        // of sending an empty map.
        if (eventProperties != null && eventProperties.size() != 0) {
            // Copying into a HashMap gives a value that is Serializable, and later changes to
            // eventData's own map do not affect it.
            HashMap<String, Serializable> customProperties = new HashMap<>(eventProperties);
            properties.put("custom_properties", customProperties);
        }

        return properties;
    }

    @Override
    protected String getEventType() {
        return "custom_event";
    }

    public static class Builder extends BaseEvent2.Builder<CustomEvent2.Builder> {
        private CustomEvent eventData;

        public CustomEvent2.Builder setEventData(CustomEvent eventData) {
            this.eventData = eventData;
            return this;
        }

        public CustomEvent2.Builder self() {
            return this;
        }

        public CustomEvent2 build() {
            return new CustomEvent2(this);
        }

        @Override
        public CustomEvent2.Builder create() {
            return self();
        }
    }
}
