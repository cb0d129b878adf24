package com.nornera.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdRequestService;
import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.listeners.CategoriesRequestListener;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.core.communication.listeners.StoresRequestListener;
import com.nornera.android.core.permissions.PermissionRequester;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.exception.util.ExceptionMapping;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.models.Category;
import com.nornera.android.models.Retail;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapData;
import com.nornera.android.models.Store;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.private_.LocationDispatcher;
import com.nornera.android.private_.LocationMode;
import com.nornera.android.private_.LocationRequest2;
import com.nornera.android.private_.SdkState;
import com.nornera.android.private_.MainThreadRunner;
import com.nornera.android.private_.MapsLocationRequest;
import com.nornera.android.private_.RetailRepository;
import com.nornera.android.private_.SdkInitializer;
import com.nornera.android.core.exception.NorneRaException;

import java.util.List;
import java.util.Locale;

/**
 * Exposes the SDK public API.
 *
 * <p>
 * The SDK provides static methods for requesting device's location:
 * <ul>
 * <li>{@link #requestMapsLocation(Context, LocationListener)}</li>
 * <li>{@link #requestLocation(Context, LocationListener)}</li>
 * <li>{@link #requestMapsLocationUpdates(Context, LocationListener)}</li>
 * <li>{@link #requestLocationUpdates(Context, LocationListener)}</li>
 * </ul>
 *
 * <p>
 * Retails, their maps, map images and stores may be requested with
 * {@link #requestRetails(Context, RetailsRequestListener)},
 * {@link #requestMaps(Context, String, RetailMapsRequestListener)},
 * {@link #requestMapImage(Context, String, String, RetailMapImageRequestListener)} and
 * {@link #requestStores(Context, String, Locale, StoresRequestListener)}.
 *
 * <p>
 * Notification ads are managed using both {@link #setNotificationAdEnabled(Activity, boolean)} and {@link
 * #setNotificationAdRequest(Context, NotificationAdRequest)}.
 */
public final class NorneRa {

    /**
     * Not instantiable; the whole API is exposed through static methods.
     */
    private NorneRa() {
    }

    /**
     * Initializes the SDK.
     *
     * @param context the caller Context.
     * @param options the SDK options object.
     */
    public static void init(@NonNull final Context context, NorneRaOptions options) {
        // Passes the application-wide Context rather than the caller's, so whatever the
        // initializer keeps is not tied to one Activity. A null context throws
        // NullPointerException here, before the initializer runs.
        SdkInitializer.initialize(context.getApplicationContext(), options, SdkState.Module.SDK);
    }

    /**
     * Enables the Notification Ad display feature.
     *
     * @param context the caller Context
     * @param enabled <code>true</code> to enable the Notification Ad feature or <code>false</code> to disable it.
     */
    public static void setNotificationAdEnabled(Activity context, boolean enabled) {
        NotificationAdManager.setNotificationsEnabled(context, enabled);
    }

    /**
     * Defines the Notification Ad request parameters.
     *
     * @param context the caller Context
     * @param request the request to be done once Notification Ad is available
     */
    public static void setNotificationAdRequest(Context context, NotificationAdRequest request) {
        NotificationAdManager.configure(context, request);
    }

    /**
     * Checks if the Notification Ad feature is enabled or not.
     *
     * @param context the caller Context.
     * @return <code>true</code> if enabled, <code>false</code> otherwise.
     */
    public static boolean isNotificationAdEnabled(Context context) {
        return NotificationAdManager.isNotificationsEnabled(context);
    }

    /**
     * Requests the ads categories.
     *
     * @param context  the caller Context.
     * @param locale   the locale of the requested data.
     * @param listener a listener for this request.
     */
    public static void requestAdsCategories(final Context context, final Locale locale,
                                            final CategoriesRequestListener listener) {
        // Both outcomes are reposted through MainThreadRunner, so the listener is called from
        // there rather than from the thread that completed the fetch. The listener is never
        // null-checked: a null listener fails inside the posted Runnable, not at call time.
        AdRequestService.fetchCategories(context, locale, new LoadCallback<List<Category>>() {

            @Override
            public void onSuccess(final List<Category> result) {
                MainThreadRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException exception) {
                MainThreadRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        // Listeners only ever see the exception after ExceptionMapping converts
                        // it, never the internal NorneRaException.
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }
        });
    }

    /**
     * Requests the available retails.
     *
     * @param context  the caller Context.
     * @param listener a listener for this request.
     */
    public static void requestRetails(Context context, final RetailsRequestListener listener) {
        // Same delivery rule as requestAdsCategories. This call returns no Request, while the
        // image, map and store requests do.
        RetailRepository.requestRetails(context, new LoadCallback<List<Retail>>() {

            @Override
            public void onSuccess(final List<Retail> result) {
                MainThreadRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException exception) {
                MainThreadRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }
        });
    }

    /**
     * Requests a retail's image, allowing a cached image.
     *
     * @param context  the caller Context.
     * @param retailId the retail id.
     * @param listener a listener for this request.
     */
    public static Request requestRetailImage(Context context, String retailId, ImageRequestListener listener) {

        // Defaults useCache to true.
        return requestRetailImage(context, retailId, true, listener);
    }

    /**
     * Requests a retail's image. The {@code useCache} parameter tells whether a cached image may be used.
     *
     * @param context  the caller Context.
     * @param retailId the retail id.
     * @param listener a listener for this request.
     */
    public static Request requestRetailImage(Context context, String retailId, boolean useCache,
                                             final ImageRequestListener listener) {

        // Returns the Request produced by RetailRepository. Results and failures still reach the
        // listener only through MainThreadRunner.
        return RetailRepository.requestRetailImage(context, retailId, useCache, new LoadCallback<Bitmap>() {

            @Override
            public void onSuccess(final Bitmap result) {
                MainThreadRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException exception) {
                MainThreadRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }
        });
    }

    /**
     * Requests a retail's image thumbnail, allowing a cached image.
     *
     * @param context  the caller Context.
     * @param retailId the retail id.
     * @param listener a listener for this request.
     */
    public static Request requestRetailImageThumbNail(Context context, String retailId, ImageRequestListener listener) {

        // The public names differ in case ("ThumbNail" here, "Thumbnail" in the overload). Both
        // are public API, so renaming either one changes what callers compile against. This one
        // defaults useCache to true.
        return requestRetailImageThumbnail(context, retailId, true, listener);
    }

    /**
     * Requests a retail's image thumbnail. The {@code useCache} parameter tells whether a cached image may be used.
     *
     * @param context  the caller Context.
     * @param retailId the retail id.
     * @param listener a listener for this request.
     */
    public static Request requestRetailImageThumbnail(Context context, String retailId, boolean useCache,
                                                      final ImageRequestListener listener) {

        // Uses the repository's thumbnail call, not requestRetailImage, so the full image and the
        // thumbnail are fetched separately.
        return RetailRepository.requestRetailThumbnail(context, retailId, useCache, new LoadCallback<Bitmap>() {

            @Override
            public void onSuccess(final Bitmap result) {
                MainThreadRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException exception) {
                MainThreadRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }
        });
    }

    /**
     * Requests a retail's maps.
     *
     * @param context  the caller Context.
     * @param retailId the retail id.
     * @param listener a listener for this request.
     * @return the map request object.
     * @throws NorneRaAPIException
     */
    public static Request requestMaps(Context context, String retailId,
                                      final RetailMapsRequestListener listener) throws NorneRaAPIException {

        // Successful map lists and mapped failures both reach the listener through
        // MainThreadRunner.
        return RetailRepository.requestMaps(context, retailId, new LoadCallback<List<RetailMap>>() {

            @Override
            public void onSuccess(final List<RetailMap> result) {
                MainThreadRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestFinished(result);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException exception) {
                MainThreadRunner.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }
        });
    }

    /**
     * Requests a map image, allowing a cached image.
     *
     * @param context  the caller Context.
     * @param retailId the associated retail for this map id.
     * @param mapId    the id of the requested map.
     * @param listener a listener for this request.
     */
    public static Request requestMapImage(
            Context context, String retailId, String mapId, RetailMapImageRequestListener listener) {

        // Defaults useCache to true.
        return requestMapImage(context, retailId, mapId, true, listener);
    }

    /**
     * Requests a map image. The {@code useCache} parameter tells whether a cached image may be used.
     *
     * @param context  the caller Context.
     * @param retailId the associated retail for this map id.
     * @param mapId    the id of the requested map.
     * @param listener a listener for this request.
     */
    public static Request requestMapImage(Context context,
                                          String retailId,
                                          String mapId,
                                          boolean useCache,
                                          final RetailMapImageRequestListener listener) {

        return RetailRepository.requestMapImage(context,
                retailId,
                mapId,
                useCache,
                new LoadCallback<RetailMapData>() {

                    @Override
                    public void onSuccess(final RetailMapData result) {
                        MainThreadRunner.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onRequestFinished(result);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final NorneRaException exception) {
                        MainThreadRunner.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onRequestFailed(ExceptionMapping.parseException(exception));
                            }
                        });
                    }
                });
    }

    /**
     * Requests a retail's stores.
     *
     * @param context  the caller Context.
     * @param retailId the id of the retail associated with the desired store.
     * @param locale   the locale of the requested data.
     * @param listener a listener for this request.
     */
    public static Request requestStores(
            Context context, String retailId, Locale locale, final StoresRequestListener listener) {

        // The locale is passed through unchanged, and the list of stores is delivered through
        // MainThreadRunner.
        return RetailRepository.requestStores(context,
                retailId,
                locale,
                new LoadCallback<List<Store>>() {

                    @Override
                    public void onSuccess(final List<Store> result) {
                        MainThreadRunner.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onRequestFinished(result);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final NorneRaException exception) {
                        MainThreadRunner.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onRequestFailed(ExceptionMapping.parseException(exception));
                            }
                        });
                    }
                });
    }

    /**
     * Registers a {@link LocationListener} for maps location updates.
     *
     * @param context  the caller Context.
     * @param listener a location listener for getting updates.
     */
    public static void requestMapsLocationUpdates(Context context, LocationListener listener) {
        // Registers for repeated updates with a new MapsLocationRequest on each call. Undo it with
        // removeMapsLocationUpdates.
        LocationDispatcher.addActiveListener(context, listener, new MapsLocationRequest());
    }

    /**
     * Removes any location updates registered for {@code listener}.
     *
     * @param context  the caller Context.
     * @param listener a location listener for getting updates.
     */
    public static void removeMapsLocationUpdates(Context context, LocationListener listener) {
        // Unregisters by listener only, with no request type. It makes the same call as
        // removeLocationUpdates, so either one removes the listener however it was added.
        LocationDispatcher.unregisterListener(context, listener);
    }

    /**
     * Registers a {@link LocationListener} for location updates.
     *
     * @param context  the caller Context.
     * @param listener a location listener for getting updates.
     */
    public static void requestLocationUpdates(Context context, LocationListener listener) {
        // The anonymous subclass forces LocationPriority.FINE. requestLocation instead uses a
        // plain LocationRequest2 with that class's own priority.
        LocationDispatcher.addActiveListener(context, listener, new LocationRequest2() {
            @Override
            public LocationMode getPriority() {
                return LocationMode.FINE;
            }
        });
    }

    /**
     * Removes any location updates registered for {@code listener}.
     *
     * @param context  the caller Context.
     * @param listener a location listener for getting updates.
     */
    public static void removeLocationUpdates(Context context, LocationListener listener) {
        // Same call as removeMapsLocationUpdates; see there.
        LocationDispatcher.unregisterListener(context, listener);
    }

    /**
     * Requests the maps location and delivers it to {@code listener}.
     *
     * @param context  the caller Context.
     * @param listener the location listener.
     */
    public static void requestMapsLocation(Context context, LocationListener listener) {
        // Counterpart of requestMapsLocationUpdates that goes through updateListener instead of
        // addActiveListener.
        LocationDispatcher.updateListener(context, listener, new MapsLocationRequest());
    }

    /**
     * Requests the location and delivers it to {@code listener}.
     *
     * @param context  the caller Context.
     * @param listener the location listener.
     */
    public static void requestLocation(Context context, LocationListener listener) {
        // Plain LocationRequest2, so it keeps that class's own priority rather than the FINE
        // forced by requestLocationUpdates.
        LocationDispatcher.updateListener(context, listener, new LocationRequest2());
    }

    /**
     * Requests the location permission to the user.
     *
     * @param context     the activity {@link Context}.
     * @param askIfDenied whether to ask again if the user denied the permission before.
     */
    public static void requestLocationPermission(Activity context, boolean askIfDenied) {
        LocationDispatcher.requestLocationPermission(context, askIfDenied, false);
    }

    /**
     * Requests the coarse location permission to the user.
     *
     * @param context     the activity {@link Context}.
     * @param askIfDenied whether to ask again if the user denied the permission before.
     */
    public static void requestCoarseLocationPermission(Activity context, boolean askIfDenied) {
        LocationDispatcher.requestLocationPermission(context, askIfDenied, true);
    }

    /**
     * Requests permissions to the user.
     * <p>
     * The user's response will be received by the {@link PermissionsListener}.
     *
     * @param activity            the activity {@link Context}.
     * @param permissions         the list of permissions to be granted by the user.
     * @param askIfDenied         whether to ask again for permissions the user denied before.
     * @param permissionsListener callback to receive the user's response.
     */
    public static void requestPermissions(Activity activity, final String[] permissions,
                                          boolean askIfDenied,
                                          PermissionsListener permissionsListener) {
        // Goes through the shared PermissionRequester instance. The user's answer arrives only
        // through permissionsListener.
        PermissionRequester.getInstance().requestPermissions(activity, permissions, askIfDenied, permissionsListener);
    }

    /**
     * Retrieves a notification by id.
     *
     * @param context The current context
     * @param id      The notification id
     * @return The notification response
     */
    public static NotificationAdResponse getNotificationById(Context context, String id) {
        // Looks the manager up from the Context on every call. The response is whatever getById
        // returns for that id.
        return NotificationAdManager.getInstance(context).getResponse(id);
    }

    /**
     * Shows the notification by id
     *
     * @param context The current context
     * @param id      The notification id
     */
    public static void showNotificationById(Context context, String id) {
        NotificationAdManager.getInstance(context).consumeResponse(id);
    }

    /**
     * Discards a notification by id.
     *
     * @param context The current context
     * @param id      The notification id
     * @return <code>true</code> if the notification was discarded, or <code>false</code> otherwise.
     */
    public static boolean discardNotificationById(Context context, String id) {
        // Returns exactly what the manager's discard reports.
        return NotificationAdManager.getInstance(context).removeResponse(id);
    }

}
