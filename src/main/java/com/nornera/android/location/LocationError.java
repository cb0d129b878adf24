package com.nornera.android.location;

/**
 * Why no location was given: the SDK failed to compute it, or no position is known for the
 * device's surroundings.
 */
public enum LocationError
{
    INTERNAL_ERROR, LOCATION_UNAVAILABLE
}
