package com.nornera.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.AdReceiver;
import com.nornera.android.log.Logger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.ComponentLocator;
import com.nornera.android.private_.ComponentRegistry;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.MainThreadRunner;

/**
 * Receives the SDK broadcasts and forwards them to {@link LocationReceiver} or {@link AdReceiver}.
 */
public class NorneRaReceiver extends BroadcastReceiver {

    /**
     * Handler that routes the received intents.
     */
    private IntentRouter mReceiverHandler;

    /**
     * The router is created lazily and reused only for as long as this receiver object lives.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (mReceiverHandler == null) {
            mReceiverHandler = IntentRouter.create();
        }
        mReceiverHandler.dispatch(context, intent);
    }

    /**
     * Handles intents messages before forwarding then to
     * {@link LocationReceiver} and {@link AdReceiver}.
     */
    public static class IntentRouter implements Thread.UncaughtExceptionHandler {

        private final String logTag = LogHelper.getTag(IntentRouter.class);

        private ReceiverBase locationReceiver;

        private AdReceiver adReceiver;

        // Uses the registered router, if any, or a new one.
        static IntentRouter create() {
            // A router registered in ComponentRegistry takes precedence over a new one. The
            // registered instance must be an IntentRouter, or the cast throws ClassCastException.
            ComponentRegistry.RegistryEntry intentRouter = (ComponentRegistry.RegistryEntry) ComponentLocator.locate(IntentRouter.class);
            if (intentRouter == null) {
                return new IntentRouter();
            } else {
                return (IntentRouter) intentRouter.getInstance();
            }
        }

        /**
         * Processes an intent before dispatching the matching receiver.
         *
         * @param context caller Context
         * @param intent  the inbound intent
         */
        private void dispatch(final Context context, final Intent intent) {

            final SdkState.Module module = SdkState.Module.SDK;

            // While the SDK module is disabled, broadcasts are dropped before anything is posted.
            if (!module.canStart()) {
                return;
            }

            // This router is passed as the UncaughtExceptionHandler, so a throw inside the
            // Runnable is logged by uncaughtException.
            MainThreadRunner.postSafely(new Runnable() {

                @Override
                public void run() {

                    String action = intent.getAction();
                    // Both receivers are created once per router and reused for later intents.
                    if (locationReceiver == null) {
                        locationReceiver = ReceiverBase.getFactory().create();
                    }

                    if (adReceiver == null) {
                        adReceiver = new AdReceiver();
                    }

                    // A missing action ends dispatch here. The receivers above have already been
                    // created by this point.
                    if (action == null) {
                        return;
                    }

                    // Boot-completed and the SDK's own location actions go to LocationReceiver,
                    // and the notification-click action goes to AdReceiver. Any other action is
                    // ignored.
                    switch (action) {
                        // The geofencing alarms of GeofenceAlarmManager.
                        case "nornera_qxbkneuicgkethkxenokxe_mac_exp":
                        case "nornera_jkbxenxlcgxeukjkqjk_sleep":
                        case "nornera_oeuxanuioeaogiatohexmxqjng_geo_trans":
                        case "nornera_eutohioeideuoxoke9u_poll":
                        case Intent.ACTION_BOOT_COMPLETED:
                        case "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA":
                        case "com.nornera.android.S1NGULWJTXO9QPRQ59MX":
                        case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
                        case "com.nornera.android.54FM7HTHP1NYW6PJZNZR":
                        case "com.nornera.android.2N9EZDHZ99BCIHQEKXDS":
                            locationReceiver.handleIntent(context, intent);
                            break;

                        case "in.ubee.api.NOTIFICATION_CLICKED":
                            adReceiver.onReceive(context, intent);
                            break;

                        default:
                            break;

                    }
                }
            }, this);

        }

        /**
         * Logs the exception thrown by the previous operations.
         *
         * @param thread    the current thread
         * @param throwable the exception
         */
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Logger.log(logTag, throwable, SdkState.Module.SDK, true);
        }
    }
}
