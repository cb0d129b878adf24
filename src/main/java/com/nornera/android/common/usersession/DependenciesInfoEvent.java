/*
 * Builds an event of type dependencies_info_event. Its properties are a DependenciesInfo's
 * dependency data, turned into a map by PlayServicesInfo.toMap. The builder holds that
 * DependenciesInfo next to the device info and timestamp it inherits, and build() passes the
 * builder to the private constructor, which forwards it to the superclass.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DependenciesInfoEvent extends BaseEvent {


    private DependenciesInfo dependenciesInfo;

    private DependenciesInfoEvent(Builder builder) {
        super(builder);
        this.dependenciesInfo = builder.dependenciesInfo;

    }


    @Override
    protected Map<String, Serializable> buildProperties() {
        // The map from PlayServicesInfo.toMap is copied, so the result is mutable and separate
        // from the source. dependenciesInfo must be set, or this throws NullPointerException.
        return new HashMap<>(PlayServicesInfo.toMap(dependenciesInfo.getDependencyData()));
    }

    @Override
    protected String getEventType() {
        return "dependencies_info_event";
    }

    /**
     * create() returns this builder, so the inherited setDeviceInfo and setTimestamp keep the
     * DependenciesInfoEvent.Builder type and chain with setDependenciesInfo.
     */
    public static class Builder extends BaseEvent2.Builder<Builder> {
        private DependenciesInfo dependenciesInfo;

        public DependenciesInfoEvent.Builder setDependenciesInfo(DependenciesInfo dependenciesInfo) {
            this.dependenciesInfo = dependenciesInfo;
            return this;
        }

        public DependenciesInfoEvent.Builder self() {
            return this;
        }

        public DependenciesInfoEvent build() {
            return new DependenciesInfoEvent(this);
        }

        @Override
        public DependenciesInfoEvent.Builder create() {
            return self();
        }
    }
}
