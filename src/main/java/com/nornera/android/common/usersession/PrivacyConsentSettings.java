/*
 * Declares the contract for reading and changing privacy consent: the stored UserConsent, three
 * opt-out flags, per-type consent grants and a status key. The ConsentStatus constants name the
 * status key values that PrivacyConsentSettingsImpl returns.
 */
package com.nornera.android.common.usersession;

import android.support.annotation.Nullable;

import com.nornera.android.common.ConsentState;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Set;

public interface PrivacyConsentSettings
{
    /**
     * Retention SOURCE drops this annotation from class files, but its String fields are
     * compile-time constants, so callers still use them as plain values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ConsentStatus
    {
        /**
         * Privacy Consent not required
         */
        String NOT_REQUIRED = "not_required";
        /**
         * Consent Given
         */
        String GIVEN = "given";
        /**
         * Consent Not Given
         */
        String NOT_GIVEN = "not_given";
        /**
         * Not Given by Remote Opt-Out
         */
        String NOT_GIVEN_REMOTE = "not_given_remote";
        /**
         * Not Given by SDK Opt-Out
         */
        String NOT_GIVEN_SDK = "not_given_sdk";
    }

    void start();

    boolean isConsentGiven();

    boolean isLocalOptOut();

    Set<String> getConsentTypes();

    @Nullable Boolean getPrivacyConsent();

    boolean isRemoteOptOut();

    boolean isSdkOptOut();

    UserConsent getStatus();

    void updateStatus(UserConsent status);

    void setRemoteOptOut(boolean optOut);

    void setSdkOptOut(boolean optOut);

    void setLocalOptOut(boolean optOut);

    /**
     * The single-argument update and opt-out setters sit beside these overloads, whose notify flag
     * controls whether change events are published.
     */
    void updateStatus(UserConsent status, boolean notify);

    void setRemoteOptOut(boolean optOut, boolean notify);

    void setSdkOptOut(boolean optOut, boolean notify);

    Map<String, ConsentState> getConsentStates(Set<String> consentTypes);

    void grantConsents(Set<String> consentTypes);

    void denyConsents(Set<String> consentTypes);

    String getStatusKey();
}
