package com.nornera.android.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.models.Retail;

import java.util.List;

/**
 * Callback for a request of retails: success delivers the list, failure the exception.
 */
public interface RetailsRequestListener
{
    void onRequestFinished(List<Retail> result);

    void onRequestFailed(NorneRaAPIException exception);
}
