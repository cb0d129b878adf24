/*
 * Reports whether the RecyclerView support class can be loaded. It looks the class up once with
 * Class.forName and caches the answer in a static field, and the method is synchronized so the
 * first lookup and cache write happen once.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.log.LogHelper;

/**
 * Convenience class which checks for the presence of the RecyclerView class within the classpath.
 */

public class RecyclerViewDetector
{
    private static final String isRecyclerViewAvailable =
            LogHelper.getTag(RecyclerViewDetector.class);

    private static final String recyclerViewClassName = "android.support.v7.widget.RecyclerView";

    private static Boolean recyclerViewAvailable;

    public static synchronized boolean isRecyclerViewAvailable()
    {
        if(recyclerViewAvailable == null)
        {
            try
            {
                Class<?> recyclerView = Class.forName(recyclerViewClassName);
                recyclerViewAvailable = recyclerView != null;
            }
            catch (ClassNotFoundException ignored)
            {
                // A missing class is cached as false, so later calls do not repeat the lookup.
                recyclerViewAvailable = false;
            }
        }

        return recyclerViewAvailable;
    }
}
