package com.nornera.android.core.provider;

/**
 * A set of services kept by DependencyProvider under a key.
 */
public interface DependencyBundle
{
}
