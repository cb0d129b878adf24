package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;

import java.util.List;

/**
 * InLocoInitializer calls initialize once per registered type, in SdkRegistry's type order, with
 * the application context.
 */
public interface SdkInitializer
{
    /**
     * Initialize this SDK.
     * @param context Application context.
     * @param options Options.
     */
    void initialize(Context context, InLocoOptions options);

    /**
     * @return  The list of SDK types this initializer supports.
     */
    List<SdkRegistry.SdkType> getSupportedTypes();
}
