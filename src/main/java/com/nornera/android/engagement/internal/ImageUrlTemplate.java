package com.nornera.android.engagement.internal;

import android.support.annotation.Nullable;

import com.nornera.android.core.util.Validator;

final class ImageUrlTemplate
{

    /**
     * A null or empty URL is returned as it is. Every occurrence of each placeholder is replaced.
     */
    static String replaceDimensions(@Nullable String url, int width, int height, float dpr)
    {
        if (Validator.isNullOrEmpty(url))
        {
            return url;
        }

        // Example: "img?w={width}&h={height}&d={dpr}" with 44, 44, 2.0 becomes
        // "img?w=44&h=44&d=2.0".
        return url.replace("{width}", String.valueOf(width))
                .replace("{height}", String.valueOf(height))
                .replace("{dpr}", String.valueOf(dpr));
    }
}
