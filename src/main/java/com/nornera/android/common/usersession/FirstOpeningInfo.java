package com.nornera.android.common.usersession;

/**
 * Published the first time the app comes to the foreground with the SDK.
 */
public class FirstOpeningInfo implements Event
{
}
