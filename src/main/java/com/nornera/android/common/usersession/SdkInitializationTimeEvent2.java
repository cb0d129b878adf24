/*
 * Builds a "sdk_initialization_time_event" that records how long SDK initialization took, whether
 * it ran on the main thread, and which module it was. All three values are read from the
 * SdkInitializationTimeEvent given to the Builder.
 */
package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SdkInitializationTimeEvent2 extends BaseEvent {

    private SdkInitializationTimeEvent initData;

    /**
     * The one public constructor among these event classes; the others are private or protected.
     */
    public SdkInitializationTimeEvent2(Builder builder) {
        super(builder);
        this.initData = builder.initData;
    }


    @Override
    protected Map<String, Serializable> buildProperties() {
        // initData must be set before this runs, because its getters are called without a null
        // check.
        HashMap<String, Serializable> properties = new HashMap<>();

        properties.put("sdk_initialization_time", initData.getSdkInitializationTime());
        properties.put("sdk_main_thread_initialization", initData.isMainThread());
        properties.put("sdk_module", initData.getModule());

        return properties;
    }

    @Override
    protected String getEventType() {
        return "sdk_initialization_time_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder> {

        private SdkInitializationTimeEvent initData;

        public Builder setInitData(SdkInitializationTimeEvent initData) {
            this.initData = initData;
            return this;
        }

        public Builder self() {
            return this;
        }

        public SdkInitializationTimeEvent2 build() {
            return new SdkInitializationTimeEvent2(this);
        }

        @Override
        public Builder create() {
            return self();
        }
    }
}
