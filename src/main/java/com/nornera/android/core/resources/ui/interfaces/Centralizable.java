/*
 * Lets a view report the real size and offset used for centring, and fit and scale-limit flags.
 */
package com.nornera.android.core.resources.ui.interfaces;

public interface Centralizable
{
    float getRealWidth();

    float getRealHeight();

    float getRealX();

    float getRealY();

    boolean isToFitOnScreen();

	boolean isToChangeScaleBoundaries();
}
