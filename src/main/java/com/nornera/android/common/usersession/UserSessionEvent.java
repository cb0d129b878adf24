/*
 * Builds a "user_session_event" from UserSessionData: the session's id, start time and end time.
 * The Builder takes the data through setUserSessionData, alongside the inherited setters.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserSessionEvent extends BaseEvent {

    private UserSessionData userSessionData;

    private UserSessionEvent(Builder builder) {
        super(builder);
        this.userSessionData = builder.userSessionData;
    }


    @Override
    protected Map<String, Serializable> buildProperties() {
        // userSessionData and its session must both be non-null, since each getter chain is
        // dereferenced without a check.
        Map<String, Serializable> properties = new HashMap<>();
        properties.put("user_session_id",
                userSessionData.getSession().getId());
        properties.put("session_start_time",
                userSessionData.getSession().getStartTime());
        properties.put("session_end_time",
                userSessionData.getSession().getEndTime());
        return properties;
    }

    @Override
    protected String getEventType() {
        return "user_session_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder> {
        private UserSessionData userSessionData;

        public Builder setUserSessionData(UserSessionData userSessionData) {
            this.userSessionData = userSessionData;
            return this;
        }

        public Builder self() {
            return this;
        }

        public UserSessionEvent build() {
            return new UserSessionEvent(this);
        }

        @Override
        public Builder create() {
            return self();
        }
    }
}
