package com.nornera.android.common.usersession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Event named device_info_event. Its properties are the collected device values, flat.
 */
public class DeviceInfoEvent extends BaseEvent
{
    private final DeviceData deviceData;

    private DeviceInfoEvent(Builder builder)
    {
        super(builder);
        this.deviceData = builder.deviceData;
    }

    @Override
    protected Map<String, Serializable> buildProperties()
    {
        return new HashMap<>(deviceData.getValues());
    }

    @Override
    protected String getEventType()
    {
        return PreferenceKeys.EventTypeKeys.DEVICE_INFO_EVENT;
    }

    public static class Builder extends BaseEvent2.Builder<Builder>
    {
        private DeviceData deviceData;

        public Builder setDeviceData(DeviceData deviceData)
        {
            this.deviceData = deviceData;
            return this;
        }

        public DeviceInfoEvent build()
        {
            return new DeviceInfoEvent(this);
        }

        @Override
        public Builder create()
        {
            return this;
        }
    }
}
