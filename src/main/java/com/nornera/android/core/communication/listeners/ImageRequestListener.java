/*
 * Receives a request's Bitmap result on success, or a NorneRaAPIException on failure.
 */
package com.nornera.android.core.communication.listeners;

import android.graphics.Bitmap;

import com.nornera.android.core.exception.NorneRaAPIException;

public interface ImageRequestListener
{
	void onRequestFinished(Bitmap output);
	void onRequestFailed(NorneRaAPIException error );
}
