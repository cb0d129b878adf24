package com.nornera.android.common.usersession;

/**
 * Turns a bus event into the SDK event that is sent for it, or null when none is.
 */
public interface RequestHandler
{
    SdkEvent handle(Event event);
}
