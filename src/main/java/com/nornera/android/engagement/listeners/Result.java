package com.nornera.android.engagement.listeners;

import com.nornera.android.core.private_.SdkException;

/**
 * Holds either a result value or an error.
 */
public class Result<G>
{

    /**
     * Package-private and not exclusive: the code allows result and error both set, or both null.
     */
    G result;

    SdkException error;

}
