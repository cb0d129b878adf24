package com.nornera.android.common.usersession;

import com.nornera.android.core.private_.SendError;

/**
 * Told when a remote configuration has been loaded, or why it could not be.
 */
public interface ConfigListener
{
    void onConfigChanged(JsonSource config);

    void onConfigError(SendError error);
}
