package com.nornera.android.core.private_;

/**
 * Receives a request's parsed response, or why it failed.
 */
public interface RequestListener<T>
{
    void onSuccess(T result);

    void onError(RequestError error);
}
