package com.nornera.android.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.models.Store;

import java.util.List;

/**
 * Callback for a request of stores: success delivers the list, failure the exception.
 */
public interface StoresRequestListener
{
    void onRequestFinished(List<Store> result);

    void onRequestFailed(NorneRaAPIException exception);
}
