package com.nornera.android.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.models.util.Persistence;

import java.util.concurrent.TimeUnit;

public final class ServiceConfig extends Persistence
{
    @Persistence.SerializedField(key = "idle_service_lifespan")
    @VisibleForTesting
    protected long idleServiceLifespan;

    private final static long defaultIdleServiceLifespan = TimeUnit.MINUTES.toMillis(3);

    public ServiceConfig()
    {
        resetDefaults();
    }

    public long getStopDelay()
    {
        return idleServiceLifespan;
    }

    protected void resetDefaults()
    {
        idleServiceLifespan = defaultIdleServiceLifespan;
    }

    public void merge(ApplicationsProto.ServiceConfigData config)
    {
        if (config.hasIdleServiceLifespan())
        {
            idleServiceLifespan = config.getIdleServiceLifespan();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceConfig that = (ServiceConfig) o;

        return idleServiceLifespan == that.idleServiceLifespan;

    }

    @Override
    public int hashCode()
    {
        return (int) (idleServiceLifespan ^ (idleServiceLifespan >>> 32));
    }

}
