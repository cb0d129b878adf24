package com.nornera.android.core;

/**
 * Process-wide state of the core: its version, the environment flags and the core modules.
 * The SDK runs as production with logs off until told otherwise.
 */
public final class Environment
{
    public static final String VERSION_NAME = "4.7.0";

    private static volatile boolean development = false;

    private static volatile boolean communicationDebug = false;

    private static volatile boolean logEnabled = false;

    private Environment()
    {
    }

    public static boolean isDevelopment()
    {
        return development;
    }

    public static boolean isProductionEnvironment()
    {
        return !development;
    }

    public static boolean isCommunicationDebug()
    {
        return communicationDebug;
    }

    public static boolean isLogEnabled()
    {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled)
    {
        logEnabled = enabled;
    }

    /**
     * The core's own modules. SDK gates the core as a whole; the others gate one job each.
     */
    public static final class CoreModulesManager
    {
        public static final Module SDK = new Module("Core - SDK");

        public static final Module ERROR_UPLOAD = new Module("Core - Error Upload", SDK);

        public static final Module PERMISSIONS = new Module("Core - Permissions", SDK);

        private CoreModulesManager()
        {
        }
    }
}
