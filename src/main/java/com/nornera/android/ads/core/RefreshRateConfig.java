/*
 * Ad model that holds a refresh rate read from the "refresh_rate" JSON key and mapped through
 * AdModel's JSON constructor.
 */
package com.nornera.android.ads.core;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.util.Persistence;

import org.json.JSONObject;

public class RefreshRateConfig extends AdModel
{

    public RefreshRateConfig()
    {
        super();
    }

    public RefreshRateConfig(JSONObject jsonObject) throws InvalidMappingException
    {
        // Mapping runs in AdModel through parseFromJSON, and a failed mapping surfaces here as
        // InvalidMappingException.
        super(jsonObject);
    }

    public long getRefreshRate()
    {
        // Returns the mapped value as stored, with no unit conversion.
        return refreshRate;
    }

    /**
     * Filled from the "refresh_rate" JSON key; with the no-arg constructor it stays 0.
     */
    @Persistence.SerializedField(name = "refresh_rate", required = true)
    protected long refreshRate;

}
