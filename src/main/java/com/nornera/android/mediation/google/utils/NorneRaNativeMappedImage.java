/*
 * Holds one native ad image for Google's mediation layer: a drawable, the URL it came from parsed
 * into a Uri, and a scale, all fixed at construction.
 */
package com.nornera.android.mediation.google.utils;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;

public class NorneRaNativeMappedImage extends NativeAd.Image {
    private Drawable drawable;
    private Uri imageUri;
    private double scale;

    public NorneRaNativeMappedImage(Drawable drawable, String imageUrl, double scale)
    {
        // Callers pass a map lookup here, so this can be null.
        this.drawable = drawable;
        this.imageUri = Uri.parse(imageUrl);
        this.scale = scale;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public Uri getUri() {
        return imageUri;
    }

    @Override
    public double getScale() {
        return scale;
    }
}
