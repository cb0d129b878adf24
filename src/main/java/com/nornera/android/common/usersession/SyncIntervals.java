/*
 * Checks the timing and size settings of a CommonSdkConfig against fixed bounds, all in
 * milliseconds except the sample-size cap. clamp returns a valid config unchanged and otherwise
 * rebuilds a copy with each out-of-range value moved to its bound; a null config gives null.
 * isValid covers the config handler, user session and events sections, while clamp also adjusts
 * device info.
 */
package com.nornera.android.common.usersession;

import java.util.concurrent.TimeUnit;

public class SyncIntervals
{

    /**
     * Bounds as used below: self-update time 1 hour to 7 days, backoff time 15 minutes to 7 days,
     * user session update interval at least 10 seconds, tentative transmissions interval at least
     * 1 hour, device info collection period at least 2 hours, and installed apps sample size at
     * most 500.
     */
    private static long maxFirstRange = TimeUnit.DAYS.toMillis(7);
    private static long minFirstRange = TimeUnit.HOURS.toMillis(1);
    private static long maxSecondRange = TimeUnit.DAYS.toMillis(7);
    private static long minSecondRange = TimeUnit.MINUTES.toMillis(15);
    private static long minDelayDuration = TimeUnit.SECONDS.toMillis(10);
    private static long minLocationDuration = TimeUnit.HOURS.toMillis(1);
    private static long minRetryDuration = TimeUnit.HOURS.toMillis(2);
    private static int maxRetryCount = 500;

    public CommonSdkConfig clamp(CommonSdkConfig config)
    {
        CommonSdkConfig finalConfig = null;

        // Device info is not part of isValid, so it is checked and clamped only when some other
        // section is out of range.
        if (isValid(config))
        {
            finalConfig = config;
        }
        else
        {
            if (config != null)
            {
                CommonSdkConfig.CommonSdkConfigBuilder builder = config.toBuilder();

                // The config handler section is dereferenced unconditionally, both here and in
                // isValid, so a config without it throws NullPointerException.
                ConfigHandlerConfig configHandlerConfig = config.getConfigHandlerConfig();
                if (!isConfigHandlerValid(configHandlerConfig))
                {
                    builder.setConfigHandlerConfig(clampConfigHandler(configHandlerConfig));
                }

                UserSessionConfig userSessionConfig = config.getUserSessionConfig();
                // A null user session section stays null. A short interval is raised while the
                // app-open minimum is kept. Example: 2000 ms becomes 10000 ms.
                if (userSessionConfig != null && !isUserSessionValid(userSessionConfig) && userSessionConfig.getUserSessionUpdateInterval() < minDelayDuration)
                {
                    builder.setUserSessionConfig(new UserSessionConfig(minDelayDuration, userSessionConfig.getAppOpenEventMinInterval()));
                }

                EventsConfig eventsConfig = config.getEventsConfig();
                if (eventsConfig != null)
                {
                    // Example: a 30-minute interval is raised to 1 hour. A null events section is
                    // left null, and the rebuilt config is still returned.
                    if (eventsConfig.getTentativeTransmissionsInterval() < minLocationDuration)
                    {
                        builder.setEventsConfig(eventsConfig.toBuilder().setTentativeTransmissionsInterval(minLocationDuration).build());
                    }
                }

                DeviceInfoConfig deviceInfoConfig = config.getDeviceInfoConfig();
                if (deviceInfoConfig != null && !isDeviceInfoValid(deviceInfoConfig))
                {
                    DeviceInfoConfig.Builder deviceInfoBuilder = deviceInfoConfig.toBuilder();
                    // Example: a sample size of 800 becomes 500, and a 1-hour collection period
                    // becomes 2 hours; each value is fixed independently.
                    if(deviceInfoConfig.getInstalledAppsSampleSize() >  maxRetryCount)
                    {
                        deviceInfoBuilder.setInstalledAppsSampleSize(maxRetryCount);
                    }
                    if(deviceInfoConfig.getCollectionPeriod() < minRetryDuration)
                    {
                        deviceInfoBuilder.setCollectionPeriod(minRetryDuration);
                    }
                    builder.setDeviceInfoConfig(deviceInfoBuilder.build());
                }

                finalConfig = builder.build();
            }
        }
        return finalConfig;
    }

    public boolean isValid(CommonSdkConfig config)
    {
        return config != null && isConfigHandlerValid(config.getConfigHandlerConfig())
                && isUserSessionValid(config.getUserSessionConfig())
                && isEventsValid(config.getEventsConfig());
    }

    private boolean isEventsValid(EventsConfig eventsConfig)
    {
        return eventsConfig != null && eventsConfig.getTentativeTransmissionsInterval() >= minLocationDuration;
    }

    private boolean isConfigHandlerValid(ConfigHandlerConfig config)
    {
        return inFirstRange(config.getSelfUpdateTime()) && inSecondRange(config.getBackoffTime());
    }

    private boolean isUserSessionValid(UserSessionConfig config)
    {
        return config != null && config.getUserSessionUpdateInterval() >= minDelayDuration;
    }

    private boolean isDeviceInfoValid(DeviceInfoConfig config)
    {
        return config.getInstalledAppsSampleSize() <= maxRetryCount
                && config.getCollectionPeriod() >=  minRetryDuration;
    }

    private ConfigHandlerConfig clampConfigHandler(ConfigHandlerConfig config)
    {
        // Both values are clamped even when only one was out of range. Example: a self-update time
        // of 30 minutes becomes 1 hour, 10 days becomes 7 days, and a 5-minute backoff becomes 15
        // minutes.
        long selfUpdateInterval = clampFirst(config.getSelfUpdateTime());
        long backoffTime = clampSecond(config.getBackoffTime());
        return new ConfigHandlerConfig(selfUpdateInterval, backoffTime);
    }

    private long clampFirst(long value)
    {
        return value < minFirstRange ? minFirstRange : (value > maxFirstRange ? maxFirstRange : value);
    }

    private long clampSecond(long value)
    {
        return value < minSecondRange ? minSecondRange : (value > maxSecondRange ? maxSecondRange : value);
    }

    private boolean inFirstRange(long value)
    {
        // Both bounds are inclusive, so exactly 1 hour or exactly 7 days is valid.
        return value <= maxFirstRange && value >= minFirstRange;
    }

    private boolean inSecondRange(long value)
    {
        return value <= maxSecondRange && value >= minSecondRange;
    }
}
