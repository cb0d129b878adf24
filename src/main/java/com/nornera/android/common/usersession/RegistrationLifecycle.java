package com.nornera.android.common.usersession;

/**
 * Sends the device's registration: start listens for what changes it, and the app going to the
 * foreground or background is a chance to send it again.
 */
public interface RegistrationLifecycle
{
    void start();

    void onForeground();

    void onBackground();
}
