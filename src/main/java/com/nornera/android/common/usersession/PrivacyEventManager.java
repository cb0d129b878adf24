/*
 * Builds a PrivacyEvent2 snapshot from PrivacyConsentSettings and publishes it only when it
 * differs from the last snapshot saved in shared preferences. The comparison runs once from the
 * task that start schedules. It runs again on every PrivacyConsentChangedEvent or
 * ConsentsChangedEvent once registerListeners has subscribed both listeners. Each published
 * snapshot is saved first as JSON through PrivacyEventData, along with the publish time, so
 * duplicates are suppressed across restarts while the stored value survives.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.core.SdkModules;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.data.local.SharedPreferencesManager;

import org.json.JSONObject;

public class PrivacyEventManager implements PrivacyEventTracker
{
    private static final String logTag = LogHelper.getTag(PrivacyEventManager.class);
    private static final String simpleName = PrivacyEventManager.class.getSimpleName();

    /**
     * Both listeners ignore their event's payload and rebuild the snapshot from the settings, so
     * any change event leads to a fresh comparison.
     */
    @VisibleForTesting EventSubscriber<PrivacyConsentChangedEvent> privacyListener;
    @VisibleForTesting EventSubscriber<ConsentsChangedEvent> consentListener;
    @VisibleForTesting static final String lastEventKey = "last_privacy_event";
    @VisibleForTesting static final String lastTimestampKey = "last_event_timestamp";
    @VisibleForTesting static final String cacheName = "com.nornera.android.common.core.PrivacyEventManager";

    private final PrivacyConsentSettings settings;
    private final TimeProvider timeProvider;
    private final EventManager eventBus;

    private PrivacyEventManager(Builder builder) {
        settings = builder.settings;
        timeProvider = builder.timeProvider;
        eventBus = builder.eventBus;

        privacyListener = new EventSubscriber<PrivacyConsentChangedEvent>(SdkModules.SDK_MODULE,
                simpleName, new EventHandler<PrivacyConsentChangedEvent>()
        {
            @Override public void onEvent(PrivacyConsentChangedEvent event)
            {
                publishIfChanged();
            }
        });

        consentListener = new EventSubscriber<ConsentsChangedEvent>(SdkModules.SDK_MODULE,
                simpleName, new EventHandler<ConsentsChangedEvent>()
        {
            @Override public void onEvent(ConsentsChangedEvent event)
            {
                publishIfChanged();
            }
        });
    }

    @Override public void start()
    {
        eventBus.scheduleTask(simpleName, SdkModules.SDK_MODULE, new Runnable()
        {
            @Override public void run()
            {
                publishIfChanged();
            }
        });
    }

    @Override public void registerListeners()
    {
        eventBus.subscribe(PrivacyConsentChangedEvent.class, privacyListener);
        eventBus.subscribe(ConsentsChangedEvent.class, consentListener);
    }

    private void publishIfChanged()
    {
        // The consent-required field is filled from the settings' local opt-out flag.
        PrivacyEvent2 event = new PrivacyEvent2.PrivacyEventBuilder()
                .setPrivacyConsentStatus(settings.getStatusKey())
                .setPrivacyConsentRequired(settings.isLocalOptOut())
                .setUserConsent(settings.getStatus())
                .setRemoteOptOut(settings.isRemoteOptOut())
                .setSdkOptOut(settings.isSdkOptOut())
                .build();
        if (isChanged(event))
        {
            // Saving comes before publishing, so the stored snapshot already matches this event
            // when subscribers receive it.
            saveLastEvent(event);
            saveLastTimestamp(timeProvider.currentTimeMillis());
            eventBus.publish(event);
        }
    }

    private boolean isChanged(PrivacyEvent2 event)
    {
        // A missing or unreadable stored event yields null, and under the equals contract a
        // non-null event never equals null, so it counts as changed.
        PrivacyEvent2 previous = loadLastEvent();

        return event != null && !event.equals(previous);
    }

    private PrivacyEvent2 loadLastEvent()
    {
        try
        {
            // Any failure, from reading the string to parsing it into an event, lands in the catch
            // below, which deletes the stored value so the same data is not parsed again.
            JSONObject object = new JSONObject(getPreferences().getString(lastEventKey));

            return new PrivacyEventData(object).toPrivacyEvent();
        }
        catch(Throwable t)
        {
            getPreferences().remove(lastEventKey).commit();
        }

        return null;
    }

    private void saveLastEvent(PrivacyEvent2 event)
    {
        try
        {
            if(event != null)
            {
                PrivacyEventData data = new PrivacyEventData(event);
                JSONObject json = data.parseToJSON();

                getPreferences().put(lastEventKey, json.toString()).commit();
            }
        }
        catch(InvalidMappingException e)
        {
            // A snapshot that cannot be mapped removes the stored one, so the next comparison runs
            // against null.
            getPreferences().remove(lastEventKey).commit();
        }
    }

    private void saveLastTimestamp(long timestampMs)
    {
        // Records the publish time from the TimeProvider under a separate key in the same
        // preferences entry.
        getPreferences().put(lastTimestampKey, timestampMs).commit();
    }

    /**
     * A second IllegalArgumentException is not caught and reaches the caller.
     */
    private SharedPreferencesManager.Entry getPreferences()
    {
        try
        {
            return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getEntry(cacheName);
        }
        catch(final IllegalArgumentException e)
        {
            // the lookup is attempted a second time when the first one fails
            return SharedPreferencesManager.getInstance(ContextHolder.getContext()).getEntry(cacheName);
        }
    }

    public static class Builder
    {
        /**
         * All three are required, because the listeners, start and publishIfChanged use them
         * directly and build checks none of them.
         */
        private PrivacyConsentSettings settings;
        private TimeProvider timeProvider;
        private EventManager eventBus;

        public Builder setSettings(PrivacyConsentSettings settings)
        {
            this.settings = settings;
            return this;
        }

        public Builder setTimeProvider(TimeProvider timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        public Builder setEventBus(EventManager eventBus)
        {
            this.eventBus = eventBus;
            return this;
        }

        public PrivacyEventManager build()
        {
            return new PrivacyEventManager(this);
        }
    }
}
