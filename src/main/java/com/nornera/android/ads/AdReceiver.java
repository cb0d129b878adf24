package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.log.Logger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.ComponentLocator;
import com.nornera.android.private_.ComponentRegistry;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.MainThreadRunner;

/**
 * Handles the notification click broadcasts.
 */
public class AdReceiver extends BroadcastReceiver {

    // Our own Receiver handler gives us the possibility of reusing a registered Handler.
    private NotificationClickHandler mReceiverHandler;

    /**
     * Final, so every broadcast passes through the handler and its ADS and policy checks.
     */
    public final void onReceive(Context context, Intent intent) {
        if (mReceiverHandler == null) {
            mReceiverHandler = NotificationClickHandler.create();
        }
        mReceiverHandler.dispatch(context, intent);
    }

    public static class NotificationClickHandler implements Thread.UncaughtExceptionHandler {

        private static final String logTag = LogHelper.getTag(NotificationClickHandler.class);

        /**
         * Returns the registered handler, or a new one if none is registered.
         *
         * @return A {@link AdReceiver.NotificationClickHandler} handler object.
         */
        public static NotificationClickHandler create() {
            // A handler registered in ComponentRegistry takes precedence over a new one. The cast
            // throws if the entry holds another type.
            ComponentRegistry.RegistryEntry interceptor = (ComponentRegistry.RegistryEntry) ComponentLocator.locate(NotificationClickHandler.class);

            return interceptor != null ?
                    (NotificationClickHandler) interceptor.getInstance() :
                    new NotificationClickHandler();
        }

        /**
         * Processes an intent before dispatching the matching receiver.
         *
         * @param context      Caller Context.
         * @param intent       The inbound intent.
         */
        public void dispatch(final Context context, final Intent intent) {

            final SdkState.Module module = SdkState.Module.ADS;

            // While the ADS module is disabled, broadcasts are dropped before anything is posted.
            if (!module.canStart()) {
                return;
            }

            MainThreadRunner.postSafely(new Runnable() {

                @Override
                public void run() {

                    // Just filtering out some conditions that may deactivate the behaviour
                    if (SdkState.isSupported(context)) {

                        // The action is read only after NotificationPolicy allows it. A null
                        // action ends handling.
                        String action = intent.getAction();

                        if (action == null) {
                            return;
                        }

                        switch (action) {
                            // Only the notification-click action is handled; every other action is
                            // ignored.
                            case "in.ubee.api.NOTIFICATION_CLICKED":
                                NotificationAdManager.onNotificationClicked(context, intent);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }, this);

        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Called for throws inside the posted Runnable, because this handler is passed to
            // postSafely.
            Logger.log(logTag, throwable, SdkState.Module.ADS);
        }
    }
}
