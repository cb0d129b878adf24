/*
 * Fills in missing coordinates for a UserAddress by geocoding a text query built from its own
 * fields. The input is never modified; a new address is built only when geocoding returns both
 * coordinates, and that copy is flagged as geocoded so PersistableAddress.toAndroidAddress later
 * leaves those coordinates out.
 */
package com.nornera.android.common.usersession;

import android.location.Address;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationResolver
{

    public static UserAddress resolveAddress(@NonNull UserAddress address)
    {
        UserAddress resolvedAddress = address;
        String addressQuery = buildAddressQuery(address);

        // Geocoding runs only when both coordinates are null; an address with just one of them set
        // is returned as is.
        if (address.getLatitude() == null && address.getLongitude() == null && addressQuery != null)
        {
            Address geocodeResult = CoreServices.getGeocoder().geocode(address.getLocale(), addressQuery);
            // A null result, or one lacking either coordinate, leaves the original instance as the
            // return value.
            if (geocodeResult != null && geocodeResult.hasLatitude() && geocodeResult.hasLongitude())
            {
                resolvedAddress = address.toBuilder()
                        .setLatitude(geocodeResult.getLatitude())
                        .setLongitude(geocodeResult.getLongitude())
                        .setAreCoordinatesFromGeocoder(true)
                        .build();
            }
        }

        return resolvedAddress;
    }

    /**
     * Prefers the address line as the whole query. Otherwise joins the set fields with commas and
     * no spaces, from street level up to country: thoroughfare Main St, postal code 12345 and
     * locality Springfield give "Main St,12345,Springfield". Returns null when no field is set,
     * which skips geocoding.
     */
    private static String buildAddressQuery(UserAddress address)
    {
        if (address.getAddressLine() != null)
        {
            return address.getAddressLine();
        }
        else
        {
            List<String> queryParts = new ArrayList<>();

            if (address.getThoroughfare() != null)
            {
                queryParts.add(address.getThoroughfare());
            }
            if (address.getSubThoroughfare() != null)
            {
                queryParts.add(address.getSubThoroughfare());
            }
            if (address.getPostalCode() != null)
            {
                queryParts.add(address.getPostalCode());
            }
            if (address.getSubLocality() != null)
            {
                queryParts.add(address.getSubLocality());
            }
            if (address.getLocality() != null)
            {
                queryParts.add(address.getLocality());
            }
            if (address.getSubAdminArea() != null)
            {
                queryParts.add(address.getSubAdminArea());
            }
            if (address.getAdminArea() != null)
            {
                queryParts.add(address.getAdminArea());
            }
            if (address.getCountryName() != null)
            {
                queryParts.add(address.getCountryName());
            }

            return queryParts.isEmpty() ? null : TextUtils.join(",", queryParts);
        }
    }

}
