/*
 * Records that a scheduled trigger fired. The action and the formatted trigger time are always
 * written. The trigger type, original timestamp, time difference and standby bucket go through
 * MapUtils.putIfNotNull. Manufacturer and model come from the inherited device info rather than
 * from the trigger data. The Builder takes the SchedulerTriggeredEvent through setTriggerData.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.DateFormatter;
import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SchedulerTriggeredEvent2 extends BaseEvent {

    private SchedulerTriggeredEvent triggerData;

    private SchedulerTriggeredEvent2(Builder builder) {
        super(builder);
        this.triggerData = builder.triggerData;
    }

    @Override
    protected Map<String, Serializable> buildProperties() {
        Map<String, Serializable> properties = new HashMap<>();
        // These two keys use a plain put, so they are written whatever the values are; triggerData
        // itself must be non-null.
        properties.put("action_triggered", triggerData.getAction());
        properties.put("triggering_hour",
                DateFormatter.format(triggerData.getTimestamp()));

        MapUtils.putIfNotNull(properties, "trigger_type", triggerData.getTriggerType());
        MapUtils.putIfNotNull(properties, "original_ts",
                triggerData.getOriginalTimestamp());
        MapUtils.putIfNotNull(properties, "trigger_diff", triggerData.getTimeDifference());
        MapUtils.putIfNotNull(properties, "android_standby_bucket", triggerData.getStandbyBucket());

        // Reads deviceInfo as well as triggerData, so deviceInfo must be non-null here.
        MapUtils.putIfNotNull(properties, "manufacturer", deviceInfo.getManufacturer());
        MapUtils.putIfNotNull(properties, "model", deviceInfo.getModel());
        return properties;
    }

    @Override
    protected String getEventType() {
        return "scheduler_triggered_event";
    }

    public static class Builder extends BaseEvent2.Builder<Builder> {
        private SchedulerTriggeredEvent triggerData;

        public SchedulerTriggeredEvent2.Builder setTriggerData(SchedulerTriggeredEvent triggerData) {
            this.triggerData = triggerData;
            return this;
        }


        public SchedulerTriggeredEvent2.Builder self() {
            return this;
        }

        public SchedulerTriggeredEvent2 build() {
            return new SchedulerTriggeredEvent2(this);
        }

        @Override
        public Builder create() {
            return self();
        }
    }


}
