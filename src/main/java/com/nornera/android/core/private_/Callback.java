package com.nornera.android.core.private_;

/**
 * Receives a request's result, or the error in onError (which by default hands it to onFailure).
 */
public abstract class Callback<T>
{
    public abstract void onSuccess(T result);

    public void onError(SendError error)
    {
        onFailure(error);
    }

    public void onFailure(SendError error)
    {
    }
}
