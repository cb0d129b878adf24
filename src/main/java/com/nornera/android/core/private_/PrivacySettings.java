package com.nornera.android.core.private_;

/**
 * What the user's privacy choices allow the SDK to send.
 */
public interface PrivacySettings
{
    boolean isAdvertisingIdAllowed();
}
