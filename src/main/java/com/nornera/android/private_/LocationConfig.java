package com.nornera.android.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.models.util.Persistence;

import java.util.concurrent.TimeUnit;

public final class LocationConfig extends Persistence
{
    @Persistence.SerializedField(key = "threshold_for_location_failures")
    @VisibleForTesting
    protected int failuresThreshold;

    @Persistence.SerializedField(key = "location_interval_after_failures")
    @VisibleForTesting
    protected long intervalAfterFailures;

    @Persistence.SerializedField(key = "fine_location_request_interval")
    @VisibleForTesting
    protected long fineLocationRequestInterval;

    @Persistence.SerializedField(key = "coarse_location_request_interval")
    @VisibleForTesting
    protected long coarseLocationRequestInterval;

    private final static long defaultFineLocationRequestInterval = TimeUnit.SECONDS.toMillis(10);
    private final static long defaultCoarseLocationRequestInterval = TimeUnit.MINUTES.toMillis(3);
    private final static long defaultIntervalAfterFailures = TimeUnit.HOURS.toMillis(1);

    public LocationConfig()
    {
        resetDefaults();
    }

    public int getFailuresThreshold()
    {
        return failuresThreshold;
    }

    public long getIntervalAfterFailures()
    {
        return intervalAfterFailures;
    }

    public long getFineLocationRequestInterval()
    {
        return fineLocationRequestInterval;
    }

    public long getCoarseLocationRequestInterval()
    {
        return coarseLocationRequestInterval;
    }

    protected void resetDefaults()
    {
        fineLocationRequestInterval = defaultFineLocationRequestInterval;
        coarseLocationRequestInterval = defaultCoarseLocationRequestInterval;
        failuresThreshold = 7;
        intervalAfterFailures = defaultIntervalAfterFailures;
    }

    public void merge(ApplicationsProto.LocationConfigData config)
    {
        if (config.hasLocationIntervalAfterFailures())
        {
            intervalAfterFailures = config.getLocationIntervalAfterFailures();
        }
        if (config.hasFineLocationRequestInterval())
        {
            fineLocationRequestInterval = config.getFineLocationRequestInterval();
        }
        if (config.hasThresholdForLocationFailures())
        {
            failuresThreshold = config.getThresholdForLocationFailures();
        }
        if (config.hasCoarseLocationRequestInterval())
        {
            coarseLocationRequestInterval = config.getCoarseLocationRequestInterval();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationConfig that = (LocationConfig) o;

        if (fineLocationRequestInterval != that.fineLocationRequestInterval) return false;
        if (coarseLocationRequestInterval != that.coarseLocationRequestInterval) return false;
        if (intervalAfterFailures != that.intervalAfterFailures) return false;
        return failuresThreshold == that.failuresThreshold;

    }

    @Override
    public int hashCode()
    {
        int result = (int) (fineLocationRequestInterval ^ (fineLocationRequestInterval >>> 32));
        result = 31 * result + (int) (coarseLocationRequestInterval ^ (coarseLocationRequestInterval >>> 32));
        result = 31 * result + (int) (intervalAfterFailures ^ (intervalAfterFailures >>> 32));
        result = 31 * result + failuresThreshold;
        return result;
    }

}
