package com.nornera.android.engagement;

import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.common.core.InitCallback;
import com.nornera.android.common.core.InLocoInitializer;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.engagement.core.EngageInitializer;
import com.nornera.android.engagement.internal.EngageModules;
import com.nornera.android.engagement.internal.EngageServices;
import com.nornera.android.engagement.internal.DisplayHelper;
import com.nornera.android.engagement.internal.NotificationParser;
import com.nornera.android.engagement.request.PushProvider;

import java.util.Map;

@ApiAccess
public class InLocoPush
{
    public static final String KEY_PUSH_DATA = "in_loco_data";

    /**
     * Decodes the received Push Message map into a {@link PushMessage} object.
     * It also registers the message as received.
     *
     * @param context the application context
     * @param message The push message map
     * @return The decoded {@link PushMessage}, or null if it failed to decode message
     */
    @Nullable
    public static PushMessage decodeReceivedMessage(Context context, @NonNull final Map<String, String> message)
    {
        // Decoding runs on the caller's thread, and only the receipt registration is deferred. Any
        // exception thrown here is logged and turned into a null return.
        try
        {
            final com.nornera.android.engagement.internal.PushMessage remoteMessage = new NotificationParser(new DisplayHelper(context)).parse(message);
            InLocoInitializer.init(context, EngageInitializer.SUPPORTED_TYPES, new InitCallback() {
                @Override
                public void onSuccess() {
                    registerMessageReceived(remoteMessage);
                }

                @Override
                public void onFailure() {
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
            // The message is returned whatever later happens to the deferred registration. The
            // onFailure() branch only logs a warning.
            return new PushMessage(remoteMessage);
        }
        catch (Exception e)
        {
            DevLogger.w("Failed to decode message result: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Registers the notification received from the push message payload.
     *
     * @param context the application context
     * @param payload The push message payload
     */
    public static void registerNotificationReceived(Context context, String payload)
    {
        // Errors never reach the caller. A null payload or any exception is logged, and the method
        // just returns.
        try
        {
            if(payload == null)
            {
                DevLogger.w("Failed to register notification received: payload is null");
                return;
            }
            // The payload is decoded before anything is scheduled, so a malformed payload fails
            // here and nothing is queued.
            final com.nornera.android.engagement.internal.PushMessage remoteMessage = new NotificationParser(new DisplayHelper(context)).parse(payload);
            context.getApplicationContext();
            InLocoInitializer.init(context, EngageInitializer.SUPPORTED_TYPES, new InitCallback() {
                @Override
                public void onSuccess() {
                    registerMessageReceived(remoteMessage);
                }

                @Override
                public void onFailure() {
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
        }
        catch (Exception e)
        {
            DevLogger.w("Failed to register notification received: " + e.getMessage(), e);
        }
    }

    /**
     * Registers the notification presented from the push message payload
     *
     * @param context the application context
     * @param payload The push message payload
     */
    public static void registerNotificationPresented(Context context, final String payload)
    {
        // This follows the same flow as registerNotificationReceived. The difference is that the
        // background step passes the message to registerNotificationPresented.
        try
        {
            if(payload == null)
            {
                DevLogger.w("Failed to register notification presentation: payload is null");
                return;
            }
            final com.nornera.android.engagement.internal.PushMessage remoteMessage = new NotificationParser(new DisplayHelper(context)).parse(payload);
            context.getApplicationContext();
            InLocoInitializer.init(context, EngageInitializer.SUPPORTED_TYPES, new InitCallback() {
                @Override
                public void onSuccess() {
                    postToBackgroundThread(new Job() {
                        @Override
                        public void run() {
                            EngageServices.engageController().registerNotificationPresented(remoteMessage, null);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
        }
        catch (Exception e)
        {
            DevLogger.w("Failed to register notification presentation: " + e.getMessage(), e);
        }
    }

    /**
     * Registers the notification clicked from the push message payload
     *
     * @param context the application context
     * @param payload The push message payload
     */
    public static void registerNotificationClicked(Context context, final String payload)
    {
        // This follows the same flow again. Here the background step passes the message to
        // registerNotificationClicked.
        try
        {
            if(payload == null)
            {
                DevLogger.w("Failed to register notification click: payload is null");
                return;
            }
            final com.nornera.android.engagement.internal.PushMessage remoteMessage = new NotificationParser(new DisplayHelper(context)).parse(payload);
            context.getApplicationContext();
            InLocoInitializer.init(context, EngageInitializer.SUPPORTED_TYPES, new InitCallback() {
                @Override
                public void onSuccess() {
                    postToBackgroundThread(new Job() {
                        @Override
                        public void run() {
                            EngageServices.engageController().registerNotificationClicked(remoteMessage, null);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
                }
            });
        }
        catch (Exception e)
        {
            DevLogger.w("Failed to register notification click: " + e.getMessage(), e);
        }
    }

    /**
     * Presents the notification given the received {@link PushMessage}.
     * To create a {@link PushMessage} to pass to this method, use {@link #decodeReceivedMessage(Context, Map)}.
     *
     * @param context the application context
     * @param message The received push message
     */
    public static boolean presentNotification(Context context, @NonNull PushMessage message, @DrawableRes int notificationResourceId, @Nullable String notificationChannelId)
    {
        // Delegates with a notificationId of 0.
        return presentNotification(context, message, notificationResourceId, 0, notificationChannelId);
    }

    /**
     * Presents the notification given the received {@link PushMessage}.
     * To create a {@link PushMessage} to pass to this method, use {@link #decodeReceivedMessage(Context, Map)}.
     *
     * @param context            the application context
     * @param message            The received push message
     * @param notificationId     The identifier for this notification
     */
    public static void presentNotification(Context context, @NonNull PushMessage message, @DrawableRes int notificationResourceId, int notificationId)
    {
        // Passes a null channel id. The boolean result of the full overload is dropped.
        presentNotification(context, message, notificationResourceId, notificationId, null);
    }

    /**
     * Presents the notification given the received {@link PushMessage}.
     * To create a {@link PushMessage} to pass to this method, use {@link #decodeReceivedMessage(Context, Map)}.
     *
     * @param context            the application context
     * @param message            The received push message
     * @param notificationId     The identifier for this notification
     */
    public static boolean presentNotification(Context context, @NonNull PushMessage message, @DrawableRes int notificationResourceId, int notificationId, @Nullable String notificationChannelId)
    {
        // The internal message is rebuilt from the PushMessage getters, so the caller's object
        // itself is never passed down.
        final com.nornera.android.engagement.internal.PushMessage remoteMessage = new com.nornera.android.engagement.internal.PushMessage(message.getId(), message.getContent(), message.getActions(), message.getTrackers());
        InLocoInitializer.init(context, EngageInitializer.SUPPORTED_TYPES, new InitCallback() {
            @Override
            public void onSuccess() {
                present(remoteMessage, notificationResourceId, notificationId, notificationChannelId);
            }

            @Override
            public void onFailure() {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
        // Always true. It only means the request was handed on, not that a notification was shown;
        // failures in the deferred steps are not reported here.
        return true;
    }

    /**
     * Presents the notification given the raw push message map
     *
     * @param context the application context
     * @param data    The raw push message received
     */
    public static boolean presentNotification(Context context, Map<String, String> data, @DrawableRes int notificationResourceId, @Nullable String notificationChannelId)
    {
        // Delegates with a notificationId of 0.
        return presentNotification(context, data, notificationResourceId, 0, notificationChannelId);
    }

    /**
     * Presents the notification given the raw push message map
     *
     * @param context            the application context
     * @param data               The raw push message received
     * @param notificationId     The identifier for this notification
     */
    public static boolean presentNotification(Context context, Map<String, String> data, @DrawableRes int notificationResourceId, int notificationId)
    {
        return presentNotification(context, data, notificationResourceId, notificationId, null);
    }

    /**
     * Presents the notification given the raw push message map
     *
     * @param context            the application context
     * @param data               The raw push message received
     * @param notificationId     The identifier for this notification
     * @param notificationChannelId The channelId of the notification
     */
    public static boolean presentNotification(Context context, Map<String, String> data, @DrawableRes int notificationResourceId, int notificationId, @Nullable String notificationChannelId)
    {
        // Null data, or a map that fails to decode, yields false. Decoding through
        // decodeReceivedMessage also schedules registerMessageReceived, so presenting from a raw
        // map registers receipt as a side effect.
        if (data != null)
        {
            final PushMessage pushMessage = InLocoPush.decodeReceivedMessage(context, data);
            if (pushMessage != null)
            {
                return InLocoPush.presentNotification(context, pushMessage, notificationResourceId, notificationId, notificationChannelId);
            }
        }
        return false;
    }

    /**
     * Configures which push provider should be used.
     *
     * @param context      the application context
     * @param pushProvider the push provider information
     */
    public static void setPushProvider(Context context, final PushProvider pushProvider)
    {
        // A null provider is ignored with a warning, not treated as a clear; use clearPushProvider
        // for that.
        if(pushProvider == null)
        {
            DevLogger.w("Null PushProvider received: push provider won't be set. If you wanted to clear push provider, please call clearPushProvider().");
            return;
        }
        InLocoInitializer.init(context, EngageInitializer.SUPPORTED_TYPES, new InitCallback() {
            @Override
            public void onSuccess() {
                // The provider is stored before the registration refresh is queued.
                EngageServices.userDataStore().setPushProvider(pushProvider);
                updateDeviceRegistration();
            }

            @Override
            public void onFailure() {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
    }

    /**
     * Removes the push provider information from the SDK.
     *
     * @param context the application context
     */
    public static void clearPushProvider(Context context)
    {
        // Removes the stored provider, then refreshes the registration, mirroring setPushProvider.
        InLocoInitializer.init(context, EngageInitializer.SUPPORTED_TYPES, new InitCallback() {
            @Override
            public void onSuccess() {
                EngageServices.userDataStore().clearPushProvider();
                updateDeviceRegistration();
            }

            @Override
            public void onFailure() {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
    }

    /**
     * Enables or disables receiving push messages.
     *
     * @param context the application context
     * @param enabled true, if push enabled, false if push disabled
     */
    public static void setEnabled(Context context, final boolean enabled)
    {
        // Every call queues a registration refresh, even when the flag is set to the value it
        // already has.
        InLocoInitializer.init(context, EngageInitializer.SUPPORTED_TYPES, new InitCallback() {
            @Override
            public void onSuccess() {
                EngageServices.userDataStore().setPushEnabled(enabled);
                updateDeviceRegistration();
            }

            @Override
            public void onFailure() {
                DevLogger.w("SDK initialization unsuccessful. Check the logs for more details.");
            }
        });
    }

    /**
     * Deferred through postToBackgroundThread rather than called on the caller's thread.
     */
    private static void registerMessageReceived(final com.nornera.android.engagement.internal.PushMessage message)
    {
        postToBackgroundThread(new Job() {
            @Override
            public void run() {
                EngageServices.engageController().registerNotificationReceived(message, null);
            }
        });
    }

    /**
     * The notification work is deferred the same way. All four arguments are captured as final for
     * the queued step.
     */
    private static void present(final com.nornera.android.engagement.internal.PushMessage message, final int notificationResourceId, final int notificationId, final String notificationChannelId)
    {
        postToBackgroundThread(new Job() {
            @Override
            public void run() {
                EngageServices.notificationPresenter().present(message, notificationResourceId, notificationId, notificationChannelId, null);
            }
        });
    }

    private static void updateDeviceRegistration()
    {
        postToBackgroundThread(new Job() {
            @Override
            public void run() {
                EngageServices.engageController().updateRegistration();
            }
        });
    }

    private static void postToInLocoThread (Job step) {
        TaskBuilder.create()
                .withExecutor(TaskExecutors.getSerialExecutor())
                .withTask(step)
                .withModule(EngageModules.engageMain)
                .submit();
    }

    /**
     * Every deferred step in this class goes through this chain. It differs from
     * postToInLocoThread only in using TaskExecutors.background() where that one uses
     * TaskExecutors.getSerialExecutor().
     */
    private static void postToBackgroundThread(Job step)
    {
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(step)
                .withModule(EngageModules.engageMain)
                .submit();
    }
}
