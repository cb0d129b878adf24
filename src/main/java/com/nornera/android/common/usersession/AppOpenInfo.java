package com.nornera.android.common.usersession;

/**
 * Published when the app opens after the minimum interval between app opens has passed.
 */
public class AppOpenInfo implements Event
{
}
