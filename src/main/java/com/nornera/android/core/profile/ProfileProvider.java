package com.nornera.android.core.profile;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.core.private_.ConsentManager;
import com.nornera.android.core.private_.PrivacySettings;
import com.nornera.android.core.schedulers.Scheduler;
import com.nornera.android.core.util.ScreenHelperImpl;
import com.nornera.android.core.util.time.TimeProviderImpl;

/**
 * Reads a profile of the device and app (UserRequestParamsFactory) and adds the app's id and
 * version and the user's consent. Where the privacy settings do not allow the advertising id, the
 * profile leaves it out.
 */
public class ProfileProvider<T extends Profile>
{
    private final Class<T> profileClass;

    private final String appId;

    private final PrivacySettings settings;

    private final ConsentManager consentManager;

    private ProfileProvider(Builder<T> builder)
    {
        profileClass = builder.profileClass;
        appId = builder.appId;
        settings = builder.settings;
        consentManager = builder.consentManager;
    }

    public T getProfile(Context context)
    {
        T profile = new UserRequestParamsFactory<>(profileClass, new TimeProviderImpl(), new ScreenHelperImpl(context))
                .getUserRequestParams(context);
        profile.appId = appId;
        try
        {
            profile.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            profile.appVersion = null;
        }
        if (consentManager != null)
        {
            profile.privacyConsent = String.valueOf(consentManager.isConsentGiven());
        }
        if (settings != null && !settings.isAdvertisingIdAllowed())
        {
            profile.mGoogleAId = null;
            profile.mAdIdentifier = null;
        }
        return profile;
    }

    public static class Builder<T extends Profile>
    {
        private Class<T> profileClass;

        private String appId;

        private PrivacySettings settings;

        private ConsentManager consentManager;

        @SuppressWarnings("unchecked")
        public <P extends Profile> Builder<P> setProfileClass(Class<P> profileClass)
        {
            Builder<P> builder = (Builder<P>) this;
            builder.profileClass = profileClass;
            return builder;
        }

        public Builder<T> setAppId(String appId)
        {
            this.appId = appId;
            return this;
        }

        public Builder<T> setProfileSettings(PrivacySettings settings)
        {
            this.settings = settings;
            return this;
        }

        /**
         * The profile is read at once on the caller's thread, so no scheduler is needed.
         */
        public Builder<T> setScheduler(Scheduler scheduler)
        {
            return this;
        }

        public Builder<T> setConsentManager(ConsentManager consentManager)
        {
            this.consentManager = consentManager;
            return this;
        }

        public ProfileProvider<T> build()
        {
            return new ProfileProvider<>(this);
        }
    }
}
