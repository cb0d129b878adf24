package com.nornera.android.engagement.internal;

import android.location.Address;
import android.support.annotation.NonNull;

import com.nornera.android.common.usersession.UserAddress;

/**
 * Allows geocoding of an address if coordinates have not been provided.
 * It defaults to the original address if geocoding is not needed or fails.
 */
public class LocationGeocoder
{

    /**
     * Retrieves the geocoded address if valid, otherwise returns the original
     * one.
     *
     * @param address       The address to be geocoded (if needed).
     *
     * @return              The geocoded or the original address (if there was an error).
     */
    public static UserAddress resolveCoordinates(@NonNull UserAddress address)
    {
        UserAddress retAddress = address;

        /**
         * Only attempt to geocode if the latitude and longitude have not been specified
         * (i.e. it's a physical address)
         */
        if (address.getLatitude() == null &&
                address.getLongitude() == null &&
                address.getAddressLine() != null)
        {
            // This runs only when both coordinates are null. A single missing coordinate skips
            // geocoding and returns the address unchanged.
            Address addr = EngageServices.getGeocoder().geocode(address.getLocale(), address.getAddressLine());

            // A null result or one missing a coordinate keeps the original address.
            if (addr != null && addr.hasLatitude() && addr.hasLongitude())
            {
                // The input is not modified. A copy carries the coordinates and is marked as
                // geocoded.
                retAddress = address.toBuilder()
                        .setLatitude(Double.valueOf(addr.getLatitude()))
                        .setLongitude(Double.valueOf(addr.getLongitude()))
                        .setAreCoordinatesFromGeocoder(true)
                        .build();
            }
        }

        return retAddress;
    }
}
