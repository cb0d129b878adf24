package com.nornera.android.core.resources.ui.views;

/**
 * A child of InteractiveView that draws itself at the view's zoom.
 */
public interface ScalableViewInterface
{
    /**
     * @return false when the child does not take the scale (InteractiveView then scales it)
     */
    boolean setScale(float scale);
}
