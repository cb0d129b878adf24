/*
 * Version constants for this SDK; BASE_MODULE logs VERSION_NAME and saves VERSION_CODE through
 * VersionStore when it is configured.
 */
package com.nornera.android.common.core;

import com.nornera.android.core.Environment;

public class SdkVersion {

    public static final int API_LEVEL = 2;

    public static final String VERSION_NAME = "5.8.1";

    public static final int VERSION_CODE = 50801;

    public static final boolean DEBUG = false;

    public static final String CORE_VERSION = Environment.VERSION_NAME;

    private SdkVersion()
    {
    }
}
