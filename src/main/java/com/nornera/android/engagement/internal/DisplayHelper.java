/*
 * Reports screen density from the shared context's display metrics; the constructor stores the
 * given context in ContextHolder, and getDensity reads it back from there.
 */
package com.nornera.android.engagement.internal;

import android.content.Context;

import com.nornera.android.private_.ContextHolder;

public class DisplayHelper implements ScreenDensityProvider
{
    public DisplayHelper(Context context)
    {
        ContextHolder.setContext(context);
    }

    public float getDensity()
    {
        return ContextHolder.getContext().getResources().getDisplayMetrics().density;
    }
}
