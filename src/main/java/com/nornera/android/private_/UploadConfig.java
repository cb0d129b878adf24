package com.nornera.android.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.models.util.Persistence;

import java.util.concurrent.TimeUnit;

public class UploadConfig extends Persistence
{
    @Persistence.SerializedField(key = "interval_between_each_upload")
    @VisibleForTesting
    protected long intervalBetweenUploads;

    private final static long defaultUploadInterval = TimeUnit.DAYS.toMillis(7);

    public UploadConfig()
    {
        resetDefaults();
    }

    public long getIntervalBetweenUploads()
    {
        return intervalBetweenUploads;
    }

    protected void resetDefaults()
    {
        intervalBetweenUploads = defaultUploadInterval;
    }

    public void merge(ApplicationsProto.UserApplicationsConfigData config)
    {
        if (config.hasIntervalBetweenEachUpload())
        {
            intervalBetweenUploads = config.getIntervalBetweenEachUpload();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadConfig that = (UploadConfig) o;

        return intervalBetweenUploads == that.intervalBetweenUploads;

    }

    @Override
    public int hashCode()
    {
        return (int) (intervalBetweenUploads ^ (intervalBetweenUploads >>> 32));
    }
}
