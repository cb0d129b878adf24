package com.nornera.android.common.usersession;

/**
 * The device's ringtones and ringer mode.
 */
public interface RingtoneInfoSource
{
    RingtoneInfo getRingtoneInfo();
}
