/*
 * Builds the diagnostics checklist of seven device and SDK conditions, each a Requirement with a
 * numeric type and a satisfied flag. getRequirements evaluates every check afresh on each call. It
 * reads live system services for wifi, location and connectivity, runtime permissions through
 * ContextHolder, the privacy consent option, and the push provider and user held in the shared
 * DeviceRegistry. Nothing is cached, so results follow device changes between calls.
 */
package com.nornera.android.engagement.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.nornera.android.private_.ContextHolder;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.InLocoEngagementOptions;

import java.util.ArrayList;
import java.util.List;

public class DeviceRequirements implements RequirementProvider
{

    private LocationManager locationManager;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Supplies the push provider and user; it is read on every call, so later changes to it show
     * up in the next checklist.
     */
    private DeviceRegistry state;

    public DeviceRequirements(Context context, DeviceRegistry state)
    {
        // Set here because every check below calls ContextHolder.getContext().
        ContextHolder.setContext(context);

        // The wifi service comes from the application context; the other two managers come from
        // the given context. Any of the three may be null, and every check treats a null manager
        // as unsatisfied.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService
                (Context.WIFI_SERVICE);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        this.state = state;
    }

    // requirement types: 1 network, 2 location, 3 wifi, 4 permissions, 5 push provider,
    // 6 privacy consent, 7 user
    @Override
    public List<Requirement> getRequirements()
    {
        // Fixed order 3, 2, 1, 4, 5, 6, 7; callers that compare successive lists with List.equals
        // rely on it, since that comparison is order-sensitive.
        List<Requirement> requirementList = new ArrayList<>();
        requirementList.add(new Requirement(3, isWifiReady()));
        requirementList.add(new Requirement(2,
                isLocationReady()));
        requirementList.add(new Requirement(1,
                isNetworkConnected()));
        requirementList.add(new Requirement(4,
                hasLocationPermission()));
        requirementList.add(new Requirement(5,
                hasPushProvider()));
        requirementList.add(new Requirement(6,
                hasPrivacyConsent()));
        requirementList.add(new Requirement(7,
                hasUserSet()));
        return requirementList;
    }


    @SuppressLint("MissingPermission")
    private boolean isWifiReady()
    {
        // Ready when wifi is on, or when it is off but scanning stays available, which needs the
        // wifi-state permission and API level 18 or later; the API check comes before
        // isScanAlwaysAvailable so that call only runs where it exists.
        return wifiManager != null
                && (wifiManager.isWifiEnabled()
                || (Validator.isPermissionEnabled(ContextHolder.getContext(), Manifest.permission
                .ACCESS_WIFI_STATE)
                && Validator.isAboveOrEqualsToAndroid18()
                && wifiManager.isScanAlwaysAvailable()));
    }

    private boolean isLocationReady()
    {
        boolean locationAvailable = locationManager != null;
        // GPS counts only with fine location permission, while the network provider accepts fine
        // or coarse through hasLocationPermission; either route makes location ready.
        boolean availableViaGPS = locationAvailable && Validator
                .isPermissionEnabled(ContextHolder.getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION)
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean availableViaNetwork = locationAvailable && hasLocationPermission()
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return availableViaGPS || availableViaNetwork;
    }

    private boolean isNetworkConnected()
    {

        // No connectivity service and no active network both give false; a network that is still
        // connecting already counts as connected.
        NetworkInfo info = connectivityManager != null ?
                connectivityManager.getActiveNetworkInfo() : null;
        return info != null && info.isConnectedOrConnecting();
    }

    private boolean hasLocationPermission()
    {
        return Validator.isPermissionEnabled(ContextHolder.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) ||
                Validator.isPermissionEnabled(ContextHolder.getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean hasPrivacyConsent()
    {
        return InLocoEngagementOptions.getInstance(ContextHolder.getContext())
                .hasGivenPrivacyConsent();
    }

    private boolean hasPushProvider()
    {
        return !(state.getPushProvider() == null);
    }

    private boolean hasUserSet()
    {
        return !(state.getUser() == null);
    }
}
