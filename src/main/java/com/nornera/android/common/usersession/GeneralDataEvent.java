/*
 * Builds a "general_data_event" from the device info held in GeneralData. The map produced by
 * SdkEventData.toMap is copied in full, and then four keys are dropped from the copy. The Builder
 * takes the GeneralData through setGeneralData, alongside the inherited setters.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GeneralDataEvent extends BaseEvent {

    private GeneralData generalData;

    private GeneralDataEvent(Builder builder) {
        super(builder);
        this.generalData = builder.generalData;
    }


    @Override
    protected Map<String, Serializable> buildProperties() {
        Map<String, Serializable> properties = new HashMap<>();

        // generalData must be set before this runs, because it is dereferenced without a check.
        properties.putAll(SdkEventData.toMap(generalData.getDeviceInfo()));
        /*
           GeneralDataEvent does not send permissions, connection type and
           runtime permissions
         */
        properties.remove("permissions");
        // remove does nothing when a key is absent, so these calls work whichever subset of keys
        // SdkEventData.toMap returned.
        properties.remove("runtime_permissions");
        properties.remove("con");
        properties.remove("mob_con_type");

        return properties;
    }

    @Override
    protected String getEventType() {
        return "general_data_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder> {
        private GeneralData generalData;

        public Builder setGeneralData(GeneralData generalData) {
            this.generalData = generalData;
            return this;
        }

        public Builder self() {
            return this;
        }

        public GeneralDataEvent build() {
            return new GeneralDataEvent(this);
        }

        @Override
        public Builder create() {
            return self();
        }
    }
}
