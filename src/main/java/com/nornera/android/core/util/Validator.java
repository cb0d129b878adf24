package com.nornera.android.core.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.webkit.URLUtil;

import com.nornera.android.core.config.errors.ErrorReporter;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.AppToken;
import com.nornera.android.core.private_.ClientId;
import com.nornera.android.core.private_.RegistrationException;
import com.nornera.android.core.private_.SdkException;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This module provide a set of methods to validate the SDK requirements
 */

public final class Validator
{

    /**
     * Floor checked by sdkVersion(). On devices below it, tokenAccess and authenticationIdAccess
     * throw SdkException.
     */
    public static final int MINIMUM_SUPPORTED_VERSION = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    /**
     * Checked by permissions(). A missing entry is reported and logged, never thrown.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    private Validator()
    {
    }

    /**
     * Validates if the application that is using the library is registered with an token
     *
     * @param token the token used to check the registration status
     * @throws RegistrationException if the application identifier is not registered
     * @throws SdkException if the device SDK version is not supported
     */
    public static void tokenAccess(AppToken token) throws RegistrationException, SdkException
    {
        // The version check runs first, so an unsupported device gets SdkException even when the
        // token is also invalid.
        sdkVersion();

        if (!token(token))
        {
            throw new RegistrationException("You must register your application with an id before using this service");
        }
    }

    /**
     * Same order as tokenAccess: version first, then the client id must be non-null with a
     * non-empty value.
     */
    public static void authenticationIdAccess(ClientId clientId) throws RegistrationException, SdkException
    {
        sdkVersion();

        if (!clientId(clientId))
        {
            throw new RegistrationException("You must register your application with an id before using this service");
        }
    }

    /**
     * Checks if the token is valid
     *
     * @param token sdk
     */
    public static boolean token(AppToken token)
    {
        // Both id and secret must be non-null and non-empty. A token with only one of them is
        // rejected.
        return token != null && !isNullOrEmpty(token.getId()) && !isNullOrEmpty(token.getSecret());
    }

    /**
     * Checks if the authentication id is valid
     *
     * @param authenticationId authentication id
     */
    public static boolean clientId(ClientId authenticationId)
    {
        return authenticationId != null && !isNullOrEmpty(authenticationId.getValue());
    }

    /**
     * Checks if the current api version is supported
     */
    public static void sdkVersion() throws SdkException
    {
        if (!isValidSDKVersion())
        {
            String message =
                    String.format(Locale.US, "This device SDK version is below the minimum required version. " +
                            "Minimum: %s, Current %s",
                            MINIMUM_SUPPORTED_VERSION,
                            Build.VERSION.SDK_INT);

            throw new SdkException(message);
        }
    }

    /**
     * Checks if the current api version is equal or newer than the minimum version supported
     *
     * @return
     */
    public static boolean isValidSDKVersion()
    {
        // True on API levels at or above MINIMUM_SUPPORTED_VERSION.
        return Build.VERSION.SDK_INT >= MINIMUM_SUPPORTED_VERSION;
    }

    /**
     * Performs various AndroidManifest.xml validations
     *
     * @param context
     */
    public static void manifest(Context context)
    {
        permissions(context);
    }

    /**
     * Reads the permissions requested in the manifest, not whether they are granted at runtime
     * (see writeExternalStoragePermission). Any exception, such as a missing package, yields
     * false.
     */
    static boolean hasStoragePermissionOnManifest(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;

            // requestedPermissions is null when the manifest requests none.
            if (permissions != null)
            {
                for (String permission : permissions)
                {
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        return true;
                    }
                }
            }

            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Checks if all required permissions are in the AndroidManifest.xml file
     *
     * @param context
     */
    public static void permissions(Context context)
    {
        // Checks for permissions
        for (String permission : REQUIRED_PERMISSIONS)
        {
            // The loop keeps going after a miss, so every missing permission is reported and
            // logged.
            if (!isPermissionEnabled(context, permission))
            {
                ErrorReporter.onConfigurationError();
                DevLogger.e("Missing required permission: " + permission +
                        ". It's required to include the permission in your AndroidManifest file");
            }
        }
    }

    /**
     * Runtime grant check, unlike hasStoragePermissionOnManifest, which only looks at the
     * manifest.
     */
    static boolean writeExternalStoragePermission(Context context)
    {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if a set of dependencies is in place
     */
    public static void libraryDependencies()
    {
        try
        {
            // Loading this class by name is the probe for the support v4 library. A miss is logged
            // and reported, not thrown.
            Class.forName("android.support.v4.util.LruCache");
        }
        catch (ClassNotFoundException ignored)
        {
            DevLogger.e("Configuration error: Missing required library 'Android Support v4'");
            ErrorReporter.onConfigurationError();
        }
    }

    /**
     * Checks if a permission is enabled
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean isPermissionEnabled(Context context, String permission)
    {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if a permission is grantable
     *
     * @param context
     * @param permission
     * @return
     */
    public static boolean isPermissionGrantable(Context context, String permission)
    {
        // From API 23 on this is always true. Below 23 it is true only when the permission is
        // already granted.
        return !isBelowAndroid23() || isPermissionEnabled(context, permission);
    }

    /**
     * Check if an argument is null. If it is throws a java.lang.NullPointerException
     *
     * @param argument
     * @param argumentName
     */
    public static void notNull(Object argument, String argumentName)
    {
        if (argument == null)
        {
            throw new NullPointerException("Argument '" + argumentName + "' cannot be null");
        }
    }

    /**
     * Checks if an argument os empty. If it is throws a java.lang.IllegalArgumentException
     *
     * @param argument
     * @param argumentName
     */
    public static void notEmpty(String argument, String argumentName)
    {
        // A null argument throws NullPointerException here rather than IllegalArgumentException.
        // notNullNorEmpty rejects both with IllegalArgumentException.
        if (argument.isEmpty())
        {
            throw new IllegalArgumentException("Argument '" + argumentName + "' cannot be empty");
        }
    }

    /**
     * Validates an url and throws an IllegalArgumentException if the url is invalid
     *
     * @param url
     * @param argumentName
     */
    public static void isValidUrl(String url, String argumentName)
    {
        if (!isValidUrl(url))
        {
            throw new IllegalArgumentException("Url argument '" + argumentName + "' is invalid");
        }
    }

    /**
     * Checks if a url is valid http url
     *
     * @param url
     * @return
     */
    public static boolean isValidHttpUrl(String url)
    {
        // Only http and https schemes pass. isValidUrl relies on URLUtil's broader check.
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /**
     * Checks if a url is valid
     *
     * @param url
     * @return
     */
    public static boolean isValidUrl(String url)
    {
        return URLUtil.isValidUrl(url);
    }

    /**
     * Check if an argument is null or empty. If it is throws a java.lang.IllegalArgumentException
     *
     * @param argument
     * @param argumentName
     */
    public static void notNullNorEmpty(String argument, String argumentName)
    {
        // Null and "" both throw IllegalArgumentException, unlike notNull, which throws
        // NullPointerException.
        if (Validator.isNullOrEmpty(argument))
        {
            throw new IllegalArgumentException("Argument '" + argumentName + "' cannot be null or empty");
        }
    }

    /**
     * Check if an argument is null or empty. If it is throws a java.lang.IllegalArgumentException
     *
     * @param argument
     * @param argumentName
     */
    public static void notNullNorEmpty(Collection<?> argument, String argumentName)
    {
        if (Validator.isNullOrEmpty(argument))
        {
            throw new IllegalArgumentException("Argument '" + argumentName + "' cannot be null or empty");
        }
    }

    /**
     * Check if an argument is negative. If it is throws a java.lang.IllegalArgumentException
     *
     * @param argument
     * @param argumentName
     */
    public static void isNotNegative(long argument, String argumentName)
    {
        if (argument < 0)
        {
            throw new IllegalArgumentException("Argument '" + argumentName + "' cannot be negative");
        }
    }


    /**
     * Check if an argument is negative or zero. If it is throws a java.lang.IllegalArgumentException
     *
     * @param argument
     * @param argumentName
     */
    public static void isPositive(long argument, String argumentName)
    {
        if (argument <= 0)
        {
            throw new IllegalArgumentException("Argument '" + argumentName + "' should be positive");
        }
    }

    /**
     * Check if an argument is null, negative or zero. If it is throws a java.lang.IllegalArgumentException
     *
     * @param argument
     * @param argumentName
     */
    public static void notNullAndPositive(Integer argument, String argumentName)
    {
        // Null, zero and negative values all throw.
        if (argument == null || argument <= 0)
        {
            throw new IllegalArgumentException("Argument '" + argumentName + "' should be non null and positive");
        }
    }

    /**
     * Check if an argument is null, negative or zero. If it is throws a java.lang.IllegalArgumentException
     *
     * @param argument
     * @param argumentName
     */
    public static void notNullAndPositive(Double argument, String argumentName)
    {
        if (argument == null || argument <= 0)
        {
            throw new IllegalArgumentException("Argument '" + argumentName + "' should be non null and positive");
        }
    }

    /**
     * Check if an argument is negative. If it is throws a java.lang.IllegalArgumentException
     *
     * @param argument
     * @param argumentName
     */
    public static void nullOrNotNegative(Integer argument, String argumentName)
    {
        // Null is accepted. Only a negative value throws.
        if (argument != null && argument < 0)
        {
            throw new IllegalArgumentException("Argument '" + argumentName + "' should be null or non negative");
        }
    }

    /**
     * Check if a collection is null or empty
     *
     * @param collection
     * @return
     */
    public static boolean isNullOrEmpty(Collection<?> collection)
    {
        return collection == null || collection.size() == 0;
    }

    /**
     * Check if a map is null or empty
     *
     * @param collection
     * @return
     */
    public static boolean isNullOrEmpty(Map<?, ?> collection)
    {
        return collection == null || collection.size() == 0;
    }

    /**
     * A null or empty varargs array gives false, as does any single null or empty entry.
     */
    public static boolean areNotNullNorEmpty(String... values)
    {
        if(values == null || values.length == 0)
        {
            return false;
        }

        for (String value:values)
        {
            if(isNullOrEmpty(value))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Check if a String is null or empty
     *
     * @param value
     * @return
     */
    public static boolean isNullOrEmpty(String value)
    {
        // Whitespace-only strings count as non-empty.
        return value == null || value.length() == 0;
    }

    /**
     * Checks if the current thread is the main thread
     *
     * @return
     */
    public static boolean isMainThread() throws RuntimeException
    {
        // myLooper() is null on a thread without a looper. The comparison then gives false, so
        // such threads count as not main.
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * client only prefixes the exception message.
     */
    public static void mainThread(String client) throws RuntimeException
    {
        if (!isMainThread())
        {
            throw new RuntimeException("[" + client + "] You need to be on the UI Thread to perform this operation");
        }
    }

    public static void notMainThread(String client) throws RuntimeException
    {
        if (isMainThread())
        {
            throw new RuntimeException("[" + client + "] You can't execute this operation on the UI Thread");
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isAboveOrEqualsToAndroid18()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isBelowAndroid23()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isAboveOrEqualsToAndroid22()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isAboveOrEqualsToAndroid21()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isAboveOrEqualsToAndroid19()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isAboveOrEqualsAndroid16()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isAboveOrEqualsAndroid17()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isAboveOrEqualsAndroid23()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isBelowAndroid24()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * Throws RuntimeException when no activity resolves for the explicit intent; returns normally
     * otherwise.
     */
    public static void isActivityRegistered(Context context, Class<?> klass)
    {
        final Intent intent = new Intent(context, klass);
        final PackageManager pm = context.getPackageManager();
        // With flags 0, this returns null when no matching activity is declared for the component.
        final ActivityInfo activityInfo = intent.resolveActivityInfo(pm, 0);

        if (activityInfo == null)
        {
            throw new RuntimeException("The activity " + klass.getName() + " was not declared on the android manifest");
        }
    }

    public static boolean isAboveOrEqualsAndroid26()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAboveOrEqualsAndroid28()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAboveOrEqualsToAndroid24()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAboveOrEqualsAndroid29()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAboveOrEqualsToAndroid30()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * An application id is a UUID: 32 hexadecimal digits in groups of 8-4-4-4-12.
     */
    public static boolean matchesAppIdPattern(String appId)
    {
        return appId != null && appId.matches("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
    }

    /**
     * True when the app declares a target SDK above the given version.
     */
    public static boolean targetsAboveVersion(Context context, int version)
    {
        return context.getApplicationInfo().targetSdkVersion > version;
    }

    /**
     * Returns true only when a receiver matching the explicit intent (plus the action, if given)
     * loads as exactly klass.
     */
    public static boolean isReceiverRegistered(Context context, Class<?> klass, String intentAction)
    {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(context, klass);
        if(intentAction != null)
        {
            intent.setAction(intentAction);
        }

        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
        for(ResolveInfo info : receivers)
        {
            String receiverName = info.activityInfo.name;
            try
            {
                // A receiver name that cannot be loaded ends the search with false; later entries
                // are not tried.
                Class<?> receiverClass = Class.forName(receiverName);
                if(!receiverClass.equals(klass))
                {
                    continue;
                }
            }
            catch (ClassNotFoundException ignored)
            {
                return false;
            }

            return true;
        }

        return false;
    }

    public static boolean areEqualAndNonNull(String a, String b)
    {
        // A null a gives false even when b is also null, unlike StringUtils.areEqual.
        return a != null && a.equals(b);
    }

    /**
     * Checks the current device for irregularities
     */
    public static String checkDeviceIrregularity()
    {
        return DeviceChecks.checkIrregularity();
    }
}
