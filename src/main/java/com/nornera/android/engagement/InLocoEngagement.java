package com.nornera.android.engagement;

import com.nornera.android.core.private_.Job;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.ErrorConfig;
import com.nornera.android.core.ErrorConfigs;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.private_.TaskBuilder;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.engagement.internal.DisplayHelper;
import com.nornera.android.engagement.internal.EngageModules;
import com.nornera.android.engagement.internal.EngageServices;
import com.nornera.android.engagement.internal.LocationSdkChecker;
import com.nornera.android.engagement.internal.NotificationParser;
import com.nornera.android.common.usersession.UserAddress;
import com.nornera.android.common.usersession.PersistableAddress;
import com.nornera.android.engagement.request.PushProvider;
import com.nornera.android.engagement.user.EngageUser;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoCheckIn;

import java.util.Map;

/**
 * Static entry points of the engagement SDK. Most calls initialize engageMain from the options
 * stored for the context before using EngageServices, so each call sets up that module itself
 * instead of relying on init() having run. Failures are logged rather than thrown to the host app.
 */
@ApiAccess
public class InLocoEngagement
{

    /**
     * Log tag for this class; onError is the only reader.
     */
    private static String TAG = LogHelper.getTag(InLocoEngagement.class);

    public static final String KEY_PUSH_DATA = "in_loco_data";

    /**
     * Initializes the InLoco engagement sdk.
     *
     * @param context The application context.
     * @param options the InLoco engagement options.
     */
    public static void init(@NonNull Context context, InLocoEngagementOptions options)
    {
        // Throwable is caught here, not just Exception, so Errors raised during setup also go to
        // the error handler instead of reaching the caller.
        try
        {
            // init only sets up engageConfigurableModels. engageMain is initialized by each of the
            // other entry points.
            EngageModules.engageConfigurableModels.initialize(context, options);
        }
        catch (Throwable e)
        {
            onError(e);
        }

    }

    /**
     * Decodes the message data received from the push provider.
     *
     * @param context the application's context.
     * @param content the notification data received from the push provider.
     * @return a PushMessage that can be used as an input to call method presentNotification, or
     * null if the content is null or could not be decoded.
     */
    public static PushMessage decodeReceivedMessage(final Context context, Map<String, String> content)
    {
        // Parsing runs synchronously on the caller's thread so the result can be returned. Only
        // the bookkeeping is deferred to a background task.
        try
        {
            // A null map is logged and yields null rather than an exception.
            if (content == null)
            {
                DevLogger.w("Failed to decode data: message is null");
                return null;
            }

            DisplayHelper displayHelper = new DisplayHelper(context);
            final com.nornera.android.engagement.internal.PushMessage pushMessage = new NotificationParser(displayHelper).parse(content);

            // The application context is captured for the background task so the task keeps no
            // reference to a possibly short-lived caller context.
            final Context appContext = context.getApplicationContext();
            TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            // The options are read inside the task, which may run after this
                            // method has already returned.
                            InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(appContext);
                            EngageModules.engageMain.initialize(appContext, options);
                            // Decoding already registers the message as received. Calling
                            // registerNotificationReceived for the same payload makes a second
                            // call to the controller.
                            EngageServices.engageController().registerNotificationReceived(pushMessage, null);

                            if (options.isDevelopmentEnvironment())
                            {
                                // The dev-mode notice tells which overload decoded the message:
                                // the map one here, the string one in the other overload.
                                EngageServices.devModeNotifier().onRemoteMessageDecodedMap();
                            }
                        }
                    })
                    .withModule(EngageModules.engageMain)
                    .submit();

            // The PushMessage wraps the parsed data at once; it does not wait for the background
            // task.
            return new PushMessage(pushMessage);

        }
        catch (Exception ex)
        {
            // Only Exceptions are caught here, unlike init. Any parse failure becomes null,
            // matching the documented contract.
            DevLogger.w("Failed to decode message result: " + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Decodes the message data received from the push provider.
     *
     * @param context the application's context.
     * @param content the notification data received from the push provider.
     * @return a PushMessage that can be used as an input to call method presentNotification, or
     * null if the content is null or could not be decoded.
     */
    public static PushMessage decodeReceivedMessage(final Context context, String content)
    {
        // Same flow as the Map overload, but the payload is a single string. Dev mode reports
        // onStringMessageDecoded instead.
        try
        {
            if (content == null)
            {
                DevLogger.w("Failed to decode data: message is null");
                return null;
            }

            DisplayHelper displayHelper = new DisplayHelper(context);
            final com.nornera.android.engagement.internal.PushMessage pushMessage = new NotificationParser(displayHelper).parse(content);

            final Context appContext = context.getApplicationContext();
            TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(appContext);
                            EngageModules.engageMain.initialize(appContext, options);
                            // Registration as received happens here too, so this overload and
                            // registerNotificationReceived should not both be used for one message
                            // unless two registrations are wanted.
                            EngageServices.engageController().registerNotificationReceived(pushMessage, null);

                            if (options.isDevelopmentEnvironment())
                            {
                                EngageServices.devModeNotifier().onRemoteMessageDecodedString();
                            }
                        }
                    })
                    .withModule(EngageModules.engageMain)
                    .submit();

            return new PushMessage(pushMessage);

        }
        catch (Exception ex)
        {
            DevLogger.w("Failed to decode message result: " + ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Registers that the notification was received in the application.
     *
     * @param context The application context.
     * @param data    The notification content.
     */
    public static void registerNotificationReceived(Context context, String data)
    {
        // Parses synchronously so a bad payload is logged here. Registration runs on the
        // background executor. Unlike decodeReceivedMessage, nothing is returned and there is no
        // dev-mode notice.
        try
        {
            // A null payload is logged and ignored.
            if (data == null)
            {
                DevLogger.w("Failed to register notification received: payload is null");
                return;
            }
            DisplayHelper displayHelper = new DisplayHelper(context);
            final com.nornera.android.engagement.internal.PushMessage pushMessage = new NotificationParser(displayHelper).parse(data);

            final Context appContext = context.getApplicationContext();
            TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(new Job()
            {
                @Override
                public void run()
                {
                    // Initialization runs inside the task, before any EngageServices call in it.
                    EngageModules.engageMain.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));
                    EngageServices.engageController().registerNotificationReceived(pushMessage, null);
                }
            }).withModule(EngageModules.engageMain).submit();
        }
        catch (Exception ex)
        {
            DevLogger.w("Failed to register notification received: " + ex.getMessage(), ex);
        }
    }

    /**
     * Registers that the notification was clicked by the user.
     *
     * @param context The application context.
     * @param data The notification content.
     */
    public static void registerNotificationClicked(Context context, String data)
    {
        // Same pattern as registerNotificationReceived, reporting a click to the controller
        // instead.
        try
        {
            if (data == null)
            {
                DevLogger.w("Failed to register notification click: payload is null");
                return;
            }
            DisplayHelper displayHelper = new DisplayHelper(context);
            final com.nornera.android.engagement.internal.PushMessage pushMessage = new NotificationParser(displayHelper).parse(data);

            final Context appContext = context.getApplicationContext();
            TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(new Job()
            {
                @Override
                public void run()
                {
                    EngageModules.engageMain.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));
                    EngageServices.engageController().registerNotificationClicked(pushMessage, null);
                }
            }).withModule(EngageModules.engageMain).submit();
        }
        catch (Exception ex)
        {
            DevLogger.w("Failed to register notification click: " + ex.getMessage(), ex);
        }
    }

    /**
     * Registers that the notification was presented to the user.
     *
     * @param context The application context.
     * @param data The notification content.
     */
    public static void registerNotificationPresented(Context context, String data)
    {
        // Same pattern, reporting presentation. presentNotification does not call this method.
        try
        {
            if (data == null)
            {
                DevLogger.w("Failed to register notification presentation: payload is null");
                return;
            }
            DisplayHelper displayHelper = new DisplayHelper(context);
            final com.nornera.android.engagement.internal.PushMessage pushMessage = new NotificationParser(displayHelper).parse(data);

            final Context appContext = context.getApplicationContext();
            TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(new Job()
            {
                @Override
                public void run()
                {
                    EngageModules.engageMain.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));
                    EngageServices.engageController().registerNotificationPresented(pushMessage, null);
                }
            }).withModule(EngageModules.engageMain).submit();
        }
        catch (Exception ex)
        {
            DevLogger.w("Failed to register notification presentation: " + ex.getMessage(), ex);
        }
    }

    /**
     * Presents a push notification, using the provided notification resource id and the
     * PushMessage obtained from decodeReceivedMessage.
     *
     * @param context                      the application's context.
     * @param pushMessage                  the message to present.
     * @param notificationResourceDrawable the icon resource to be used to present the
     *                                     notification.
     */
    @Deprecated
    public static void presentNotification(Context context, @NonNull PushMessage pushMessage,
        @DrawableRes int notificationResourceDrawable)
    {
        // Passes a null channel id. The four-argument overload then supplies notification id 0.
        presentNotification(context, pushMessage, notificationResourceDrawable, null);
    }

    /**
     * Presents a push notification, using the provided notification resource id and the
     * PushMessage obtained from decodeReceivedMessage, assigned to a notification channel.
     *
     * @param context                      the application's context.
     * @param pushMessage                  the message to present.
     * @param notificationResourceDrawable the icon resource to be used to present the
     *                                     notification.
     * @param notificationChannelId        the channel id where the notification should be assigned.
     */
    public static void presentNotification(Context context, @NonNull PushMessage pushMessage,
        @DrawableRes int notificationResourceDrawable, @Nullable String notificationChannelId)
    {
        // Notification id 0 is used when the caller does not choose one.
        presentNotification(context, pushMessage, notificationResourceDrawable, 0, notificationChannelId);
    }

    /**
     * Presents a push notification, using the provided notification resource id and the
     * PushMessage obtained from decodeReceivedMessage.
     *
     * @param context                the application's context.
     * @param pushMessage            the message to present.
     * @param notificationResourceId the icon resource to be used to present the notification.
     * @param notificationId         the id to use to display the notification.
     */
    @Deprecated
    public static void presentNotification(Context context, @NonNull PushMessage pushMessage,
        @DrawableRes int notificationResourceId, int notificationId)
    {
        // Passes a null channel id; the presenter receives it unchanged.
        presentNotification(context, pushMessage, notificationResourceId, notificationId, null);
    }

    /**
     * Presents a push notification, using the provided notification resource id and the
     * PushMessage obtained from decodeReceivedMessage.
     *
     * @param context                      the application's context.
     * @param pushMessage                  the message to present.
     * @param notificationResourceDrawable the icon resource to be used to present the
     *                                     notification.
     * @param notificationId               the id to use to display the notification.
     * @param notificationChannelId        the channel id where the notification should be assigned.
     */
    public static void presentNotification(Context context, @NonNull PushMessage pushMessage,
        @DrawableRes final int notificationResourceDrawable, final int notificationId, @Nullable String
            notificationChannelId)
    {
        // This method has no try/catch, so a null context or pushMessage throws to the caller
        // instead of being logged.
        final Context appContext = context.getApplicationContext();
        // The task works on a new PushMessageData built from the message's id, content, actions
        // and trackers, not on the caller's PushMessage object.
        final com.nornera.android.engagement.internal.PushMessage pushMessageCopy = new com.nornera.android.engagement.internal.PushMessage(pushMessage.getId(), pushMessage.getContent(),
            pushMessage.getActions(), pushMessage.getTrackers());

        TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(new Job()
        {
            @Override
            public void run()
            {
                // The options are read in the background, so the dev-mode check reflects their
                // state when the task runs.
                InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(appContext);
                EngageModules.engageMain.initialize(appContext, options);
                EngageServices.notificationPresenter().present(pushMessageCopy, notificationResourceDrawable, notificationId,
                    notificationChannelId, null);
                if (options.isDevelopmentEnvironment())
                {
                    EngageServices.devModeNotifier().onRemoteMessagePresented();
                }
            }
        }).withModule(EngageModules.engageMain).submit();

    }

    /**
     * Set push provider identifier.
     *
     * @param context      the application context.
     * @param pushProvider the push provider that should be used to send push notifications to the device.
     */
    public static void setPushProvider(Context context, PushProvider pushProvider)
    {
        // Null is rejected with a warning instead of clearing the provider; clearing is done by
        // clearPushProvider.
        if (pushProvider == null)
        {
            DevLogger.w("Null PushProvider received: push provider won't be set. If you wanted to clear push " +
                    "provider, please call clearPushProvider().");
            return;
        }

        try
        {
            // The provider is stored on the caller's thread before the task is submitted, so
            // updateRegistration in the task runs after the store write.
            final InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(context);
            EngageModules.engageMain.initialize(context, options);
            EngageServices.userDataStore().setPushProvider(pushProvider);

            TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            EngageServices.engageController().updateRegistration();
                            if (options.isDevelopmentEnvironment())
                            {
                                EngageServices.devModeNotifier().onPushProviderAdded(pushProvider);
                            }
                        }
                    })
                    .withModule(EngageModules.engageMain)
                    .submit();
        }
        catch (Throwable e)
        {
            // Any Throwable, including one from initialization, is only logged.
            DevLogger.w("Unable to set push provider", e);
        }
    }

    /**
     * Returns the push provider set.
     *
     * @param context the application context.
     * @return the push provider set, or null if it could not be obtained.
     */
    @Deprecated
    @Nullable
    public static PushProvider getPushProvider(Context context)
    {
        // Null is returned both when no provider is set and when reading fails.
        try
        {
            EngageModules.engageMain.initialize(context, InLocoEngagementOptions.getInstance(context));
            return EngageServices.userDataStore().getPushProvider();
        }
        catch (Throwable e)
        {
            DevLogger.w("Could not obtain the push provider", e);
            return null;
        }
    }

    /**
     * Removes the push provider set.
     *
     * @param context the application context.
     */
    public static void clearPushProvider(Context context)
    {
        try
        {
            // The provider is cleared synchronously; the registration update follows in the
            // background.
            EngageModules.engageMain.initialize(context, InLocoEngagementOptions.getInstance(context));
            EngageServices.userDataStore().clearPushProvider();

            TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            EngageServices.engageController().updateRegistration();
                        }
                    })
                    .withModule(EngageModules.engageMain)
                    .submit();
        }
        catch (Throwable e)
        {
            DevLogger.w("Could not clear push provider", e);
        }
    }

    /**
     * Sets whether push notifications are enabled.
     *
     * @param context                 the application context.
     * @param areNotificationsEnabled <code>true</code> if push notifications are enabled,
     *                                otherwise <code>false</code>.
     */
    public static void setPushNotificationsEnabled(Context context, final boolean areNotificationsEnabled)
    {
        try
        {
            // The preference is stored synchronously, then the controller is told in the
            // background with the same flag.
            EngageModules.engageMain.initialize(context, InLocoEngagementOptions.getInstance(context));
            EngageServices.userDataStore().setPushEnabled(areNotificationsEnabled);

            TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            EngageServices.engageController().setPushNotificationsEnabled(areNotificationsEnabled, null);
                        }
                    })
                    .withModule(EngageModules.engageMain)
                    .submit();
        }
        catch (Throwable e)
        {
            DevLogger.w("Unable to set push notifications enabled", e);
        }
    }

    /**
     * Returns the preference set for presenting push notifications.
     *
     * @param context the application context.
     * @return <code>true</code> if push notifications are enabled or the preference could not be read.
     */
    @Deprecated
    public static boolean isPushNotificationsEnabled(Context context)
    {
        // Any failure yields true, so an unreadable preference counts as enabled.
        try
        {
            EngageModules.engageMain.initialize(context, InLocoEngagementOptions.getInstance(context));
            return EngageServices.userDataStore().isPushEnabled();
        }
        catch (Throwable e)
        {
            DevLogger.w("Could not verify if the device was opted in for push notifications", e);
            return true;
        }
    }

    /**
     * Sets information about the mobile app user.
     *
     * @param context the application context.
     * @param user    an object representing the mobile app user.
     */
    public static void setUser(Context context, EngageUser user)
    {
        // Null is rejected with a warning; clearing is done by clearUser.
        if (user == null)
        {
            DevLogger.w("Null EngageUser received: user won't be set. If you wanted to clear user, please " +
                    "call clearUser().");
            return;
        }

        try
        {
            final InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(context);
            EngageModules.engageMain.initialize(context, options);
            // The user is stored on the caller's thread before the registration update is
            // submitted.
            EngageServices.userDataStore().setUser(user);

            TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            EngageServices.engageController().updateRegistration();
                            if (options.isDevelopmentEnvironment())
                            {
                                EngageServices.devModeNotifier().onUserAdded();
                            }
                        }
                    })
                    .withModule(EngageModules.engageMain)
                    .submit();
        }
        catch (Throwable e)
        {
            DevLogger.w("Could not set user", e);
        }
    }

    /**
     * Returns the information about the mobile app user.
     *
     * @param context the application context.
     * @return the information about the mobile app user.
     */
    @Nullable
    @Deprecated
    public static EngageUser getUser(Context context)
    {
        // Null is returned both when no user is set and when reading fails.
        try
        {
            EngageModules.engageMain.initialize(context, InLocoEngagementOptions.getInstance(context));
            return EngageServices.userDataStore().getUser();
        }
        catch (Throwable e)
        {
            DevLogger.w("Could not obtain the user", e);
            return null;
        }
    }

    /**
     * Removes information about the mobile app user.
     *
     * @param context the application context.
     */
    public static void clearUser(Context context)
    {
        try
        {
            // The user is cleared synchronously, then the registration update runs in the
            // background.
            EngageModules.engageMain.initialize(context, InLocoEngagementOptions.getInstance(context));
            EngageServices.userDataStore().clearUser();

            TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            EngageServices.engageController().updateRegistration();
                        }
                    })
                    .withModule(EngageModules.engageMain)
                    .submit();
        }
        catch (Throwable e)
        {
            DevLogger.w("Could not clear user", e);
        }
    }

    /**
     * Sets the user id for the mobile app user.
     *
     * @param context the application context.
     * @param userId  the user id for the mobile app user.
     */
    public static void setUserId(Context context, String userId)
    {
        // Null is rejected here before an EngageUser is built from it.
        if (userId == null)
        {
            DevLogger.w("Null user id received: user id won't be set. If you wanted to clear user id, " +
                    "please call clearUserId().");
            return;
        }

        // setUser receives a new EngageUser built from this id alone.
        setUser(context, new EngageUser(userId));
    }

    /**
     * Returns the user id for the mobile app user.
     *
     * @param context the application context.
     * @return the user id for the mobile app user.
     */
    @Nullable
    @Deprecated
    public static String getUserId(Context context)
    {
        // Null is returned if no user is set, if reading fails, or if the user carries no id.
        EngageUser user = getUser(context);
        return user != null ? user.getUserId() : null;
    }

    /**
     * Removes the user id for the mobile app user.
     *
     * @param context the application context.
     */
    public static void clearUserId(Context context)
    {
        // Clears the whole stored user, not just its id.
        clearUser(context);
    }

    /**
     * Sets the mobile app user address.
     *
     * @param context the application context.
     * @param address the mobile app user address.
     */
    public static void setUserAddress(Context context, Address address)
    {
        // Null is rejected with a warning; clearing is done by clearUserAddress.
        if (address == null)
        {
            DevLogger.w("Null Address received: user address won't be set. If you wanted to clear user " +
                    "address, please call clearUserAddress().");
            return;
        }

        try
        {
            final InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(context);
            EngageModules.engageMain.initialize(context, options);
            // The Address is converted to the internal UserAddress through UserAddressCodec before
            // it is stored. getUserAddress converts it back.
            EngageServices.userDataStore().setUserAddress(new PersistableAddress(address).toUserAddress());

            TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            EngageServices.engageController().updateRegistration();
                            if (options.isDevelopmentEnvironment())
                            {
                                EngageServices.devModeNotifier().onUserAddressAdded();
                            }
                        }
                    })
                    .withModule(EngageModules.engageMain)
                    .submit();
        }
        catch (Throwable e)
        {
            DevLogger.w("Could not set user address", e);
        }
    }

    /**
     * Returns the mobile app user address.
     *
     * @param context the application context.
     * @return the mobile app user address.
     */
    @Nullable
    @Deprecated
    public static Address getUserAddress(Context context)
    {
        try
        {
            EngageModules.engageMain.initialize(context, InLocoEngagementOptions.getInstance(context));

            UserAddress userAddress = EngageServices.userDataStore().getUserAddress();
            // A missing stored address gives null. Otherwise a new Address is built from the
            // stored value on each call.
            return userAddress != null ? new PersistableAddress(userAddress).toAndroidAddress() : null;
        }
        catch (Throwable e)
        {
            DevLogger.w("Could not obtain the user address", e);
            return null;
        }
    }

    /**
     * Removes the address obtained from the mobile app user.
     *
     * @param context the application context.
     */
    public static void clearUserAddress(Context context)
    {
        try
        {
            // The address is cleared synchronously, then the registration update runs in the
            // background.
            EngageModules.engageMain.initialize(context, InLocoEngagementOptions.getInstance(context));
            EngageServices.userDataStore().clearUserAddress();

            TaskBuilder.create()
                    .withExecutor(TaskExecutors.background())
                    .withTask(new Job()
                    {
                        @Override
                        public void run()
                        {
                            EngageServices.engageController().updateRegistration();
                        }
                    })
                    .withModule(EngageModules.engageMain)
                    .submit();
        }
        catch (Throwable e)
        {
            DevLogger.w("Could not clear user address", e);
        }
    }

    /**
     * Tracks an event through the location SDK.
     *
     * @param context   The application context.
     * @param eventName Event name.
     */
    public static void trackEvent(Context context, String eventName)
    {
        // Delegates with null extras.
        trackEvent(context, eventName, null);
    }

    /**
     * Tracks an event through the location SDK.
     *
     * @param context   The application context.
     * @param eventName Event name.
     * @param extras    A map containing any extra event data.
     */
    public static void trackEvent(Context context, @NonNull final String eventName, @Nullable final Map<String, String> extras)
    {
        // Everything, including initialization, runs in the background under engageAnalytics
        // rather than engageMain. The application context is taken outside any try/catch, so a
        // null context throws to the caller.
        final Context appContext = context.getApplicationContext();
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    @Override
                    public void run()
                    {
                        EngageModules.engageMain.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));

                        // InLoco is called only when the location SDK is reported present.
                        // Otherwise the event is dropped with a warning.
                        if (EngageServices.dependencies().hasLocationSdk())
                        {
                            InLoco.trackEvent(appContext, eventName, extras);
                        }
                        else
                        {
                            DevLogger.w("Could not track event. Missing com.nornera.android:android-sdk-location");
                        }
                    }
                })
                .withModule(EngageModules.engageAnalytics)
                .submit();
    }

    /**
     * Tracks a localized event through the location SDK.
     *
     * @param context   The application context.
     * @param eventName Event name.
     */
    public static void trackLocalizedEvent(Context context, String eventName)
    {
        // Delegates with null extras.
        trackLocalizedEvent(context, eventName, null);
    }

    /**
     * Tracks a localized event through the location SDK.
     *
     * @param context   The application context.
     * @param eventName Event name.
     * @param extras    A map containing any extra event data.
     */
    public static void trackLocalizedEvent(Context context, @NonNull final String eventName,
                                           @Nullable final Map<String, String> extras)
    {
        // Same flow as trackEvent, but it calls InLoco.trackLocalizedEvent.
        final Context appContext = context.getApplicationContext();
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    @Override
                    public void run()
                    {
                        EngageModules.engageMain.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));

                        if (EngageServices.dependencies().hasLocationSdk())
                        {
                            InLoco.trackLocalizedEvent(appContext, eventName, extras);
                        }
                        else
                        {
                            DevLogger.w("Could not track event. Missing com.nornera.android:android-sdk-location");
                        }
                    }
                })
                .withModule(EngageModules.engageAnalytics)
                .submit();
    }

    /**
     * Registers a check-in event through the location SDK.
     *
     * @param context           The application context.
     * @param engagementCheckIn InLocoEngagementCheckIn instance.
     */
    public static void registerCheckIn(Context context, final InLocoEngagementCheckIn engagementCheckIn)
    {
        // engagementCheckIn is dereferenced only inside the task, so a null check-in fails in the
        // background rather than at this call.
        final Context appContext = context.getApplicationContext();
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    @Override
                    public void run()
                    {
                        EngageModules.engageMain.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));

                        if (EngageServices.dependencies().hasLocationSdk())
                        {
                            // Copies place id, place name and extras field by field into the
                            // location SDK's InLocoCheckIn.
                            InLocoCheckIn locoCheckIn = new InLocoCheckIn.Builder()
                                    .placeId(engagementCheckIn.getPlaceId())
                                    .placeName(engagementCheckIn.getPlaceName())
                                    .extras(engagementCheckIn.getExtras())
                                    .build();

                            InLoco.registerCheckIn(appContext, locoCheckIn);
                        }
                        else
                        {
                            DevLogger.w("Could not register check-in event. Missing com.nornera.android:android-sdk-location");
                        }
                    }
                })
                .withModule(EngageModules.engageAnalytics)
                .submit();
    }

    /**
     * Requests the given permissions from the user.
     *
     * @param activity            The application activity.
     * @param features            The permissions to request.
     * @param force               Whether to ask again if the permissions were denied.
     * @param permissionsListener Used to be notified of the request result.
     */
    public static void requestPermissions(Activity activity, String[] features, boolean force, PermissionsListener
            permissionsListener)
    {
        // The request is issued from the background executor with the application context, not the
        // Activity. It is tied to engageConfigurableModels.
        final Context appContext = activity.getApplicationContext();
        TaskBuilder.create()
                .withExecutor(TaskExecutors.background())
                .withTask(new Job()
                {
                    @Override
                    public void run()
                    {
                        EngageModules.engageMain.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));
                        EngageServices.permissionsManager().requestPermissions(appContext, features, force, permissionsListener);
                    }
                })
                .withModule(EngageModules.engageConfigurableModels)
                .submit();
    }

    /**
     * Sets whether the user has given privacy consent.
     *
     * @param context         the application context.
     * @param permissionGiven whether the user has given privacy consent.
     */
    public static void givePrivacyConsent(Context context, final boolean permissionGiven)
    {
        // Consent is recorded in the options on the caller's thread before the background task is
        // submitted.
        InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(context);
        options.givePrivacyConsent(permissionGiven);

        final Context appContext = context.getApplicationContext();
        TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(new Job()
        {
            @Override
            public void run()
            {
                EngageModules.engageMain.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));

                // The flag is re-read from the options rather than taken from permissionGiven. For
                // example, when the options report no consent after givePrivacyConsent(false),
                // skipInitialDataSending is true.
                boolean skipInitialDataSending = !InLocoEngagementOptions.getInstance(appContext).hasGivenPrivacyConsent();
                EngageServices.privacyConsentManager().onPrivacyConsentChanged(skipInitialDataSending);

                // Propagate privacy consent to the Location SDK, if available.
                if (LocationSdkChecker.isLocationSdkAvailable()) InLoco.givePrivacyConsent(appContext, permissionGiven);
            }
        })
                .withModule(EngageModules.engageMain)
                .submit();
    }

    /**
     * Used to get if the user has given the privacy consent.
     *
     * @param context the application's context.
     * @return a boolean indicating if the user has given privacy consent.
     */
    @Deprecated
    public static boolean hasGivenPrivacyConsent(Context context)
    {
        // Reads the options directly, with no module initialization and no try/catch.
        InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(context);
        return options.hasGivenPrivacyConsent();
    }

    /**
     * Used to check if the SDK is waiting for the user privacy consent.
     *
     * @param context the application's context.
     * @return a boolean indicating whether user privacy consent is expected.
     */
    public static boolean isWaitingUserPrivacyConsent(Context context)
    {
        // Reads the options directly, with no module initialization and no try/catch.
        InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(context);
        return options.isWaitingUserPrivacyConsent();
    }

    /**
     * Sends errors to the engagement error handler with the default Engagement config. Only init
     * calls this method.
     */
    private static void onError(Throwable error)
    {
        EngageServices.errorHandler().handleError(TAG, error, (ErrorConfig) ErrorConfigs.Engagement.DEFAULT);
    }
}
