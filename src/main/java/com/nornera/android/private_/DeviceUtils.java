package com.nornera.android.private_;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.nornera.android.models.ScreenPoint;

/**
 * Screen and device state.
 */
public final class DeviceUtils
{
    private DeviceUtils()
    {
    }

    public static float getDensity(Context context)
    {
        return context.getResources().getDisplayMetrics().density;
    }

    public static ScreenPoint getScreenSizePx(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenPoint(metrics.widthPixels, metrics.heightPixels);
    }

    public static ScreenPoint getScreenSizeDp(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenPoint(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getScreenOrientation(Context context)
    {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        return ConnectionChecker.isConnected(context);
    }

    public static boolean isScreenOn(Context context)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }
}
