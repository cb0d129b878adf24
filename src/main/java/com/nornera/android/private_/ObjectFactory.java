package com.nornera.android.private_;

/**
 * Makes the objects an {@link ObjectPool} hands out.
 */
public interface ObjectFactory
{
    Object create();
}
