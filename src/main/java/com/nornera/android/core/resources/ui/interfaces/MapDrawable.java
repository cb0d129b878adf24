/*
 * Exposes a drawable, optionally scaled, with its size, floor position and floor size.
 */
package com.nornera.android.core.resources.ui.interfaces;

import android.graphics.drawable.Drawable;

public interface MapDrawable
{
	Drawable getImageDrawable(boolean scaled);

	float getFloorX();

	float getFloorY();

	float getWidth();

	float getHeight();

	float getFloorWidth();

	float getFloorHeight();
}
