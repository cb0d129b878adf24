/*
 * Holds the SDK configuration as mutable sections and converts them to and from an immutable
 * EngageSdkConfig. The privacy, core and config-handler sections and the timestamp come from the
 * ConfigHandler base class; the two AnalyticsConfigSection fields feed the analytics and
 * criticalErrorConfig values. buildConfig snapshots the sections into a config, and applyConfig
 * replaces every section from a config. The JSON methods let the base class handle its own
 * sections while EngageConfigJson reads and writes the en and analytics keys.
 */
package com.nornera.android.engagement.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.AnalyticsConfigSection;
import com.nornera.android.core.private_.ConfigHandler;
import com.nornera.android.core.private_.ConfigHandlerConfigSection;
import com.nornera.android.core.private_.CoreConfigSection;
import com.nornera.android.core.private_.PrivacyConfigSection;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

/**
 * An instance of the engagement and core SDK's configuration handler.
 */
public class EngageConfigHandler
        extends ConfigHandler
{

    // region Constants

    public static final String TAG = LogHelper.getTag(EngageConfigHandler.class);


    // endregion

    // region Variables

    AnalyticsConfigSection enSection;

    /**
     * Stays null until parseFromJSON finds an analytics key, or until applyConfig or reset runs.
     * While it is null, buildConfig leaves analytics unset and EngageSdkConfig falls back to a new
     * AnalyticsConfig.
     */
    AnalyticsConfigSection analyticsSection;

    // endregion

    // region Config Handler

    public EngageConfigHandler(Context context)
    {
        super(context, 1);
    }

    public EngageSdkConfig buildConfig()
    {
        // Starts from the base timestamp. Each section that is still null is skipped, leaving that
        // value to the builder's defaults.
        EngageSdkConfig.EngageSdkConfigBuilder configBuilder =
                (EngageSdkConfig.EngageSdkConfigBuilder) new EngageSdkConfig.EngageSdkConfigBuilder()
                        .setTimestamp(timestamp);

        if (privacySection != null)
        {
            configBuilder.setPrivacyConfig(privacySection.toConfig());
        }

        if (coreSection != null)
        {
            configBuilder.setCoreConfig(coreSection.toConfig());
        }

        if (configHandlerSection != null)
        {
            configBuilder.setConfigHandlerConfig(configHandlerSection.toConfig());
        }

        if (analyticsSection != null)
        {
            configBuilder.setAnalyticsConfig(analyticsSection.toConfig());
        }

        if (enSection != null)
        {
            configBuilder.setCriticalErrorConfig(enSection.toConfig());
        }

        return configBuilder.build();
    }

    /**
     * Replaces all five sections, including ones that were already set, so buildConfig afterwards
     * reflects this config. The timestamp is not copied from it.
     */
    public void applyConfig(@NonNull EngageSdkConfig config)
    {
        privacySection = new PrivacyConfigSection(config.getPrivacyConfig());
        coreSection = new CoreConfigSection(config.getCoreConfig());
        configHandlerSection = new ConfigHandlerConfigSection(config.getConfigHandlerConfig());
        analyticsSection = new AnalyticsConfigSection(config.getAnalyticsConfig());
        enSection = new AnalyticsConfigSection(config.getCriticalErrorConfig());
    }

    public String getUniqueName()
    {
        return "EngageSdkConfig";
    }

    @Override
    public void reset()
    {
        // The base class resets its own sections first. Then each engagement section is either
        // reset in place or created, so neither stays null after reset.
        super.reset();
        if (analyticsSection != null)
        {
            analyticsSection.reset();
        }
        else
        {
            analyticsSection = new AnalyticsConfigSection();
        }
        if (enSection != null)
        {
            enSection.reset();
        }
        else
        {
            enSection = new AnalyticsConfigSection();
        }
    }

    // endregion

    // region Persistence methods

    @Override
    public synchronized boolean save(Context context)
    {
        return super.save(context);
    }

    // endregion

    // region Parser

    @Override
    public void parseFromJSON(JSONObject jsonObject)
            throws InvalidMappingException
    {
        // Keys that are absent or null in the JSON leave the matching engagement section as it
        // was.
        super.parseFromJSON(jsonObject);
        EngageConfigJson.fromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON()
            throws InvalidMappingException
    {
        JSONObject jsonObject = super.parseToJSON();
        // Merges the en and analytics keys with the base JSON, so one object carries every
        // section.
        JsonUtils.merge(EngageConfigJson.toJson(this), jsonObject);
        return jsonObject;
    }

    // endregion
}
