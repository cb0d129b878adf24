package com.nornera.android.common.usersession;

/**
 * The device's browser user agent and its Wi-Fi sleep policy.
 */
public class BrowserInfo
{
    private final String userAgent;

    private final String wifiSleepPolicy;

    public BrowserInfo(String userAgent, String wifiSleepPolicy)
    {
        this.userAgent = userAgent;
        this.wifiSleepPolicy = wifiSleepPolicy;
    }

    public String getUserAgent()
    {
        return userAgent;
    }

    public String getWifiSleepPolicy()
    {
        return wifiSleepPolicy;
    }
}
