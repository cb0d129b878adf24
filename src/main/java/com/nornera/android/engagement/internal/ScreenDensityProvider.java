package com.nornera.android.engagement.internal;

/**
 * The screen density that push image URL templates are filled with.
 */
public interface ScreenDensityProvider
{
    float getDensity();
}
