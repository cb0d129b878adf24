/*
 * Processes broadcast intents off the caller's thread. handleIntent passes a Runnable to
 * ThreadUtils.execute. That runnable checks that the ADS module can start and the device is
 * supported, then dispatches by action to NotificationAdManager or GeofenceManager. Geofencing
 * events initialize the GEOFENCING module before calling into GeofenceManager. Instances come from
 * the shared Factory returned by getFactory.
 */
package com.nornera.android;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.location.geofencing.GeofenceManager;
import com.nornera.android.log.Logger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.private_.SdkInitializer;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.ThreadUtils;

/**
 * This class process the receivers logics
 *
 * @hide
 */
public class ReceiverBase
{

    /**
     * The tag is derived from NorneRaReceiver, so errors from this class are logged under that
     * class's tag.
     */
    private static final String logTag = LogHelper.getTag(NorneRaReceiver.class);

    protected ReceiverBase()
    {
    }

    /**
     * Handles an intent delivered to the receiver, dispatching it by its action.
     *
     * @param context the application context
     * @param intent  the intent
     */
    public void handleIntent(final Context context, final Intent intent)
    {
        // Returns as soon as the runnable is handed off; context and intent are captured for the
        // later run.
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // If either check fails, the intent is dropped without logging, geofencing
                    // ones included.
                    if (SdkState.Module.ADS.canStart() && SdkState.isSupported(context))
                    {
                        String action = intent.getAction();
                        if (action != null)
                        {
                            switch (action)
                            {
                                case "in.ubee.api.NOTIFICATION_CLICKED":
                                    NotificationAdManager.onNotificationClicked(context, intent);
                                    break;
                                case Intent.ACTION_BOOT_COMPLETED:
                                    SdkInitializer.initModules(context, SdkState.Module.GEOFENCING);
                                    GeofenceManager.onRefreshAlarm(context);
                                    break;
                                case "nornera_qxbkneuicgkethkxenokxe_mac_exp":
                                    // Until geofencing completes, this event only triggers
                                    // initialization and is then skipped; nothing here replays it,
                                    // and onTimeChanged runs only once initialization is complete.
                                    if (!SdkState.Module.GEOFENCING.isCompleted())
                                    {
                                        // prepare initialization
                                        SdkInitializer.initModules(context, SdkState.Module.GEOFENCING);
                                        break;
                                    }
                                    GeofenceManager.onTimeChanged(context);
                                    break;
                                case "nornera_jkbxenxlcgxeukjkqjk_sleep":
                                    // Same pattern as above: the event is skipped until GEOFENCING
                                    // completes. The extras passed on may be null.
                                    if (!SdkState.Module.GEOFENCING.isCompleted())
                                    {
                                        // prepare initialization
                                        SdkInitializer.initModules(context, SdkState.Module.GEOFENCING);
                                        break;
                                    }
                                    GeofenceManager.onNetworkChanged(context, intent.getExtras());
                                    break;
                                case "nornera_oeuxanuioeaogiatohexmxqjng_geo_trans":
                                    // Unlike the two cases above, initialization is requested and
                                    // the event is handled in the same call, with the full intent.
                                    SdkInitializer.initModules(context, SdkState.Module.GEOFENCING);
                                    GeofenceManager.onReceive(context, intent);
                                    break;
                                case "nornera_eutohioeideuoxoke9u_poll":
                                    // Initialization is requested and then onBootCompleted runs,
                                    // whatever the module's completion state.
                                    SdkInitializer.initModules(context, SdkState.Module.GEOFENCING);
                                    GeofenceManager.onBootCompleted(context);
                                    break;
                                default:
                                    // ignore intent
                                    break;
                            }
                        }
                    }
                } catch (Throwable t)
                {
                    // Catches failures from any branch, including Errors; they are logged and not
                    // rethrown.
                    Logger.logError(logTag, t, SdkState.Module.ADS);
                }
            }
        });

    }

    /**
     * Shared by all callers of getFactory.
     */
    private static Factory factory = new Factory();

    public static Factory getFactory()
    {
        return factory;
    }

    /**
     * The constructor is protected, so code outside this package and its subclasses gets instances
     * here; each create call returns a new ReceiverBase.
     */
    public static class Factory
    {
        public ReceiverBase create()
        {
            return new ReceiverBase();
        }
    }

}
