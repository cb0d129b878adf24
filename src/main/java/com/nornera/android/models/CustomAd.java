package com.nornera.android.models;

import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad whose content the app reads itself: two image URLs and an object of custom fields.
 */
public class CustomAd extends Advertisement
{
    // No field initializers: the super constructor calls parseFromJSON before they would run.
    private String primaryImageUrl;
    private String secondaryImageUrl;
    /**
     * Kept as text: the ad is Serializable (it travels in intents), a JSONObject is not.
     */
    private String customFields;

    public CustomAd(JSONObject jsonObject, AdType adType) throws InvalidMappingException
    {
        super(jsonObject, adType);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);
        primaryImageUrl = json.optString("primary_image_url", null);
        secondaryImageUrl = json.optString("secondary_image_url", null);
        JSONObject fields = json.optJSONObject("custom_fields");
        customFields = fields != null ? fields.toString() : null;
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = super.parseToJSON();
        try
        {
            json.putOpt("primary_image_url", primaryImageUrl);
            json.putOpt("secondary_image_url", secondaryImageUrl);
            json.put("custom_fields", getCustomFields());
        }
        catch (JSONException ignored)
        {
        }
        return json;
    }

    public String getPrimaryImageUrl()
    {
        return primaryImageUrl;
    }

    public String getSecondaryImageUrl()
    {
        return secondaryImageUrl;
    }

    /**
     * A new object each call; empty when the ad has no custom fields.
     */
    public JSONObject getCustomFields()
    {
        try
        {
            return customFields != null ? new JSONObject(customFields) : new JSONObject();
        }
        catch (JSONException e)
        {
            return new JSONObject();
        }
    }
}
