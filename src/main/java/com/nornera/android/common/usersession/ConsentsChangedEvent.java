/*
 * Event carrying the new UserConsent. PrivacyConsentSettingsImpl publishes it after a notifying
 * status update that changes the consent, and PrivacyEventManager reacts to it. Equality and hash
 * code both come from the carried consent alone.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

public class ConsentsChangedEvent implements Event
{
    @NonNull private UserConsent consent;

    public ConsentsChangedEvent(@NonNull UserConsent status)
    {
        this.consent = status;
    }

    @NonNull public UserConsent getConsent()
    {
        return consent;
    }

    @Override public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        ConsentsChangedEvent that = (ConsentsChangedEvent) o;

        return consent.equals(that.consent);

    }

    @Override public int hashCode()
    {
        return consent.hashCode();
    }

    @NonNull @Override public String toString()
    {
        return "ConsentsChangedEvent{" +
                "consent=" + consent +
                '}';
    }
}
