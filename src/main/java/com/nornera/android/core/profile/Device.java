package com.nornera.android.core.profile;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.private_.PackageManagerHelper;
import com.nornera.android.core.util.CryptographyUtils;
import com.nornera.android.core.util.GooglePlayServicesHelper;
import com.nornera.android.core.util.Validator;
import com.nornera.android.private_.ContextHolder;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * What the SDK reports about the device: build values, the advertising id (Google Play services),
 * the SDK's own installation id, the telephony values and the user's installed packages.
 */
public final class Device
{
    public static final int ANDROID_VERSION_CODE = Build.VERSION.SDK_INT;
    public static final String MODEL = Build.MODEL;
    public static final String MANUFACTURER = Build.MANUFACTURER;
    public static final String INDUSTRIAL_DESIGN_NAME = Build.DEVICE;

    private static final String ENTRY = "com.nornera.android.core.profile.Device";
    private static final String KEY_INSTALLATION_ID = "installation_id";
    /**
     * The version codes of the SDKs that have run in this app (VersionStore adds to it).
     */
    public static final String KEY_SDK_HISTORY = "sdk_history";

    private static Set<String> sdkHistory;

    private Device()
    {
    }

    /**
     * Null when Play services give none (also on the main thread, where they are not asked).
     */
    public static String getGoogleAdvertisingId(Context context)
    {
        return GooglePlayServicesHelper.getAdvertisingId(context);
    }

    public static String getAdOrDeviceId(Context context)
    {
        String advertisingId = getGoogleAdvertisingId(context);
        return advertisingId != null ? advertisingId : getDeviceId(context);
    }

    public static Boolean isAdTrackingEnabled(Context context)
    {
        return !GooglePlayServicesHelper.isLimitAdTrackingEnabled(context);
    }

    /**
     * The id the SDK makes on its first run in this app and keeps, encrypted, in its preferences.
     */
    public static synchronized String getInstallationId(Context context)
    {
        SharedPreferencesManager.Entry entry = getEntry(context);
        String stored = entry.getString(KEY_INSTALLATION_ID, null);
        if (stored != null)
        {
            try
            {
                return CryptographyUtils.decrypt(stored);
            }
            catch (Exception e)
            {
                // An id that no longer decrypts is replaced below.
            }
        }
        String id = UUID.randomUUID().toString();
        try
        {
            entry.put(KEY_INSTALLATION_ID, CryptographyUtils.encrypt(id)).commit();
        }
        catch (Exception e)
        {
            // Kept for this call only; the next call makes another.
        }
        return id;
    }

    public static String getDeviceId(Context context)
    {
        return getInstallationId(context);
    }

    /**
     * The id an app lists in its development devices: the upper-case MD5 of the device's
     * ANDROID_ID (of the installation id where the device gives none).
     */
    public static String getDevelopmentDeviceId(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = Validator.isNullOrEmpty(androidId) ? getInstallationId(context) : androidId;
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static SortedSet<Integer> getDeviceSdkHistory(Context context)
    {
        SortedSet<Integer> history = new TreeSet<>();
        for (String code : getEntry(context).getStringSet(KEY_SDK_HISTORY, new HashSet<String>()))
        {
            history.add(Integer.valueOf(code));
        }
        return history;
    }

    /**
     * Writes back the history last read in this process where the preferences lost it (for
     * example after the app's data of the SDK was cleared while it ran).
     */
    public static synchronized void recoverSdkHistory()
    {
        SharedPreferencesManager.Entry entry = getEntry(ContextHolder.getContext());
        Set<String> stored = new HashSet<>(entry.getStringSet(KEY_SDK_HISTORY, new HashSet<String>()));
        if (sdkHistory != null && !stored.containsAll(sdkHistory))
        {
            stored.addAll(sdkHistory);
            entry.put(KEY_SDK_HISTORY, stored).commit();
        }
        sdkHistory = stored;
    }

    /**
     * The packages the user installed (system apps left out).
     */
    public static Set<String> getInstalledPackageNames(Context context)
    {
        return new PackageManagerHelper(context).getInstalledPackages(true);
    }

    public static List<String> getSimCountryIso(TelephonyManager manager)
    {
        return manager == null ? new ArrayList<String>() : asList(manager.getSimCountryIso());
    }

    public static List<String> getNetworkCountryIso(TelephonyManager manager)
    {
        return manager == null ? new ArrayList<String>() : asList(manager.getNetworkCountryIso());
    }

    public static List<String> getSimOperator(TelephonyManager manager)
    {
        return manager == null ? new ArrayList<String>() : asList(manager.getSimOperator());
    }

    public static List<String> getSimCarrierName(TelephonyManager manager)
    {
        return manager == null ? new ArrayList<String>() : asList(manager.getSimOperatorName());
    }

    public static List<String> getNetworkCarrierName(TelephonyManager manager)
    {
        return manager == null ? new ArrayList<String>() : asList(manager.getNetworkOperatorName());
    }

    private static List<String> asList(String value)
    {
        List<String> values = new ArrayList<>();
        if (!Validator.isNullOrEmpty(value))
        {
            values.add(value);
        }
        return values;
    }

    private static SharedPreferencesManager.Entry getEntry(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(ENTRY);
    }
}
