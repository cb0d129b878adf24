/*
 * Bundles eight sub-configurations and makes sure that none is null after construction, putting a
 * new default instance in place of each one the builder left unset. Construction also merges a
 * fixed table of per-event defaults into the events configuration, adding only the keys the caller
 * did not supply. toBuilder hands the current sub-configurations back to a fresh builder. A
 * changed copy is therefore made by calling toBuilder, then one or more setters, then build, which
 * runs the same defaulting and merge again.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;

public class CommonSdkConfig
{
    private EventsConfig eventsConfig;
    private EventsConfig criticalEventsConfig;
    private EventsConfig errorNotifierConfig;
    private ConfigHandlerConfig configHandlerConfig;
    private PrivacyConfig privacyConfig;
    private CoreConfig coreConfig;
    private UserSessionConfig userSessionConfig;
    private DeviceInfoConfig deviceInfoConfig;

    /**
     * Shared by every instance: the same EventConfig objects, not copies, are put into each
     * config's events map under their event names.
     */
    @VisibleForTesting
    public static final Map<String, EventConfig> defaultEventConfigs = new HashMap<>();

    /**
     * Filled once when the class loads, so the table is complete before any constructor reads it;
     * the six entries set different mixes of real-time, forced, critical and priority, and any
     * flag not set here keeps the EventConfig builder's own default.
     */
    static
    {
        defaultEventConfigs.put("privacy_event", new EventConfig.Builder().setRealTime(true).setForced(true).build());

        defaultEventConfigs.put("custom_event",
                new EventConfig.Builder().setForced(true).build());

        defaultEventConfigs.put("storage_operation_event",
                new EventConfig.Builder().setPriority(4).build());

        defaultEventConfigs.put("backup_detection_event",
                new EventConfig.Builder().setForced(true).build());

        defaultEventConfigs.put("irregularity_event",
                new EventConfig.Builder().setRealTime(true).setPriority(1).build());

        // The only default entry marked critical.
        defaultEventConfigs.put("app_open_event",
                new EventConfig.Builder().setRealTime(true).setCritical(true).setPriority(1).build());
    }

    private CommonSdkConfig(CommonSdkConfigBuilder builder)
    {
        // Each ternary keeps a supplied object as the same reference, and creates a new default
        // only when the builder held null.
        this.eventsConfig = builder.eventsConfig != null ? builder.eventsConfig : new EventsConfig();

        this.criticalEventsConfig = builder.criticalEventsConfig != null ? builder.criticalEventsConfig : new EventsConfig();

        this.errorNotifierConfig = builder.errorNotifierConfig != null ? builder.errorNotifierConfig : new EventsConfig();

        this.configHandlerConfig = builder.configHandlerConfig != null ? builder.configHandlerConfig : new ConfigHandlerConfig();

        this.privacyConfig = builder.privacyConfig != null ? builder.privacyConfig : new PrivacyConfig();

        this.coreConfig = builder.coreConfig != null ? builder.coreConfig : new CoreConfig();

        this.userSessionConfig = builder.userSessionConfig != null ? builder.userSessionConfig : new UserSessionConfig();

        this.deviceInfoConfig = builder.deviceInfoConfig != null ? builder.deviceInfoConfig : new DeviceInfoConfig();

        // add the default event configs the client's events config lacks
        Map<String, EventConfig> eventConfigMap = eventsConfig.getEventConfigs();
        // A default is put only when its key is absent, so a client entry for "custom_event" wins
        // over the default while the other five are added; a second pass over a map that already
        // holds all six keys changes nothing.
        for (Map.Entry<String, EventConfig> eventConfigEntry : CommonSdkConfig.defaultEventConfigs.entrySet())
        {
            if (!eventConfigMap.containsKey(eventConfigEntry.getKey()))
            {
                eventConfigMap.put(eventConfigEntry.getKey(), eventConfigEntry.getValue());
            }
        }
    }

    public EventsConfig getEventsConfig()
    {
        return eventsConfig;
    }

    public EventsConfig getCriticalEventsConfig()
    {
        return criticalEventsConfig;
    }

    public EventsConfig getErrorNotifierConfig()
    {
        return errorNotifierConfig;
    }

    public ConfigHandlerConfig getConfigHandlerConfig()
    {
        return configHandlerConfig;
    }

    public PrivacyConfig getPrivacyConfig()
    {
        return privacyConfig;
    }

    public CoreConfig getCoreConfig()
    {
        return coreConfig;
    }

    public UserSessionConfig getUserSessionConfig()
    {
        return userSessionConfig;
    }

    public DeviceInfoConfig getDeviceInfoConfig()
    {
        return deviceInfoConfig;
    }

    /**
     * Passes the current objects, not copies, so a rebuilt config shares its sub-configurations
     * with this one; because no field is null here, build keeps them all and only adds event
     * defaults whose keys are missing.
     */
    public CommonSdkConfigBuilder toBuilder()
    {
        return new CommonSdkConfigBuilder()
                .setEventsConfig(eventsConfig)
                .setCriticalEventsConfig(criticalEventsConfig)
                .setErrorNotifierConfig(errorNotifierConfig)
                .setConfigHandlerConfig(configHandlerConfig)
                .setPrivacyConfig(privacyConfig)
                .setCoreConfig(coreConfig)
                .setUserSessionConfig(userSessionConfig)
                .setDeviceInfoConfig(deviceInfoConfig);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommonSdkConfig config = (CommonSdkConfig) o;

        // Each sub-config's own equals decides; the null branches still work even though the
        // constructor never leaves a field null.
        if (eventsConfig != null ? !eventsConfig.equals(config.eventsConfig) : config.eventsConfig != null)
            return false;
        if (criticalEventsConfig != null ? !criticalEventsConfig.equals(config.criticalEventsConfig) : config.criticalEventsConfig != null)
            return false;
        if (errorNotifierConfig != null ? !errorNotifierConfig.equals(config.errorNotifierConfig) : config.errorNotifierConfig != null)
            return false;
        if (configHandlerConfig != null ? !configHandlerConfig.equals(config.configHandlerConfig) : config.configHandlerConfig != null)
            return false;
        if (privacyConfig != null ? !privacyConfig.equals(config.privacyConfig) : config.privacyConfig != null)
            return false;
        if (coreConfig != null ? !coreConfig.equals(config.coreConfig) : config.coreConfig != null)
            return false;
        if (userSessionConfig != null ? !userSessionConfig.equals(config.userSessionConfig) : config.userSessionConfig != null)
            return false;
        return deviceInfoConfig != null ? deviceInfoConfig.equals(config.deviceInfoConfig) : config.deviceInfoConfig == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same field order as equals, folded with 31, so equal configs hash alike.
        int result = eventsConfig != null ? eventsConfig.hashCode() : 0;
        result = 31 * result + (criticalEventsConfig != null ? criticalEventsConfig.hashCode() : 0);
        result = 31 * result + (errorNotifierConfig != null ? errorNotifierConfig.hashCode() : 0);
        result = 31 * result + (configHandlerConfig != null ? configHandlerConfig.hashCode() : 0);
        result = 31 * result + (privacyConfig != null ? privacyConfig.hashCode() : 0);
        result = 31 * result + (coreConfig != null ? coreConfig.hashCode() : 0);
        result = 31 * result + (userSessionConfig != null ? userSessionConfig.hashCode() : 0);
        result = 31 * result + (deviceInfoConfig != null ? deviceInfoConfig.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "CommonSdkConfig{" +
                "eventsConfig=" + eventsConfig +
                ", criticalEventsConfig=" + criticalEventsConfig +
                ", erroNotifierConfig=" + errorNotifierConfig +
                ", configHandlerConfig=" + configHandlerConfig +
                ", privacyConfig=" + privacyConfig +
                ", coreConfig=" + coreConfig +
                ", userSessionConfig=" + userSessionConfig +
                ", deviceInfoConfig=" + deviceInfoConfig +
                '}';
    }

    /**
     * A field left null, or set to null on purpose, makes the constructor fall back to a new
     * default for that sub-config; setters may be called in any order, and the last call for a
     * field wins.
     */
    public static class CommonSdkConfigBuilder
    {
        private EventsConfig eventsConfig;
        private EventsConfig criticalEventsConfig;
        private EventsConfig errorNotifierConfig;
        private ConfigHandlerConfig configHandlerConfig;
        private PrivacyConfig privacyConfig;
        private CoreConfig coreConfig;
        private UserSessionConfig userSessionConfig;
        private DeviceInfoConfig deviceInfoConfig;

        public CommonSdkConfigBuilder setEventsConfig(EventsConfig eventsConfig)
        {
            this.eventsConfig = eventsConfig;
            return this;
        }

        public CommonSdkConfigBuilder setCriticalEventsConfig(EventsConfig criticalEventsConfig)
        {
            this.criticalEventsConfig = criticalEventsConfig;
            return this;
        }

        public CommonSdkConfigBuilder setErrorNotifierConfig(EventsConfig errorNotifierConfig)
        {
            this.errorNotifierConfig = errorNotifierConfig;
            return this;
        }

        public CommonSdkConfigBuilder setConfigHandlerConfig(ConfigHandlerConfig configHandlerConfig)
        {
            this.configHandlerConfig = configHandlerConfig;
            return this;
        }

        public CommonSdkConfigBuilder setPrivacyConfig(PrivacyConfig privacyConfig)
        {
            this.privacyConfig = privacyConfig;
            return this;
        }

        public CommonSdkConfigBuilder setCoreConfig(CoreConfig coreConfig)
        {
            this.coreConfig = coreConfig;
            return this;
        }

        public CommonSdkConfigBuilder setUserSessionConfig(UserSessionConfig userSessionConfig)
        {
            this.userSessionConfig = userSessionConfig;
            return this;
        }

        public CommonSdkConfigBuilder setDeviceInfoConfig(DeviceInfoConfig deviceInfoConfig)
        {
            this.deviceInfoConfig = deviceInfoConfig;
            return this;
        }

        /**
         * Each call returns a new config and runs the default merge against whatever EventsConfig
         * the builder holds at that moment.
         */
        public CommonSdkConfig build()
        {
            return new CommonSdkConfig(this);
        }
    }
}
