package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.RequestCallback;

/**
 * Keeps the device's registration with the server up to date and reports what happens to push
 * messages. The default methods are the names the SDK's entry points call.
 */
public interface RemoteConfigService extends ClickTracker
{
    /**
     * Schedules the periodic wake-up that keeps the registration fresh.
     */
    void start();

    /**
     * Cancels that wake-up.
     */
    void stop();

    void refresh();

    void refreshNow();

    void updateRemoteConfig(RequestCallback<Void> callback);

    void updateOptIn(boolean optIn, RequestCallback<Void> callback);

    void registerPushReceived(PushMessage message, RequestCallback<Void> callback);

    void registerPushPresented(PushMessage message, RequestCallback<Void> callback);

    void registerPushClicked(PushMessage message, RequestCallback<Void> callback);

    /**
     * Schedules the wake-up again and sends the registration.
     */
    default void update(RequestCallback<Void> callback)
    {
        start();
        updateRemoteConfig(callback);
    }

    default void updateRegistration()
    {
        updateRemoteConfig(null);
    }

    default void setPushNotificationsEnabled(boolean enabled, RequestCallback<Void> callback)
    {
        updateOptIn(enabled, callback);
    }

    default void registerNotificationReceived(PushMessage message, RequestCallback<Void> callback)
    {
        registerPushReceived(message, callback);
    }

    default void registerNotificationPresented(PushMessage message, RequestCallback<Void> callback)
    {
        registerPushPresented(message, callback);
    }

    default void registerNotificationClicked(PushMessage message, RequestCallback<Void> callback)
    {
        registerPushClicked(message, callback);
    }

    @Override
    default void trackClick(PushMessage message, RequestCallback<Void> callback)
    {
        registerPushClicked(message, callback);
    }
}
