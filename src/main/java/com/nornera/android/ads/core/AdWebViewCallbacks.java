/*
 * Callbacks for an AdWebView with no-op defaults for readiness, URL loading and errors. Subclasses
 * override only what they need, and shouldOverrideUrlLoading returns false unless overridden.
 */
package com.nornera.android.ads.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.views.AdWebView;

public class AdWebViewCallbacks {

    public void onWebViewReady(@NonNull AdWebView webView) {

    }

    public boolean shouldOverrideUrlLoading(@NonNull AdWebView webView, String url, boolean hasGesture) {
        return false;
    }

    public void onWebViewError(@NonNull AdWebView webView, @NonNull AdError error, @Nullable String description, @Nullable String url) {

    }

}
