/*
 * Holds eight configuration sections, each a wrapper around one part of a CommonSdkConfig. It is
 * filled either from a CommonSdkConfig or from the "common" object of a JSON source, and toConfig
 * turns it back into a CommonSdkConfig. JSON mapping in both directions is delegated to
 * ConfigBundleJson.
 */
package com.nornera.android.common.usersession;

import org.json.JSONObject;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.private_.JsonSerializable;

public class SettingsConfig
        implements JsonSerializable
{

    public static final String logTag = LogHelper.getTag(SettingsConfig.class);

    /**
     * Sections as filled by the constructor: primaryConfig holds events, secondaryConfig critical
     * events, tertiaryConfig the error notifier, privacyConfig the config handler, sessionConfig
     * core, registrationConfig privacy, periodicConfig user session and deviceConfig device info.
     */
    EventSettings primaryConfig;
    EventSettings secondaryConfig;
    EventSettings tertiaryConfig;
    SessionTimes privacyConfig;
    ProtectionConfig sessionConfig;
    OptOutData registrationConfig;
    RangeData periodicConfig;
    FeatureToggles deviceConfig;

    public SettingsConfig()
    {
    }

    /**
     * A null config leaves every section null, so toConfig then yields only the builder's
     * defaults.
     */
    public SettingsConfig(CommonSdkConfig config)
    {
        if (config != null)
        {
            primaryConfig = new EventSettings(config.getEventsConfig());
            secondaryConfig = new EventSettings(config.getCriticalEventsConfig());
            tertiaryConfig = new EventSettings(config.getErrorNotifierConfig());
            privacyConfig = new SessionTimes(config.getConfigHandlerConfig());
            sessionConfig = new ProtectionConfig(config.getCoreConfig());
            registrationConfig = new OptOutData(config.getPrivacyConfig());
            periodicConfig = new RangeData(config.getUserSessionConfig());
            deviceConfig = new FeatureToggles(config.getDeviceInfoConfig());
        }
    }

    /**
     * Every Throwable is swallowed, so callers can't tell whether reading worked; a null "common"
     * object leaves the fields as they were.
     */
    public void readFrom(JsonSource jsonSource)
    {
        try
        {
            JSONObject json = jsonSource.getJSONObject("common");
            if (json != null)
            {
                parseFromJSON(json);
            }
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Only non-null sections are set, each from its snapshot(); missing sections keep whatever the
     * builder defaults to.
     */
    public CommonSdkConfig toConfig()
    {
        CommonSdkConfig.CommonSdkConfigBuilder builder = new CommonSdkConfig.CommonSdkConfigBuilder();
        if (primaryConfig != null)
        {
            builder.setEventsConfig(primaryConfig.snapshot());
        }

        if (secondaryConfig != null)
        {
            builder.setCriticalEventsConfig(secondaryConfig.snapshot());
        }

        if (tertiaryConfig != null)
        {
            builder.setErrorNotifierConfig(tertiaryConfig.snapshot());
        }

        if (privacyConfig != null)
        {
            builder.setConfigHandlerConfig(privacyConfig.snapshot());
        }

        if (sessionConfig != null)
        {
            builder.setCoreConfig(sessionConfig.snapshot());
        }

        if (registrationConfig != null)
        {
            builder.setPrivacyConfig(registrationConfig.snapshot());
        }

        if (periodicConfig != null)
        {
            builder.setUserSessionConfig(periodicConfig.snapshot());
        }

        if (deviceConfig != null)
        {
            builder.setDeviceInfoConfig(deviceConfig.snapshot());
        }

        return builder.build();
    }

    @Override
    public void parseFromJSON(JSONObject data)
            throws InvalidMappingException
    {
        ConfigBundleJson.fromJson(this, data);
    }

    @Override
    public JSONObject parseToJSON()
            throws InvalidMappingException
    {
        return ConfigBundleJson.toJson(this);
    }
}
