package com.nornera.android.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.models.RetailMap;

import java.util.List;

/**
 * Callback for a request of retail maps: success delivers the list, failure the exception.
 */
public interface RetailMapsRequestListener
{
    void onRequestFinished(List<RetailMap> result);

    void onRequestFailed(NorneRaAPIException exception);
}
