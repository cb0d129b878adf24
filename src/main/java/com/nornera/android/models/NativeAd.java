package com.nornera.android.models;

import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native ad: the texts and images an app lays out itself. Its JSON keys are the ones its click
 * keys name (title, ad_text, highlight_text, button_text, offer_text, exp, iurl, icon_url), and
 * rating.
 */
public class NativeAd extends Advertisement
{
    // No field initializers: the super constructor calls parseFromJSON before they would run.
    private String title;
    private String description;
    private String highlightText;
    private String callToAction;
    private String offer;
    private String expiration;
    private String mainImageUrl;
    private String iconUrl;
    private Double rating;

    public NativeAd(JSONObject jsonObject, AdType adType) throws InvalidMappingException
    {
        super(jsonObject, adType);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);
        title = json.optString("title", null);
        description = json.optString("ad_text", null);
        highlightText = json.optString("highlight_text", null);
        callToAction = json.optString("button_text", null);
        offer = json.optString("offer_text", null);
        expiration = json.optString("exp", null);
        mainImageUrl = json.optString("iurl", null);
        iconUrl = json.optString("icon_url", null);
        rating = json.has("rating") && !json.isNull("rating") ? json.optDouble("rating") : null;
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = super.parseToJSON();
        try
        {
            json.putOpt("title", title);
            json.putOpt("ad_text", description);
            json.putOpt("highlight_text", highlightText);
            json.putOpt("button_text", callToAction);
            json.putOpt("offer_text", offer);
            json.putOpt("exp", expiration);
            json.putOpt("iurl", mainImageUrl);
            json.putOpt("icon_url", iconUrl);
            json.putOpt("rating", rating);
        }
        catch (JSONException ignored)
        {
        }
        return json;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public Double getRating()
    {
        return rating;
    }

    public String getHighlightText()
    {
        return highlightText;
    }

    public String getCallToAction()
    {
        return callToAction;
    }

    public String getOffer()
    {
        return offer;
    }

    public String getExpiration()
    {
        return expiration;
    }

    public String getMainImageUrl()
    {
        return mainImageUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getImage()
    {
        return mainImageUrl;
    }

    public String getIcon()
    {
        return iconUrl;
    }
}
