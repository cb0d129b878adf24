package com.nornera.android.common.usersession;

/**
 * Told once the way this install began is known.
 */
public interface InstallListener
{
    void onInstall();
}
