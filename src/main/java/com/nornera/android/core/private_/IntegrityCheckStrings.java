package com.nornera.android.core.private_;

/**
 * The word lists of the root and emulator checks (common's CoreConfig). The SDK keeps them hidden
 * and this build holds none of them: each getter returns {@link SdkStrings#NONE}, which no device
 * value contains, so the checks built on them find nothing.
 */
public final class IntegrityCheckStrings
{
    private IntegrityCheckStrings()
    {
    }

    public static String emulatorHardware1()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorHardware2()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorHardwareAndProduct1()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorHardwareAndProduct2()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorModel1()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorModel2()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorModel3()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorModel4()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorModel5()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorModel6()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorModel7()
    {
        return SdkStrings.NONE;
    }

    public static String emulatorModelAndProduct()
    {
        return SdkStrings.NONE;
    }

    public static String notWritablePath1()
    {
        return SdkStrings.NONE;
    }

    public static String notWritablePath2()
    {
        return SdkStrings.NONE;
    }

    public static String notWritablePath3()
    {
        return SdkStrings.NONE;
    }

    public static String notWritablePath4()
    {
        return SdkStrings.NONE;
    }

    public static String notWritablePath5()
    {
        return SdkStrings.NONE;
    }

    public static String notWritablePath6()
    {
        return SdkStrings.NONE;
    }

    public static String notWritablePath7()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName1()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName2()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName3()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName4()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName5()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName6()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName7()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName8()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName9()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName10()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName11()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName12()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName13()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName14()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName15()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName16()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName17()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName18()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName19()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName20()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName21()
    {
        return SdkStrings.NONE;
    }

    public static String rootAppPackageName22()
    {
        return SdkStrings.NONE;
    }

    public static String rootFile()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName1()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName2()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName3()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName4()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName5()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName6()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName7()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName8()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName9()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName10()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName11()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName12()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName13()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName14()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName15()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName16()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName17()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName18()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName19()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName20()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName21()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName22()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName23()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName24()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName25()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName26()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName27()
    {
        return SdkStrings.NONE;
    }

    public static String rootOnlyAppPackageName28()
    {
        return SdkStrings.NONE;
    }

    public static String rootProp1()
    {
        return SdkStrings.NONE;
    }

    public static String rootProp2()
    {
        return SdkStrings.NONE;
    }
}
