/*
 * Callback contract through which the engage SDK reports its activity for analytics. It extends
 * RequestOverviewListener, so implementers also receive request overviews. EngagementAnalytics
 * turns each on... callback into one analytics event and uses start() to begin syncing.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.RequestOverviewListener;
import com.nornera.android.engagement.request.PushProvider;

/**
 * Interface that describes the callback events for the SDK.
 */
public interface EngagementEvents extends RequestOverviewListener
{
    // ================================ SDK Initialization ================================== //

    public void start();

    // ============================= Device Registration ================================== //

    public void onDeviceRegistered(String platform, String errorMessage);

    /**
     * errorMessage may be null, and EngagementAnalytics then omits error_message from the event.
     */
    public void onDeviceOptIn(String errorMessage);

    public void onDeviceOptOut(String errorMessage);

    // ================================ Resource Request ================================== //

    public void onResourceRequest(long loadDuration);

    // ============================ Push Notification Analytics =========================== //

    public void onPushReceived(PushMessage pushMessage);

    public void onPushPresented(PushMessage pushMessage);

    public void onPushClicked(PushMessage pushMessage);

    // ================================ Integration Events ================================== //

    public void onRemoteMessageDecodedMap();

    public void onRemoteMessageDecodedString();

    public void onRemoteMessagePresented();

    public void onPushProviderAdded(PushProvider pushProvider);

    public void onUserAdded();

    public void onUserAddressAdded();

    // ================================== Scheduler ======================================== //

    public void onSchedulerTriggered(String action, long hour);

    // ================================== SDK Initialization Time ======================================== //

    public void onSdkInitialized(long initializationTime, boolean initializationOnMainThread);

}
