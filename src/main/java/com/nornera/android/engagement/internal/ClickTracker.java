package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.RequestCallback;

/**
 * Reports a click on a push notification.
 */
public interface ClickTracker
{
    void trackClick(PushMessage message, RequestCallback<Void> callback);
}
