package com.nornera.android.private_;

import android.net.wifi.ScanResult;
import android.os.SystemClock;

/**
 * An access point of a Wi-Fi scan, with whether the device is connected to it. Its time is the
 * wall-clock time the access point was last seen.
 */
public class ScanResult2
{
    private final ScanResult result;
    private boolean connected;

    public ScanResult2(ScanResult result)
    {
        this.result = result;
    }

    public String getBssid()
    {
        return result.BSSID;
    }

    public String getSsid()
    {
        return result.SSID;
    }

    public String getCapabilities()
    {
        return result.capabilities;
    }

    public int getLevel()
    {
        return result.level;
    }

    public boolean hasTimestamp()
    {
        return result.timestamp > 0;
    }

    /**
     * ScanResult.timestamp counts microseconds since boot.
     */
    public long getTimestamp()
    {
        return System.currentTimeMillis() - (SystemClock.elapsedRealtime() - result.timestamp / 1000);
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }
}
