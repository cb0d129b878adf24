/*
 * Base for persisted configurations that go stale selfUpdateTime milliseconds after
 * lastUpdatingTimestamp. Subclasses supply their defaults through reset(). The constructor
 * restores stored values on top of those defaults, and clear() wipes the store and returns to the
 * defaults.
 */
package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.models.util.Persistence;
import com.nornera.android.models.util.PersistableModel;

import java.util.concurrent.TimeUnit;

public abstract class ExpiringConfig extends PersistableModel
{


    public final static String TAG = LogHelper.getTag(ExpiringConfig.class);

    protected static final long DEFAULT_UPDATE_INTERVAL = TimeUnit.DAYS.toMillis(1);

    @Persistence.SerializedField(name = "self_update_time")
    protected long selfUpdateTime = DEFAULT_UPDATE_INTERVAL;
    @Persistence.SerializedField(name = "last_updating_timestamp")
    protected long lastUpdatingTimestamp;

    protected abstract void reset();

    protected ExpiringConfig(Context context, int version)
    {
        super(version, true);
        // reset() runs before restore() so that restoring starts from defaults. Both calls run
        // before the subclass constructor body.
        reset();
        restore(context);
    }

    @Override
    protected boolean clear(Context context)
    {
        boolean clear = super.clear(context);
        if(clear)
        {
            // A zero timestamp makes needsUpdate() true from then on.
            lastUpdatingTimestamp = 0;
            reset();
        }
        return clear;
    }

    protected boolean needsUpdate()
    {
        // Example: with a timestamp of 0 and the default interval of 86,400,000, any current time
        // past one day after the epoch reports true.
        return System.currentTimeMillis() > lastUpdatingTimestamp + selfUpdateTime;
    }

}
