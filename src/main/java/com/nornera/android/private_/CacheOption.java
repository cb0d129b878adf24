package com.nornera.android.private_;

import com.nornera.android.core.communication.util.CacheConfig;

/**
 * How a request uses the requests' disk cache: DEFAULT answers from it when it can, FORCE_UPDATE
 * always asks the server and keeps the answer.
 */
public class CacheOption extends CacheConfig
{
    public enum Policy
    {
        DEFAULT, FORCE_UPDATE
    }

    public CacheOption(String key, Policy policy)
    {
        super(key, policy == Policy.DEFAULT ? Type.DEFAULT : Type.FORCE_UPDATE);
    }
}
