package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.models.Advertisement;

/**
 * Decides whether AdActivity takes on a click: the ads module runs and the click has somewhere to
 * go.
 */
public final class AdClickHandler
{
    private AdClickHandler()
    {
    }

    public static boolean canManageAdClick(Context context, Advertisement ad, AdClickTarget target)
    {
        return context != null && SdkState.Module.ADS.canStart()
                && (!AdValidatorBase.isNullOrEmpty(target.getUrl()) || !AdValidatorBase.isNullOrEmpty(target.getDeeplink()));
    }
}
