/*
 * Event carrying the new result of the consent check after it flips. PrivacyConsentSettingsImpl
 * publishes it and PrivacyEventManager listens for it. Two events are equal when their flags
 * match, and the hash is 1 for true and 0 for false, consistent with equals.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

public class PrivacyConsentChangedEvent implements Event
{
    private boolean privacyConsent;

    public PrivacyConsentChangedEvent(boolean privacyConsent)
    {
        this.privacyConsent = privacyConsent;
    }

    public boolean hasPrivacyConsent()
    {
        return privacyConsent;
    }

    @Override public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        PrivacyConsentChangedEvent that = (PrivacyConsentChangedEvent) o;

        return privacyConsent == that.privacyConsent;
    }

    @Override public int hashCode()
    {
        return (privacyConsent ? 1 : 0);
    }

    @NonNull @Override public String toString()
    {
        return "PrivacyConsentChangedEvent{" +
                "hasPrivacyConsent=" + privacyConsent +
                '}';
    }
}
