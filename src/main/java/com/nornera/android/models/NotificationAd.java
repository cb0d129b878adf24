package com.nornera.android.models;

import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad shown as a system notification: title and text, icon and image, the HTML it opens (inline
 * or by URL), a deep link, the click key it targets, and whether it plays a sound or vibrates.
 */
public class NotificationAd extends Advertisement
{
    // No field initializers: the super constructor calls parseFromJSON before they would run.
    private String title;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private String htmlContent;
    private String htmlUrl;
    private String contentUrl;
    private String deeplinkUrl;
    private String listenerUrl;
    private String targetKey;
    private boolean soundEnabled;
    private boolean vibrationEnabled;

    public NotificationAd(JSONObject jsonObject, AdType adType) throws InvalidMappingException
    {
        super(jsonObject, adType);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws InvalidMappingException
    {
        super.parseFromJSON(json);
        title = json.optString("title", null);
        description = json.optString("ad_text", null);
        iconUrl = json.optString("icon_url", null);
        imageUrl = json.optString("iurl", null);
        htmlContent = json.optString("html", null);
        htmlUrl = json.optString("html_url", null);
        contentUrl = json.optString("content_url", null);
        deeplinkUrl = json.optString("deeplink", null);
        listenerUrl = json.optString("listener_url", null);
        targetKey = json.optString("target_key", "");
        soundEnabled = json.optBoolean("sound");
        vibrationEnabled = json.optBoolean("vibrate");
    }

    @Override
    public JSONObject parseToJSON()
    {
        JSONObject json = super.parseToJSON();
        try
        {
            json.putOpt("title", title);
            json.putOpt("ad_text", description);
            json.putOpt("icon_url", iconUrl);
            json.putOpt("iurl", imageUrl);
            json.putOpt("html", htmlContent);
            json.putOpt("html_url", htmlUrl);
            json.putOpt("content_url", contentUrl);
            json.putOpt("deeplink", deeplinkUrl);
            json.putOpt("listener_url", listenerUrl);
            json.putOpt("target_key", targetKey);
            json.put("sound", soundEnabled);
            json.put("vibrate", vibrationEnabled);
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

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getHtmlContent()
    {
        return htmlContent;
    }

    public String getHtmlUrl()
    {
        return htmlUrl;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }

    public String getDeeplinkUrl()
    {
        return deeplinkUrl;
    }

    public String getListenerUrl()
    {
        return listenerUrl;
    }

    public String getTargetKey()
    {
        return targetKey;
    }

    /**
     * The HTML the notification opens.
     */
    public String getUrl()
    {
        return htmlContent;
    }

    /**
     * Title and text as the notification shows them, or null unless the ad has both.
     */
    public String getDisplayContent()
    {
        if (title == null || title.isEmpty() || description == null || description.isEmpty())
        {
            return null;
        }
        return title + "\n" + description;
    }

    /**
     * The click URL of the target key, else the first one.
     */
    public String getClickUrl()
    {
        String url = getClickUrl(targetKey);
        return url != null ? url : getFirstClickUrl();
    }

    public boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    public boolean isVibrationEnabled()
    {
        return vibrationEnabled;
    }
}
