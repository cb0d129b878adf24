package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.exception.NetworkException;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.HttpUrlConnectionRequest;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.responses.UrlResponse;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.util.ThreadPool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Runs the requests that request builders describe: build the params, add the access token when
 * the builder needs one, send them through HttpUrlConnectionRequest, report the overview, convert
 * the body. Asynchronous runs happen on ThreadPool and end in exactly one listener call, unless
 * cancelled first.
 */
public final class Communication
{
    /**
     * Access tokens by AuthRequestBuilder key: the Authorization value and until when it is good.
     */
    private static final Map<String, Object[]> tokens = new HashMap<>();

    private Communication()
    {
    }

    public static <T> CommunicationRequest<T> executeAsync(HttpRequestBuilder<?> builder, RequestListener<T> listener)
    {
        return execute(builder, listener, false);
    }

    /**
     * Like executeAsync, on the image pool, which runs a few requests at a time.
     */
    public static <T> CommunicationRequest<T> executeWithThreadLimit(HttpRequestBuilder<?> builder, RequestListener<T> listener)
    {
        return execute(builder, listener, true);
    }

    /**
     * Runs the request on the calling thread and returns its converted body.
     */
    @SuppressWarnings("unchecked")
    public static <T> T executeSync(HttpRequestBuilder<?> builder) throws NorneRaException
    {
        CommunicationRequest<T> request = new CommunicationRequest<>((HttpRequestBuilder<T>) builder);
        request.start();
        try
        {
            return perform(request);
        }
        finally
        {
            request.finish();
        }
    }

    /**
     * The builder of the token request for an app's id and secret (OAuth client credentials at
     * ApiEndpoints.oauthTokenUrl).
     */
    public static AuthRequestBuilder<?> getBaseAuthenticationBuilder(final Context context, final AuthToken token)
    {
        return new AuthRequestBuilder<JSONObject>()
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                HttpRequestParams params = new HttpRequestParams(context, RestfulMethod.post(ApiEndpoints.oauthTokenUrl()));
                params.setHeaders(HttpUtils.getHeaderGroupForOauth(token.getId(), token.getSecret()));
                params.setBody(HttpUtils.getOauthBody());
                return params;
            }

            @Override
            public JSONObject convert(byte[] response) throws Throwable
            {
                return new JSONObject(new String(response, HttpUtils.UTF_8));
            }

            @Override
            public String getKey()
            {
                return token.getId();
            }

            @Override
            public String getAuthorization(JSONObject json)
            {
                return "Bearer " + json.optString(JSONMapping.AuthenticationToken.KEY_TOKEN_KEY);
            }

            @Override
            public long getLifetime(JSONObject json)
            {
                return json.optLong(JSONMapping.AuthenticationToken.KEY_TOKEN_EXPIRATION) * 1000L;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> CommunicationRequest<T> execute(HttpRequestBuilder<?> builder, final RequestListener<T> listener, boolean limited)
    {
        final CommunicationRequest<T> request = new CommunicationRequest<>((HttpRequestBuilder<T>) builder);
        request.setFuture(ThreadPool.submit(new Callable<T>()
        {
            @Override
            public T call()
            {
                request.start();
                T result;
                try
                {
                    result = perform(request);
                }
                catch (NorneRaException e)
                {
                    if (request.isActiveAndFinish() && listener != null)
                    {
                        listener.onRequestFailed(e);
                    }
                    return null;
                }
                if (request.isActiveAndFinish() && listener != null)
                {
                    listener.onRequestFinished(result);
                }
                return result;
            }
        }, limited));
        return request;
    }

    private static <T> T perform(CommunicationRequest<T> request) throws NorneRaException
    {
        HttpRequestBuilder<T> builder = request.getBuilder();
        HttpRequestParams params;
        String authKey = null;
        try
        {
            params = builder.build();
            if (builder.isAuthEnabled())
            {
                AuthRequestBuilder<?> auth = builder.getAuthenticationBuilder();
                authKey = auth.getKey();
                params.addHeader("Authorization", getAuthorization(auth));
            }
        }
        catch (NorneRaException e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw new NorneRaUnhandledException(t);
        }

        HttpUrlConnectionRequest httpRequest = new HttpUrlConnectionRequest(params, builder.getErrorHandler());
        request.setHttpRequest(httpRequest);
        long start = System.currentTimeMillis();
        UrlResponse response = httpRequest.run();
        if (response == null)
        {
            throw new NorneRaException("The request was cancelled");
        }
        reportOverview(builder, params, response, start);

        if (!response.isSuccessful())
        {
            if (authKey != null && response.isUnauthorized())
            {
                synchronized (tokens)
                {
                    tokens.remove(authKey);
                }
            }
            NorneRaException error = response.getErrorReceived();
            throw error != null ? error : new NetworkException(response.getStatusMessage(), response.getStatusCode(), params.getUrl());
        }
        try
        {
            return builder.convert(response.getResponseBytes());
        }
        catch (NorneRaException e)
        {
            throw e;
        }
        catch (Throwable t)
        {
            throw new NorneRaUnhandledException(t);
        }
    }

    private static <A> String getAuthorization(AuthRequestBuilder<A> auth) throws NorneRaException
    {
        synchronized (tokens)
        {
            Object[] entry = tokens.get(auth.getKey());
            if (entry != null && (Long) entry[1] > System.currentTimeMillis())
            {
                return (String) entry[0];
            }
        }
        A token = executeSync(auth);
        String authorization = auth.getAuthorization(token);
        synchronized (tokens)
        {
            tokens.put(auth.getKey(), new Object[]{authorization, System.currentTimeMillis() + auth.getLifetime(token)});
        }
        return authorization;
    }

    private static void reportOverview(HttpRequestBuilder<?> builder, HttpRequestParams params, UrlResponse response, long start)
    {
        try
        {
            builder.handleRequestOverview(new RequestOverview.Builder()
                    .request(params)
                    .response(response)
                    .timestamp(start)
                    .duration(System.currentTimeMillis() - start)
                    .networkInfo(new NetworkInfo(NetworkAccessTools.getActiveNetworkInfo(params.getContext())))
                    .build());
        }
        catch (Throwable ignored)
        {
            // a failing overview handler does not change the request's result
        }
    }
}
