/*
 * Callback pair: onRequestFinished receives the resulting RetailMapData, and onRequestFailed
 * receives the NorneRaAPIException describing the failure.
 */
package com.nornera.android.core.communication.listeners;

import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.models.RetailMapData;

public interface RetailMapImageRequestListener
{

  public void onRequestFinished(RetailMapData retailMapData);

  public void onRequestFailed(NorneRaAPIException exception);

}
