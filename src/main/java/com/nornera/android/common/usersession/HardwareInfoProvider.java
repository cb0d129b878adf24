package com.nornera.android.common.usersession;

/**
 * The device's hardware: build values, ABIs and sensors.
 */
public interface HardwareInfoProvider
{
    HardwareInfo getHardwareInfo();
}
