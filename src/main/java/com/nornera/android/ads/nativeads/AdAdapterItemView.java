package com.nornera.android.ads.nativeads;

import android.content.Context;
import android.util.AttributeSet;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.models.Advertisement;
import com.nornera.android.models.NativeAd;

/**
 * The view of a native ad row in a list (NativeAdListAdapter, NativeAdRecyclerAdapter). It holds
 * the app's ad layout, with the ilm_* views, and shows in it the ad the list gives.
 */
public class AdAdapterItemView extends AdContentView
{
    private AdAdapterItemInterface adListener;

    public AdAdapterItemView(Context context)
    {
        super(context);
    }

    public AdAdapterItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AdAdapterItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setAdListener(AdAdapterItemInterface listener)
    {
        adListener = listener;
    }

    /**
     * Shows the ad in the row's views.
     */
    public void setAdItem(NativeAd ad)
    {
        loadFrom(ad, new AdViewController.Listener()
        {
            @Override
            public boolean isImpressed(Advertisement ad)
            {
                return adListener != null && adListener.isAdVisualizationRegistered(ad);
            }

            @Override
            public boolean shouldInterceptClick()
            {
                return adListener != null && adListener.onAdClick(AdAdapterItemView.this);
            }
        });
    }
}
