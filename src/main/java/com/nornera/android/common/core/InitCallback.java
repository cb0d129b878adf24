package com.nornera.android.common.core;

/**
 * Told when an init call has finished: onSuccess once the SDK is initialized, onFailure otherwise.
 */
public interface InitCallback
{
    void onSuccess();

    void onFailure();
}
