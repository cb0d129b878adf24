package com.nornera.android.private_;

import android.content.Context;
import android.graphics.Bitmap;

import com.nornera.android.core.communication.ApiEndpoints;
import com.nornera.android.core.communication.DataConversor;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.RequestExecutor;
import com.nornera.android.core.communication.ResponseParser;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.core.private_.Cancellable;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.exception.RetailException;
import com.nornera.android.exception.RetailMapException;
import com.nornera.android.exception.RetailMapNotFoundException;
import com.nornera.android.exception.RetailNotFoundException;
import com.nornera.android.location.LocationApi;
import com.nornera.android.models.Retail;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapData;
import com.nornera.android.models.Store;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The retail data calls behind NorneRa: retails, a retail's image and thumbnail, its maps and map
 * images (through LocationApi, with the maps credentials) and its stores. Each runs in the
 * background and hands its result or error to the callback on that thread, unless the returned
 * Request was cancelled first. Images come from the requests' disk cache when useCache allows.
 */
public final class RetailRepository
{
    private static final ErrorHandlerManager errorHandlers = new ErrorHandlerManager();

    static
    {
        errorHandlers.add(DefaultErrorHandler.INSTANCE);
        errorHandlers.add(RetailException.ERROR_HANDLER);
        errorHandlers.add(RetailMapException.ERROR_HANDLER);
    }

    private RetailRepository()
    {
    }

    public static Request requestRetails(Context context, LoadCallback<List<Retail>> callback)
    {
        ContextHolder.setContext(context);
        return new Call<List<Retail>>(null, null, callback)
        {
            @Override
            List<Retail> fetch() throws NorneRaException
            {
                return RequestExecutor.execute(new RequestTask<List<Retail>>(errorHandlers)
                {
                    @Override
                    public RequestBuilder buildRequest()
                    {
                        return new ApiRequest(ContextHolder.getContext(), ApiEndpoints.retailUrl());
                    }

                    @Override
                    public List<Retail> parseResponse(byte[] data) throws Throwable
                    {
                        return Retail.parseListFromJSONArray(ResponseParser.JSON.parse(data).getJSONArray("retails"));
                    }
                });
            }
        }.submit();
    }

    public static Request requestRetailImage(Context context, String retailId, boolean useCache, LoadCallback<Bitmap> callback)
    {
        ContextHolder.setContext(context);
        return requestImage(retailId, ApiEndpoints.retailImageUrl(retailId), useCache, callback);
    }

    public static Request requestRetailThumbnail(Context context, String retailId, boolean useCache, LoadCallback<Bitmap> callback)
    {
        ContextHolder.setContext(context);
        return requestImage(retailId, ApiEndpoints.retailThumbnailUrl(retailId), useCache, callback);
    }

    public static Request requestMaps(final Context context, final String retailId, LoadCallback<List<RetailMap>> callback)
    {
        return new Call<List<RetailMap>>(retailId, null, callback)
        {
            @Override
            List<RetailMap> fetch() throws NorneRaException
            {
                return LocationApi.fetchRetailMaps(context, retailId);
            }
        }.submit();
    }

    public static Request requestMapImage(final Context context, final String retailId, final String mapId,
                                          final boolean useCache, LoadCallback<RetailMapData> callback)
    {
        return new Call<RetailMapData>(retailId, mapId, callback)
        {
            @Override
            RetailMapData fetch() throws NorneRaException
            {
                return LocationApi.fetchRetailMap(context, retailId, mapId, useCache);
            }
        }.submit();
    }

    public static Request requestStores(Context context, final String retailId, final Locale locale,
                                        LoadCallback<List<Store>> callback)
    {
        ContextHolder.setContext(context);
        return new Call<List<Store>>(retailId, null, callback)
        {
            @Override
            List<Store> fetch() throws NorneRaException
            {
                return RequestExecutor.execute(new RequestTask<List<Store>>(errorHandlers)
                {
                    @Override
                    public RequestBuilder buildRequest()
                    {
                        return new ApiRequest(ContextHolder.getContext(), ApiEndpoints.retailStoresUrl(retailId))
                                .addParameter("locale", LocaleHelper.localeToString(locale));
                    }

                    @Override
                    public List<Store> parseResponse(byte[] data) throws Throwable
                    {
                        return Store.parseListFromJSONArray(ResponseParser.JSON.parse(data).getJSONArray("stores"));
                    }
                });
            }
        }.submit();
    }

    private static Request requestImage(String retailId, final String url, final boolean useCache, LoadCallback<Bitmap> callback)
    {
        return new Call<Bitmap>(retailId, null, callback)
        {
            @Override
            Bitmap fetch() throws NorneRaException
            {
                return RequestExecutor.execute(new RequestTask<Bitmap>(errorHandlers)
                {
                    @Override
                    public RequestBuilder buildRequest()
                    {
                        // the cached image may be reused only when caching is allowed
                        return new RequestBuilder(ContextHolder.getContext(), url).setCacheOption(
                                new CacheOption(url, useCache ? CacheOption.Policy.DEFAULT : CacheOption.Policy.FORCE_UPDATE));
                    }

                    @Override
                    public Bitmap parseResponse(byte[] data) throws Throwable
                    {
                        return DataConversor.BITMAP.convert(data);
                    }
                });
            }
        }.submit();
    }

    /**
     * One call on the background pool. A not-found error gets the id that was asked for.
     */
    private abstract static class Call<T> implements Callable<Void>, Cancellable
    {
        private final String retailId;

        private final String mapId;

        private final LoadCallback<T> callback;

        private volatile boolean cancelled;

        private Future<Void> future;

        Call(String retailId, String mapId, LoadCallback<T> callback)
        {
            this.retailId = retailId;
            this.mapId = mapId;
            this.callback = callback;
        }

        abstract T fetch() throws NorneRaException;

        Request submit()
        {
            future = ThreadPool.submit(this);
            return Request.from(this);
        }

        @Override
        public Void call()
        {
            T result;
            try
            {
                result = fetch();
            }
            catch (NorneRaException e)
            {
                if (e instanceof RetailNotFoundException)
                {
                    e = new RetailNotFoundException(e.getMessage(), retailId, e);
                }
                else if (e instanceof RetailMapNotFoundException)
                {
                    e = new RetailMapNotFoundException(e.getMessage(), mapId, e);
                }
                if (!cancelled)
                {
                    callback.onFailure(e);
                }
                return null;
            }
            if (!cancelled)
            {
                callback.onSuccess(result);
            }
            return null;
        }

        @Override
        public void cancel()
        {
            cancelled = true;
            future.cancel(false);
        }
    }
}
