/*
 * Decodes images from byte arrays at a reduced size and derives colors from bitmaps. decode first
 * reads only the image bounds and narrows the size hints to the target view's measured size.
 * calculateInSampleSize then picks a power-of-two sample factor before the pixels are decoded.
 * getDominantColor averages all pixel channels, and getContrastingColor picks black or white for a
 * background by its weighted luma.
 */
package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.widget.ImageView;

import com.nornera.android.core.log.LogHelper;

public final class ImageHelper
{

    private static final String tag = LogHelper.getTag(ImageHelper.class);

    /**
     * Default private constructor.
     */
    private ImageHelper()
    {
    }

    public static Bitmap decode(byte[] imageBytes, ImageView imageView, int widthHint, int heightHint)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // With neither hint positive, the image decodes at full size. A hint of zero or less
        // places no limit on its side, because a half dimension divided by the sample size is
        // never below it. A measured view only ever shrinks a hint.
        if(widthHint>0 || heightHint>0)
        {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

           if( imageView != null)
            {
                widthHint = imageView.getMeasuredWidth() > 0 ? Math.min(imageView.getMeasuredWidth(), widthHint) : widthHint;
                heightHint = imageView.getMeasuredHeight() > 0 ? Math.min(imageView.getMeasuredHeight(), heightHint) : heightHint;
            }
            
            // Find the correct scale value. It should be the power of 2.
            options.inSampleSize = calculateInSampleSize(options, widthHint, heightHint);
         }
         
        // decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int width, int height)
    {
        // Raw height and width of image
        final int srcHeight = options.outHeight;
        final int srcWidth = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 source with 1000x750 requested has halves of 2000x1500. Sample
        // sizes 1 and 2 keep both halves at or above the request, so the sample doubles to 4. Then
        // 500 < 1000 stops the loop, and the decode is 1000x750.
        if (srcHeight > height || srcWidth > width)
        {
            final int halfHeight = srcHeight / 2;
            final int halfWidth = srcWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= height
                    && (halfWidth / inSampleSize) >= width)
            {
                inSampleSize *= 2;
                // Guards against the sample size overflowing
                if (inSampleSize == 0)
                {
                    return 1;
                }
            }
        }

        return inSampleSize;
    }

    public static int getDominantColor(Bitmap image)
    {
        if(image==null)
            return 0x00000000;

        // Sums are long because an int could overflow after adding up to 255 per channel over
        // about 8.4 million pixels.
        long a = 0;
        long r = 0;
        long g = 0;
        long b = 0;

        boolean containsTransparency = image.hasAlpha();
        int nPixels = image.getWidth() * image.getHeight();
        int[] colors = new int[nPixels];
        image.getPixels(colors, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        int height = image.getHeight();
        for(int y = 0; y < height; y++)
        {
            int width = image.getWidth();
            for (int x = 0; x < width; x++)
            {
                final int offset = y*width+x;
                final int color = colors[offset];
                r += (color >> 16) & 0xFF;
                g += ( color >> 8 ) & 0xFF;
                b += color & 0xFF;

                // Alpha uses an unsigned shift so a 0xFF top byte counts as 255 rather than
                // sign-extending.
                if(containsTransparency)
                    a += (color >>> 24);
            }
        }

        // Without alpha, the average is forced opaque. Example: one 0xFFFF0000 and one 0xFF0000FF
        // pixel give r=127, g=0, b=127, which is 0xFF7F007F.
        a = containsTransparency?a/nPixels: 0xFF;
        r /= nPixels;
        g /= nPixels;
        b /= nPixels;

        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    @ColorInt
    public static int getContrastingColor(@ColorInt int color) {
        // Weights 0.299/0.587/0.114 are scaled by 1000 and divided as integers before widening.
        // White scores 255 and gets black, while pure blue scores 29 and gets white.
        double y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return y >= 172 ? Color.BLACK : Color.WHITE;
    }

}
