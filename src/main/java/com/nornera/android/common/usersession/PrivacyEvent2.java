/*
 * Holds one privacy event: a consent status string, a UserConsent and three nullable flags.
 * Instances are made through the nested builder. Its setters each store one value and return the
 * same builder for chaining, and build copies the current values into a new event. The event
 * itself has no setters. equals and hashCode compare all five fields and treat null as a value, so
 * two events built from the same inputs match as map keys or set members.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

public class PrivacyEvent2 implements Event
{
    // ================================================================================
    // Properties
    // ================================================================================

    private String privacyConsentStatus;
    /**
     * The flags are Boolean wrappers, so a flag whose setter was never called on the builder stays
     * null.
     */
    private UserConsent userConsent;
    private Boolean remoteOptOut;
    private Boolean sdkOptOut;
    private Boolean privacyConsentRequired;

    /**
     * Copies the builder's values at this moment. Later setter calls on the same builder do not
     * affect an event already built, so one builder can produce several events.
     */
    public PrivacyEvent2(PrivacyEventBuilder builder)
    {
        this.privacyConsentStatus = builder.privacyConsentStatus;
        this.userConsent = builder.userConsent;
        this.remoteOptOut = builder.remoteOptOut;
        this.sdkOptOut = builder.sdkOptOut;
        this.privacyConsentRequired = builder.privacyConsentRequired;
    }

    // ================================================================================
    // Getters
    // ================================================================================

    public String getPrivacyConsentStatus()
    {
        return privacyConsentStatus;
    }

    public UserConsent getUserConsent()
    {
        return userConsent;
    }

    public Boolean getRemoteOptOut()
    {
        return remoteOptOut;
    }

    public Boolean getSdkOptOut()
    {
        return sdkOptOut;
    }

    public Boolean getPrivacyConsentRequired()
    {
        return privacyConsentRequired;
    }

    // ================================================================================
    // Builder
    // ================================================================================

    public static class PrivacyEventBuilder
    {
        /**
         * All builder fields start as null, and any field not set carries null into the built
         * event.
         */
        private String privacyConsentStatus;
        private UserConsent userConsent;
        private Boolean remoteOptOut;
        private Boolean sdkOptOut;
        private Boolean privacyConsentRequired;

        /**
         * Setters can be called in any order or more than once; the last value set before build
         * wins.
         */
        public PrivacyEventBuilder setPrivacyConsentStatus(String privacyConsentStatus)
        {
            this.privacyConsentStatus = privacyConsentStatus;
            return this;
        }

        public PrivacyEventBuilder setUserConsent(UserConsent userConsent)
        {
            this.userConsent = userConsent;
            return this;
        }

        public PrivacyEventBuilder setRemoteOptOut(Boolean remoteOptOut)
        {
            this.remoteOptOut = remoteOptOut;
            return this;
        }

        public PrivacyEventBuilder setSdkOptOut(Boolean sdkOptOut)
        {
            this.sdkOptOut = sdkOptOut;
            return this;
        }

        public PrivacyEventBuilder setPrivacyConsentRequired(Boolean privacyConsentRequired)
        {
            this.privacyConsentRequired = privacyConsentRequired;
            return this;
        }

        public PrivacyEvent2 build()
        {
            return new PrivacyEvent2(this);
        }

    }

    // ================================================================================
    // Object Implementations (equals, hashCode, toString)
    // ================================================================================

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrivacyEvent2 that = (PrivacyEvent2) o;

        // Each field check treats two nulls as equal and a null against a non-null as unequal. In
        // every other case it delegates to the field's own equals.
        if (privacyConsentStatus != null ? !privacyConsentStatus.equals(that.privacyConsentStatus) : that.privacyConsentStatus != null)
        {
            return false;
        }
        // UserConsent compares by its item set, so two consents with the same items, timestamps
        // included, count as equal here.
        if (userConsent != null ? !userConsent.equals(that.userConsent) : that.userConsent != null) return false;
        if (remoteOptOut != null ? !remoteOptOut.equals(that.remoteOptOut) : that.remoteOptOut != null) return false;
        if (sdkOptOut != null ? !sdkOptOut.equals(that.sdkOptOut) : that.sdkOptOut != null) return false;
        return privacyConsentRequired != null ? privacyConsentRequired.equals(that.privacyConsentRequired) : that.privacyConsentRequired == null;

    }

    @Override
    public int hashCode()
    {
        // Combines the field hashes in the same order that equals checks them, using 0 for null
        // and 31 as the multiplier. This keeps equal events hashing alike.
        int result = privacyConsentStatus != null ? privacyConsentStatus.hashCode() : 0;
        result = 31 * result + (userConsent != null ? userConsent.hashCode() : 0);
        result = 31 * result + (remoteOptOut != null ? remoteOptOut.hashCode() : 0);
        result = 31 * result + (sdkOptOut != null ? sdkOptOut.hashCode() : 0);
        result = 31 * result + (privacyConsentRequired != null ? privacyConsentRequired.hashCode() : 0);
        return result;
    }

    @Override
    @NonNull
    public String toString()
    {
        // Nested values print through their own toString, so userConsent expands into its consent
        // items.
        return "PrivacyEvent{" +
                "privacyConsentStatus='" + privacyConsentStatus + '\'' +
                ", userConsent=" + userConsent +
                ", remoteOptOut=" + remoteOptOut +
                ", sdkOptOut=" + sdkOptOut +
                ", privacyConsentRequired=" + privacyConsentRequired +
                '}';
    }
}
