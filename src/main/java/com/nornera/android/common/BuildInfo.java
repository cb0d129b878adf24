/*
 * Holds fixed build constants for the library: debug, test and strict flags, package names, build
 * type and flavor, and version and level numbers. Because they are static final primitives and
 * strings, they are compile-time constants and are copied into every class that reads them.
 */
package com.nornera.android.common;

public final class BuildInfo
{

    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE = "com.nornera.android.common";

    @Deprecated
    public static final String LEGACY_PACKAGE = "com.nornera.android.common";

    public static final String BUILD_TYPE = "release";

    public static final String BUILD_FLAVOR = "";

    public static final int VERSION_CODE = 50801;

    public static final String VERSION_NAME = "5.8.1";

    public static final int RELEASE_CHANNEL = 0;

    public static final int API_LEVEL = 2;

    public static final int PLATFORM_LEVEL = 1;

    public static final int SCHEMA_VERSION = 2;

    public static final boolean TEST_MODE = false;

    public static final boolean STRICT_MODE = false;

}
