/*
 * Initializer for the COMMON type: initialize calls initAll on SDK_MODULE, which configures and
 * then starts the whole common module graph beneath it.
 */
package com.nornera.android.common.core;

import android.content.Context;

import com.nornera.android.common.InLocoOptions;

import java.util.Collections;
import java.util.List;

public class CommonInitializer implements SdkInitializer {

    public static final List<SdkRegistry.SdkType> SUPPORTED_TYPES = Collections.singletonList(SdkRegistry.SdkType.COMMON);

    @Override
    public void initialize(Context context, InLocoOptions options) {
        SdkModules.SDK_MODULE.initAll(context, options);
    }

    @Override
    public List<SdkRegistry.SdkType> getSupportedTypes() {
        return SUPPORTED_TYPES;
    }
}
