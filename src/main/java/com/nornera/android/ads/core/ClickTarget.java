/*
 * Immutable, serializable pair of a click URL and an optional deeplink, with value equality on
 * both fields. ofAdClick inspects a requested URL: when it contains the SDK clicks prefix and
 * carries a key query parameter, ofAd uses that key to pick the ad's click and download URLs.
 * Otherwise the requested URL is used as it is, with no deeplink.
 */
package com.nornera.android.ads.core;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.models.Advertisement;
import com.nornera.android.private_.PermissionUtils;

import java.io.Serializable;

public final class ClickTarget implements Serializable
{

    private static final String TAG = LogHelper.getTag(ClickTarget.class);
    private final String url;
    private final String deeplink;

    protected ClickTarget(String url, String deeplink)
    {
        this.url = url;
        this.deeplink = deeplink;
    }

    public static ClickTarget ofUrl(String url)
    {
        return new ClickTarget(url, null);
    }

    public static ClickTarget ofAdClick(Advertisement ad, String requestedUrl)
    {
        // A requested URL containing the clicks prefix with query key=buy yields "buy"; any other
        // URL, or one with no key parameter, yields null.
        String buttonKey = extractClickKey(requestedUrl);

        if (buttonKey == null)
        {
            return new ClickTarget(requestedUrl, null);
        }

        return ofAd(ad, buttonKey);
    }

    /**
     * When the ad has no url for the key, the target falls back to the ad's first click and download URLs.
     */
    public static ClickTarget ofAd(Advertisement ad, String buttonKey)
    {
        if (ad.getClickUrl(buttonKey) != null)
        {
            // In both branches the ad's download URL fills the deeplink field, and it may be null.
            return new ClickTarget(ad.getClickUrl(buttonKey), ad.getDownloadUrl(buttonKey));
        }

        return new ClickTarget(ad.getFirstClickUrl(), ad.getFirstDownloadUrl());
    }

    @Nullable
    private static String extractClickKey(String requestedUrl)
    {
        try
        {
            // Returns null whenever requestedUrl is empty.
            if (PermissionUtils.isEmpty(requestedUrl))
            {
                return null;
            }

            // contains rather than startsWith: the prefix is accepted anywhere in the string.
            if (!requestedUrl.contains("sdk://ads.example/clicks"))
            {
                return null;
            }

            Uri uri = Uri.parse(requestedUrl);
            return uri.getQueryParameter("key");
        }
        catch (Exception e)
        {
            // A parse failure yields null, which turns the click into a plain URL target.
            return null;
        }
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

        ClickTarget that = (ClickTarget) o;

        // Null-safe field comparison: two targets with both fields null are equal, which matches
        // hashCode mapping null to 0.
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
        // Standard 31-multiplier combination; a target whose url and deeplink are both null hashes
        // to 0.
        result = 31 * result + (deeplink != null ? deeplink.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "{" + "url: " + url + ", deeplink: " + deeplink + '}';
    }
}
