package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image bytes, subsampled by a power of two while the image stays at least the requested
 * size (0 keeps that side at full size).
 */
public final class BitmapDecoder
{
    private BitmapDecoder()
    {
    }

    public static Bitmap decode(byte[] data, BitmapFactory.Options options, int requestedWidth, int requestedHeight)
    {
        BitmapFactory.Options decodeOptions = options != null ? options : new BitmapFactory.Options();
        if (requestedWidth > 0 || requestedHeight > 0)
        {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int sampleSize = 1;
            while ((requestedWidth <= 0 || bounds.outWidth / (sampleSize * 2) >= requestedWidth)
                    && (requestedHeight <= 0 || bounds.outHeight / (sampleSize * 2) >= requestedHeight))
            {
                sampleSize *= 2;
            }
            decodeOptions.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
    }
}
