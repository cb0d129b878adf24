/*
 * Builds a "screen_view_event" from ScreenViewData: the id of the user session, plus the screen's
 * name, start time and end time. The Builder takes the data through setScreenViewData, alongside
 * the inherited setters.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ScreenViewEvent extends BaseEvent {

    private ScreenViewData screenViewData;

    private ScreenViewEvent(Builder builder) {
        super(builder);
        this.screenViewData = builder.screenViewData;
    }


    @Override
    protected Map<String, Serializable> buildProperties() {
        // Needs screenViewData, its session and its screen all to be non-null, because each getter
        // chain is dereferenced without a check.
        Map<String, Serializable> properties = new HashMap<>();
        // ScreenViewEvent writes the same "user_session_id" key as UserSessionEvent.
        properties.put("user_session_id",
                screenViewData.getSession().getId());
        properties.put("screen_name",
                screenViewData.getScreen().getName());
        properties.put("start_time",
                screenViewData.getScreen().getStartTime());
        properties.put("end_time",
                screenViewData.getScreen().getEndTime());
        return properties;
    }

    @Override
    protected String getEventType() {
        return "screen_view_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder> {
        private ScreenViewData screenViewData;

        public Builder setScreenViewData(ScreenViewData screenViewData) {
            this.screenViewData = screenViewData;
            return this;
        }

        public Builder self() {
            return this;
        }

        public ScreenViewEvent build() {
            return new ScreenViewEvent(this);
        }

        @Override
        public Builder create() {
            return self();
        }
    }
}
