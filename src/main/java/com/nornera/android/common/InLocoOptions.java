/*
 * Options the host app sets when starting the SDK, exposed through getters only and built with the
 * nested Builder. The Builder holds each flag as a nullable Boolean, so a flag that is never set,
 * or is set to null, falls back to its class default in the private constructor. The app ID and
 * development devices pass through as given, null included. build() only logs when the app ID is
 * missing and still returns options. equals, hashCode and toString all cover the same seven
 * fields.
 */
package com.nornera.android.common;

import android.support.annotation.Nullable;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;

import java.util.Set;

@ApiAccess
public final class InLocoOptions
{

    /**
     * Defaults used by the constructor: visits, logging and background wakeup are on, while screen
     * tracking and required privacy consent are off.
     */
    private static final boolean VISITS_ENABLED_BY_DEFAULT = true;

    private static final boolean SCREEN_TRACKING_ENABLED_DEFAULT = false;

    private static final boolean PRIVACY_CONSENT_REQUIRED_DEFAULT = false;

    private static final boolean LOG_ENABLED_DEFAULT = true;

    private static final boolean BACKGROUND_WAKEUP_ENABLED_DEFAULT = true;

    private String appId;

    private boolean visitsEnabledByDefault;

    private boolean screenTrackingEnabled;

    private boolean privacyConsentRequired;

    private boolean logEnabled;

    private Set<String> developmentDevices;

    private boolean backgroundWakeupEnabled;

    private InLocoOptions(Builder builder)
    {
        this.appId = builder.appId;
        // The value is unboxed only after the null check, so a null Builder field never throws.
        // Example: no call, or visitsEnabledByDefault(null), gives true;
        // visitsEnabledByDefault(false) gives false.
        this.visitsEnabledByDefault = builder.visitsEnabledByDefault != null
                ? builder.visitsEnabledByDefault
                : VISITS_ENABLED_BY_DEFAULT;
        this.screenTrackingEnabled = builder.screenTrackingEnabled != null
                ? builder.screenTrackingEnabled
                : SCREEN_TRACKING_ENABLED_DEFAULT;
        this.privacyConsentRequired = builder.privacyConsentRequired != null
                ? builder.privacyConsentRequired
                : PRIVACY_CONSENT_REQUIRED_DEFAULT;
        this.logEnabled = builder.logEnabled != null
                ? builder.logEnabled
                : LOG_ENABLED_DEFAULT;
        // Keeps the same Set reference the Builder received, so equals and hashCode see any later
        // change the caller makes to that set.
        this.developmentDevices = builder.developmentDevices;
        this.backgroundWakeupEnabled = builder.backgroundWakeupEnabled != null
                ? builder.backgroundWakeupEnabled
                : BACKGROUND_WAKEUP_ENABLED_DEFAULT;
    }

    /**
     * Nullable because build() does not reject a missing app ID.
     */
    @Nullable
    public String getAppId()
    {
        return appId;
    }

    public boolean isVisitsEnabledByDefault()
    {
        return visitsEnabledByDefault;
    }

    public boolean isScreenTrackingEnabled()
    {
        return screenTrackingEnabled;
    }

    public boolean isPrivacyConsentRequired()
    {
        return privacyConsentRequired;
    }

    public boolean isLogEnabled()
    {
        return logEnabled;
    }

    @Nullable
    public Set<String> getDevelopmentDevices()
    {
        return developmentDevices;
    }

    public boolean isBackgroundWakeupEnabled()
    {
        return backgroundWakeupEnabled;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        InLocoOptions options = (InLocoOptions) o;

        if (visitsEnabledByDefault != options.visitsEnabledByDefault)
        {
            return false;
        }
        if (screenTrackingEnabled != options.screenTrackingEnabled)
        {
            return false;
        }
        if (privacyConsentRequired != options.privacyConsentRequired)
        {
            return false;
        }
        if (logEnabled != options.logEnabled)
        {
            return false;
        }
        if (backgroundWakeupEnabled != options.backgroundWakeupEnabled)
        {
            return false;
        }
        // App IDs are compared null-safely: two nulls are equal, while null and a value are not.
        if (appId != null ? !appId.equals(options.appId) : options.appId != null)
        {
            return false;
        }
        // Set.equals compares members, so two different sets holding the same device IDs are equal
        // regardless of order or set implementation.
        return developmentDevices != null
                ? developmentDevices.equals(options.developmentDevices)
                : options.developmentDevices == null;

    }

    @Override
    public int hashCode()
    {
        // Combines with 31 over exactly the fields equals checks, so equal options share a hash.
        // Example with all defaults and a null app ID and devices: 0, 1, 31, 961, 29792, 923552,
        // then 28630113.
        int result = appId != null ? appId.hashCode() : 0;
        result = 31 * result + (visitsEnabledByDefault ? 1 : 0);
        result = 31 * result + (screenTrackingEnabled ? 1 : 0);
        result = 31 * result + (privacyConsentRequired ? 1 : 0);
        result = 31 * result + (logEnabled ? 1 : 0);
        result = 31 * result + (developmentDevices != null ? developmentDevices.hashCode() : 0);
        result = 31 * result + (backgroundWakeupEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The development devices appear as printed by the set's own toString, or as null.
        return "InLocoOptions{" +
                "appId='" + appId + '\'' +
                ", visitsEnabledByDefault=" + visitsEnabledByDefault +
                ", screenTrackingEnabled=" + screenTrackingEnabled +
                ", privacyConsentRequired=" + privacyConsentRequired +
                ", logEnabled=" + logEnabled +
                ", developmentDevices=" + developmentDevices +
                ", backgroundWakeupEnabled=" + backgroundWakeupEnabled +
                '}';
    }

    @ApiAccess
    public static class Builder
    {

        /**
         * Builder fields stay null until set; the constructor turns each null flag into its
         * default.
         */
        private String appId;

        private Boolean visitsEnabledByDefault;

        private Boolean screenTrackingEnabled;

        private Boolean privacyConsentRequired;

        private Boolean logEnabled;

        private Set<String> developmentDevices;

        private Boolean backgroundWakeupEnabled;

        public Builder appId(String appId)
        {
            this.appId = appId;
            return this;
        }

        public Builder visitsEnabledByDefault(Boolean visitsEnabledByDefault)
        {
            this.visitsEnabledByDefault = visitsEnabledByDefault;
            return this;
        }

        public Builder screenTrackingEnabled(Boolean screenTrackingEnabled)
        {
            this.screenTrackingEnabled = screenTrackingEnabled;
            return this;
        }

        public Builder privacyConsentRequired(Boolean privacyConsentRequired)
        {
            this.privacyConsentRequired = privacyConsentRequired;
            return this;
        }

        public Builder logEnabled(Boolean logEnabled)
        {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder developmentDevices(Set<String> developmentDevices)
        {
            this.developmentDevices = developmentDevices;
            return this;
        }

        public Builder backgroundWakeupEnabled(Boolean backgroundWakeupEnabled)
        {
            this.backgroundWakeupEnabled = backgroundWakeupEnabled;
            return this;
        }

        public InLocoOptions build()
        {
            // A missing app ID is only reported through DevLogger; the options are still built,
            // and getAppId() then returns null.
            if (appId == null)
            {
                DevLogger.e("InLocoOptions is missing App ID: SDK won't work if initialized with this InLocoOptions");
            }

            return new InLocoOptions(this);
        }
    }
}
