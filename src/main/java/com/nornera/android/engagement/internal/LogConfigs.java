/*
 * Builds the LogSettings for the engage module's critical-error and analytics logs, each with its
 * own storage name, log name and endpoint. EngagementAnalytics uses the analytics one to name its
 * ErrorReporter and to set the StorageManager's mode and endpoint.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.log.LogSettings;
import com.nornera.android.core.private_.CoreLogEndpoints;
import com.nornera.android.core.private_.Endpoint;

public class LogConfigs
{
    private static final Endpoint criticalErrorConfig = CoreLogEndpoints.criticalErrors();
    private static final Endpoint analyticsConfig = EngageLogEndpoints.analytics();


    public static LogSettings createCriticalErrorLog()
    {
        return new LogSettings.Builder()
                .setStorageName("NorneRaEngageCriticalErrorLogs")
                .setLogName("NorneRaEngageCriticalError")
                .setMode(2)
                .setEndpoint(criticalErrorConfig)
                .build();
    }

    public static LogSettings createAnalyticsLog()
    {
        return new LogSettings.Builder()
                .setStorageName("NorneRaEngageAnalyticsLogs")
                .setLogName("NorneRaEngageAnalyticsLogs")
                .setMode(2)
                .setEndpoint(analyticsConfig)
                .build();
    }
}
