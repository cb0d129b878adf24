package com.nornera.android.ads.views;

import android.content.Context;

/**
 * The container an ad is moved into while it is expanded (filling AdActivity) or resized (laid over
 * the app's window). Its close button reports to the listener the ad's controller sets.
 */
public class EnhancedView extends CloseableLayout
{
    /**
     * Told when the user closes the enhanced ad.
     */
    public interface OnCloseListener
    {
        void onClose(EnhancedView view);
    }

    private OnCloseListener onCloseListener;

    public EnhancedView(Context context)
    {
        super(context);
    }

    public void setOnCloseListener(OnCloseListener listener)
    {
        onCloseListener = listener;
    }

    @Override
    protected void onClose()
    {
        if (onCloseListener != null)
        {
            onCloseListener.onClose(this);
        }
    }
}
