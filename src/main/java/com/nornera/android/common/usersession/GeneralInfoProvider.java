package com.nornera.android.common.usersession;

/**
 * The device's general settings.
 */
public interface GeneralInfoProvider
{
    GeneralInfo getGeneralInfo();
}
