package com.nornera.android.core.private_;

import android.content.Context;

/**
 * Told about each request sent.
 */
public interface RequestOverviewListener
{
    void onRequestOverview(Context context, RequestOverview overview);
}
