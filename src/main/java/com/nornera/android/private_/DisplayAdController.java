package com.nornera.android.private_;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.core.AdWebViewCallbacks;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.models.MarkupAdvertisement;

/**
 * Shows display markup that needs no MRAID bridge in a plain AdWebView: the ad is shown once the
 * page loads, and a page the user's touch opens is the ad's click.
 */
public class DisplayAdController extends AdViewController<MarkupAdvertisement>
{
    private AdWebView webView;

    public DisplayAdController(AdContentView container)
    {
        super(container);
    }

    @Override
    protected void bindAdContent(@NonNull AdContentView container, @NonNull MarkupAdvertisement ad)
    {
        if (webView == null)
        {
            webView = new AdWebView(container.getContext());
            webView.setAdWebViewClient(new AdWebViewCallbacks()
            {
                @Override
                public void onWebViewReady(@NonNull AdWebView view)
                {
                    notifyAdShown(getAdModel());
                }

                @Override
                public boolean shouldOverrideUrlLoading(@NonNull AdWebView view, String url, boolean hasGesture)
                {
                    MarkupAdvertisement current = getAdModel();
                    if (hasGesture && current != null)
                    {
                        handleClick(current, AdClickTarget.fromAdvertisement(current, url));
                    }
                    return true;
                }

                @Override
                public void onWebViewError(@NonNull AdWebView view, @NonNull AdError error, String description, String url)
                {
                    notifyError(error);
                }
            });
            container.addView(webView, new FrameLayout.LayoutParams(ad.getAdType().getWidthPx(container.getContext()),
                    ad.getAdType().getHeightPx(container.getContext()), Gravity.CENTER));
        }
        if (ad.getHtml() == null)
        {
            notifyError(AdError.INVALID_REQUEST);
            return;
        }
        webView.loadHtml(ad.getHtml());
    }

    @Override
    public void resume()
    {
        if (webView != null)
        {
            webView.onResume();
        }
    }

    @Override
    public void pause(boolean isFinishing)
    {
        if (webView != null)
        {
            webView.onPause();
        }
    }

    @Override
    public void destroy()
    {
        if (webView != null)
        {
            if (webView.getParent() != null)
            {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
    }
}
