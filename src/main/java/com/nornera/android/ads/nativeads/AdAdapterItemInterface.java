package com.nornera.android.ads.nativeads;

import com.nornera.android.models.Advertisement;

/**
 * What an {@link AdAdapterItemView} asks its list about the ad it shows.
 */
public interface AdAdapterItemInterface
{
    /**
     * A click on the ad; true when the list took it on itself, so the SDK does not open the ad.
     */
    boolean onAdClick(AdAdapterItemView adAdapterItemView);

    /**
     * Whether the ad's impression was registered, which a click needs.
     */
    boolean isAdVisualizationRegistered(Advertisement ad);
}
