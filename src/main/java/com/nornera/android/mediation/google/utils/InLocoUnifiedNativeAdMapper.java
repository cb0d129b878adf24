/*
 * Adapts a NativeAdResponse into Google's unified native ad format. Unlike the content mapper, it
 * also carries the star rating and places the small image as the icon rather than the logo. Field
 * values are copied once in the constructor, and the instance later passes impressions and clicks
 * to the response while it still holds a context.
 */
package com.nornera.android.mediation.google.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.nornera.android.ads.nativeads.NativeAdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InLocoUnifiedNativeAdMapper extends UnifiedNativeAdMapper implements NativeAdMapperInterface {

    /**
     * Package-visible so the content mapper reuses the same scale for its images.
     */
    static final double DEFAULT_IMAGE_SCALE = 1.0d;

    private NativeAdResponse nativeAd;
    private Context context;

    public InLocoUnifiedNativeAdMapper(Context context, NativeAdResponse nativeAd,
                                       HashMap<String, Drawable> downloadedImagesMap)
    {
        this.nativeAd = nativeAd;
        this.context = context;

        setHeadline(nativeAd.getTitle());
        setBody(nativeAd.getDescription());
        setCallToAction(nativeAd.getCallToAction());
        setStarRating(nativeAd.getRating());
        setAdvertiser(nativeAd.getHighlightText());

        // Set the secondary image (icon)
        setIcon(new NorneRaNativeMappedImage(downloadedImagesMap.get("icon_key"),
                nativeAd.getIconUrl(), DEFAULT_IMAGE_SCALE));

        // Set the primary image
        List<NativeAd.Image> mainImageList = new ArrayList<>();
        // Only one main image is supplied; a missing "image_key" entry leaves its drawable null.
        mainImageList.add(new NorneRaNativeMappedImage(downloadedImagesMap.get("image_key"),
                nativeAd.getMainImageUrl(), DEFAULT_IMAGE_SCALE));
        setImages(mainImageList);

        setOverrideClickHandling(false);
        setOverrideImpressionRecording(false);
    }

    @Override
    public void recordImpression() {
        if (context != null) {
            nativeAd.registerImpression(context);
        }
    }

    @Override
    public void handleClick(View view) {
        if (context != null) {
            nativeAd.performClick(context);
        }
    }

    @Override
    public void destroy() {
        // Clearing the context turns later recordImpression and handleClick calls into no-ops.
        context = null;
    }
}
