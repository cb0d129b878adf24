package com.nornera.android.ads.core;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.models.Advertisement;
import com.nornera.android.private_.PermissionUtils;

import java.io.Serializable;

/**
 * Represents a click in some advertisement
 */
public final class AdClickTarget
        implements Serializable
{
    private static final String TAG = LogHelper.getTag(AdClickTarget.class);

    /**
     * The click target url
     */
    private final String url;

    /**
     * The deep link url
     */
    private final String deeplink;

    /**
     * Internal constructor.
     *
     * @param url      the click target url
     * @param deeplink the deep link url
     */
    protected AdClickTarget(String url, String deeplink)
    {
        this.url = url;
        this.deeplink = deeplink;
    }

    /**
     * Create a click target with simple urls
     *
     * @param url the click target url
     * @return the {@link AdClickTarget}
     */
    public static AdClickTarget of(String url)
    {
        return new AdClickTarget(url, null);
    }

    /**
     * Creates an {@link AdClickTarget} based on an advertisement and the underlying click url
     * <p/>
     * Use this method when you receive a click or a download start url on the WebView
     * Events of the underlying Ad Service and need to determine the corresponding click key.
     * <p/>
     * For other cases, you probably want to determine the {@link AdClickTarget}
     * based on that click key instead of the click url. (There's a method for that too)
     *
     * @param advertisement the {@link Advertisement} that the user clicked at
     * @param clickUrl      the click or download start url that the advertisement WebView handled
     *                      to an external party
     * @return the corresponding {@link AdClickTarget}
     */
    public static AdClickTarget fromAdvertisement(Advertisement advertisement, String clickUrl)
    {
        // Only URLs on the click endpoint carry a key; any other URL becomes the target as-is,
        // with no deep link.
        String key = extractClickKey(clickUrl);

        if(key == null)
        {
            return new AdClickTarget(clickUrl, null);
        }

        return AdClickTarget.fromAdvertisementWithKey(advertisement, key);
    }

    /**
     * Creates an {@link AdClickTarget} based on an advertisement and the underlying click key
     * <p/>
     * Use this method when you know the underlying click key and need the actual
     * urls to navigate on
     *
     * @param advertisement the advertisement that originated the click
     * @param key           the required click key
     * @return the actual {@link AdClickTarget} for the given click context
     */
    public static AdClickTarget fromAdvertisementWithKey(Advertisement advertisement, String key)
    {
        // An unknown key falls back to the advertisement's first click and download URLs.
        if (advertisement.getClickUrl(key) != null)
        {
            // The download URL for the same key is stored in the deeplink field.
            return new AdClickTarget(
                    advertisement.getClickUrl(key),
                    advertisement.getDownloadUrl(key));
        }
        else
        {
            return new AdClickTarget(advertisement.getFirstClickUrl(),
                    advertisement.getFirstDownloadUrl());
        }
    }

    /**
     * Extracts the underlying click key from the click endpoints
     *
     * @param url the click endpoint provided by the Ad Server
     * @return the underlying click key or null if such a key cannot be determined
     */
    @Nullable
    private static String extractClickKey(String url)
    {
        try
        {
            if (!PermissionUtils.isEmpty(url) && url.contains("exampleads://ads.example/clicks"))
            {
                return Uri.parse(url).getQueryParameter("key");
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return null;
    }

    public String getUrl()
    {
        return url;
    }

    public String getDeeplink()
    {
        return deeplink;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        AdClickTarget that = (AdClickTarget) o;

        // equals and hashCode both use url and deeplink and treat null as a value, so the two stay
        // consistent.
        if (deeplink != null ? !deeplink.equals(that.deeplink) : that.deeplink != null)
        {
            return false;
        }
        if (url != null ? !url.equals(that.url) : that.url != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (deeplink != null ? deeplink.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "{url: " + url + ", deeplink: " + deeplink + "}";
    }
}
