package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.RequestCallback;

/**
 * Shows a push message as a system notification with the given icon, id and channel.
 */
public interface NotificationPresenter
{
    void present(PushMessage message, int iconResource, int notificationId, String channelId,
                 RequestCallback<Void> callback);
}
