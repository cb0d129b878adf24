package com.nornera.android.core.private_;

/**
 * The keywords of the emulator check and the default installer tag (common's
 * DefaultIrregularityDetector). The SDK keeps them hidden and this build holds none of them: each
 * getter returns NONE, which no device value contains or starts with, so the checks built on them
 * find nothing.
 */
public final class SdkStrings
{
    /**
     * Stands for a hidden string: a lone NUL, which no property, path, package or tag holds.
     */
    public static final String NONE = "\u0000";

    private SdkStrings()
    {
    }

    public static String defaultTag()
    {
        return NONE;
    }

    public static String emulatorKeyword()
    {
        return NONE;
    }

    public static String genericKeyword()
    {
        return NONE;
    }

    public static String genericPrefix()
    {
        return NONE;
    }

    public static String goldfishKeyword()
    {
        return NONE;
    }
}
