package com.nornera.android.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nornera.android.R;

/**
 * A FrameLayout that can show a close button over its content. A tap on the button calls
 * onClose(); subclasses also hear when the layout is shown or hidden and when the orientation
 * changes.
 */
public class CloseableLayout extends FrameLayout
{
    private ImageView closeButton;
    private boolean closeEnabled;
    private int closeButtonGravity = Gravity.TOP | Gravity.END;
    private boolean visible;
    private int orientation;

    public CloseableLayout(Context context)
    {
        super(context);
        init();
    }

    public CloseableLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CloseableLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    public CloseableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        orientation = getResources().getConfiguration().orientation;
    }

    public boolean isCloseEnabled()
    {
        return closeEnabled;
    }

    /**
     * Shows or hides the close button.
     */
    public void setCloseEnabled(boolean enabled)
    {
        closeEnabled = enabled;
        if (enabled && closeButton == null)
        {
            closeButton = createCloseButton();
            super.addView(closeButton, -1, closeButtonParams());
        }
        if (closeButton != null)
        {
            closeButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
            closeButton.bringToFront();
        }
    }

    public int getCloseButtonGravity()
    {
        return closeButtonGravity;
    }

    /**
     * Where the close button sits, as Gravity flags.
     */
    public void setCloseButtonGravity(int gravity)
    {
        closeButtonGravity = gravity;
        if (closeButton != null)
        {
            closeButton.setLayoutParams(closeButtonParams());
        }
    }

    /**
     * Called when the close button is tapped.
     */
    protected void onClose()
    {
    }

    /**
     * Called when the layout becomes shown or hidden on screen.
     */
    protected void onVisibleChanged(boolean isVisible)
    {
    }

    /**
     * Called when the configuration's orientation changes (Configuration.ORIENTATION_*).
     */
    protected void onOrientationChanged(int orientation)
    {
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);
        // The close button stays over the content added after it.
        if (closeButton != null && child != closeButton)
        {
            closeButton.bringToFront();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        updateVisible();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        updateVisible();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation)
        {
            orientation = newConfig.orientation;
            onOrientationChanged(orientation);
        }
    }

    private void updateVisible()
    {
        boolean nowVisible = getWindowVisibility() == View.VISIBLE && isShown();
        if (nowVisible != visible)
        {
            visible = nowVisible;
            onVisibleChanged(nowVisible);
        }
    }

    private ImageView createCloseButton()
    {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        ImageView button = new ImageView(getContext());
        button.setPadding(padding, padding, padding, padding);
        button.setImageResource(R.drawable.ilm_interstitial_ad_close_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClose();
            }
        });
        return button;
    }

    private FrameLayout.LayoutParams closeButtonParams()
    {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, closeButtonGravity);
    }
}
