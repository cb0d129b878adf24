/*
 * Adapts a NativeAdResponse into Google's content native ad format for mediation. The constructor
 * copies the text fields once and wraps two pre-downloaded drawables, looked up by fixed keys,
 * together with their source URLs. After that, the instance passes impressions and clicks back to
 * the response until destroy detaches the context.
 */
package com.nornera.android.mediation.google.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.mediation.NativeContentAdMapper;
import com.nornera.android.ads.nativeads.NativeAdResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InLocoContentNativeAdMapper extends NativeContentAdMapper implements NativeAdMapperInterface {

    private NativeAdResponse nativeAd;
    private Context context;

    public InLocoContentNativeAdMapper(Context context, NativeAdResponse nativeAd,
                                       HashMap<String, Drawable> downloadedImagesMap) {
        this.nativeAd = nativeAd;
        this.context = context;

        setHeadline(nativeAd.getTitle());
        setBody(nativeAd.getDescription());
        setCallToAction(nativeAd.getCallToAction());
        setAdvertiser(nativeAd.getHighlightText());
        // A key missing from the map yields a null drawable, so the image then carries only its
        // URI.
        setLogo(new NorneRaNativeMappedImage(downloadedImagesMap.get("icon_key"),
                nativeAd.getIconUrl(), InLocoUnifiedNativeAdMapper.DEFAULT_IMAGE_SCALE));

        List<NativeAd.Image> mainImageList = new ArrayList<>();
        mainImageList.add(new NorneRaNativeMappedImage(downloadedImagesMap.get("image_key"),
                nativeAd.getMainImageUrl(), InLocoUnifiedNativeAdMapper.DEFAULT_IMAGE_SCALE));
        setImages(mainImageList);

        // With both overrides off, the Google layer tracks clicks and impressions itself and calls
        // handleClick and recordImpression below.
        setOverrideClickHandling(false);
        setOverrideImpressionRecording(false);
    }


    @Override
    public void recordImpression() {
        // Skipped once destroy has cleared the context.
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
        context = null;
    }
}
