/*
 * Sends a PovEvent under a type name chosen by the caller. The properties come from
 * PovEventModel's map of the source event, and getEventType returns whatever name was set on the
 * Builder, so this one class can serve many event types.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NamedEvent extends BaseEvent {

    private final PovEvent eventSource;
    private final String eventName;

    private NamedEvent(Builder builder) {
        super(builder);
        this.eventSource = builder.eventSource;
        this.eventName = builder.eventName;
    }

    @Override
    protected Map<String, Serializable> buildProperties() {
        PovEventModel model = new PovEventModel(eventSource);
        // The raw HashMap lets putAll take toMap's result without generic checks; returning it as
        // Map<String, Serializable> is an unchecked conversion.
        HashMap properties = new HashMap();
        properties.putAll(model.toMap());
        return properties;
    }

    @Override
    protected String getEventType() {
        // Returns null if setEventName was never called on the Builder.
        return eventName;
    }

    public static class Builder extends BaseEvent2.Builder<Builder> {

        private PovEvent eventSource;
        private String eventName;

        public Builder setEventSource(PovEvent eventSource) {
            this.eventSource = eventSource;
            return this;
        }

        public Builder setEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder self() {
            return this;
        }

        public NamedEvent build() {
            return new NamedEvent(this);
        }

        @Override
        public Builder create() {
            return self();
        }
    }
}
