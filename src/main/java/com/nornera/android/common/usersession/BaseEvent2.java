/*
 * Base for events that become an SdkEvent. A subclass supplies its own properties, type and group.
 * build() merges those with a fixed set of default properties, taken from the device info, the
 * timestamp and SdkSession, before handing them to SdkEvent.Builder. The generic Builder lets a
 * subclass builder chain setDeviceInfo and setTimestamp while keeping its own type, through
 * create().
 */
package com.nornera.android.common.usersession;

import com.nornera.android.common.core.SdkSession;
import com.nornera.android.core.private_.DateFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

abstract public class BaseEvent2
{
    protected DeviceInfo deviceInfo;
    protected long timestamp;

    protected BaseEvent2(Builder builder)
    {
        this.deviceInfo = builder.deviceInfo;
        this.timestamp = builder.timestamp;
    }

    /**
     * The order of steps decides which value wins. Defaults are written after buildProperties, so
     * a subclass key such as "event_type" gets replaced by the default. addExtraProperties runs
     * last and can override any default.
     */
    public SdkEvent build()
    {
        Map<String, Serializable> properties = buildProperties();
        addDefaultProperties(properties);
        addExtraProperties(properties);
        return new SdkEvent.Builder()
                .setValues(properties)
                .setType(getEventType())
                .setSdk(getEventGroup())
                .build();
    }

    /**
     * Same as build(), except that it also sets the devLoggable flag on the SdkEvent.
     */
    public SdkEvent build(boolean devLoggable) {
        Map<String, Serializable> properties = buildProperties();
        addDefaultProperties(properties);
        addExtraProperties(properties);
        return new SdkEvent.Builder()
                .setValues(properties)
                .setType(getEventType())
                .setSdk(getEventGroup())
                .setDevLoggable(devLoggable)
                .build();
    }

    /**
     * Must return a mutable map, because build() adds the default keys to it.
     */
    protected abstract Map<String, Serializable> buildProperties();

    protected abstract String getEventType();

    protected abstract String getEventGroup();

    /**
     * A no-op hook; subclasses override it to add keys, or replace them, after the defaults are in
     * place.
     */
    protected void addExtraProperties(Map<String, Serializable> properties){}

    /**
     * Requires a non-null deviceInfo. event_id is a fresh random UUID on each call, so building
     * the same object twice gives two different ids.
     */
    private void addDefaultProperties(Map<String, Serializable> properties)
    {
        properties.put("event_type", getEventType());
        properties.put("app_session_id", SdkSession.SESSION_ID);
        // timestamp is read as epoch milliseconds; "sdt" holds the formatted date and
        // "event_timestamp" holds the raw number.
        properties.put("sdt", DateFormatter.format(new Date(timestamp)));
        properties.put("event_timestamp", timestamp);
        properties.put("event_time_zone", deviceInfo.getTimeZone());
        properties.put("sdk_code_version", deviceInfo.getSdkCodeVersion());
        properties.put("os_version", String.valueOf(deviceInfo.getOsVersion()));
        properties.put("mad_id", deviceInfo.getMadId());
        properties.put("event_id", UUID.randomUUID().toString());
    }

    /**
     * T is the concrete builder type. Each setter stores its value and returns create(), which
     * subclasses implement by returning themselves.
     */
    public static abstract class Builder<T>
    {
        private DeviceInfo deviceInfo;
        /**
         * Stays 0 if setTimestamp is never called, which new Date(0) turns into the epoch start in
         * "sdt".
         */
        private long timestamp;
        private boolean sendImmediately;

        public abstract T create();

        public T setDeviceInfo(DeviceInfo deviceInfo)
        {
            this.deviceInfo = deviceInfo;
            return create();
        }

        public T setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return create();
        }

    }
}
