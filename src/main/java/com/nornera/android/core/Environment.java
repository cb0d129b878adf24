package com.nornera.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nornera.android.private_.ContextHolder;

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

    /**
     * The app's manifest meta-data entry that holds the backend's base URL.
     */
    public static final String BASE_URL_META_DATA = "com.nornera.android.BASE_URL";

    private static volatile String baseUrl;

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
     * The one base URL that every backend URL is built from, ending with "/": the one set through
     * setBaseUrl, else the app's manifest meta-data entry BASE_URL_META_DATA, read when first
     * asked for. Throws IllegalStateException when neither gives one.
     */
    public static String getBaseUrl()
    {
        String url = baseUrl;
        if (url == null)
        {
            url = readBaseUrl(ContextHolder.getContext());
            if (url == null)
            {
                throw new IllegalStateException("No backend base URL: add the meta-data "
                        + BASE_URL_META_DATA + " to the application's manifest");
            }
            baseUrl = url;
        }
        return url;
    }

    /**
     * Sets the base URL (for example a test's local server); null reads the manifest again.
     */
    public static void setBaseUrl(String url)
    {
        baseUrl = url == null || url.endsWith("/") ? url : url + "/";
    }

    private static String readBaseUrl(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String url = metaData != null ? metaData.getString(BASE_URL_META_DATA) : null;
            return url == null || url.endsWith("/") ? url : url + "/";
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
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
