/*
 * Keeps the current UserConsent and the remote, local and SDK opt-out flags in atomic holders, and
 * persists consent changes through SdkOptionsStore. When notify is set, it publishes
 * PrivacyConsentChangedEvent if the consent check flips and ConsentsChangedEvent if the consent
 * itself changes. Consent counts as given only when neither the remote nor the SDK opt-out is set
 * and the status does not report having no consent. After start, each SettingsChangedEvent updates
 * the remote opt-out and consentTypes. Methods that read the status dereference it, so a status
 * must be set first.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.ConsentState;
import com.nornera.android.common.core.SdkModules;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PrivacyConsentSettingsImpl implements PrivacyConsentSettings
{
    /**
     * It is built here but subscribed only by start. It routes the remote opt-out through
     * setRemoteOptOut, which may publish, and replaces consentTypes with the configured country
     * codes, or with GDPR_COUNTRY_CODES when none are set.
     */
    @VisibleForTesting EventSubscriber settingsListener;

    private EventManager eventBus;
    private final SdkOptionsStore store;
    private Set<String> consentTypes;

    private AtomicReference<UserConsent> status = new AtomicReference<>();
    private AtomicBoolean remoteOptOut = new AtomicBoolean();
    private AtomicBoolean localOptOut = new AtomicBoolean();
    private AtomicBoolean sdkOptOut = new AtomicBoolean();

    private PrivacyConsentSettingsImpl(Builder builder)
    {
        status.set(builder.status);
        remoteOptOut.set(builder.remoteOptOut);
        localOptOut.set(builder.localOptOut);
        sdkOptOut.set(builder.sdkOptOut);
        this.eventBus = builder.eventBus;
        this.consentTypes = builder.consentTypes;
        this.store = builder.store;

        settingsListener = new EventSubscriber<SettingsChangedEvent>(SdkModules.BASE_MODULE,
                PrivacyConsentSettings.class.getName(), new EventHandler<SettingsChangedEvent>()
        {
            @Override public void onEvent(SettingsChangedEvent event)
            {
                PrivacyConfig privacy = event.getSettings().getPrivacyConfig();

                setRemoteOptOut(privacy.isOptOut());
                consentTypes = privacy
                        .getCountryCodes() != null ? privacy.getCountryCodes() : PrivacyConfig.GDPR_COUNTRY_CODES;
            }
        });
    }

    // region Builder
    public static class Builder
    {
        /**
         * Unset values default to null or false, and build checks nothing. A store is needed
         * before updating or reading consents, and an event bus is needed before any notifying
         * call.
         */
        private UserConsent status = null;
        private boolean remoteOptOut = false;
        private boolean localOptOut = false;
        private boolean sdkOptOut = false;
        private EventManager eventBus;
        private Set<String> consentTypes;
        private SdkOptionsStore store = null;

        public Builder setStatus(UserConsent status)
        {
            this.status = status;
            return this;
        }

        public Builder setRemoteOptOut(boolean remoteOptOut)
        {
            this.remoteOptOut = remoteOptOut;
            return this;
        }

        public Builder setLocalOptOut(boolean localOptOut)
        {
            this.localOptOut = localOptOut;
            return this;
        }

        public Builder setSdkOptOut(boolean sdkOptOut)
        {
            this.sdkOptOut = sdkOptOut;
            return this;
        }

        public Builder setEventBus(EventManager eventBus)
        {
            this.eventBus = eventBus;
            return this;
        }

        public Builder setConsentTypes(Set<String> consentTypes)
        {
            this.consentTypes = consentTypes;
            return this;
        }

        public Builder setStore(SdkOptionsStore store)
        {
            this.store = store;
            return this;
        }

        public PrivacyConsentSettingsImpl build()
        {
            return new PrivacyConsentSettingsImpl(this);
        }
    }

    // endregion

    @Override public void start()
    {
        // Without an event bus nothing is subscribed, so settings changes are never applied.
        if(eventBus != null)
            eventBus.subscribe(SettingsChangedEvent.class, settingsListener);
    }

    @Override public Set<String> getConsentTypes()
    {
        return consentTypes;
    }

    @Override public UserConsent getStatus()
    {
        return status.get();
    }

    @Override public boolean isConsentGiven()
    {
        // Example: with no remote or SDK opt-out and a status whose hasNoConsent is false, the
        // result is true; setting either opt-out makes it false whatever the status.
        return isDenied(status
                .get()
                .hasNoConsent(), remoteOptOut.get(), sdkOptOut.get());
    }

    @Override public boolean isLocalOptOut()
    {
        return localOptOut.get();
    }

    @Override @Nullable public Boolean getPrivacyConsent()
    {
        return status.get().hasGivenConsent();
    }

    private Boolean isConsentPending()
    {
        // Pending means the local opt-out is set while the status is still undefined; getStatusKey
        // reports that as NOT_GIVEN.
        return isLocalOptOut() && status.get().isUndefined();
    }

    @Override public boolean isRemoteOptOut()
    {
        return remoteOptOut.get();
    }

    @Override public boolean isSdkOptOut()
    {
        return sdkOptOut.get();
    }

    @Override public void updateStatus(UserConsent status)
    {
        updateStatus(status, true);
    }

    @Override public void setRemoteOptOut(boolean optOut)
    {
        setRemoteOptOut(optOut, true);
    }

    @Override public void setSdkOptOut(boolean optOut)
    {
        setSdkOptOut(optOut, true);
    }

    /**
     * Only the flag changes: nothing is persisted or published, and the value matters only through
     * isConsentPending.
     */
    @Override public void setLocalOptOut(boolean optOut)
    {
        localOptOut.set(optOut);
    }

    @Override public void updateStatus(@NonNull UserConsent status, boolean notify)
    {
        // This is read before the swap below so it reflects the old status; reading it afterwards
        // would hide a flip.
        boolean previousPrivacy = isConsentGiven();

        // The store is written even when notify is false or the new status matches the old one.
        store.setConsent(status);

        UserConsent previousConsent = this.status.getAndSet(status);

        boolean currentPrivacy = isDenied(this.status
                .get()
                .hasNoConsent(), remoteOptOut.get(), sdkOptOut.get());

        // ConsentsChangedEvent depends on this comparison with the replaced status, while the
        // privacy event depends only on a flip of the consent check.
        boolean isEmpty = status.isSameAs(previousConsent);

        if(notify)
        {
            if(previousPrivacy != currentPrivacy)
                notifyChanged(currentPrivacy);

            if (!isEmpty) notifyConsentChanged();
        }
    }

    @Override public void grantConsents(Set<String> consentTypes)
    {
        // Starts from the store's consent rather than the in-memory status, marks the given types
        // given_explicit, then updates with notification on.
        UserConsent status = UserConsent.withConsents(store.getConsent(), consentTypes, "given_explicit");
        updateStatus(status);
    }

    @Override public void denyConsents(Set<String> consentTypes)
    {
        UserConsent status = UserConsent.withConsents(store.getConsent(), consentTypes, "denied");
        updateStatus(status);
    }

    @Override public void setRemoteOptOut(boolean optOut, boolean notify)
    {
        boolean previousPrivacy = isConsentGiven();
        // This is computed with the incoming flag before it is stored. Example: with consent, no
        // SDK opt-out and remote switching from false to true, previous is true and current is
        // false, so PrivacyConsentChangedEvent(false) is published.
        boolean currentPrivacy = isDenied(status
                .get()
                .hasNoConsent(), optOut, sdkOptOut.get());

        remoteOptOut.set(optOut);

        if(previousPrivacy != currentPrivacy && notify)
            notifyChanged(currentPrivacy);
    }

    @Override public void setSdkOptOut(boolean optOut, boolean notify)
    {
        boolean previousPrivacy = isConsentGiven();
        boolean currentPrivacy = isDenied(status
                .get()
                .hasNoConsent(), remoteOptOut.get(), optOut);

        sdkOptOut.set(optOut);

        if(previousPrivacy != currentPrivacy && notify)
            notifyChanged(currentPrivacy);
    }

    @Override public Map<String, ConsentState> getConsentStates(Set<String> consentTypes)
    {
        Map<String, ConsentState> states = new HashMap<>();

        // Reads the store, not the in-memory status. Requested types with no stored item are
        // absent from the result.
        Set<UserConsentItem> consents = store.getConsent().getConsentItems();

        for (UserConsentItem consent : consents)
        {
            if (consentTypes.contains(consent.getType()))
            {
                String state = consent.getStatus();

                // Only the exact strings given_explicit and denied map to GIVEN and DENIED; any
                // other status string becomes UNDEFINED.
                if (state.equals("given_explicit"))
                {
                    states.put(consent.getType(), ConsentState.GIVEN);
                }
                else if (state.equals("denied"))
                {
                    states.put(consent.getType(), ConsentState.DENIED);
                }
                else
                {
                    states.put(consent.getType(), ConsentState.UNDEFINED);
                }
            }
        }

        return states;
    }

    @Override public String getStatusKey()
    {
        // Checks run in priority order: remote opt-out, SDK opt-out, given, then denied or
        // pending, and finally NOT_REQUIRED. Example: with both opt-outs set, the key is
        // NOT_GIVEN_REMOTE.
        if(isRemoteOptOut())
            return ConsentStatus.NOT_GIVEN_REMOTE;

        if(isSdkOptOut())
            return ConsentStatus.NOT_GIVEN_SDK;

        if(status.get().hasGivenConsent())
            return ConsentStatus.GIVEN;

        if(status.get().hasDeniedConsent() || isConsentPending())
            return ConsentStatus.NOT_GIVEN;

        return ConsentStatus.NOT_REQUIRED;
    }

    private boolean isDenied(boolean privacyConsent, boolean remoteOptOut, boolean sdkOptOut)
    {
        // Returns true only when all three arguments are false; callers pass hasNoConsent as the
        // first one, so true means the consent check passes.
        return !remoteOptOut && !sdkOptOut && !privacyConsent;
    }

    private void notifyChanged(boolean hasPrivacyConsent)
    {
        eventBus.publish(new PrivacyConsentChangedEvent(hasPrivacyConsent));
    }

    private void notifyConsentChanged()
    {
        eventBus.publish(new ConsentsChangedEvent(status.get()));
    }
}
