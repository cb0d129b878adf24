/*
 * Checks and repairs the analytics cache age of an EngageSdkConfig. isValid requires the base
 * validator's check plus a cache age of at least one minute. clampCacheAge rebuilds the config
 * through toValidBuilder and raises any shorter cache age to that minimum.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.AnalyticsConfig;
import com.nornera.android.core.private_.ConfigValidator;

import java.util.concurrent.TimeUnit;

public class ConfigExpiryChecker
        extends ConfigValidator
{
    /**
     * One minute is 60000 ms. For example, a cache age of 30000 ms fails isFresh, and
     * clampCacheAge rewrites it to 60000.
     */
    private static long minAgeMillis = TimeUnit.MINUTES.toMillis(1);

    public boolean isValid(EngageSdkConfig config)
    {
        return config != null && isValidConfig(config) && isFresh(config.getAnalyticsConfig());
    }

    public EngageSdkConfig clampCacheAge(EngageSdkConfig config)
    {
        if (config != null)
        {
            EngageSdkConfig.EngageSdkConfigBuilder configBuilder =
                    (EngageSdkConfig.EngageSdkConfigBuilder) toValidBuilder(config);
            AnalyticsConfig configHandlerConfig = config.getAnalyticsConfig();
            // A null analytics config is passed through unchanged.
            if (configHandlerConfig != null && configHandlerConfig.getCacheAge() < minAgeMillis)
            {
                configBuilder.setAnalyticsConfig(configHandlerConfig.toBuilder().setCacheAge(minAgeMillis).build());
            }
            return configBuilder.build();
        }
        return null;
    }

    private boolean isFresh(AnalyticsConfig configHandlerConfig)
    {
        return configHandlerConfig != null && configHandlerConfig.getCacheAge() >= minAgeMillis;
    }
}
