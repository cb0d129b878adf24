/*
 * Scales content about a focus point and reports its total scale.
 */
package com.nornera.android.core.resources.ui.interfaces;

public interface Scalable
{
	public void scaleTo( float scaleFactor, float focusX, float focusY );

	public float getTotalScaled();
}
