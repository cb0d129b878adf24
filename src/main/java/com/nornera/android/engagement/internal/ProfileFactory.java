/*
 * Produces device Profiles on demand. The builder collects app id, privacy settings, scheduler and
 * consent manager, and each build() call creates a new ProfileProvider from them and asks it for a
 * profile using the context held in ContextHolder. Nothing is cached, so every call yields a fresh
 * Profile, and EngagementAnalytics calls it once or twice per event.
 */
package com.nornera.android.engagement.internal;

import android.content.Context;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.private_.ConsentManager;
import com.nornera.android.core.private_.PrivacySettings;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.profile.ProfileProvider;
import com.nornera.android.core.profile.UserParams;
import com.nornera.android.core.schedulers.Scheduler;

public class ProfileFactory
{
    private final String appId;
    private final PrivacySettings settings;
    private final Scheduler scheduler;
    private final ConsentManager listener;

    /**
     * Stores the builder's context globally; build() later reads ContextHolder, so whichever
     * component set the context last is the one used.
     */
    public ProfileFactory(ProfileFactoryBuilder builder)
    {
        ContextHolder.setContext(builder.context);
        appId = builder.appId;
        settings = builder.config;
        scheduler = builder.scheduler;
        listener = builder.listener;
    }

    public Profile build()
    {
        return new ProfileProvider.Builder()
                .setProfileClass(Profile.class)
                .setAppId(appId)
                .setProfileSettings(settings)
                .setScheduler(scheduler)
                .setConsentManager(listener)
                .build()
                .getProfile(ContextHolder.getContext());
    }

    /**
     * The registration's view of the profile.
     */
    public UserParams createUserParams()
    {
        // Returns a new Profile through build(), seen through the UserParams type.
        return build();
    }

    public static class ProfileFactoryBuilder
    {
        private Context context;
        private String appId;
        private PrivacySettings config;
        private Scheduler scheduler;
        private ConsentManager listener;

        public ProfileFactoryBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public ProfileFactoryBuilder setAppId(String appId)
        {
            this.appId = appId;
            return this;
        }

        public ProfileFactoryBuilder setConfig(PrivacySettings config)
        {
            this.config = config;
            return this;
        }

        public ProfileFactoryBuilder setScheduler(Scheduler scheduler)
        {
            this.scheduler = scheduler;
            return this;
        }

        public ProfileFactoryBuilder setListener(ConsentManager listener)
        {
            this.listener = listener;
            return this;
        }

        public ProfileFactory build()
        {
            return new ProfileFactory(this);
        }
    }
}
