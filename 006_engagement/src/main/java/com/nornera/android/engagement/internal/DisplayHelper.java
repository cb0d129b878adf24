package com.nornera.android.engagement.internal;

import android.content.Context;

import com.nornera.android.core.AppContext;

public class DisplayHelper
{
    public DisplayHelper(Context context)
    {
        AppContext.init(context);
    }

    /**
     * Density is read from the current resources on every call.
     */
    public float getDensity()
    {
        return AppContext.get().getResources().getDisplayMetrics().density;
    }
}
