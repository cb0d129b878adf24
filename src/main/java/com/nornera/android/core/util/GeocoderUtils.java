package com.nornera.android.core.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks a place name up with Android's Geocoder.
 */
public class GeocoderUtils
{
    /**
     * The first address found for the place, or null when there is none or no geocoder.
     */
    public static Address geocode(Context context, Locale locale, String place)
    {
        if (!Geocoder.isPresent())
        {
            return null;
        }
        try
        {
            List<Address> addresses = new Geocoder(context, locale).getFromLocationName(place, 1);
            return addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
