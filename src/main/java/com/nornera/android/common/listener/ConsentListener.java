package com.nornera.android.common.listener;

import com.nornera.android.common.ConsentResult;
import com.nornera.android.core.annotations.ApiAccess;

/**
 * Receives the result of a consent check or request, on the main thread.
 */
@ApiAccess
public interface ConsentListener
{
    void onConsentResult(ConsentResult consentResult);
}
