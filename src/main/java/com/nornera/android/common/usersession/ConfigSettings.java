package com.nornera.android.common.usersession;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nornera.android.common.core.SdkRegistry;
import com.nornera.android.common.core.SdkVersion;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.GooglePlayServicesHelper;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.time.TimeProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the SDK knows of the app, the device and the user's consent, read fresh on each call: the
 * options in {@link SdkOptionsStore}, the consent in {@link PrivacyConsentSettings}, and the
 * device. The advertising id is given only while consent allows it, unless asked for regardless.
 */
public class ConfigSettings
{
    private final Context context;

    private final SdkOptionsStore options;

    private final PrivacyConsentSettings consent;

    private final TimeProvider timeProvider;

    public ConfigSettings(Context context, SdkOptionsStore options, PrivacyConsentSettings consent,
                          TimeProvider timeProvider)
    {
        this.context = context.getApplicationContext();
        this.options = options;
        this.consent = consent;
        this.timeProvider = timeProvider;
    }

    public SdkMetadata get()
    {
        SdkMetadata metadata = new SdkMetadata();
        metadata.timeZone = timeProvider.getTimeZone();
        metadata.timestamp = timeProvider.currentTimeMillis();
        metadata.appPackageName = context.getPackageName();
        metadata.hour = TimeUtils.getCurrentHour();
        metadata.sdkCodeVersion = SdkVersion.VERSION_CODE;
        metadata.sdkVersion = SdkVersion.VERSION_NAME;
        metadata.os = "android";
        metadata.osVersion = Device.ANDROID_VERSION_CODE;
        metadata.model = Device.MODEL;
        metadata.manufacturer = Device.MANUFACTURER;
        metadata.densityRatio = context.getResources().getDisplayMetrics().density;
        metadata.device = Build.DEVICE;
        metadata.madId = getMadId(true);
        metadata.ilmId = Device.getInstallationId(context);
        metadata.appId = options.getOptions().getAppId();
        metadata.adTrackingEnabled = isAdTrackingEnabled();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null)
        {
            metadata.simOperators = Device.getSimCarrierName(telephony);
            metadata.simCountryIsos = Device.getSimCountryIso(telephony);
            metadata.netCountryIsos = Device.getNetworkCountryIso(telephony);
            metadata.netOperators = Device.getNetworkCarrierName(telephony);
        }
        NetworkInfo network = getActiveNetwork();
        if (network != null)
        {
            metadata.connectionType = network.getTypeName();
            metadata.mobileConnectionType = network.getType() == ConnectivityManager.TYPE_MOBILE ? network.getSubtypeName() : null;
        }
        metadata.privacyConsent = consent.getStatusKey();
        metadata.userConsent = consent.getStatus();
        metadata.permissions = getRequestedPermissions();
        metadata.runtimePermissions = getGrantedPermissions(metadata.permissions);
        metadata.sdks = SdkRegistry.getInstance().getDescriptorNames();
        return metadata;
    }

    public DeviceInfo getDeviceInfo()
    {
        return getDeviceInfo(true);
    }

    /**
     * @param onlyWithConsent whether the advertising id is left out while consent doesn't allow it
     */
    public DeviceInfo getDeviceInfo(boolean onlyWithConsent)
    {
        return new DeviceInfo(timeProvider.getTimeZone(), SdkVersion.VERSION_CODE, Device.ANDROID_VERSION_CODE,
                getMadId(onlyWithConsent), Device.MANUFACTURER, Device.MODEL);
    }

    public ConfigValues getConfigValues()
    {
        return new ConfigValues(getDeviceInfo(), isAdTrackingEnabled(), consent.getStatusKey());
    }

    public AppInfo getAppInfo()
    {
        return new AppInfo(getMadId(true), Device.getInstallationId(context), SdkVersion.VERSION_CODE,
                options.getOptions().getAppId(), Device.ANDROID_VERSION_CODE, context.getPackageName(),
                timeProvider.getTimeZone());
    }

    /**
     * The device and app data of the periodic general-data event.
     */
    public SdkMetadata getGeneralData()
    {
        return get();
    }

    /**
     * What the device has of Google Play services, for the periodic dependencies event.
     */
    public PlayServicesData getDependenciesInfo()
    {
        return new PlayServicesData(GooglePlayServicesHelper.getGooglePlayServicesVersion(context),
                GooglePlayServicesHelper.isAdvertisingIdClientClassAvailable(context),
                GooglePlayServicesHelper.isGeofenceClassAvailable(context),
                GooglePlayServicesHelper.isGooglePlayServicesAvailable(context));
    }

    private String getMadId(boolean onlyWithConsent)
    {
        return !onlyWithConsent || consent.isConsentGiven() ? Device.getGoogleAdvertisingId(context) : null;
    }

    private boolean isAdTrackingEnabled()
    {
        return Device.isAdTrackingEnabled(context);
    }

    private NetworkInfo getActiveNetwork()
    {
        if (!Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_NETWORK_STATE))
        {
            return null;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity != null ? connectivity.getActiveNetworkInfo() : null;
    }

    private List<String> getRequestedPermissions()
    {
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null ? new ArrayList<>(Arrays.asList(info.requestedPermissions))
                    : new ArrayList<String>();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return new ArrayList<>();
        }
    }

    private Set<String> getGrantedPermissions(List<String> permissions)
    {
        Set<String> granted = new HashSet<>();
        for (String permission : permissions)
        {
            if (Validator.isPermissionEnabled(context, permission))
            {
                granted.add(permission);
            }
        }
        return granted;
    }
}
