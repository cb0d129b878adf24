package com.nornera.android.private_;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

/**
 * The address of a position from Android's geocoder.
 */
public final class GeocoderHelper
{
    private GeocoderHelper()
    {
    }

    /**
     * The first address the geocoder finds, or null when it finds none or can not run.
     */
    @SuppressWarnings("deprecation")
    public static Address getAddress(Context context, double latitude, double longitude)
    {
        if (!Geocoder.isPresent())
        {
            return null;
        }
        try
        {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
