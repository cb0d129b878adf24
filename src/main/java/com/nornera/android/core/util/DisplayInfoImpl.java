package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.models.Size;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This provides access to the information of the device's display (such as size, density and
 * 'sleep mode' related information). It also provides converting methods around dp and pixels
 * and some measurements related methods.
 */
public class DisplayInfoImpl implements DisplayInfo
{
    private static final String LOG_TAG = LogHelper.getTag(DisplayInfoImpl.class);

    /**
     * Application context to prevent from memory leaks
     */
    private Context context;

    /**
     * Cached version of user present broadcast value
     */
    @VisibleForTesting
    Boolean userPresent;

    /**
     * Broadcast receiver instance used to detect when the screen state changes.
     */
    @VisibleForTesting
    BroadcastReceiver screenReceiver;

    /**
     * Value used to cache the device density
     */
    private Float cachedDensity;

    /**
     * Null whenever no listener is registered. addScreenListener registers the receiver only while
     * this is null.
     */
    @VisibleForTesting
    protected CopyOnWriteArraySet<DisplayInfo.ScreenListener> listeners;

    /**
     * Ensures the receiver is registered at most once and unregistered only when registered.
     */
    @VisibleForTesting
    AtomicBoolean receiverRegistered;

    public DisplayInfoImpl(Context context)
    {
        // Holds only the application context, never an Activity, so the instance can outlive the
        // caller's screens.
        this.context = context.getApplicationContext();
        this.userPresent = null;
        this.cachedDensity = null;
        this.receiverRegistered = new AtomicBoolean(false);
    }

    /**
     * The total size of the display in dp taking into account the orientation
     */
    @Override
    public Size getScreenSizeDp(Context context)
    {
        DisplayMetrics metrics = getDisplayMetrics(context);
        Size pxSize = getScreenSize(context);
        // Pixel size divided by density and rounded, e.g. 1080x1920 px at density 3.0 gives
        // 360x640 dp.
        return new Size(Math.round(pxSize.width / metrics.density),
                Math.round(pxSize.height / metrics.density));
    }

    /**
     * Retrieves the screen size taking into account the orientation
     */
    @Override
    @SuppressLint("NewApi")
    public Size getScreenSize(Context context)
    {
        int height = 0, width = 0;

        // If available, get real width and height using android 4.2's API
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }
        else
        {
            try
            {

                Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Below API 17, the raw size methods are looked up reflectively. Any failure
                // leaves width and height at 0.
                Method getRawHeight = Display.class.getMethod("getRawHeight");
                Method getRawWidth = Display.class.getMethod("getRawWidth");

                height = (Integer) getRawHeight.invoke(display);
                width = (Integer) getRawWidth.invoke(display);
            }
            catch (Exception ignored)
            {
            }
        }

        // May be 0x0 when the reflective lookup failed.
        return new Size(width, height);
    }

    /**
     * Retrieves the current screen orientation
     */
    @Override
    public int getOrientation(Context context)
    {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Retrieves the user device density/dp ratio in the form of how many pixels correspond to one dp.
     *
     * @return density value
     */
    @Override
    public float getDensity()
    {
        // Read once from the application context and cached. Later density changes are not picked
        // up.
        if(cachedDensity == null)
        {
            cachedDensity = getDisplayMetrics(context).density;
        }

        return cachedDensity;
    }

    /**
     * Detects if the screen of the user device is on
     */
    @Override
    public boolean isScreenOn()
    {
        // Once the receiver has seen a broadcast, its cached state is used instead of
        // PowerManager. It is cleared again on unregister.
        if(userPresent != null)
        {
            // Use the best method available to check if the screen is on
            return userPresent;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Below API 20 uses isScreenOn; from 20 on uses isInteractive.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
        {
            return pm.isScreenOn();
        }
        else
        {
            return pm.isInteractive();
        }
    }

    private DisplayMetrics getDisplayMetrics(Context context)
    {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Adds a screen state changes listener
     *
     * @param listener
     * @return true in case of success, false otherwise
     */
    @Override
    public boolean addScreenListener(ScreenListener listener)
    {
        boolean success = true;

        // The receiver is registered only when the first listener arrives. If registration fails,
        // the listener is not stored and false is returned.
        if(listeners == null)
        {
            success = registerReceiver();
        }

        if(success)
        {
            if(listeners == null)
            {
                listeners = new CopyOnWriteArraySet<>();
            }

            return listeners.add(listener);
        }

        return false;
    }

    @VisibleForTesting
    protected boolean registerReceiver()
    {
        try
        {
            if(screenReceiver == null)
            {
                screenReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        if (intent == null)
                        {
                            return;
                        }

                        // USER_PRESENT counts as on and SCREEN_OFF as off. Screen-on without
                        // unlock is not in the filter, so it does not count.
                        boolean screenOn = Intent.ACTION_USER_PRESENT.equals(intent.getAction());

                        // Listeners are notified only on a change, so repeated broadcasts of the
                        // same state are dropped.
                        if(userPresent == null || userPresent != screenOn)
                        {
                            userPresent = screenOn;
                            notifyListeners(screenOn);
                        }
                    }
                };

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_USER_PRESENT);
                filter.addAction(Intent.ACTION_SCREEN_OFF);

                // compareAndSet lets only one call actually register the receiver.
                if(receiverRegistered.compareAndSet(false, true))
                {
                    context.registerReceiver(screenReceiver, filter);
                }
            }

            return true;
        }
        catch (Exception ignored)
        {
            // Resets the flag so a later unregister does not try to remove a receiver that was
            // never registered.
            receiverRegistered.set(false);
            return false;
        }
    }

    private void notifyListeners(boolean screenOn)
    {
        if(listeners != null)
        {
            for (ScreenListener listener : listeners)
            {
                listener.onScreenStateChanged(screenOn);
            }
        }
    }

    /**
     * Removes a screen state changes listener
     *
     * @param listener
     * @return true if listener found and removed, false otherwise
     */
    @Override
    public boolean removeScreenListener(ScreenListener listener)
    {
        if(listeners == null)
        {
            return false;
        }

        boolean success = listeners.remove(listener);

        // Emptying the set unregisters the receiver. The result is then the unregister outcome,
        // not whether the listener was found.
        if(listeners.isEmpty())
        {
            listeners = null;
            return unregisterReceiver();
        }

        return success;
    }

    private boolean unregisterReceiver()
    {
        try
        {
            // Unregisters only if registered. Unregistering an unknown receiver throws
            // IllegalArgumentException.
            if(receiverRegistered.compareAndSet(true, false))
            {
                context.unregisterReceiver(screenReceiver);
            }

            // Clearing userPresent makes isScreenOn fall back to PowerManager.
            screenReceiver = null;
            userPresent = null;
            return true;
        }
        catch (Exception ignored)
        {
            return false;
        }
    }

    /**
     * Converts dp values to pixels
     *
     * @param dp value
     * @return value in pixels
     */
    @Override
    public float dpToPx(float dp)
    {
        return dp * getDensity();
    }

    /**
     * Converts pixel values to dp
     *
     * @param px value
     * @return value in dp
     */
    @Override
    public float pxToDp(float px)
    {
        return px / getDensity();
    }

    /**
     * Convert a rectangle in DIP to a rectangle in pixels
     *
     * @param rectDp rectangle in DIP
     * @param rectPx rectangle in pixels
     */
    @Override
    public void dpToPx(Rect rectDp, Rect rectPx)
    {
        // The int casts truncate toward zero, e.g. 10.7 px becomes 10.
        rectPx.set((int) dpToPx(rectDp.left), (int) dpToPx(rectDp.top),
                (int) dpToPx(rectDp.right), (int) dpToPx(rectDp.bottom));
    }

    /**
     * Convert a rectangle in pixels to a rectangle in dp
     *
     * @param rectPx source rect
     * @param rectDp destination rect
     */
    @Override
    public void pxToDp(Rect rectPx, Rect rectDp)
    {
        // Truncates the same way as dpToPx, e.g. 10.9 dp becomes 10.
        rectDp.set((int) pxToDp(rectPx.left), (int) pxToDp(rectPx.top),
                (int) pxToDp(rectPx.right), (int) pxToDp(rectPx.bottom));
    }

    /**
     * Convert a size in DIP to a size in pixels
     */
    @Override
    public void dpToPx(Size sizeDp, Size sizePx)
    {
        sizePx.set(dpToPx(sizeDp.width), dpToPx(sizeDp.height));
    }

    /**
     * Convert a size in pixels to a size in DIP
     */
    @Override
    public void pxToDp(Size sizePx, Size sizeDp)
    {
        sizeDp.set(pxToDp(sizePx.width), pxToDp(sizePx.height));
    }
}
