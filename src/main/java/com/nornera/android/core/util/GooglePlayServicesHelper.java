package com.nornera.android.core.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nornera.android.core.log.DevLogger;

public final class GooglePlayServicesHelper
{

    /** Holds the cached GooglePlayServices availability
     */
    private static Boolean available;

    /**
     * Returns GooglePlayServices availability.
     *
     * @return true if user has Google Play Services installed in their device, false if otherwise
     */
    public static synchronized boolean isGooglePlayServicesAvailable(Context context)
    {

        // Once determined off the main thread, the result, true or false, is cached for the life
        // of the process, so the warning below is logged at most once.
        if (available == null)
        {

            Integer resultCode = null;
            boolean offMainThread = false;

            try
            {
                // Preset to false so the finally block sees false when anything below throws,
                // including the main-thread check.
                available = false;
                Validator.notMainThread("GooglePlayServices isAvailable");
                offMainThread = true;

                if (DependencyHelper.isClassAvailable("com.google.android.gms.common.GoogleApiAvailability"))
                {
                    // 0 is ConnectionResult.SUCCESS; any other code counts as unavailable and is
                    // described in the warning.
                    resultCode = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                    available = 0 == resultCode;
                }

            }
            catch (Exception e)
            {
                available = false;
            }
            finally {
                if(offMainThread && !available)
                {
                    // A null code means the library class was missing or something threw before
                    // the query, hence the dependency hint.
                    if(resultCode != null) {
                        String reason = describeErrorCode(resultCode);
                        DevLogger.w("GooglePlayServices access error. GooglePlayServices isAvailable returned error code: "+resultCode + " (" + reason + ")");
                    } else
                        DevLogger.w("GooglePlayServices access error. Did you add the 'com.google.android.gms:play-services' dependency?");
                }

            }

            if (!offMainThread)
            {
                available = null;
                return false;
            }
        }

        return available;
    }

    /**
     * Returns the version constant compiled into the client library, not a query of the installed
     * service; -1 when unavailable.
     */
    public static int getGooglePlayServicesVersion(Context context) {
        if (isGooglePlayServicesAvailable(context)) {
            return com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        }
        return -1;
    }

    /**
     * Returns true if google-play-services library is loaded in classpath AND
     * if AdvertisingIdClient is available.
     *
     * @param context the application context
     * @return true if the {@link com.google.android.gms.ads.identifier.AdvertisingIdClient} can be used
     */
    public static boolean isAdvertisingIdClientClassAvailable(Context context)
    {
        return isGooglePlayServicesAvailable(context) && DependencyHelper.isClassAvailable("com.google.android.gms.ads.identifier.AdvertisingIdClient");
    }

    /**
     * Returns the user advertising id
     *
     * @param context the application context
     * @return the advertising id, or {@code null} if unable to fetch.
     */
    public static synchronized String getAdvertisingId(Context context)
    {

        String advertisingId = null;

        if (isAdvertisingIdClientClassAvailable(context))
        {

            try
            {
                // getAdvertisingIdInfo blocks on the service; any failure yields null rather than
                // an exception.
                final AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (idInfo != null)
                {
                    advertisingId = idInfo.getId();
                }

            } catch (Exception e)
            {
                DevLogger.w("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
            }

        }

        return advertisingId;
    }

    /**
     * Returns whether or not the user opted out of ad tracking
     *
     * @param context the application context
     * @return true if the user opted out of ad tracking
     */
    public static synchronized boolean isLimitAdTrackingEnabled(Context context)
    {

        // Stays false when the service or class is missing or the lookup fails, so an unknown
        // state reads as not opted out.
        boolean limitAdTrackingEnabled = false;
        if (isAdvertisingIdClientClassAvailable(context))
        {

            try
            {
                final AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (idInfo != null)
                {
                    limitAdTrackingEnabled = idInfo.isLimitAdTrackingEnabled();
                }

            } catch (Exception e)
            {
                DevLogger.w("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
            }

        }

        return limitAdTrackingEnabled;

    }

    /**
     * True only when the service is available and the Geofence class is on the classpath.
     */
    public static boolean isGeofenceClassAvailable(Context context)
    {
        return isGooglePlayServicesAvailable(context) && DependencyHelper.isClassAvailable("com.google.android.gms.location.Geofence");
    }

    /**
     * Maps an availability code to a label for logging. Code 12 and any code outside 1 to 18 give
     * "Unknown Code".
     */
    private static String describeErrorCode(int errorCode)
    {
        String errorReason;
        switch (errorCode) {
            case 1:
                errorReason = "Service Missing";
                break;
            case 2:
                errorReason = "Service Version Update Required";
                break;
            case 3:
                errorReason = "Service Disabled";
                break;
            case 4:
                errorReason = "Sign in Required";
                break;
            case 5:
                errorReason = "Invalid Account";
                break;
            case 6:
                errorReason = "Resolution Required";
                break;
            case 7:
                errorReason = "Network Error";
                break;
            case 8:
                errorReason = "Internal Error";
                break;
            case 9:
                errorReason = "Service Invalid";
                break;
            case 10:
                errorReason = "Developer error";
                break;
            case 11:
                errorReason = "License check failed";
                break;
            case 12:
            default:
                errorReason = "Unknown Code";
                break;
            case 13:
                errorReason = "Canceled";
                break;
            case 14:
                errorReason = "Timeout";
                break;
            case 15:
                errorReason = "Interrupted";
                break;
            case 16:
                errorReason = "API Unavailable";
                break;
            case 17:
                errorReason = "Sign in Failed";
                break;
            case 18:
                errorReason = "Service Updating";
        }

        return errorReason;

    }

}
