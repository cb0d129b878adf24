package com.nornera.android.private_;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

/**
 * View checks of the ad views.
 */
public final class ViewUtils
{
    private ViewUtils()
    {
    }

    /**
     * Whether the view can be shown here: it exists and, for a web view, the device has a WebView
     * implementation.
     */
    public static boolean isSupported(View view)
    {
        if (view == null)
        {
            return false;
        }
        if (view instanceof WebView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
        {
            return view.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WEBVIEW);
        }
        return true;
    }

    public static boolean isAttachedToWindow(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return view.isAttachedToWindow();
        }
        return view.getWindowToken() != null;
    }
}
