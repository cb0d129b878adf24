package com.nornera.android.common.usersession;

/**
 * Reports changes of the user's privacy choices as privacy events.
 */
public interface PrivacyEventTracker
{
    void start();

    void registerListeners();
}
