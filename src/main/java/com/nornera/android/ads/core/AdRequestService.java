/*
 * Builds and dispatches the SDK's HTTP calls to the ad server: ad fetches, URL registrations,
 * back-to-application tracking, category and geofence lookups, and token and install reports. Each
 * instance method wraps its work in an anonymous task. The task's onRequest checks inputs or
 * permissions where needed and builds the request, and its onPostExecute turns the response bytes
 * into the result. The task then goes to RequestExecutor together with the caller's LoadCallback.
 * The static overloads go through a lazily created singleton whose constructor stores the Context
 * in ContextHolder, which is where every onRequest reads it from. fetchGeofence alone uses
 * executeSync and returns its model directly.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.core.communication.ApiEndpoints;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.RequestExecutor;
import com.nornera.android.core.communication.ResponseParser;
import com.nornera.android.exception.AdvertisementException;
import com.nornera.android.location.geofencing.GeofenceRequest;
import com.nornera.android.location.geofencing.GeofencesServerModel;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.models.Category;
import com.nornera.android.private_.AdRequestParams;
import com.nornera.android.private_.AdValidatorBase;
import com.nornera.android.private_.ApiRequest;
import com.nornera.android.private_.BatchRequestTask;
import com.nornera.android.private_.ContextHolder;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.RequestBuilder;
import com.nornera.android.private_.RequestHeaders;
import com.nornera.android.private_.RequestTask;
import com.nornera.android.private_.RetailRequestTask;
import com.nornera.android.private_.ServiceLocator;
import com.nornera.android.core.util.Holder;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AdRequestService
{

    private final static String TAG = LogHelper.getTag(AdRequestService.class);

    /**
     * Shared by every task built in this class, so the AdvertisementException handler registered
     * in the static block below applies to all of them.
     */
    private final static ErrorHandlerManager errorHandler = new ErrorHandlerManager();

    static
    {
        errorHandler.add(AdvertisementException.ERROR_HANDLER);
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdRequestService instance;

    // ---------------------------------------------------------------------------------------

    public static Request fetchAd(Context context, final AdRequestParams request,
                                  LoadCallback<JSONObject> listener)
    {

        // The context only matters if this call creates the singleton. Afterwards the context
        // stored at creation stays in use.
        return getInstance(context).fetchAd(request, listener);
    }

    /**
     * The task is a RetailRequestTask rather than a plain RequestTask. It declares no
     * onPostExecute here, so turning the response into a JSONObject is left to that base class.
     */
    public Request fetchAd(final AdRequestParams request, LoadCallback<JSONObject> listener)
    {
        RetailRequestTask<JSONObject> requestTask = new RetailRequestTask<JSONObject>(errorHandler)
        {

            @Override
            public RequestBuilder onRequest() throws Throwable
            {
                PermissionUtils.validatePermissions(ContextHolder.getContext());
                JSONObject json = request.toJson(ContextHolder.getContext());
                ApiRequest requester = new ApiRequest(ContextHolder.getContext(), ApiEndpoints
                        .getAdUrl());
                requester.setJsonBody(json);
                // The two parameters are alternatives. When an ad unit id is present it is sent
                // instead of the app id, so the app id is read from the default communicator only
                // when the ad unit id is null.
                if (request.getAdUnitId() != null)
                {
                    requester.addParameter("ad_unit_id", request.getAdUnitId());
                }
                else
                {
                    requester.addParameter("app_id", ServiceLocator.getDefaultCommunicator(ContextHolder.getContext())
                            .getAppId());
                }
                return requester;
            }
        };

        // Unlike the other calls, this one forwards the request's own execution mode and allowed
        // connection types to the executor.
        return Request.get(RequestExecutor.execute(requestTask, listener, request.getExecutionMode(),
                request.getAllowedConnections()));
    }

    // ---------------------------------------------------------------------------------------

    public static Request registerUrl(Context context, String url, LoadCallback<Void> listener)
    {
        return getInstance(context).registerUrl(url, listener);
    }

    /**
     * The URL is sent with no default headers and no parameters, and the response body is ignored,
     * so the listener only learns success or failure.
     */
    public Request registerUrl(final String url, LoadCallback<Void> listener)
    {
        RequestTask<Void> requestTask = new RequestTask<Void>(errorHandler)
        {

            @Override
            public RequestBuilder onRequest() throws Throwable
            {
                AdValidatorBase.checkNotNull(url, "Register url");
                // The null check runs inside onRequest, so a null url reaches the listener through
                // the task's error path instead of being thrown to the caller.
                return new RequestBuilder(ContextHolder.getContext(), url);
            }

            @Override
            public Void onPostExecute(byte[] responseBytes) throws Throwable
            {
                return null;
            }
        };
        return Request.get(RequestExecutor.execute(requestTask, listener));
    }

    /**
     * This method will try to register every url collected. Once every request has returned,
     * the listener is called if one has been supplied, either on success or error.
     */
    public static void registerUrls(Context context, Collection<String> urls,
                                    LoadCallback<Void> listener)
    {
        getInstance(context).registerUrls(urls, listener);
    }

    /**
     * Fires every request at once and reports to the listener a single time, when the last one
     * returns. The counter starts at urls.size() and each result decrements it once. With 3 urls
     * it goes 3, 2, 1, 0, and the result that reaches 0 notifies. An empty collection sends
     * nothing and reports success at once.
     */
    public void registerUrls(final Collection<String> urls, final LoadCallback<Void> listener)
    {
        // Shared by every per-URL listener. Each result decrements it once, and the result that
        // takes it to zero is the only one that notifies the caller.
        AtomicInteger urlCounter = new AtomicInteger(urls.size());
        // Each failing URL writes its exception here. When the last result is a success, it
        // reports the exception stored in the holder at that moment instead of success.
        Holder<NorneRaException> firstErrorHolder = new Holder<NorneRaException>();
        if (urls.isEmpty() && listener != null)
        {
            listener.onSuccess(null);
        }

        // Each URL gets its own BatchRequestTask and its own RegisterUrlListener. All of those
        // listeners share the counter and the holder, and they all wrap the same caller listener.
        for (final String url : urls)
        {
            BatchRequestTask<Void> registerUrl = new BatchRequestTask<Void>(errorHandler)
            {

                @Override
                public RequestBuilder onRequest() throws Throwable
                {
                    AdValidatorBase.checkNotNull(url, "Register url");
                    return new RequestBuilder(ContextHolder.getContext(), url);
                }

                @Override
                public Void onPostExecute(byte[] responseBytes) throws Throwable
                {
                    return null;
                }
            };
            // The returned handle is discarded, so individual registrations cannot be cancelled
            // through this method.
            RequestExecutor.execute(registerUrl, new RegisterUrlListener
                    (urlCounter, listener, firstErrorHolder));
        }
    }

    // ---------------------------------------------------------------------------------------

    public static Request trackBackToApplication(Context context, String url, long duration,
                                                 LoadCallback<Void> listener)
    {
        return getInstance(context).trackBackToApplication(url, duration, listener);
    }

    public Request trackBackToApplication(final String url, final long duration,
                                          LoadCallback<Void> listener)
    {
        RequestTask<Void> requestTask = new RequestTask<Void>(errorHandler)
        {

            @Override
            public RequestBuilder onRequest() throws Throwable
            {
                AdValidatorBase.checkNotNull(url, "Missing back to application url");
                RequestBuilder requester = new RequestBuilder(ContextHolder.getContext(), url);
                // Unlike registerUrl, this request carries the default headers.
                requester.addHeaders(RequestHeaders.getDefaultHeaders());
                // The duration is sent as its decimal string. For example, 4500 becomes "4500",
                // with no unit conversion here.
                requester.addParameter("duration", String.valueOf(duration));

                return requester;
            }

            @Override
            public Void onPostExecute(byte[] responseBytes) throws Throwable
            {
                return null;
            }
        };

        return Request.get(RequestExecutor.execute(requestTask, listener));
    }

    // ---------------------------------------------------------------------------------------

    public static Request fetchCategories(Context context, final Locale locale,
                                          LoadCallback<List<Category>> listener)
    {
        return getInstance(context).fetchCategories(locale, listener);
    }

    public Request fetchCategories(final Locale locale, LoadCallback<List<Category>> listener)
    {

        // If the response has no "categories" array, getJSONArray throws a JSONException out of
        // onPostExecute and no list is produced.
        RequestTask<List<Category>> requestTask = new RequestTask<List<Category>>(errorHandler)
        {

            @Override
            public RequestBuilder onRequest() throws Throwable
            {
                PermissionUtils.validatePermissions(ContextHolder.getContext());
                ApiRequest requester = new ApiRequest(ContextHolder.getContext(), ApiEndpoints
                        .getCategoriesUrl());
                // The locale is sent in the form LocaleHelper.localeToString produces.
                requester.addParameter("locale", LocaleHelper.localeToString(locale));
                requester.addParameter("app_id", ServiceLocator.getDefaultCommunicator(ContextHolder.getContext())
                        .getAppId());
                return requester;
            }

            @Override
            public List<Category> onPostExecute(byte[] responseBytes) throws Throwable
            {
                JSONObject jsonResponse = ResponseParser.JSON.parse(responseBytes);
                List<Category> categories = Category.parseListFromJSONArray(jsonResponse
                        .getJSONArray("categories"));
                // Sorts the parsed list in place, so the listener receives categories in the order
                // Category.getComparator defines, not in server order.
                Collections.sort(categories, Category.getComparator());
                return categories;
            }
        };
        return Request.get(RequestExecutor.execute(requestTask, listener));
    }

    // ---------------------------------------------------------------------------------------

    public static GeofencesServerModel fetchGeofence(Context context,
                                                     final GeofenceRequest geofenceRequest)
            throws NorneRaException
    {

        return getInstance(context).fetchGeofence(geofenceRequest);
    }

    public GeofencesServerModel fetchGeofence(final GeofenceRequest geofenceRequest)
            throws NorneRaException
    {

        RequestTask<GeofencesServerModel> requestTask = new RequestTask<GeofencesServerModel>
                (errorHandler)
        {

            @Override
            public RequestBuilder onRequest() throws Throwable
            {
                PermissionUtils.validatePermissions(ContextHolder.getContext());
                ApiRequest requester = new ApiRequest(ContextHolder.getContext(), ApiEndpoints
                        .getGeofencesUrl());
                requester.setJsonBody(geofenceRequest.toJson(ContextHolder.getContext()));
                // The app id here comes from ServiceLocator.getDefaultId, whereas fetchAd and
                // fetchCategories read it from the default communicator.
                requester.addParameter("app_id", ServiceLocator.getDefaultId(ContextHolder.getContext()));
                return requester;
            }

            @Override
            public GeofencesServerModel onPostExecute(byte[] responseBytes) throws Throwable
            {
                JSONObject jsonResponse = ResponseParser.JSON.parse(responseBytes);
                return GeofencesServerModel.fromJson(jsonResponse);
            }

        };
        // Runs synchronously: blocks the calling thread and returns the parsed model or throws
        // NorneRaException.
        return RequestExecutor.executeSync(requestTask);
    }

    // ---------------------------------------------------------------------------------------

    public static void sendToken(Context context, String token, LoadCallback<Void> listener)
            throws NorneRaException
    {
        getInstance(context).sendToken(token, listener);
    }

    /**
     * This method sends the token to the server.
     */
    public void sendToken(final String token, LoadCallback<Void> listener)
            throws NorneRaException
    {
        RequestTask<Void> requestTask = new RequestTask<Void>(errorHandler)
        {

            @Override
            public RequestBuilder onRequest() throws Throwable
            {
                // An empty or null token is rejected inside onRequest before any request is built.
                // The rejection reaches the listener rather than the caller.
                AdValidatorBase.checkNotEmpty(token, "token");
                RequestBuilder requester = new RequestBuilder(ContextHolder.getContext(),
                        ApiEndpoints.getTokenUrl());
                requester.addParameter("token", token);
                return requester;
            }

            @Override
            public Void onPostExecute(byte[] responseBytes) throws Throwable
            {
                return null;
            }

        };
        // The Request handle is dropped, so the caller gets no way to cancel the token upload.
        RequestExecutor.execute(requestTask, listener);
    }

    // ---------------------------------------------------------------------------------------

    public static void reportInstall(Context context, final String packageName, final String adId,
                                     LoadCallback<Void> listener)
    {
        getInstance(context).reportInstall(packageName, adId, listener);
    }

    public void reportInstall(final String packageName, final String adId,
                              LoadCallback<Void> listener)
    {

        RequestTask<Void> requestTask = new RequestTask<Void>(errorHandler)
        {

            @Override
            public RequestBuilder onRequest() throws Throwable
            {
                // Neither value is checked before sending, and no permission check is made, unlike
                // fetchAd and fetchCategories.
                RequestBuilder requester = new RequestBuilder(ContextHolder.getContext(),
                        ApiEndpoints.getInstallUrl());
                requester.addParameter("package_name", packageName);
                requester.addParameter("ad_id", adId);
                return requester;
            }

            @Override
            public Void onPostExecute(byte[] responseBytes) throws Throwable
            {
                return null;
            }

        };

        RequestExecutor.execute(requestTask, listener);
    }

    // ---------------------------------------------------------------------------------------

    public static synchronized AdRequestService getInstance(Context context)
    {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (instance == null)
        {
            instance = new AdRequestService(context);
        }

        return instance;
    }

    /**
     * Adapts one URL's result into the aggregate callback of registerUrls. Every instance for a
     * batch points at the same counter, holder and caller listener.
     */
    private static class RegisterUrlListener implements LoadCallback<Void>
    {

        private LoadCallback<Void> listener;
        private AtomicInteger urlCounter;
        private Holder<NorneRaException> errorHolder;

        public RegisterUrlListener(AtomicInteger urlCounter, LoadCallback<Void> listener,
                                   Holder<NorneRaException> errorHolder)
        {
            this.listener = listener;
            this.urlCounter = urlCounter;
            this.errorHolder = errorHolder;
        }

        @Override
        public void onSuccess(Void result)
        {
            // Thanks to the short-circuit, when there is no caller listener the counter is never
            // decremented, and nothing is reported.
            if (listener != null && urlCounter.decrementAndGet() == 0)
            {
                NorneRaException e = errorHolder.get();
                if (e == null)
                {
                    listener.onSuccess(null);
                }
                else
                {
                    listener.onFailure(e);
                }
            }
        }

        @Override
        public void onFailure(NorneRaException exception)
        {
            if (listener != null)
            {
                // The holder is overwritten on each failure, so it keeps whichever exception
                // arrived last.
                errorHolder.set(exception);
                // With 2 URLs, if the first fails the counter goes to 1 and nothing is reported
                // yet. If the second then succeeds, it reaches 0 in onSuccess and reports the
                // stored exception through onFailure.
                boolean didAllCallsReturn = urlCounter.decrementAndGet() == 0;
                if (didAllCallsReturn)
                {
                    listener.onFailure(exception);
                }
            }
        }
    }

    /**
     * Each construction replaces the Context in ContextHolder, which affects every task that later
     * runs onRequest, including those of the singleton.
     */
    public AdRequestService(Context context)
    {
        ContextHolder.setContext(context);
    }

}
