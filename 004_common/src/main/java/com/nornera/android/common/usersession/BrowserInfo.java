package com.nornera.android.common.usersession;

/**
 * The device's Wi-Fi sleep policy (nothing reads its browser user agent, so that is not kept).
 */
public class BrowserInfo
{
    private final String wifiSleepPolicy;

    public BrowserInfo(String userAgent, String wifiSleepPolicy)
    {
        this.wifiSleepPolicy = wifiSleepPolicy;
    }

    public String getWifiSleepPolicy()
    {
        return wifiSleepPolicy;
    }
}
