package com.nornera.android.mediation.google;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.nornera.android.NorneRa;
import com.nornera.android.NorneRaOptions;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the adapters share: the SDK's ad request from Google's, the SDK's errors as Google's error
 * codes, and the server parameter, a JSON object with the SDK's "app_id" (its ads key) and the
 * "ad_unit_id" (a parameter that is no JSON object is the ad unit id alone).
 */
public final class Utils
{
    private Utils()
    {
    }

    public static AdRequest createAdRequest(MediationAdRequest mediationAdRequest, String adUnitId, String requestAgent)
    {
        AdRequest request = new AdRequest()
                .setAdUnitId(adUnitId)
                .setRequestAgent(requestAgent)
                .setKeywords(mediationAdRequest.getKeywords());
        int tagged = mediationAdRequest.taggedForChildDirectedTreatment();
        if (tagged != MediationAdRequest.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
        {
            request.setTaggedForChildren(tagged == MediationAdRequest.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
        }
        return request;
    }

    public static int adErrorToAdMobError(AdError adError)
    {
        switch (adError)
        {
            case NO_FILL:
                return com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL;
            case NETWORK_NOT_AVAILABLE:
            case TIMEOUT:
                return com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR;
            case INVALID_REQUEST:
            case UNAUTHORIZED:
                return com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST;
            default:
                return com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
    }

    public static String getAdUnitId(String serverParameter)
    {
        JSONObject parameters = parse(serverParameter);
        return parameters != null ? parameters.optString("ad_unit_id", null) : serverParameter;
    }

    /**
     * Starts the SDK with the parameter's app id as its ads key.
     */
    public static void setupNorneRa(Context context, String serverParameter)
    {
        NorneRaOptions options = NorneRaOptions.getInstance(context);
        JSONObject parameters = parse(serverParameter);
        if (parameters != null && parameters.has("app_id"))
        {
            options.setAdsKey(parameters.optString("app_id"));
        }
        NorneRa.init(context, options);
    }

    private static JSONObject parse(String serverParameter)
    {
        try
        {
            return new JSONObject(String.valueOf(serverParameter));
        }
        catch (JSONException e)
        {
            return null;
        }
    }
}
