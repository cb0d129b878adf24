/*
 * Holds crowd-sourcing collection and transmission limits as persisted fields. The constructor
 * fills every field with defaults. applyUpdate then overwrites only the values a
 * CrowdSourcingProto update carries. equals and hashCode cover all six values, so two configs
 * compare equal only when every limit matches.
 */
package com.nornera.android.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.models.util.Persistence;

import java.util.concurrent.TimeUnit;

public class CrowdSourcingConfig extends Persistence
{

    /*Defaults*/

    private static final long DEFAULT_ACTIVE_TIME = TimeUnit.MINUTES.toMillis(30);
    /**
     * The time defaults are in milliseconds: 30 minutes active is 1,800,000, 6 hours inactive is
     * 21,600,000, one day of minimum collection is 86,400,000, and one hour between tentatives is
     * 3,600,000.
     */
    private static final long DEFAULT_INACTIVE_TIME = TimeUnit.HOURS.toMillis(6);
    private static final long DEFAULT_MIN_COLLECT_TIME = TimeUnit.DAYS.toMillis(1);
    private static final long DEFAULT_TENTATIVE_INTERVAL = TimeUnit.HOURS.toMillis(1);

    /*Fields*/

    @Persistence.SerializedField(name = "active_time")
    @VisibleForTesting
    protected long activeTime;

    @Persistence.SerializedField(name = "inactive_time")
    @VisibleForTesting
    protected long inactiveTime;

    /**
     * Defaults to 30 * 1024 = 30,720 and changes only through an update that carries this field.
     */
    @Persistence.SerializedField(name = "max_transference_over_3g")
    @VisibleForTesting
    protected long maxTransferenceOver3G;

    /**
     * Defaults to 1 << 20 = 1,048,576.
     */
    @Persistence.SerializedField(name = "max_log_storage")
    @VisibleForTesting
    protected long maxLogStorage;

    @Persistence.SerializedField(name = "time_between_transmission_tentatives")
    @VisibleForTesting
    protected long tentativeTransmissionsInterval;

    @Persistence.SerializedField(name = "min_collect_time")
    @VisibleForTesting
    protected long minCollectTime;

    /**
     * Default constructor
     */
    public CrowdSourcingConfig()
    {
        // applyDefaults is overridable, so a subclass override runs here, before the subclass's
        // own field initializers have run.
        applyDefaults();
    }

    public long getActiveTime()
    {
        return activeTime;
    }

    public long getInactiveTime()
    {
        return inactiveTime;
    }

    public long getMaxTransferenceOver3G()
    {
        return maxTransferenceOver3G;
    }

    public long getMaxLogStorage()
    {
        return maxLogStorage;
    }

    public long getTentativeTransmissionsInterval()
    {
        return tentativeTransmissionsInterval;
    }

    public long getMinCollectTime()
    {
        return minCollectTime;
    }


    /**
     * Set all fields to a default value
     */
    protected void applyDefaults()
    {
        activeTime = DEFAULT_ACTIVE_TIME;
        inactiveTime = DEFAULT_INACTIVE_TIME;
        // 30 * 1024 evaluates to 30,720.
        maxTransferenceOver3G = 30 * 1024;
        maxLogStorage = 1 << 20;
        minCollectTime = DEFAULT_MIN_COLLECT_TIME;
        tentativeTransmissionsInterval = DEFAULT_TENTATIVE_INTERVAL;
    }

    /**
     * Apply values from the CrowdSourcingUpdate to this object's field. Only values present in the update are applied.
     *
     * @param update the update object
     */
    public void applyUpdate(CrowdSourcingProto.CrowdSourcingUpdate update)
    {
        // Each has-check keeps the current value when the update omits that field. Example: an
        // update carrying only an inactive time of 7,200,000 changes that one field and leaves the
        // other five as they were.
        if (update.hasActiveTime())
        {
            activeTime = update.getActiveTime();
        }

        if (update.hasInactiveTime())
        {
            inactiveTime = update.getInactiveTime();
        }

        if (update.hasMaxTransferenceOver3G())
        {
            maxTransferenceOver3G = update.getMaxTransferenceOver3G();
        }

        if (update.hasMaxLogStorage())
        {
            maxLogStorage = update.getMaxLogStorage();
        }

        if (update.hasMinCollectTime())
        {
            minCollectTime = update.getMinCollectTime();
        }

        if (update.hasTentativeTransmissionsInterval())
        {
            tentativeTransmissionsInterval = update.getTentativeTransmissionsInterval();
        }

    }

    @Override
    public String toString()
    {
        return "CrowdSourcingConfig{" +
                "mActiveTime=" + activeTime +
                ", mInactiveTime=" + inactiveTime +
                ", mMaxTransferenceOver3G=" + maxTransferenceOver3G +
                ", mMaxLogStorage=" + maxLogStorage +
                ", mTentativeTransmissionsInterval=" + tentativeTransmissionsInterval +
                ", mMinCollectTime=" + minCollectTime +
                '}';
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a base instance
     * holding the same values.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        CrowdSourcingConfig config = (CrowdSourcingConfig) o;

        if (activeTime != config.activeTime)
        {
            return false;
        }
        if (inactiveTime != config.inactiveTime)
        {
            return false;
        }
        if (maxTransferenceOver3G != config.maxTransferenceOver3G)
        {
            return false;
        }
        if (maxLogStorage != config.maxLogStorage)
        {
            return false;
        }
        if (tentativeTransmissionsInterval != config.tentativeTransmissionsInterval)
        {
            return false;
        }
        return minCollectTime == config.minCollectTime;

    }

    @Override
    public int hashCode()
    {
        // Folds each long into an int by XOR-ing its high and low 32 bits. Example: 1,800,000 >>>
        // 32 is 0, so activeTime contributes 1,800,000 unchanged before the multiply-by-31 chain.
        int result = (int) (activeTime ^ (activeTime >>> 32));
        result = 31 * result + (int) (inactiveTime ^ (inactiveTime >>> 32));
        result = 31 * result + (int) (maxTransferenceOver3G ^ (maxTransferenceOver3G >>> 32));
        result = 31 * result + (int) (maxLogStorage ^ (maxLogStorage >>> 32));
        result = 31 * result + (int) (tentativeTransmissionsInterval ^ (tentativeTransmissionsInterval >>> 32));
        result = 31 * result + (int) (minCollectTime ^ (minCollectTime >>> 32));
        return result;
    }
}
