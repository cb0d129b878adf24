package com.nornera.android.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.models.util.Persistence;

import java.util.concurrent.TimeUnit;

public final class ScanConfig extends Persistence
{
    @Persistence.SerializedField(key = "gps_scan_timeout")
    @VisibleForTesting
    protected long gpsScanTimeout;

    @Persistence.SerializedField(key = "gps_scan_interval")
    @VisibleForTesting
    protected long gpsScanInterval;

    @Persistence.SerializedField(key = "coarse_location_scan_interval")
    @VisibleForTesting
    protected long coarseLocationScanInterval;

    @Persistence.SerializedField(key = "fine_location_scan_interval")
    @VisibleForTesting
    protected long fineLocationScanInterval;

    @Persistence.SerializedField(key = "gps_provider_enabled")
    @VisibleForTesting
    protected boolean gpsProviderEnabled;

    @Persistence.SerializedField(key = "network_provider_enabled")
    @VisibleForTesting
    protected boolean networkProviderEnabled;

    @Persistence.SerializedField(key = "wifi_scan_timeout")
    @VisibleForTesting
    protected long wifiScanTimeout;

    @Persistence.SerializedField(key = "gps_max_valid_interval")
    @VisibleForTesting
    protected long gpsMaxValidInterval;

    private final static long defaultGpsScanInterval = TimeUnit.MINUTES.toMillis(30);
    private final static long defaultCoarseLocationScanInterval = TimeUnit.MINUTES.toMillis(5);
    private final static long defaultFineLocationScanInterval = TimeUnit.SECONDS.toMillis(10);
    private final static long defaultGpsScanTimeout = TimeUnit.SECONDS.toMillis(30);
    private final static long defaultWifiScanTimeout = TimeUnit.SECONDS.toMillis(15);
    private final static long defaultGpsMaxValidInterval = TimeUnit.MINUTES.toMillis(30);

    public ScanConfig()
    {
        resetDefaults();
    }

    public boolean isGpsProviderEnabled()
    {
        return gpsProviderEnabled;
    }

    public boolean isNetworkProviderEnabled()
    {
        return networkProviderEnabled;
    }

    public long getGpsScanInterval()
    {
        return gpsScanInterval;
    }

    public long getCoarseLocationScanInterval()
    {
        return coarseLocationScanInterval;
    }

    public long getWifiScanTimeout()
    {
        return wifiScanTimeout;
    }

    public long getGpsScanTimeout()
    {
        return gpsScanTimeout;
    }

    public long getFineLocationScanInterval()
    {
        return fineLocationScanInterval;
    }

    protected void resetDefaults()
    {
        wifiScanTimeout = defaultWifiScanTimeout;
        gpsScanTimeout = defaultGpsScanTimeout;
        gpsScanInterval = defaultGpsScanInterval;
        coarseLocationScanInterval = defaultCoarseLocationScanInterval;
        fineLocationScanInterval = defaultFineLocationScanInterval;
        networkProviderEnabled = true;
        gpsProviderEnabled = false;
        gpsMaxValidInterval = defaultGpsMaxValidInterval;
    }

    public void merge(ApplicationsProto.ScanConfigData config)
    {
        if (config.hasFineLocationScanInterval())
        {
            fineLocationScanInterval = config.getFineLocationScanInterval();
        }
        if (config.hasWifiScanTimeout())
        {
            wifiScanTimeout = config.getWifiScanTimeout();
        }
        if (config.hasNetworkProviderEnabled())
        {
            networkProviderEnabled = config.getNetworkProviderEnabled();
        }
        if (config.hasGpsScanTimeout())
        {
            gpsScanTimeout = config.getGpsScanTimeout();
        }
        if (config.hasGpsProviderEnabled())
        {
            gpsProviderEnabled = config.getGpsProviderEnabled();
        }
        if (config.hasCoarseLocationScanInterval())
        {
            coarseLocationScanInterval = config.getCoarseLocationScanInterval();
        }
        if (config.hasGpsScanInterval())
        {
            gpsScanInterval = config.getGpsScanInterval();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanConfig that = (ScanConfig) o;

        if (gpsScanTimeout != that.gpsScanTimeout) return false;
        if (gpsScanInterval != that.gpsScanInterval) return false;
        if (coarseLocationScanInterval != that.coarseLocationScanInterval) return false;
        if (fineLocationScanInterval != that.fineLocationScanInterval) return false;
        if (gpsProviderEnabled != that.gpsProviderEnabled) return false;
        if (networkProviderEnabled != that.networkProviderEnabled) return false;
        if (wifiScanTimeout != that.wifiScanTimeout) return false;
        return gpsMaxValidInterval == that.gpsMaxValidInterval;

    }

    @Override
    public int hashCode()
    {
        int result = (int) (gpsScanTimeout ^ (gpsScanTimeout >>> 32));
        result = 31 * result + (int) (gpsScanInterval ^ (gpsScanInterval >>> 32));
        result = 31 * result + (int) (coarseLocationScanInterval ^ (coarseLocationScanInterval >>> 32));
        result = 31 * result + (int) (fineLocationScanInterval ^ (fineLocationScanInterval >>> 32));
        result = 31 * result + (gpsProviderEnabled ? 1 : 0);
        result = 31 * result + (networkProviderEnabled ? 1 : 0);
        result = 31 * result + (int) (wifiScanTimeout ^ (wifiScanTimeout >>> 32));
        result = 31 * result + (int) (gpsMaxValidInterval ^ (gpsMaxValidInterval >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "ScanConfig{" +
                "mGpsScanTimeout=" + gpsScanTimeout +
                ", mGpsScanInterval=" + gpsScanInterval +
                ", mCoarseLocationScanInterval=" + coarseLocationScanInterval +
                ", mFineLocationScanInterval=" + fineLocationScanInterval +
                ", mGpsProviderEnabled=" + gpsProviderEnabled +
                ", mNetworkProviderEnabled=" + networkProviderEnabled +
                ", mWifiScanTimeout=" + wifiScanTimeout +
                ", mGpsMaxValidInterval=" + gpsMaxValidInterval +
                '}';
    }
}
