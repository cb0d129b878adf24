/*
 * Keeps the server's registration of this device current and sends push tracking events.
 * updateRemoteConfig validates preconditions and builds a RegisteredConfig snapshot from the
 * authentication store, user params, device registry and consent state. It sends the snapshot only
 * when it differs from the last stored one or the refresh interval has passed; on success the
 * snapshot and its time are stored in the device registry. Consent changes, refresh and opt-in
 * updates all funnel into that method. start schedules the push alarm helper, stop cancels it, and
 * the helper is told the outcome of each sent update.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.TaskExecutors;
import com.nornera.android.core.private_.Job;
import com.nornera.android.core.private_.TaskBuilder;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.common.ConsentState;
import com.nornera.android.common.usersession.UserAddress;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.ConsentListener;
import com.nornera.android.core.private_.CriticalSdkException;
import com.nornera.android.core.private_.ConsentManager;
import com.nornera.android.core.private_.RequestCallback;
import com.nornera.android.core.private_.SdkException;
import com.nornera.android.core.util.time.TimeProvider;
import com.nornera.android.core.profile.UserParams;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.engagement.request.PushProvider;
import com.nornera.android.engagement.user.EngageUser;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RemoteConfigManager implements RemoteConfigService
{
    private static final String LOG_TAG = LogHelper.getTag(RemoteConfigService.class);

    /**
     * Seven days, or 604,800,000 ms: the age after which an unchanged stored registration is sent
     * again.
     */
    @VisibleForTesting
    static final long CONFIG_REFRESH_INTERVAL = TimeUnit.DAYS.toMillis(7);

    private final EngagementApi       requestApi;
    private final AuthenticationStore authManager;
    private final ApiValidator        apiValidator;
    private final ErrorNotifier       errorNotifier;
    private final DeviceRegistry      deviceRegistry;
    private final PushAlarmHelper     pushAlarmHelper;
    private final EngagementEvents analyticsManager;
    private final ProfileFactory userParamsProvider;
    private final ConsentManager      privacyManager;
    private final TimeProvider        timeProvider;


    /**
     * Reachable only through Builder.build. The consent listener is added last, after all fields
     * are assigned, because the job it submits calls updateRemoteConfig, which reads them.
     */
    private RemoteConfigManager(Builder builder)
    {
        ContextHolder.setContext(builder.context);
        requestApi = builder.requestApi;
        authManager = builder.authManager;
        apiValidator = builder.apiValidator;
        errorNotifier = builder.errorNotifier;
        deviceRegistry = builder.deviceRegistry;
        pushAlarmHelper = builder.pushAlarmHelper;
        analyticsManager = builder.analyticsManager;
        userParamsProvider = builder.userParamsProvider;
        timeProvider = builder.timeProvider;
        privacyManager = builder.privacyManager;

        privacyManager.addConsentListener(new ConsentListener()
        {
            @Override
            public void onConsentChanged(boolean consent)
            {
                // Runs the update off the calling thread with no callback; any error from the job
                // is reported against engageMain.
                TaskBuilder.create().withExecutor(TaskExecutors.background()).withTask(new Job()
                {
                    @Override
                    public void run()
                    {
                        updateRemoteConfig(null);
                    }
                }).withErrorHandler(new ErrorHandler()
                {
                    @Override
                    public void onError(Throwable t)
                    {
                        errorNotifier.notifyError(LOG_TAG, t, EngageModules.engageMain);
                    }
                }).submit();  // Start the computation
            }
        });
    }

    @Override
    public void start()
    {
        // Only schedules the push alarm; no update is sent here.
        pushAlarmHelper.schedule();
    }

    @Override
    public void stop()
    {
        pushAlarmHelper.cancel();
    }

    @Override
    public void refresh()
    {
        updateRemoteConfig(null);
    }

    /**
     * Takes the same path as refresh, so the unchanged-config skip still applies: an identical
     * config within seven days sends nothing.
     */
    @Override
    public void refreshNow()
    {
        updateRemoteConfig(null);
    }

    /**
     * Any exception thrown while validating, building, geocoding or starting the request is caught
     * below and passed to notifyFailure. Callers therefore learn of such failures through the
     * callback.
     */
    @Override
    @VisibleForTesting
    public void updateRemoteConfig(final RequestCallback<Void> callback)
    {
        try
        {
            // Each check throws on failure, and the first one to fail ends the update. The
            // authentication id is validated before its value is read below.
            apiValidator.ensureLocationModule();
            apiValidator.validateSdkVersion();
            apiValidator.validateAuthenticationId(authManager.getAuthenticationId());

            UserParams userParams =
                    userParamsProvider.createUserParams();
            EngageUser user = deviceRegistry.getUser();
            PushProvider pushProvider = deviceRegistry.getPushProvider();

            final RegisteredConfig config = new RegisteredConfig.Builder()
                    .setAuthenticationId(authManager.getAuthenticationId().getValue())
                    .setAdvertisingId(userParams.getAdvertisingId())
                    .setAppVersion(userParams.getAppVersion())
                    .setDeviceModel(userParams.getDeviceModel())
                    .setAdTrackingLimited(userParams.isAdTrackingLimited())
                    .setPushProviderName((pushProvider != null) ? pushProvider.getName() : null)
                    .setPushToken((pushProvider != null) ? pushProvider.getToken() : null)
                    .setUserId((user != null) ? user.getUserId() : null)
                    .setPushEnabled(deviceRegistry.isPushEnabled())
                    .setUserAddress(privacyManager.isConsentGiven() ? deviceRegistry.getUserAddress(): null)
                    .setConsentState((privacyManager.isConsentGiven() ? ConsentState.GIVEN
                            : InLocoEngagementOptions.getInstance(ContextHolder.getContext()).isWaitingUserPrivacyConsent()
                            ? ConsentState.UNDEFINED : ConsentState.DENIED).name().toLowerCase(Locale.US))
                    .build();

            RegisteredConfig storedConfig = deviceRegistry.getRegisteredConfig();

            // Skip the request if the config is unchanged and the refresh interval has not elapsed
            if (storedConfig != null && storedConfig.equals(config) && !timeProvider.hasElapsed(
                    deviceRegistry.getRegisteredConfigTimestamp(), CONFIG_REFRESH_INTERVAL))
            {
                // A skipped update still counts as success, so updateOptIn records its opt event
                // even when no request goes out.
                if (callback != null)
                {
                    callback.onSuccess(null);
                }
                return;
            }

            DevLogger.i("Updating remote server configuration.");

            // Geocoding applies only to the copy that is sent. The stored snapshot keeps the
            // address as built, so the next comparison is made against an equally ungeocoded
            // snapshot.
            final UserAddress resolvedAddress = (config.getUserAddress() != null) ?
                    LocationGeocoder.resolveCoordinates(config.getUserAddress()) : null;
            final RegisteredConfig configToSend = config.toBuilder().setUserAddress(resolvedAddress).build();

            // A new config version is taken for every request sent, whether or not it then
            // succeeds.
            ServerConfigRequest request = new ServerConfigRequest(configToSend,
                    deviceRegistry.incrementConfigVersion());

            requestApi.sendRegistration(request,
                    new RequestCallback<Void>()
                    {
                        @Override
                        public void onSuccess(Void data)
                        {
                            DevLogger.i("Remote server configuration update was successful");

                            // Success records the registration and stores the ungeocoded snapshot
                            // with the current time as the new comparison point. Only then is the
                            // push alarm helper told.
                            analyticsManager.onDeviceRegistered(
                                    config.getRegistrationId(), null);

                            deviceRegistry.setRegisteredConfig(config);
                            deviceRegistry.setRegisteredConfigTimestamp(timeProvider.currentTimeMillis());
                            pushAlarmHelper.onConfigUpdated();

                            if (callback != null)
                            {
                                callback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onFailure(SdkException error)
                        {
                            // Failure leaves the stored snapshot and timestamp unchanged, so the
                            // next update sends again.
                            analyticsManager.onDeviceRegistered(
                                    config.getRegistrationId(), error.getMessage());

                            pushAlarmHelper.onConfigUpdateFailed();

                            notifyFailure(callback, error, "Remote server configuration update has " +
                                    "failed");
                        }
                    });
        }
        catch (Throwable e)
        {
            notifyFailure(callback, e, "Failed to update remote server configuration");
        }
    }

    /**
     * Wraps the caller's callback to log an opt-in or opt-out event before forwarding the result.
     * The event carries null on success or the error message on failure.
     */
    @Override
    public void updateOptIn(final boolean optIn, final RequestCallback<Void> callback)
    {
        updateRemoteConfig(new RequestCallback<Void>()
        {
            @Override
            public void onSuccess(Void data)
            {
                if (optIn)
                {
                    analyticsManager.onDeviceOptIn(null);
                }
                else
                {
                    analyticsManager.onDeviceOptOut(null);
                }

                if (callback != null)
                {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(SdkException error)
            {
                if (optIn)
                {
                    analyticsManager.onDeviceOptIn(error.getMessage());
                }
                else
                {
                    analyticsManager.onDeviceOptOut(error.getMessage());
                }

                if (callback != null)
                {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Logs the failure and hands the callback an SdkException, wrapping any other Throwable. It
     * reports a CriticalSdkException to the error notifier whether or not a callback was given.
     */
    private void notifyFailure(RequestCallback<Void> callback, Throwable e, String message)
    {
        // Log failure
        DevLogger.w(message + ". Error: " + e.getMessage());

        // Notify callback
        if (callback != null)
        {
            if (e instanceof SdkException)
            {
                callback.onFailure((SdkException) e);
            }
            else
            {
                callback.onFailure(new SdkException(e));
            }
        }

        // Report critical errors
        if (e instanceof CriticalSdkException)
        {
            errorNotifier.notifyError(LOG_TAG, e, EngageModules.engageConfigurableModels);
        }
    }

    /**
     * The received event goes to analytics before the request is sent, whatever the request's
     * outcome. Only the tracker's received URLs are requested.
     */
    @Override
    public void registerPushReceived(final PushMessage message,
                                     final RequestCallback<Void> callback)
    {
        DevLogger.i("Registering message received");

        final PushMessage.Trackers trackers = message.getTrackers();

        analyticsManager.onPushReceived(message);

        requestApi.sendReceivedUrls(trackers.getReceivedUrls(),
                createTrackingCallback("Registered push received",
                        "Failed to register push received",
                        callback));
    }

    /**
     * Same pattern as registerPushReceived, using the impression URLs.
     */
    @Override
    public void registerPushPresented(final PushMessage message,
                                      final RequestCallback<Void> callback)
    {
        DevLogger.i("Registering push message presented on screen");

        final PushMessage.Trackers trackers = message.getTrackers();

        analyticsManager.onPushPresented(message);

        requestApi.sendImpressionUrls(trackers.getImpressionUrls(),
                createTrackingCallback("Registered push presented",
                        "Failed to register push presented",
                        callback));
    }

    /**
     * Same pattern as registerPushReceived, using the engaged URLs.
     */
    @Override
    public void registerPushClicked(final PushMessage message,
                                    final RequestCallback<Void> callback)
    {
        DevLogger.i("Registering push message clicked");

        final PushMessage.Trackers trackers = message.getTrackers();

        analyticsManager.onPushClicked(message);

        requestApi.sendEngagedUrls(trackers.getEngagedUrls(),
                createTrackingCallback("Registered push engaged",
                        "Failed to register push engaged",
                        callback));
    }

    /**
     * Shared callback for the three tracking requests. T lets it fit whatever result type
     * requestApi passes, and success is forwarded to the caller as null. Critical errors are
     * reported to the error notifier before the caller hears of the failure.
     */
    private <T> RequestCallback<T> createTrackingCallback(
            final String successMessage,
            final String failureMessage,
            final RequestCallback<Void> callback)
    {
        return new RequestCallback<T>()
        {
            @Override
            public void onSuccess(T data)
            {
                DevLogger.i(successMessage);

                if (callback != null)
                {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(SdkException error)
            {
                DevLogger.w(failureMessage);

                if (error instanceof CriticalSdkException)
                {
                    errorNotifier.notifyError(LOG_TAG, error, EngageModules.engageConfigurableModels);
                }

                if (callback != null)
                {
                    callback.onFailure(error);
                }
            }
        };
    }

    /**
     * Collects the eleven dependencies; build is the only way to obtain a RemoteConfigManager.
     */
    public static class Builder
    {
        private Context                context;
        private EngagementApi requestApi;
        private AuthenticationStore      authManager;
        private ApiValidator             apiValidator;
        private ErrorNotifier            errorNotifier;
        private DeviceRegistry           deviceRegistry;
        private PushAlarmHelper          pushAlarmHelper;
        private EngagementEvents        analyticsManager;
        private ProfileFactory    userParamsProvider;
        private ConsentManager           privacyManager;
        private TimeProvider             timeProvider;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setRequestApi(EngagementApi requestApi)
        {
            this.requestApi = requestApi;
            return this;
        }

        public Builder setAuthManager(AuthenticationStore authManager)
        {
            this.authManager = authManager;
            return this;
        }

        public Builder setApiValidator(ApiValidator apiValidator)
        {
            this.apiValidator = apiValidator;
            return this;
        }

        public Builder setErrorNotifier(ErrorNotifier errorNotifier)
        {
            this.errorNotifier = errorNotifier;
            return this;
        }

        public Builder setDeviceRegistry(DeviceRegistry deviceRegistry)
        {
            this.deviceRegistry = deviceRegistry;
            return this;
        }

        public Builder setPushAlarmHelper(PushAlarmHelper pushAlarmHelper)
        {
            this.pushAlarmHelper = pushAlarmHelper;
            return this;
        }

        public Builder setAnalyticsManager(EngagementEvents analyticsManager)
        {
            this.analyticsManager = analyticsManager;
            return this;
        }

        public Builder setUserParamsProvider(
                ProfileFactory userParamsProvider)
        {
            this.userParamsProvider = userParamsProvider;
            return this;
        }

        public Builder setPrivacyManager(ConsentManager privacyManager)
        {
            this.privacyManager = privacyManager;
            return this;
        }

        public Builder setTimeProvider(TimeProvider timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        /**
         * Every one of the eleven fields passes through Validator.notNull before the constructor
         * runs, and the constructor uses each of them.
         */
        public RemoteConfigManager build()
        {
            Validator.notNull(context, "Context");
            Validator.notNull(requestApi, "Request API");
            Validator.notNull(authManager, "Authentication Manager");
            Validator.notNull(apiValidator, "API Validator");
            Validator.notNull(errorNotifier, "Error Notifier");
            Validator.notNull(deviceRegistry, "Device Registry");
            Validator.notNull(pushAlarmHelper, "Push Alarm Helper");
            Validator.notNull(analyticsManager, "Analytics Manager");
            Validator.notNull(userParamsProvider, "User Params Provider");
            Validator.notNull(timeProvider, "Time Provider");
            Validator.notNull(privacyManager, "Privacy Manager");

            return new RemoteConfigManager(this);
        }
    }
}
