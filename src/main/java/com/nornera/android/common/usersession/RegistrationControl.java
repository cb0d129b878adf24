package com.nornera.android.common.usersession;

/**
 * Keeps the remote configuration: start listens for its schedule, enable asks for it now, reset
 * stops listening, and getRegistration gives the last one stored.
 */
public interface RegistrationControl
{
    void start();

    void enable();

    void reset();

    JsonSource getRegistration();
}
