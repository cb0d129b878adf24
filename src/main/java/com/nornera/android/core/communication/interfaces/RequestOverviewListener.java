package com.nornera.android.core.communication.interfaces;

import android.content.Context;

import com.nornera.android.core.private_.RequestOverview;

/**
 * Told about each finished request.
 */
public interface RequestOverviewListener
{
    void handleRequestOverview(Context context, RequestOverview requestOverview);
}
