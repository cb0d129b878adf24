package com.nornera.android.common.usersession;

/**
 * The device's total memory in bytes, or null when unknown.
 */
public interface MemoryInfoSource
{
    Long getTotalMemory();
}
