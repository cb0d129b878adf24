/*
 * Contract every SDK descriptor meets so the registry and initializer can load, check and start
 * it.
 */
package com.nornera.android.common.core;

import android.support.annotation.NonNull;

import java.util.List;

public interface SdkDescriptor
{
    String getName();
    String getDescription();
    List<String> getRequiredComponents();
    SdkInitializer getInitializer();
    @NonNull List<String> getDatabaseNames();
}
