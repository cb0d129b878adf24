/*
 * Builds a request_performed_event. Its properties are a RequestPerformedEvent's request overview,
 * turned into a map by RequestMapper.toMap. The builder keeps that request data beside the
 * inherited device info and timestamp, and build() hands the builder to the private constructor,
 * which forwards it to the superclass.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.RequestMapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestPerformedEvent2 extends BaseEvent {

    private RequestPerformedEvent requestData;

    private RequestPerformedEvent2(Builder builder) {
        super(builder);
        this.requestData = builder.requestData;
    }


    @Override
    protected Map<String, Serializable> buildProperties() {
        // The request overview map is copied, so the result is mutable and independent of
        // RequestMapper's map. requestData must be set, or this throws NullPointerException.
        return new HashMap<>(RequestMapper.toMap(requestData.getRequestOverview()));
    }

    @Override
    protected String getEventType() {
        return "request_performed_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder> {
        private RequestPerformedEvent requestData;

        public Builder setRequestData(RequestPerformedEvent requestData) {
            this.requestData = requestData;
            return this;
        }

        public Builder self() {
            return this;
        }

        /**
         * Nothing is validated here, so a builder with no request data still builds and fails only
         * when its properties are built.
         */
        public RequestPerformedEvent2 build() {
            return new RequestPerformedEvent2(this);
        }

        @Override
        public Builder create() {
            return self();
        }
    }
}
