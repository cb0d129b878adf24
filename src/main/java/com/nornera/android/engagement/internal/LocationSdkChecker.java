/*
 * Answers whether the location SDK class is present, checking at most once and caching the answer
 * in a static field under the class lock. An exception during the check caches false, so it is not
 * retried.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.util.DependencyHelper;

public class LocationSdkChecker
{
    private static Boolean cachedAvailability = null;

    public static synchronized boolean isLocationSdkAvailable()
    {

        if (cachedAvailability == null)
        {
            try
            {
                cachedAvailability =
                        DependencyHelper.isClassAvailable(
                                "com.nornera.android.location.InLoco");
            }
            catch (Exception e)
            {
                cachedAvailability = false;
            }
        }
        return cachedAvailability;
    }

    /**
     * The same check, for callers that hold a checker.
     */
    public boolean hasLocationSdk()
    {
        return isLocationSdkAvailable();
    }
}
