/*
 * Callback for a batch image download: named drawables on success, or failure.
 */
package com.nornera.android.mediation.google.utils;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public interface DrawableDownloadListener
{
    void onDownloadSuccess(HashMap<String, Drawable> downloadedDrawables);

    void onDownloadFailure();
}
