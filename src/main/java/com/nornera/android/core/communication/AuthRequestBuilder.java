package com.nornera.android.core.communication;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;

/**
 * The request that fetches an access token for requests that need one. Communication runs it
 * before such a request, keeps its token under getKey() until it expires or the server refuses it,
 * and sends getAuthorization(token) as the request's Authorization header.
 *
 * @param <T> the token the request returns
 */
public abstract class AuthRequestBuilder<T> extends HttpRequestBuilder<T>
{
    /**
     * Whose token this is: requests with the same key share one token.
     */
    public abstract String getKey();

    public abstract String getAuthorization(T token);

    /**
     * How long the token may be used, in milliseconds.
     */
    public abstract long getLifetime(T token);
}
