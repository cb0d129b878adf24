package com.nornera.android.private_;

import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationData2;

/**
 * Receives each location the service computed, with the data it was computed from and what each
 * source reported.
 */
public interface LocationReceiver extends Thread.UncaughtExceptionHandler
{
    void onLocationReceived(LocationData2 location, LocationData rawLocation, ErrorMessage errorMessage);
}
