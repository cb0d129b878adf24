package com.nornera.android.common.usersession;

/**
 * Whether NFC is on, or null when the device can't tell.
 */
public interface NfcStateSource
{
    Boolean isNfcEnabled();
}
