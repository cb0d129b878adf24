/*
 * Cached ad-view configuration that adds a required refresh_rate field to the timestamp inherited
 * from CachedAdModel. It uses model version 0 and a fixed unique name for persistence.
 */
package com.nornera.android.ads.core;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.util.Persistence;

import org.json.JSONObject;

public class AdViewConfig
        extends CachedAdModel
{
    @Persistence.SerializedField(name = "refresh_rate", required = true)
    protected long refreshRate;

    public AdViewConfig()
    {
        super(0); // 0  declare default value 0 for default version
    }


    public AdViewConfig(JSONObject json) throws InvalidMappingException
    {
        super(0, json); // 0  declare default value 0 for default version
    }

    @Override
    public String getUniqueName()
    {
        return "adViewConfigFileUniqueName0pFECo4CqmIKrEBFmDUQ";
    }

    public long getRefreshRate()
    {
        return refreshRate;
    }


    /**
     * Both version hooks are empty, so stored data from another version is neither converted nor
     * discarded here.
     */
    @Override
    protected void onUpgrade(int oldVersion, String json) {}

    @Override
    protected void onDowngrade(int newVersion, String json) {}

}
