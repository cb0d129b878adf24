package com.nornera.android.private_;

import android.content.Context;

public final class ContextHolder
{
    public static Context context;

    public synchronized static void setContext(Context context)
    {
        if (context != null)
        {
            ContextHolder.context = context.getApplicationContext();
        }
    }

    public static Context getContext()
    {
        AdValidatorBase.requireNotNull(context, "Context");

        return context;
    }
}
