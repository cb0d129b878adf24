package com.nornera.android.core.private_;

/**
 * A request listener that takes any failure in onFailure.
 */
public abstract class RequestCallback<T> implements RequestListener<T>
{
    public abstract void onFailure(SdkException error);

    @Override
    public void onError(RequestError error)
    {
        onFailure(error);
    }
}
