/*
 * Abstract Persistence base for ad models, built either empty or by parsing a JSONObject through
 * parseFromJSON.
 */
package com.nornera.android.ads.core;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.util.Persistence;

import org.json.JSONObject;

public abstract class AdModel extends Persistence
{

    public AdModel()
    {
        super();
    }

    public AdModel(JSONObject object) throws InvalidMappingException
    {
        parseFromJSON(object);
    }

}
