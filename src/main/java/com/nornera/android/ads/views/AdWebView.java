package com.nornera.android.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdWebViewCallbacks;
import com.nornera.android.core.views.NorneRaWebView;
import com.nornera.android.private_.HtmlUtils;
import com.nornera.android.private_.TouchTracker;

/**
 * The web view an ad's markup runs in. It reports to its AdWebViewCallbacks when the page is
 * ready, each URL the page navigates to (with whether the user had just touched the ad) and load
 * errors as AdError.
 */
public class AdWebView extends NorneRaWebView
{
    private AdWebViewCallbacks adWebViewClient;
    private final TouchTracker touchTracker;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context)
    {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        touchTracker = new TouchTracker(this);
        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                onPageReady();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return adWebViewClient != null
                        && adWebViewClient.shouldOverrideUrlLoading(AdWebView.this, url, wasInteracted());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                if (adWebViewClient != null)
                {
                    adWebViewClient.onWebViewError(AdWebView.this, toAdError(errorCode), description, failingUrl);
                }
            }
        });
    }

    public void setAdWebViewClient(@Nullable AdWebViewCallbacks client)
    {
        adWebViewClient = client;
    }

    @Nullable
    protected AdWebViewCallbacks getAdWebViewClient()
    {
        return adWebViewClient;
    }

    /**
     * Loads ad markup, wrapped in a page of its own when it is not one.
     */
    public void loadHtml(String html)
    {
        loadDataWithBaseURL(null, HtmlUtils.wrapHtml(html), "text/html", "UTF-8", null);
    }

    /**
     * Whether the user touched the ad within the last moment, as a click does.
     */
    public boolean wasInteracted()
    {
        return touchTracker.wasRecentlyTouched();
    }

    /**
     * The page finished loading.
     */
    protected void onPageReady()
    {
        if (adWebViewClient != null)
        {
            adWebViewClient.onWebViewReady(this);
        }
    }

    /**
     * The error codes NorneRaWebView and WebViewClient report, as the ad error they mean.
     */
    static AdError toAdError(int errorCode)
    {
        switch (errorCode)
        {
            case WebViewClient.ERROR_TIMEOUT:
                return AdError.TIMEOUT;
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_HOST_LOOKUP:
                return AdError.NETWORK_NOT_AVAILABLE;
            case WebViewClient.ERROR_AUTHENTICATION:
                return AdError.UNAUTHORIZED;
            case WebViewClient.ERROR_BAD_URL:
                return AdError.INVALID_REQUEST;
            default:
                return AdError.INTERNAL_ERROR;
        }
    }
}
