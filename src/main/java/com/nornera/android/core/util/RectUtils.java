/*
 * Clips one rectangle to its overlap with another, changing only reference in place.
 */
package com.nornera.android.core.util;

import android.graphics.Rect;

public final class RectUtils
{
    public static void crop( Rect reference, Rect target )
    {
        // On overlap, intersect has already set reference to the shared area. With no overlap,
        // reference is left unchanged.
        if ( reference.intersect( target ) && !reference.isEmpty() && !target.isEmpty() )
        {
            reference.top = Math.max( reference.top, target.top );
            reference.left = Math.max( reference.left, target.left );
            reference.right = Math.min( reference.right, target.right );
            reference.bottom = Math.min( reference.bottom, target.bottom );
        }
    }
}
