package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.models.Size;

public class MetricsUtils {

    private MetricsUtils() {}

    /**
     * Converts a dip value to pixels.
     *
     * @param context
     * @param dip
     * @return A float value of the pixels.
     */
    public static float dipToPx(Context context, float dip) {
        // For example, 16 dip at density 2.0 gives 32 px.
        return dip * ScreenHelper.getDensity(context);
    }

    /**
     * Converts a pixel value to dip.
     *
     * @param context
     * @param px
     * @return A float value of the dip.
     */
    static float pxToDipValue(Context context, float px) {
        return px / ScreenHelper.getDensity(context);
    }

    /**
     * Converts a pixel {@link Rect} to dip {@link Rect}.
     *
     * @param context
     * @param rectPx
     * @param rectDip
     */
    public static void pxToDip(Context context, Rect rectPx, Rect rectDip) {
        // The int casts truncate. For example, 33 px at density 2.0 gives 16.5, stored as 16 dip,
        // which converts back to 32 px.
        rectDip.set((int) pxToDipValue(context, rectPx.left),
                (int) pxToDipValue(context, rectPx.top),
                (int) pxToDipValue(context, rectPx.right),
                (int) pxToDipValue(context, rectPx.bottom));
    }

    /**
     * Converts a dip {@link Rect} to pixels {@link Rect}.
     *
     * @param context
     * @param rectDip
     * @param rectPx
     */
    public static void dipToPx(Context context, Rect rectDip, Rect rectPx) {
        // The int casts truncate. For example, 10 dip at density 1.5 gives 15 px, while 11 dip
        // gives 16.5, stored as 16.
        rectPx.set((int) dipToPx(context, rectDip.left),
                (int) dipToPx(context, rectDip.top),
                (int) dipToPx(context, rectDip.right),
                (int) dipToPx(context, rectDip.bottom));
    }

    /**
     * Convert a pixel {@link Size} to dip {@link Size}.
     *
     * @param context
     * @param sizePx
     * @param sizeDip
     */
    public static void pxToDip(Context context, Size sizePx, Size sizeDip) {
        // Values are passed as floats, without the int cast used for Rect.
        sizeDip.set(pxToDipValue(context, sizePx.width),
                pxToDipValue(context, sizePx.height));
    }
}
