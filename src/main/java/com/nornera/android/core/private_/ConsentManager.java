package com.nornera.android.core.private_;

/**
 * Holds whether the user gave privacy consent and tells its listeners when that changes.
 * Implemented by the part that keeps the consent (engagement's privacy consent manager).
 */
public interface ConsentManager
{
    void addConsentListener(ConsentListener listener);

    boolean isConsentGiven();
}
