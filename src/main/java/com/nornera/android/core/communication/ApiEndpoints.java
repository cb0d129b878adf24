package com.nornera.android.core.communication;

import com.nornera.android.core.communication.util.RestfulMethod;
import com.nornera.android.core.private_.Endpoint;

/**
 * The backend URLs of location, retail data and ads, each built from the base-URL setting.
 */
public final class ApiEndpoints
{
    private ApiEndpoints()
    {
    }

    public static String getAdUrl()
    {
        return Endpoint.url("ads");
    }

    public static String getCategoriesUrl()
    {
        return Endpoint.url("ads/categories");
    }

    public static String getGeofencesUrl()
    {
        return Endpoint.url("geofences");
    }

    /**
     * The MRAID bridge script that rich-media ads run with.
     */
    public static String getMraidScriptUrl()
    {
        return Endpoint.url("ads/mraid.js");
    }

    /**
     * Where the ad analytics records are posted.
     */
    public static String getAdAnalyticsUrl()
    {
        return Endpoint.url("ads/analytics");
    }

    public static String getInstallUrl()
    {
        return Endpoint.url("ads/install");
    }

    public static String getTokenUrl()
    {
        return Endpoint.url("ads/token");
    }

    public static String locationDataUrl()
    {
        return Endpoint.url("location");
    }

    public static String retailUrl()
    {
        return Endpoint.url("retails");
    }

    public static String retailImageUrl(String retailId)
    {
        return Endpoint.url("retails/" + retailId + "/image");
    }

    public static String retailThumbnailUrl(String retailId)
    {
        return Endpoint.url("retails/" + retailId + "/thumbnail");
    }

    public static String retailStoresUrl(String retailId)
    {
        return Endpoint.url("retails/" + retailId + "/stores");
    }

    public static String retailMapsUrl(String retailId)
    {
        return Endpoint.url("retails/" + retailId + "/maps");
    }

    public static RestfulMethod retailMapEndpoint(String retailId, String retailMapId)
    {
        return RestfulMethod.get(Endpoint.url("retails/%s/maps/%s")).formatUrl(retailId, retailMapId);
    }

    public static String userApplicationsUrl()
    {
        return Endpoint.url("applications");
    }

    public static String userTrackingUrl()
    {
        return Endpoint.url("tracking");
    }

    /**
     * Where an app's id and secret are exchanged for an access token (AuthRequestBuilder).
     */
    public static String oauthTokenUrl()
    {
        return Endpoint.url("oauth/token");
    }
}
