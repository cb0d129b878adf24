package com.nornera.android.common.core;

import java.util.UUID;

/**
 * The SDK's session in this process: a random id made when the process first loads the SDK.
 */
public final class SdkSession
{
    public static final String SESSION_ID = UUID.randomUUID().toString();

    private SdkSession()
    {
    }
}
