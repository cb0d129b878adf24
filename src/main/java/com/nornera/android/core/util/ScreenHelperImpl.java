/*
 * Answers screen size, orientation, density and on/off state, and converts between dp and px with
 * a cached density. The first listener added registers a broadcast receiver for user-present and
 * screen-off. Each broadcast that changes the cached userPresent state notifies all listeners.
 * Removing the last listener unregisters the receiver and clears that state. While the cached
 * state is set, isScreenOn answers from it instead of asking PowerManager.
 */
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

public class ScreenHelperImpl implements ScreenHelper
{
    private static final String TAG = LogHelper.getTag( ScreenHelperImpl.class );

    /**
     * Stored as the application context and used for density, the power service and receiver
     * registration. Size and orientation queries use the caller's context instead.
     */
    private Context context;

    @VisibleForTesting
    protected CopyOnWriteArraySet<ScreenStateListener> mListeners;

    @VisibleForTesting
    BroadcastReceiver screenReceiver;

    @VisibleForTesting
    Boolean userPresent;

    /**
     * compareAndSet on this flag gates each register and unregister call, so neither happens twice
     * in a row.
     */
    @VisibleForTesting
    AtomicBoolean receiverRegistered;

    /**
     * Filled on the first getDensity call from the stored context and never refreshed afterwards.
     */
    private Float density;

    public ScreenHelperImpl( Context context )
    {
        // Only the application context is kept; the passed-in context is not stored.
        this.context = context.getApplicationContext();
        userPresent = null;
        density = null;
        receiverRegistered = new AtomicBoolean( false );
    }

    @Override
    public Size getScreenSizeInDp( Context context )
    {
        DisplayMetrics metrics = getDisplayMetrics( context );
        Size px = getScreenSizeInPx( context );
        // Divides the real pixel size by density and rounds. For example, 1080 by 1920 px at
        // density 2.75 gives 393 by 698 dp.
        return new Size( Math.round( px.width / metrics.density ), Math.round( px.height / metrics.density ) );
    }

    @Override
    @SuppressLint( "NewApi" )
    public Size getScreenSizeInPx( Context context )
    {
        int width = 0;
        int height = 0;
        // The whole display, system decorations included: from API 17 through getRealMetrics,
        // below it from getRawWidth/getRawHeight via reflection. Any failure there leaves the size
        // at 0 by 0.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            DisplayMetrics metrics = new DisplayMetrics();
            ( (WindowManager) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getRealMetrics( metrics );
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        else
        {
            try
            {
                WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
                Display display = wm.getDefaultDisplay();
                Method getRealHeight = Display.class.getMethod( "getRawHeight" );
                Method getRealWidth = Display.class.getMethod( "getRawWidth" );
                height = (Integer) getRealHeight.invoke( display );
                width = (Integer) getRealWidth.invoke( display );
            }
            catch ( Exception e )
            {
                // IGNORE
            }
        }
        return new Size( width, height );
    }

    @Override
    public int getScreenOrientation( Context context )
    {
        return context.getResources().getConfiguration().orientation;
    }

    @Override
    public float getDensity()
    {
        // The first call reads density from the application context's display metrics. Later calls
        // reuse it, so a density change is not seen.
        if ( density == null )
        {
            density = getDisplayMetrics( this.context ).density;
        }
        return density;
    }

    @Override
    public boolean isScreenOn()
    {
        // The last broadcast answers here, ahead of PowerManager, until the receiver is
        // unregistered.
        if ( userPresent != null )
        {
            return userPresent;
        }

        PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE );

        // Below API 20 this uses the older isScreenOn; from API 20 it uses isInteractive.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH )
        {
            return pm.isScreenOn();
        }
        else
        {
            return pm.isInteractive();
        }
    }

    private DisplayMetrics getDisplayMetrics( Context context )
    {
        return context.getResources().getDisplayMetrics();
    }

    @Override
    public boolean addScreenStateListener( ScreenStateListener listener )
    {
        // The first listener triggers registration. If that fails, the listener is not added and
        // false is returned.
        if ( mListeners == null )
        {
            if ( !registerBroadcastReceiver() )
            {
                return false;
            }
        }

        if ( mListeners == null )
        {
            mListeners = new CopyOnWriteArraySet<>();
        }

        // Returns false for a listener that is already in the set.
        return mListeners.add( listener );
    }

    @VisibleForTesting
    protected boolean registerBroadcastReceiver()
    {
        try
        {
            // An existing receiver is reused as is, without registering it again.
            if ( screenReceiver == null )
            {
                screenReceiver = new BroadcastReceiver()
                {

                    public void onReceive( Context context, Intent intent )
                    {
                        if ( intent == null )
                        {
                            return;
                        }

                        // Any action other than user-present, here only screen-off, counts as not
                        // present.
                        boolean present = Intent.ACTION_USER_PRESENT.equals( intent.getAction() );
                        // Notifies on the first broadcast or on a change only, so repeated
                        // screen-off broadcasts reach listeners once.
                        if ( userPresent == null || userPresent != present )
                        {
                            userPresent = present;
                            notifyScreenStateChanged( present );
                        }
                    }
                };

                IntentFilter filter = new IntentFilter();
                filter.addAction( Intent.ACTION_USER_PRESENT );
                filter.addAction( Intent.ACTION_SCREEN_OFF );

                // Registers only if not already registered, so two racing calls do not both
                // register.
                if ( receiverRegistered.compareAndSet( false, true ) )
                {
                    context.registerReceiver( screenReceiver, filter );
                }
            }

            return true;
        }
        catch ( Exception e )
        {
            // Both are reset so a later addScreenStateListener tries again from scratch.
            receiverRegistered.set( false );
            screenReceiver = null;

            return false;
        }
    }

    private void notifyScreenStateChanged( boolean isScreenOn )
    {
        if ( mListeners != null )
        {
            // CopyOnWriteArraySet iterates over a snapshot, so a listener may remove itself during
            // notification without a ConcurrentModificationException.
            for ( ScreenStateListener listener : mListeners )
            {
                listener.onScreenStateChanged( isScreenOn );
            }
        }
    }

    @Override
    public boolean removeScreenStateListener( ScreenStateListener listener )
    {
        if ( mListeners == null )
        {
            return false;
        }

        boolean removed = mListeners.remove( listener );

        // Removing the last listener drops the set and unregisters. The result is then that of
        // unregistering, not of the removal.
        if ( mListeners.isEmpty() )
        {
            mListeners = null;
            return unregisterBroadcastReceiver();
        }

        return removed;
    }

    private boolean unregisterBroadcastReceiver()
    {
        try
        {
            // Unregisters only if registered, then clears the receiver and cached state so
            // isScreenOn goes back to PowerManager.
            if ( receiverRegistered.compareAndSet( true, false ) )
            {
                context.unregisterReceiver( screenReceiver );
            }

            screenReceiver = null;
            userPresent = null;

            return true;
        }
        catch ( Exception e )
        {
            return false;
        }
    }

    @Override
    public float dipToPx( float dip )
    {
        // For example, 16 dp at density 2.0 gives 32 px.
        return dip * getDensity();
    }

    @Override
    public float pxToDip( float px )
    {
        return px / getDensity();
    }

    @Override
    public void pxToDip( Rect px, Rect dip )
    {
        // Each edge is converted, then truncated toward zero by the int cast. For example, left
        // 301 px at density 2.0 becomes 150 dp.
        dip.set( (int) pxToDip( px.left ),
                (int) pxToDip( px.top ),
                (int) pxToDip( px.right ),
                (int) pxToDip( px.bottom ) );
    }

    @Override
    public void dipToPx( Rect dip, Rect px )
    {
        px.set( (int) dipToPx( dip.left ),
                (int) dipToPx( dip.top ),
                (int) dipToPx( dip.right ),
                (int) dipToPx( dip.bottom ) );
    }

    @Override
    public void pxToDip( Size px, Size dip )
    {
        dip.set( pxToDip( px.width ), pxToDip( px.height ) );
    }

    @Override
    public void dipToPx( Size dip, Size px )
    {
        px.set( dipToPx( dip.width ), dipToPx( dip.height ) );
    }

}
