package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.util.PersistableModel;
import com.nornera.android.models.util.Persistence;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.ServiceLocator;

import org.json.JSONObject;

/**
 * Persisted model stamped with "ts" that stays valid for a fixed period.
 */
public abstract class CachedAdModel extends PersistableModel
{
    @Persistence.SerializedField(name = "ts", required = true)
    protected long timestamp;

    /**
     * 2592000000 ms is 30 days (30 × 86400000).
     */
    @SuppressWarnings({"CanBeFinal", "WeakerAccess"})
    protected final long validityMillis = 2592000000L;

    public CachedAdModel(int modelVersion)
    {
        super(modelVersion);
    }

    public CachedAdModel(int modelVersion, JSONObject object) throws InvalidMappingException
    {
        super(modelVersion);
        parseFromJSON(object);
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public boolean save(Context context, String name)
    {
        return super.save(context, name);
    }

    @Override
    public boolean restore(Context context, String name)
    {
        return super.restore(context, name);
    }

    @Override
    public long getValidateTime()
    {
        return validityMillis;
    }

    /**
     * Creates the cache key for saving the object that will be restored by the given parameters
     *
     * @param context the current context
     * @param request the request used to retrieve an object
     * @return the file name (also used for cache) used to store retrieved object on cache
     */
    public static String buildCacheKey(Context context, AdRequestParams request)
    {
        // With an ad unit id the key is id + request agent, e.g. "unit1" + "agentA" gives
        // "unit1agentA"; without one it is the communicator base URL + ad type + agent.
        if(request.getAdUnitId() != null)
        {
            return request.getAdUnitId() + request.getRequestAgent();
        }

        return ServiceLocator
                .getDefaultCommunicator(context).getBaseUrl()
                + request.getAdType() + request.getRequestAgent();
    }
}
