package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.SendError;

/**
 * Told whether an event was sent.
 */
public interface EventCallback
{
    void onSuccess();

    void onError(SendError error);
}
