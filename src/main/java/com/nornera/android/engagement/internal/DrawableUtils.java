/*
 * Extracts the bitmap behind a BitmapDrawable. Any other drawable type, a BitmapDrawable without a
 * bitmap, or a null drawable yields null.
 */
package com.nornera.android.engagement.internal;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils
{
    public static Bitmap toBitmap(Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() != null)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }
}
