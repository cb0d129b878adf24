package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * A short hash of what an image looks like (an average hash): the image is drawn in a square of
 * the given size, each pixel gives one bit, set where it is brighter than the mean, and the bits
 * are written in hexadecimal. Alike images give alike hashes.
 */
public final class ImageHashUtils
{
    private ImageHashUtils()
    {
    }

    public static String computeHash(Drawable drawable, int size)
    {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);

        int[] luminance = new int[size * size];
        long sum = 0;
        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                int pixel = bitmap.getPixel(x, y);
                int value = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                luminance[y * size + x] = value;
                sum += value;
            }
        }
        bitmap.recycle();
        long mean = sum / luminance.length;

        StringBuilder hash = new StringBuilder();
        for (int i = 0; i < luminance.length; i += 4)
        {
            int nibble = 0;
            for (int bit = 0; bit < 4; bit++)
            {
                nibble <<= 1;
                if (i + bit < luminance.length && luminance[i + bit] > mean)
                {
                    nibble |= 1;
                }
            }
            hash.append(Integer.toHexString(nibble));
        }
        return hash.toString();
    }
}
