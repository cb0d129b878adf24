package com.nornera.android.location.listeners;

/**
 * Any listener the location dispatcher delivers to.
 */
public interface BaseLocationListener
{
}
