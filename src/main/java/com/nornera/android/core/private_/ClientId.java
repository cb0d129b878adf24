package com.nornera.android.core.private_;

/**
 * The id an app registers with.
 */
public interface ClientId
{
    String getValue();
}
