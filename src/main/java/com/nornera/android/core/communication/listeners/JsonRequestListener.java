package com.nornera.android.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;

import org.json.JSONObject;

/**
 * Receives the outcome of a JSON request: either the response object or the failure.
 */
public interface JsonRequestListener {

    /**
     * Method called when the json request is finished
     * @param jsonResponse the received jsonResponse response
     */
    void onRequestFinished(JSONObject jsonResponse);

    /**
     * Method called when there is an error and the request fails
     * @param exception the raised exception
     */
    void onRequestFailed(NorneRaAPIException exception);

}
