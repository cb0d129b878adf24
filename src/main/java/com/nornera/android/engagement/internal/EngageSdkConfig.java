/*
 * Extends SdkConfig with two AnalyticsConfig values: analytics settings and critical-error
 * settings. EngageSdkConfigBuilder extends the generic SdkConfig.Builder with itself as the type
 * parameter, so setters inherited from the base builder return it. The constructor puts a new
 * AnalyticsConfig in place of either value left null, so after construction neither getter returns
 * null. equals and hashCode add both values to the base class's comparison.
 */
package com.nornera.android.engagement.internal;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.AnalyticsConfig;
import com.nornera.android.core.private_.SdkConfig;

/**
 * Encapsulation of the EngageSdk config information on the Engagement SDK.
 */
public class EngageSdkConfig
        extends SdkConfig
{
    /**
     * Public and non-final, so it can be replaced after construction, unlike criticalErrorConfig.
     */
    @VisibleForTesting
    public AnalyticsConfig analyticsConfig;

    private AnalyticsConfig criticalErrorConfig;

    private EngageSdkConfig(EngageSdkConfigBuilder builder)
    {
        super(builder);
        analyticsConfig = builder.analyticsConfig != null ? builder.analyticsConfig : new AnalyticsConfig();
        criticalErrorConfig = builder.criticalErrorConfig != null ? builder.criticalErrorConfig : new AnalyticsConfig();
    }

    public AnalyticsConfig getAnalyticsConfig()
    {
        return analyticsConfig;
    }

    public AnalyticsConfig getCriticalErrorConfig()
    {
        return criticalErrorConfig;
    }

    /**
     * Only the two analytics values are copied into the new builder; the base SdkConfig fields are
     * not set here.
     */
    public EngageSdkConfigBuilder toBuilder()
    {
        return new EngageSdkConfigBuilder()
                .setAnalyticsConfig(analyticsConfig)
                .setCriticalErrorConfig(criticalErrorConfig);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof EngageSdkConfig)) return false;
        if (!super.equals(o)) return false;

        EngageSdkConfig that = (EngageSdkConfig) o;

        // Two configs are equal only when the base fields and both analytics values match.
        if (analyticsConfig != null ? !analyticsConfig.equals(that.analyticsConfig) : that.analyticsConfig != null)
            return false;
        return criticalErrorConfig != null ? criticalErrorConfig.equals(that.criticalErrorConfig) : that.criticalErrorConfig == null;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (analyticsConfig != null ? analyticsConfig.hashCode() : 0);
        result = 31 * result + (criticalErrorConfig != null ? criticalErrorConfig.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "EngageSdkConfig{" +
                "timestamp=" + timestamp +
                ", coreConfig=" + coreConfig +
                ", configHandlerConfig=" + configHandlerConfig +
                ", privacyConfig=" + privacyConfig +
                ", engageAnalyticsConfig=" + analyticsConfig +
                ", criticalErrorConfig=" + criticalErrorConfig +
                '}';
    }

    /**
     * Returns the same builder as toBuilder, typed as the base builder for SdkConfig code.
     */
    public SdkConfig.Builder toBaseBuilder()
    {
        return toBuilder();
    }

    public static class EngageSdkConfigBuilder
            extends SdkConfig.Builder<EngageSdkConfigBuilder>
    {

        private AnalyticsConfig analyticsConfig;

        private AnalyticsConfig criticalErrorConfig;

        /**
         * Returns this, so the generic base builder's setters hand back an EngageSdkConfigBuilder.
         */
        public EngageSdkConfigBuilder self()
        {
            return this;
        }

        public EngageSdkConfigBuilder setAnalyticsConfig(AnalyticsConfig config)
        {
            analyticsConfig = config;
            return this;
        }

        public EngageSdkConfigBuilder setCriticalErrorConfig(AnalyticsConfig config)
        {
            criticalErrorConfig = config;
            return this;
        }

        public EngageSdkConfig build()
        {
            return new EngageSdkConfig(this);
        }

        public SdkConfig.Builder baseSelf()
        {
            return self();
        }
    }
}
