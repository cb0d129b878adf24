/*
 * Callback that receives one device location from a provider.
 */
package com.nornera.android.private_;

import android.location.Location;

public interface LocationConsumer {

    void onLocation(Location location);

}
