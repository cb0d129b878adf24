package com.nornera.android.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nornera.android.core.profile.Device;


/**
 * The device as the ads and location requests describe it: its advertising id (the profile id),
 * the device id developers list as a development device, model, maker and Android version.
 */
public class AdProfile
{
    public static final String DEVICE_MODEL = Build.MODEL;
    public static final String DEVICE_MANUFACTURER = Build.MANUFACTURER;
    public static final int OS_VERSION = Build.VERSION.SDK_INT;

    private final String madId;
    private final String deviceId;

    private AdProfile(String madId, String deviceId)
    {
        this.madId = madId;
        this.deviceId = deviceId;
    }

    public static AdProfile fromContext(Context context)
    {
        return new AdProfile(getMadId(context), getDeviceId(context));
    }

    /**
     * The advertising id of Google Play services, or null when it can not be read.
     */
    public static String getMadId(Context context)
    {
        try
        {
            return AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
        }
        catch (Throwable throwable)
        {
            return null;
        }
    }

    public static String getProfileId(Context context)
    {
        return getMadId(context);
    }

    public static String getId(Context context)
    {
        return getProfileId(context);
    }

    /**
     * The development device id of the core ({@link Device#getDevelopmentDeviceId}), or null
     * without an ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? null : Device.getDevelopmentDeviceId(context);
    }

    public static String getTestDeviceId(Context context)
    {
        return getDeviceId(context);
    }

    /**
     * Whether an app on the device opens the URL.
     */
    public static boolean canHandleUrl(Context context, String url)
    {
        if (url == null)
        {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean hasUrlListener(Context context, String url)
    {
        return canHandleUrl(context, url);
    }

    public String getMadId()
    {
        return madId;
    }

    public String getDeviceId()
    {
        return deviceId;
    }
}
