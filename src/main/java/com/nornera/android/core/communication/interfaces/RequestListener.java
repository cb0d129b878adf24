/*
 * Callbacks for a request: the typed response on success, or the error.
 */
package com.nornera.android.core.communication.interfaces;

import com.nornera.android.core.exception.NorneRaException;

public interface RequestListener<G>
{
	void onRequestFinished(G response);
	void onRequestFailed(NorneRaException error );
}
