package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.AnalyticsConfig;
import com.nornera.android.core.private_.SettingsProvider;

/**
 * The interface giving access to the SDK settings.
 */
public interface EngagementSettings extends SettingsProvider
{
    /**
     * Read again on every dispatch, so config changes apply to later events.
     */
    public AnalyticsConfig getConfig();

    public boolean isReady();
}
