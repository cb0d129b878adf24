package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.core.communication.RequestExecutor;
import com.nornera.android.core.locale.LocaleHelper;
import com.nornera.android.models.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * One ad request as the ad service gets it: the ad type, the app's AdRequest (may be null), the
 * time limit and the extras collected when the request runs.
 */
public class AdRequestParams
{
    private final AdType adType;
    private final AdRequest adRequest;
    private final int timeoutSeconds;
    private AdRequestExtras extras;
    private boolean cacheEnabled;

    public AdRequestParams(AdType adType, AdRequest adRequest)
    {
        this(adType, adRequest, 0);
    }

    public AdRequestParams(AdType adType, AdRequest adRequest, int timeoutSeconds)
    {
        this.adType = adType;
        this.adRequest = adRequest;
        this.timeoutSeconds = timeoutSeconds;
    }

    public AdType getAdType()
    {
        return adType;
    }

    public String getRequestAgent()
    {
        return adRequest != null ? adRequest.getRequestAgent() : null;
    }

    public String getAdUnitId()
    {
        return adRequest != null ? adRequest.getAdUnitId() : null;
    }

    public boolean isNativeList()
    {
        return adRequest != null && adRequest.isNativeListConfigEnabled();
    }

    public void setExtras(AdRequestExtras extras)
    {
        this.extras = extras;
    }

    /**
     * An ad kept to be shown later (an interstitial): it has no view to refresh, so no view
     * config is loaded for it.
     */
    public void setCacheEnabled(boolean cacheEnabled)
    {
        this.cacheEnabled = cacheEnabled;
    }

    public boolean skipsConfig()
    {
        return cacheEnabled;
    }

    /**
     * The request's time limit in seconds, 0 for none.
     */
    public int getExecutionMode()
    {
        return timeoutSeconds;
    }

    public int getAllowedConnections()
    {
        return RequestExecutor.ANY_CONNECTION;
    }

    public JSONObject toJson(Context context) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("type", adType.getValue());
        if (adRequest != null)
        {
            json.putOpt("request_agent", adRequest.getRequestAgent());
            json.putOpt("query", adRequest.getQuery());
            json.putOpt("cr_id", adRequest.getCreativeId());
            json.putOpt("test_html", adRequest.getTestHtml());
            if (adRequest.getLocale() != null)
            {
                LocaleHelper.putLocale(adRequest.getLocale(), json);
            }
            if (adRequest.getCategories() != null)
            {
                JSONArray categories = new JSONArray();
                for (Category category : adRequest.getCategories())
                {
                    categories.put(category.getId());
                }
                json.put("categories", categories);
            }
            if (adRequest.getKeywords() != null)
            {
                json.put("keywords", new JSONArray(adRequest.getKeywords()));
            }
            if (adRequest.getTags() != null)
            {
                json.put("tags", new JSONArray(adRequest.getTags()));
            }
            if (adRequest.getTaggedForChildren() != AdRequest.TAGGED_CHILDREN_UNSPECIFIED)
            {
                json.put("tagged_for_children", adRequest.getTaggedForChildren());
            }
            if (adRequest.isNativeListConfigEnabled())
            {
                json.put("native_list", true);
            }
            if (adRequest.getUserProfile() != null)
            {
                json.put("user_profile", adRequest.getUserProfile().toJson());
            }
        }
        if (!json.has("locale"))
        {
            Locale locale = context.getResources().getConfiguration().locale;
            LocaleHelper.putLocale(locale, json);
        }
        if (extras != null)
        {
            json.put("extras", extras.toJson());
        }
        return json;
    }

    @Override
    public String toString()
    {
        return "AdRequestParams{type=" + adType + ", unit=" + getAdUnitId() + "}";
    }
}
