package com.nornera.android.location.listeners;

import com.nornera.android.location.LocationError;
import com.nornera.android.models.ErrorMessage;
import com.nornera.android.models.LocationData2;

/**
 * LocationCallback interface, for receiving the currently location result.
 */
public interface LocationCallback extends BaseLocationListener {

    /**
     * This method is called once the location was calculated
     *
     * @param results               The location information
     * @param importantInformation  Contains important information of the location processing
     */
    void onResult(LocationData2 results, ErrorMessage importantInformation);

    /**
     * This method is called when an error occurred while obtaining the location,
     * for further information {@link LocationError}.
     *
     * @param error                 Indicates the error found
     * @param importantInformation  Contains important information about the error found
     */
    void onError(LocationError error, ErrorMessage importantInformation);
}
