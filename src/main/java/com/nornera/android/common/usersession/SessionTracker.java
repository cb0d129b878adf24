package com.nornera.android.common.usersession;

import android.support.annotation.NonNull;

/**
 * Follows the app's sessions: whether it is in the foreground or the background.
 */
public interface SessionTracker
{
    String getAppState();

    void start(@NonNull Thread.UncaughtExceptionHandler handler);
}
