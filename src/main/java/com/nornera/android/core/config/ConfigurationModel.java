/*
 * Base for persisted JSON configuration that keeps the self-update period and last update time
 * under short JSON keys. Subclasses supply reset() to restore their own defaults.
 */
package com.nornera.android.core.config;

import android.content.Context;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.serialization.json.JsonableModel;
import com.nornera.android.core.serialization.json.PersistentJsonableModel;

import java.util.concurrent.TimeUnit;

public abstract class ConfigurationModel extends PersistentJsonableModel {

    public static final String TAG = LogHelper.getTag(ConfigurationModel.class);

    protected static final long DEFAULT_SELF_UPDATE_TIME = TimeUnit.DAYS.toMillis(1);

    @JsonableModel.JsonField(key = "su_time")
    public long mSelfUpdateInterval = DEFAULT_SELF_UPDATE_TIME;

    @JsonableModel.JsonField(key = "lst_up_ts")
    public long mLastUpdateTimestamp;

    public abstract void reset();

    /**
     * reset() runs before restore(context), so whatever restore loads is applied after the
     * defaults.
     */
    public ConfigurationModel(Context context, int version) {
        super(version, true);
        reset();
        restore(context);
    }

    @Override
    public boolean clear(Context context) {

        boolean result = super.clear(context);

        // Fields are reset only when the stored copy was cleared, and mSelfUpdateInterval keeps
        // its current value.
        if (result) {

            //Reset attributes
            mLastUpdateTimestamp = 0;
            reset();
        }

        return result;
    }
}
