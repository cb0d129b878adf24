/*
 * Turns server JSON into typed ad models and ad-view configurations. parseAd picks a model class
 * from the AdType category, builds it from the JSON and validates it with AdValidator; validation
 * failures come back as InvalidMappingException. loadConfig reads the "config" object, builds a
 * native-list or ad-view config and caches it under a key built from the request. restoreConfig
 * serves failed requests: it first tries a config carried in the error's extras, then falls back
 * to the cached copy.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdViewConfig;
import com.nornera.android.ads.core.CachedAdModel;
import com.nornera.android.ads.nativeads.NativeListAdConfig;
import com.nornera.android.exception.AdvertisementException;
import com.nornera.android.models.Advertisement;
import com.nornera.android.models.CustomAd;
import com.nornera.android.models.MarkupAdvertisement;
import com.nornera.android.models.NativeAd;
import com.nornera.android.models.NotificationAd;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdMapper
{

    /**
     * T is unchecked, so a caller expecting the wrong model type gets a ClassCastException where
     * it assigns the result.
     */
    public static <T extends Advertisement> T parseAd(JSONObject adJson, AdType adType) throws InvalidMappingException
    {
        try
        {

            T advertisement;
            // The first matching category wins, tested in this order: display, native,
            // notification, then custom.
            if (adType.isDisplay())
            {
                MarkupAdvertisement ad = new MarkupAdvertisement(adJson, adType);
                AdValidator.validateDisplay(ad);
                advertisement = (T) ad;
            }
            else if (adType.isNative())
            {
                NativeAd ad = new NativeAd(adJson, adType);
                AdValidator.validateNative(ad);
                advertisement = (T) ad;
            }
            else if (adType.isNotification())
            {
                NotificationAd ad = new NotificationAd(adJson, adType);
                AdValidator.validateNotification(ad);
                advertisement = (T) ad;
            }
            else if (adType.isCustom())
            {
                CustomAd ad = new CustomAd(adJson, adType);
                AdValidator.validateCustom(ad);
                advertisement = (T) ad;
            }

            else
            {
                throw new InvalidMappingException("Unsupported AdType received: " + adType);
            }

            return advertisement;
        }
        catch (AdvertisementException e)
        {
            // Keeps the validation message and the original cause.
            throw new InvalidMappingException(e.getMessage(), e);
        }
    }

    @Nullable
    public static <T> T loadConfig(
            Context context,
            JSONObject data, AdRequestParams request) throws JSONException, InvalidMappingException
    {
        T result = null;
        // Requests that skip config, and notification and custom ads, return null without reading
        // the data.
        if (request.skipsConfig() || request.getAdType().isNotification() || request.getAdType().isCustom())
        {
            return result;
        }
        if (data != null && data.has("config"))
        {
            JSONObject config = data.getJSONObject("config");
            CachedAdModel adContainer;
            if (request.isNativeList())
            {
                adContainer = new NativeListAdConfig(config);
            }
            else
            {
                adContainer = new AdViewConfig(config);
            }
            // Caching here lets restoreConfig find this config under the same key when a later
            // request fails.
            adContainer.save(context, CachedAdModel.buildCacheKey(context, request));

            result = (T) adContainer;
        }
        return result;
    }


    @Nullable
    public static <T> T restoreConfig(Context context, NorneRaException e, AdRequestParams request) throws JSONException, InvalidMappingException
    {
        T result;

        // A config in the error's extras is preferred, and loadConfig caches it as well. Null from
        // loadConfig, including for the skipped types, falls through to the cache.
        result = loadConfig(context, e.getExtras(), request);

        if (result == null)
        {
            String key = CachedAdModel.buildCacheKey(context, request);
            if (request.isNativeList())
            {
                NativeListAdConfig listAdConfig = new NativeListAdConfig();

                // restore reports false when nothing is cached for the key, and the method then
                // returns null.
                result = listAdConfig.restore(context, key) ? (T) listAdConfig : null;
            }
            else
            {
                AdViewConfig adConfig = new AdViewConfig();

                result = adConfig.restore(context, key) ? (T) adConfig : null;
            }
        }
        return result;
    }

}
