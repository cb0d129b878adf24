package com.nornera.android.private_;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.nornera.android.core.communication.AuthToken;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.Validator;

/**
 * Checks of NorneRa's classes: Android permissions and versions, the credentials given to
 * NorneRa.init and the argument checks of {@link AdValidatorBase}.
 */
public final class PermissionUtils extends AdValidatorBase
{
    /**
     * Permissions the SDK cannot work without; the manifest must declare them.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    private static final String PREFS_NAME = "com.nornera.android.private_.PermissionUtils";
    private static final String KEY_MAPS_CREDENTIALS = "maps_credentials";
    private static final String KEY_ADS_CREDENTIALS = "ads_credentials";

    /**
     * Credentials state read from the preferences, or null until read again after refresh.
     */
    private static Boolean hasMapsCredentials;
    private static Boolean hasAdsCredentials;

    private PermissionUtils()
    {
    }

    public static boolean hasPermission(Context context, String permission)
    {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGranted(Context context, String permission)
    {
        return hasPermission(context, permission);
    }

    public static boolean canAccessWifiState(Context context)
    {
        return hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    public static boolean canChangeWifiState(Context context)
    {
        return hasPermission(context, Manifest.permission.CHANGE_WIFI_STATE);
    }

    public static boolean hasVibratePermission(Context context)
    {
        return hasPermission(context, Manifest.permission.VIBRATE);
    }

    public static boolean hasRequiredPermissions(Context context)
    {
        for (String permission : REQUIRED_PERMISSIONS)
        {
            if (!hasPermission(context, permission))
            {
                return false;
            }
        }
        return true;
    }

    public static boolean hasRequiredPermissions()
    {
        return hasRequiredPermissions(ContextHolder.getContext());
    }

    public static boolean hasPermissions()
    {
        return hasRequiredPermissions();
    }

    /**
     * Throws when a permission the SDK needs is not granted.
     */
    public static void validatePermissions(Context context) throws NorneRaException
    {
        for (String permission : REQUIRED_PERMISSIONS)
        {
            if (!hasPermission(context, permission))
            {
                throw new NorneRaException("Missing permission " + permission + " in the AndroidManifest.xml");
            }
        }
    }

    /**
     * A picture from an ad may be stored when its URL is a web URL and, before Android 10, the app
     * may write to the shared storage.
     */
    public static boolean canStorePicture(String url)
    {
        return Validator.isValidHttpUrl(url)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || hasPermission(ContextHolder.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    /**
     * Before Android 6 Wi-Fi scans are read without a location permission.
     */
    public static boolean isLocationPermissionOptional()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean requiresRuntimePermissions()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isSdkVersionSupported()
    {
        return Validator.isValidSDKVersion();
    }

    public static boolean isSdkVersionValid()
    {
        return isSdkVersionSupported();
    }

    public static boolean isSupportedSdkVersion()
    {
        return isSdkVersionSupported();
    }

    /**
     * Whether the SDK may run: its main module was not stopped.
     */
    public static boolean isAvailable()
    {
        return SdkState.Module.SDK.canStart();
    }

    public static boolean isEnabled(Context context)
    {
        return isAvailable();
    }

    /**
     * Database and network work of the caller must not run on the main thread.
     */
    public static void validate(String tag)
    {
        Validator.notMainThread(tag);
    }

    public static void logLifecycleEvent(String event)
    {
        DevLogger.i(event);
    }

    public static boolean hasCommunicatorId(AuthToken token)
    {
        return token != null && !isEmpty(token.getId());
    }

    /**
     * Requests made with a token that has no id are refused.
     */
    public static void verify(AuthToken token) throws AuthorizationException
    {
        if (!hasCommunicatorId(token))
        {
            throw new AuthorizationException("Missing the application id. Did you call NorneRa.init with your credentials?");
        }
    }

    public static boolean isRegisteredForAds(Context context)
    {
        return hasCommunicatorId(ServiceLocator.getDefaultCommunicator(context));
    }

    /**
     * Stores which credentials NorneRa.init was given, for the parts that run without it.
     */
    public static synchronized void setCredentialsState(Context context, boolean mapsCredentials, boolean adsCredentials)
    {
        getPrefs(context).edit()
                .putBoolean(KEY_MAPS_CREDENTIALS, mapsCredentials)
                .putBoolean(KEY_ADS_CREDENTIALS, adsCredentials)
                .apply();
        hasMapsCredentials = mapsCredentials;
        hasAdsCredentials = adsCredentials;
    }

    /**
     * The next check reads the stored credentials state again.
     */
    public static synchronized void refresh()
    {
        hasMapsCredentials = null;
        hasAdsCredentials = null;
    }

    public static synchronized boolean isMissingCredentials(Context context)
    {
        if (hasMapsCredentials == null || hasAdsCredentials == null)
        {
            SharedPreferences prefs = getPrefs(context);
            hasMapsCredentials = prefs.getBoolean(KEY_MAPS_CREDENTIALS, false);
            hasAdsCredentials = prefs.getBoolean(KEY_ADS_CREDENTIALS, false);
        }
        return !hasMapsCredentials && !hasAdsCredentials;
    }

    private static SharedPreferences getPrefs(Context context)
    {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
